/*
 * Implements AppLinkDao on a RoomDatabase: two statement adapters, built once in the constructor,
 * bind a VpnLinkAddress's fields for insert and delete, and getAll reads a cursor into new
 * objects. Each write runs inside its own transaction, and each cursor and query is closed or
 * released in a finally block.
 */
package com.cybeno.secure.localData;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AppLinkDao_Impl implements AppLinkDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfVpnLinkAddress;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVpnLinkAddress;

    public AppLinkDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfVpnLinkAddress = new EntityInsertionAdapter<VpnLinkAddress>(roomDatabase) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0, the value a new object holds, into NULL so SQLite
                // assigns the next id; a nonzero id is stored as given, and OR ABORT makes a
                // duplicate id fail the insert.
                return "INSERT OR ABORT INTO `tb_link`(`intId`,`linkAddress`,`type`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, VpnLinkAddress vpnLinkAddress) {
                supportSQLiteStatement.bindLong(1, (long) vpnLinkAddress.getIntId());
                // A null address is bound as SQL NULL rather than passed to bindString.
                if (vpnLinkAddress.getLinkAddress() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, vpnLinkAddress.getLinkAddress());
                }
                supportSQLiteStatement.bindLong(3, (long) vpnLinkAddress.getType());
            }
        };
        this.__deletionAdapterOfVpnLinkAddress = new EntityDeletionOrUpdateAdapter<VpnLinkAddress>(roomDatabase) {
            @Override
            public String createQuery() {
                // Only intId is matched, so an object never read back from the table, still
                // holding 0, deletes nothing.
                return "DELETE FROM `tb_link` WHERE `intId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, VpnLinkAddress vpnLinkAddress) {
                supportSQLiteStatement.bindLong(1, (long) vpnLinkAddress.getIntId());
            }
        };
    }

    @Override
    public void insert(VpnLinkAddress vpnLinkAddress) {
        this.__db.beginTransaction();
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // change back.
        try {
            this.__insertionAdapterOfVpnLinkAddress.insert(vpnLinkAddress);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(VpnLinkAddress vpnLinkAddress) {
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfVpnLinkAddress.handle(vpnLinkAddress);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<VpnLinkAddress> getAll() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM tb_link", 0);
        Cursor query = this.__db.query(acquire);
        try {
            // Column positions are looked up by name once; a missing column throws before any row
            // is read.
            int columnIndexOrThrow = query.getColumnIndexOrThrow("intId");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("linkAddress");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("type");
            List<VpnLinkAddress> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                VpnLinkAddress vpnLinkAddress = new VpnLinkAddress();
                vpnLinkAddress.setIntId(query.getInt(columnIndexOrThrow));
                // A NULL address comes back as null.
                vpnLinkAddress.setLinkAddress(query.getString(columnIndexOrThrow2));
                vpnLinkAddress.setType(query.getInt(columnIndexOrThrow3));
                arrayList.add(vpnLinkAddress);
            }
            return arrayList;
        } finally {
            // Closes the cursor and returns the query object to Room's pool even when reading
            // fails.
            query.close();
            acquire.release();
        }
    }
}

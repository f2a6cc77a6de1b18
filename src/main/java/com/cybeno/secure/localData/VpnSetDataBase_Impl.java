/*
 * Room database implementation for two tables: tb_app_add holds an app's name and package, and
 * tb_link holds a link address with an integer type. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops and validates both tables and passes create and open events on to
 * the registered callbacks. The invalidation tracker watches both tables so observers hear of
 * writes to either. Each DAO getter lazily builds one instance that shares this database object.
 * clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.cybeno.secure.localData;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class VpnSetDataBase_Impl extends VpnSetDataBase {
    /**
     * Volatile so that the unlocked first read in the getters sees an instance fully published by
     * another thread's synchronized block.
     */
    private volatile AppLinkDao _appLinkDao;
    private volatile VpnAppListDao _vpnAppListDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The delegate is built for schema version 1. The two strings after it are the identity
        // hash and the legacy hash, which RoomOpenHelper checks against room_master_table when the
        // database opens.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // These column definitions must match what validateMigration expects, or opening
                // after a migration throws. intId autoincrements, so SQLite assigns the ids of new
                // rows.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `tb_app_add` (`intId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appname` TEXT, `packagename` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `tb_link` (`intId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `linkAddress` TEXT, `type` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity in fixed row 42. INSERT OR REPLACE keeps a single row
                // even if this statement runs again.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"148be26b9694a0f8d8c1470b70ebd514\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Only the two entity tables are dropped; room_master_table is not touched here.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `tb_app_add`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `tb_link`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The null check covers the case where no callback list is set. Each callback is
                // notified in list order.
                if (VpnSetDataBase_Impl.this.mCallbacks != null) {
                    int size = VpnSetDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        VpnSetDataBase_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The open database is stored and invalidation tracking is set up before any user
                // callback runs, so callbacks see a ready database.
                VpnSetDataBase_Impl.this.mDatabase = supportSQLiteDatabase;
                VpnSetDataBase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (VpnSetDataBase_Impl.this.mCallbacks != null) {
                    int size = VpnSetDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        VpnSetDataBase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds on disk. Any difference throws IllegalStateException carrying both
                // descriptions, which stops the open rather than running on a mismatched schema.
                // The last Column argument is the primary-key position: 1 for intId and 0 for the
                // other columns.
                HashMap<String, TableInfo.Column> appColumns = new HashMap<>(3);
                appColumns.put("intId", new TableInfo.Column("intId", "INTEGER", true, 1));
                appColumns.put("appname", new TableInfo.Column("appname", "TEXT", false, 0));
                appColumns.put("packagename", new TableInfo.Column("packagename", "TEXT", false, 0));
                TableInfo appTable = new TableInfo("tb_app_add", appColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo appTableFound = TableInfo.read(supportSQLiteDatabase, "tb_app_add");
                if (!appTable.equals(appTableFound)) {
                    throw new IllegalStateException("Migration didn't properly handle tb_app_add(com.cybeno.secure.localData.VpnAppItem).\n Expected:\n" + appTable + "\n Found:\n" + appTableFound);
                }
                HashMap<String, TableInfo.Column> linkColumns = new HashMap<>(3);
                linkColumns.put("intId", new TableInfo.Column("intId", "INTEGER", true, 1));
                linkColumns.put("linkAddress", new TableInfo.Column("linkAddress", "TEXT", false, 0));
                // The true flag marks type as not-null, matching INTEGER NOT NULL in its CREATE
                // statement, unlike the nullable TEXT columns.
                linkColumns.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                TableInfo linkTable = new TableInfo("tb_link", linkColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo linkTableFound = TableInfo.read(supportSQLiteDatabase, "tb_link");
                if (!linkTable.equals(linkTableFound)) {
                    throw new IllegalStateException("Migration didn't properly handle tb_link(com.cybeno.secure.localData.VpnLinkAddress).\n Expected:\n" + linkTable + "\n Found:\n" + linkTableFound);
                }
            }
        }, "148be26b9694a0f8d8c1470b70ebd514", "e289608a6906d9396428879a86958eea");
        // Uses the configured database name and the callback above, then lets the configured
        // factory create the helper.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        builder.name(databaseConfiguration.name).callback(callback);
        return databaseConfiguration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both table names are registered so that writes to either table notify observers.
        return new InvalidationTracker(this, "tb_app_add", "tb_link");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because the deletes, checkpoint and VACUUM below
        // block.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes commit together or neither does.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `tb_app_add`");
            writableDatabase.execSQL("DELETE FROM `tb_link`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves logged pages into the main
            // file. VACUUM runs only when no transaction is still open, since SQLite refuses
            // VACUUM inside a transaction.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public VpnAppListDao appListDao() {
        // Double-checked lazy creation: the fast path returns the existing DAO without locking.
        // The second check inside the lock stops two threads from each creating an instance.
        if (this._vpnAppListDao != null) {
            return this._vpnAppListDao;
        }
        synchronized (this) {
            if (this._vpnAppListDao == null) {
                this._vpnAppListDao = new VpnAppListDao_Impl(this);
            }
            return this._vpnAppListDao;
        }
    }

    @Override
    public AppLinkDao appLinkDao() {
        // Same pattern as appListDao, locking on the database object.
        if (this._appLinkDao != null) {
            return this._appLinkDao;
        }
        synchronized (this) {
            if (this._appLinkDao == null) {
                this._appLinkDao = new AppLinkDao_Impl(this);
            }
            return this._appLinkDao;
        }
    }
}

/*
 * Implements VpnAppListDao by keeping the RoomDatabase it is given; it has no methods to serve.
 */
package com.cybeno.secure.localData;

import android.arch.persistence.room.RoomDatabase;

public class VpnAppListDao_Impl implements VpnAppListDao {
    private final RoomDatabase __db;

    public VpnAppListDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
    }
}

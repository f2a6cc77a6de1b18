/*
 * Room database at schema version 1 with the tb_app_add and tb_link tables, and the two DAOs
 * declared for it.
 */
package com.cybeno.secure.localData;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {VpnAppItem.class, VpnLinkAddress.class}, version = 1)
public abstract class VpnSetDataBase extends RoomDatabase {
    public abstract VpnAppListDao appListDao();

    public abstract AppLinkDao appLinkDao();
}

/*
 * Room DAO interface for VpnSetDataBase that declares no methods.
 */
package com.cybeno.secure.localData;

import android.arch.persistence.room.Dao;

@Dao
public interface VpnAppListDao {
}

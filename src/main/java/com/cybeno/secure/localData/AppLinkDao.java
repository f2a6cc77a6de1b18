/*
 * Room data access for tb_link rows as VpnLinkAddress objects: insert one, read every row, and
 * delete one matched by its primary key.
 */
package com.cybeno.secure.localData;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface AppLinkDao {
    @Insert
    void insert(VpnLinkAddress vpnLinkAddress);

    @Query("SELECT * FROM tb_link")
    List<VpnLinkAddress> getAll();

    @Delete
    void delete(VpnLinkAddress vpnLinkAddress);
}

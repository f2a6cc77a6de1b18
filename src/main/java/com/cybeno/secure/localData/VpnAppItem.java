/*
 * Room entity for tb_app_add: an auto-numbered id plus an app name and a package name.
 */
package com.cybeno.secure.localData;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "tb_app_add")
public class VpnAppItem {
    @PrimaryKey(autoGenerate = true)
    public int intId;
    public String appname;
    public String packagename;
}

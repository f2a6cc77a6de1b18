/*
 * Room entity for one tb_link row: an auto-numbered id, the link text and an integer type, which
 * stays 0 unless set.
 */
package com.cybeno.secure.localData;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "tb_link")
public class VpnLinkAddress {
    /**
     * A new object keeps 0 until read back from the table, where the insert has swapped 0 for an
     * assigned id.
     */
    @PrimaryKey(autoGenerate = true)
    private int intId;
    private String linkAddress;
    private int type;

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public String getLinkAddress() {
        return linkAddress;
    }

    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

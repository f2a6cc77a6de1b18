/*
 * Gson model for the whoami response. block and youare are read from JSON keys of the same names,
 * and @Expose lets them pass an expose-only Gson filter.
 */
package com.cybeno.secure.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyIpDetails {
    @SerializedName("block")
    @Expose
    private boolean block;
    @SerializedName("youare")
    @Expose
    private String youare;

    public boolean isBlock() {
        return this.block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public String getYouare() {
        return this.youare;
    }

    public void setYouare(String youare) {
        this.youare = youare;
    }
}

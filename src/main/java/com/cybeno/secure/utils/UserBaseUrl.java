/*
 * Mutable holder for one database URL string, set through setStrBaseUrl.
 */
package com.cybeno.secure.utils;

public class UserBaseUrl {
    public String databaseUrl;

    public void setStrBaseUrl(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }
}

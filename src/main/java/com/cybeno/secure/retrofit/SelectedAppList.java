/*
 * Gson model that pairs an app's display name with its package name, read from the JSON keys
 * "name" and "package". The word package cannot be a Java field name, so the field is called
 * packageName.
 */
package com.cybeno.secure.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelectedAppList {
    @SerializedName("name")
    @Expose
    private String appName;
    @SerializedName("package")
    @Expose
    private String packageName;

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}

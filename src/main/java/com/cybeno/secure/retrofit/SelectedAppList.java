package com.cybeno.secure.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelectedAppList {
    @SerializedName("name")
    @Expose
    private String appName;
    @SerializedName("package")
    @Expose
    private String pakageName;

    public String getId() {
        return this.appName;
    }

    public void setId(String str) {
        this.appName = str;
    }

    public String getText() {
        return this.pakageName;
    }

    public void setText(String str) {
        this.pakageName = str;
    }
}

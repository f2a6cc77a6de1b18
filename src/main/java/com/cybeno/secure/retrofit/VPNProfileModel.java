/*
 * Gson model of a JSON response carrying login fields, a server, a redirect flag and URL, an error
 * flag with its message and log, and a flag string. @SerializedName ties each field to its JSON
 * key, so renaming a field leaves parsing intact; with no setters, values come only from
 * deserialisation.
 */
package com.cybeno.secure.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VPNProfileModel {
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("domain")
    @Expose
    private String domain;
    @SerializedName("myip")
    @Expose
    private String myip;
    @SerializedName("server")
    @Expose
    private String server;
    /**
     * A missing redirect or error key leaves the field false; missing string keys leave null.
     */
    @SerializedName("redirect")
    @Expose
    private boolean redirect;
    @SerializedName("error")
    @Expose
    private boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * The JSON key is all lower case while the field is camel case.
     */
    @SerializedName("errorlog")
    @Expose
    private String errorLog;
    @SerializedName("flag")
    @Expose
    private String flag;

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getMyip() {
        return this.myip;
    }

    public String getServer() {
        return this.server;
    }

    public boolean getRedirect() {
        return this.redirect;
    }

    public boolean getError() {
        return this.error;
    }

    public String getMessage() {
        return this.message;
    }

    public String getUrl() {
        return this.url;
    }

    public String getErrorLog() {
        return this.errorLog;
    }

    public String getFlag() {
        return this.flag;
    }
}

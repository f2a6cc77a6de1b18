/*
 * Reads and writes app settings in one private SharedPreferences file, one key per setting: string
 * settings such as the base URL and user fields, and boolean switches. Each getter falls back to
 * its default only when the key was never stored, and each setter saves a single key through
 * apply.
 */
package com.cybeno.secure.localData;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybeno.secure.utils.ApplicationConstant;

public class SetLocalPreferences {
    private final SharedPreferences preferences;

    public SetLocalPreferences(Context context) {
        // Every instance opens the same named file, and Android hands back one shared object per
        // name, so values set through one instance are seen by all.
        preferences = context.getSharedPreferences("cybeno_secure", Context.MODE_PRIVATE);
    }

    public String getBaseUrl() {
        // ApplicationConstant.DOMAIN_URL applies only while the key is absent; a stored empty
        // string is returned as it is.
        return preferences.getString("base_url", ApplicationConstant.DOMAIN_URL);
    }

    public void setBaseUrl(String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called next sees the value, but a failed disk write is not reported.
        preferences.edit().putString("base_url", value).apply();
    }

    public String getGitBaseUrl() {
        return preferences.getString("git_base_url", "");
    }

    public void setGitBaseUrl(String value) {
        preferences.edit().putString("git_base_url", value).apply();
    }

    public String getMyIp() {
        // Returns an empty string when never set, so unset and stored-empty cannot be told apart;
        // the other string getters behave the same way.
        return preferences.getString("my_ip", "");
    }

    public void setMyIp(String value) {
        preferences.edit().putString("my_ip", value).apply();
    }

    public String getUserName() {
        return preferences.getString("user_name", "");
    }

    public void setUserName(String value) {
        preferences.edit().putString("user_name", value).apply();
    }

    public String getUserPassword() {
        return preferences.getString("user_password", "");
    }

    public void setUserPassword(String value) {
        preferences.edit().putString("user_password", value).apply();
    }

    public String getUserDomain() {
        return preferences.getString("user_domain", "");
    }

    public void setUserDomain(String value) {
        preferences.edit().putString("user_domain", value).apply();
    }

    public String getStartUserDomain() {
        return preferences.getString("start_user_domain", "");
    }

    public void setStartUserDomain(String value) {
        // The start_user_* keys are separate from user_domain, user_name and user_password;
        // writing one set leaves the other unchanged.
        preferences.edit().putString("start_user_domain", value).apply();
    }

    public String getStartUserName() {
        return preferences.getString("start_user_name", "");
    }

    public void setStartUserName(String value) {
        preferences.edit().putString("start_user_name", value).apply();
    }

    public String getStartUserPass() {
        return preferences.getString("start_user_pass", "");
    }

    public void setStartUserPass(String value) {
        preferences.edit().putString("start_user_pass", value).apply();
    }

    public void setProfileLocation(String value) {
        preferences.edit().putString("profile_location", value).apply();
    }

    public void setUserLocation(String value) {
        preferences.edit().putString("user_location", value).apply();
    }

    public boolean getGitEnable() {
        return preferences.getBoolean("git_enable", false);
    }

    public void setGitEnable(boolean value) {
        preferences.edit().putBoolean("git_enable", value).apply();
    }

    public boolean getAddEnable() {
        // Defaults to true, while every other boolean getter here defaults to false.
        return preferences.getBoolean("add_enable", true);
    }

    public void setAddEnable(boolean value) {
        preferences.edit().putBoolean("add_enable", value).apply();
    }

    public boolean getFastSwitch() {
        return preferences.getBoolean("fast_switch", false);
    }

    public void setFastSwitch(boolean value) {
        preferences.edit().putBoolean("fast_switch", value).apply();
    }

    public boolean getBlock() {
        return preferences.getBoolean("block", false);
    }

    public void setBlock(boolean value) {
        preferences.edit().putBoolean("block", value).apply();
    }

    public void setFirebase(boolean value) {
        preferences.edit().putBoolean("firebase", value).apply();
    }

    public boolean getUserSettings() {
        return preferences.getBoolean("user_settings", false);
    }

    public void setUserSettings(boolean value) {
        preferences.edit().putBoolean("user_settings", value).apply();
    }
}

/*
 * Process-wide mutable settings: a shared list of location items, a domain, a raw-content host
 * with a config file path, and profile fields that any class can read or overwrite.
 */
package com.cybeno.secure.utils;

import com.cybeno.secure.ui.location.LocationItem;

import java.util.ArrayList;
import java.util.List;

public class ApplicationConstant {
    public static List<LocationItem> locationSets = new ArrayList<>();
    /*Domain URL*/
    public static String DOMAIN_URL = "vpnconfig.example";


    /*Git Call*/
    public static String BASIC_CALL_GIT = "https://raw.githubusercontent.com";
    public static String BASIC_CALL = "/sampleowner/samplerepo/master/configdata/azadiconfig.json";


    /*Profile and Its Detail*/
    public static String PROFILE_USERNAME = null;
    public static String VPN_NAME = "VPN";
    /**
     * Starts as null, so readers must handle it unset.
     */
    public static String PROFILE_PASSWORD = null;
    public static String TURBO_PROFILE = null;


}

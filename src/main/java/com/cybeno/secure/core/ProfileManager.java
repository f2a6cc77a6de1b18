/*
 * Process-wide in-memory registry of profiles keyed by UUID string, kept in insertion order; every
 * access locks the class.
 */
package com.cybeno.secure.core;

import com.cybeno.secure.VpnProfile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileManager {
    private static final Map<String, VpnProfile> mProfiles = new LinkedHashMap<>();

    public static synchronized Collection<VpnProfile> getProfiles() {
        // Returns the map's live view, so later creates and deletes show through it.
        return mProfiles.values();
    }

    public static synchronized VpnProfile create(String name) {
        VpnProfile profile = new VpnProfile(name);
        mProfiles.put(profile.getUUID().toString(), profile);
        return profile;
    }

    public static synchronized void delete(String uuid) {
        mProfiles.remove(uuid);
    }

    public static synchronized VpnProfile get(String uuid) {
        return mProfiles.get(uuid);
    }
}

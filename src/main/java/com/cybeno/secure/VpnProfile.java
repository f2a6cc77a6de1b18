/*
 * A named VPN profile with a random UUID made at construction; profiles sort by name, ignoring
 * case.
 */
package com.cybeno.secure;

import java.util.UUID;

public class VpnProfile implements Comparable<VpnProfile> {
    private final UUID mUuid = UUID.randomUUID();
    private final String mName;

    public VpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }

    /** The profile is named after the server it connects to. */
    public String getName() {
        return mName;
    }

    @Override
    public int compareTo(VpnProfile another) {
        // Needs non-null names; "alpha" sorts before "Beta" here.
        return mName.compareToIgnoreCase(another.mName);
    }
}

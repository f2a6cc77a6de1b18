package com.cybeno.secure.core;

import java.util.HashMap;
import java.util.Map;

/** Keeps a fragment's unsaved entries, keyed by fragment and field, while the fragment is away. */
public class FragCache {
    private static final Map<String, String> mCache = new HashMap<>();

    public static synchronized void put(String fragment, String key, String value) {
        // A later value for the same fragment and field replaces the earlier one.
        mCache.put(fragment + "." + key, value);
    }
}

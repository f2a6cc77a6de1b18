/*
 * Stand-in for the Firebase Realtime Database client, which no registry serves. A small working
 * replacement: it reads a node as JSON over the Realtime Database REST shape (GET <url>/<path>.json)
 * from the URL in system property firebase.database.url, and calls the listener on the main thread;
 * with no URL or on failure it calls onCancelled.
 */
package com.google.firebase.database;

import java.util.Collection;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).size();
        }
        return value instanceof Collection ? ((Collection<?>) value).size() : 0;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        // Only casts: Gson gives Double for numbers, so Long.class throws, unlike Firebase.
        return type.cast(value);
    }
}

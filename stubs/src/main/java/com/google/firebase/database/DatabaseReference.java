/*
 * Stand-in for the Firebase Realtime Database client, which no registry serves. A small working
 * replacement: it reads a node as JSON over the Realtime Database REST shape (GET <url>/<path>.json)
 * from the URL in system property firebase.database.url, and calls the listener on the main thread;
 * with no URL or on failure it calls onCancelled.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        // Names are not checked; the library throws on '.', '#', '$', '[' or ']'.
        return new DatabaseReference(path.isEmpty() ? name : path + "/" + name);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String base = System.getProperty("firebase.database.url");
                if (base == null || base.isEmpty()) {
                    throw new IllegalStateException("no firebase.database.url");
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + path + ".json").openConnection();
                if (connection.getResponseCode() != 200) {
                    throw new IllegalStateException("HTTP " + connection.getResponseCode());
                }
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    DataSnapshot snapshot = new DataSnapshot(new Gson().fromJson(reader, Object.class));
                    main.post(() -> listener.onDataChange(snapshot));
                }
            } catch (Exception e) {
                DatabaseError error = new DatabaseError(e.toString());
                main.post(() -> listener.onCancelled(error));
            }
        }).start();
    }
}

/*
 * Stand-in for the Firebase Realtime Database client, which no registry serves. A small working
 * replacement: it reads a node as JSON over the Realtime Database REST shape (GET <url>/<path>.json)
 * from the URL in system property firebase.database.url, and calls the listener on the main thread;
 * with no URL or on failure it calls onCancelled.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /**
     * Works without FirebaseApp; the library throws then.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    /** The REST client holds no connection open, so there is nothing to close. */
    public void goOffline() {
    }
}

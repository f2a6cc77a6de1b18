/*
 * Stand-in for the Firebase Realtime Database client, which no registry serves. A small working
 * replacement: it reads a node as JSON over the Realtime Database REST shape (GET <url>/<path>.json)
 * from the URL in system property firebase.database.url, and calls the listener on the main thread;
 * with no URL or on failure it calls onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}

/*
 * Stand-in for the Firebase Realtime Database SDK (DatabaseReference): a path in the database. A read runs
 * off the main thread, GET <database url>/<path>.json, and its answer is handed to the listener on the main
 * thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Unlike the real SDK, reads have no local cache, sync or offline support, and each call opens a
 * fresh request.
 */
public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String child) {
        // Unlike Firebase, which throws DatabaseException for '.', '#', '$', '[' or ']', this
        // joins the child unchecked.
        return new DatabaseReference(path + "/" + child);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DataSnapshot snapshot = new DataSnapshot(new JSONTokener(read()).nextValue());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any failure here, including a missing URL property or a non-200
                            // status, ends in onCancelled.
                            listener.onCancelled(new DatabaseError());
                        }
                    });
                }
            }
        }).start();
    }

    private String read() throws Exception {
        String databaseUrl = System.getProperty("firebase.database.url");
        if (databaseUrl == null) {
            throw new IllegalStateException("firebase.database.url is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(databaseUrl + "/" + path + ".json").openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}

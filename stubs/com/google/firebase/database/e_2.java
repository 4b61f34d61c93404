/*
 * Stand-in for the Firebase Realtime Database SDK (its DatabaseReference, under the name that an obfuscated
 * build gave it): a path in the database. A read runs off the main thread, GET <database url>/<path>.json,
 * and its answer is handed to the listener on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class e_2 {
    private final String path;

    e_2(String path) {
        this.path = path;
    }

    public e_2 a(String child) {
        return new e_2(path + "/" + child);
    }

    public void a(final p listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final b_2 snapshot = new b_2(new JSONTokener(read()).nextValue());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(snapshot);
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(new c_2());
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

/*
 * Stand-in for the Firebase Realtime Database SDK (its FirebaseDatabase, under the name that an obfuscated
 * build gave it). It reads values over the database's REST form from the address in the system property
 * firebase.database.url.
 */
package com.google.firebase.database;

public class g {
    private static final g DATABASE = new g();

    public static g b() {
        return DATABASE;
    }

    public e_2 a(String path) {
        return new e_2(path);
    }
}

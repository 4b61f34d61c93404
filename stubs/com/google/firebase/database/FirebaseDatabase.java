/*
 * Stand-in for the Firebase Realtime Database SDK (FirebaseDatabase). It reads values over the database's
 * REST form from the address in the system property firebase.database.url.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase DATABASE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return DATABASE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}

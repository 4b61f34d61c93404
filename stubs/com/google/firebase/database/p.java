/*
 * Stand-in for the Firebase Realtime Database SDK (its ValueEventListener, under the name that an obfuscated
 * build gave it).
 */
package com.google.firebase.database;

public interface p {

    void a(b_2 snapshot);

    void a(c_2 error);
}

/*
 * Stand-in for the Firebase Realtime Database SDK (its DatabaseError, under the name that an obfuscated
 * build gave it): a read that failed.
 */
package com.google.firebase.database;

public class c_2 {
}

/*
 * Stand-in for the Firebase Realtime Database SDK (its DataSnapshot, under the name that an obfuscated
 * build gave it): the JSON value read at a path.
 */
package com.google.firebase.database;

import org.json.JSONObject;

public class b_2 {
    private final Object value;

    b_2(Object value) {
        this.value = value;
    }

    public <T> T a(Class<T> valueType) {
        return value == JSONObject.NULL ? null : valueType.cast(value);
    }
}

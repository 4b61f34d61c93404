/*
 * Stand-in for the Firebase Realtime Database SDK (DataSnapshot): the JSON value read at a path.
 */
package com.google.firebase.database;

import org.json.JSONObject;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == JSONObject.NULL ? null : valueType.cast(value);
    }
}

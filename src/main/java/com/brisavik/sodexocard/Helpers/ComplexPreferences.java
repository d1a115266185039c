/*
 * Stores arbitrary objects in a named SharedPreferences file by turning them into JSON with Gson,
 * and turns them back into the requested class on read.
 */
package com.brisavik.sodexocard.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects in SharedPreferences as JSON. putObject saves at once.
 */
public class ComplexPreferences {

    /**
     * A single Gson is shared by all instances, since it holds no state per call.
     */
    private static final Gson gson = new Gson();
    private final SharedPreferences preferences;

    public ComplexPreferences(Context context, String namePreferences, int mode) {
        // The mode is passed straight to getSharedPreferences, for example Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences(namePreferences, mode);
    }

    public static ComplexPreferences getComplexPreferences(Context context, String namePreferences, int mode) {
        return new ComplexPreferences(context, namePreferences, mode);
    }

    public void putObject(String key, Object object) {
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // null object is stored as the JSON text "null".
        preferences.edit().putString(key, gson.toJson(object)).apply();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        // When the stored text is "null", Gson also returns null, the same as for a missing key.
        return json == null ? null : gson.fromJson(json, type);
    }
}

package com.lorretra.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. Values are Integer, Boolean or String (any
 * other value is kept as its String); get returns the stored value with the default's type.
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        // MODE_PRIVATE: only this app can read the file.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Long, Float and others are stored as text. Storing null removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk later, but a get right after already sees the new value.
        editor.apply();
    }

    /** The value stored under key, or defaultValue when there is none. */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        if (defaultValue instanceof Integer) {
            // A key stored with another type throws ClassCastException here, e.g. a String read
            // with an Integer default.
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // With a null default, a missing key gives null.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}

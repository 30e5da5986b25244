/*
 * Keeps one gesture string per key in the private "gesture" preferences file, reached through the
 * application context so callers pass no Context. Writes use apply, which saves in the background.
 */
package com.neusoft.gopayly.gesturelock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopayly.SiApplication;

/**
 * Gesture passwords, one per key (the account or the phone), kept in SharedPreferences.
 */
public class GestureUtil {

    private static SharedPreferences prefs() {
        return SiApplication.getContext().getSharedPreferences("gesture", Context.MODE_PRIVATE);
    }

    public static boolean containsInHistory(String key) {
        // A null key answers false without reading the file.
        return key != null && prefs().contains(key);
    }

    public static void saveToHistory(String key, String gesture) {
        prefs().edit().putString(key, gesture).apply();
    }

    public static void removeFromHistory(String key) {
        if (key != null) {
            prefs().edit().remove(key).apply();
        }
    }
}

/*
 * Writes error-level log lines, tagged either by a given string or by a class's simple name.
 */
package com.neusoft.gopayly.base.utils;

import android.util.Log;

public class LogUtil {

    public static void e(Class<?> clazz, String message) {
        e(clazz.getSimpleName(), message);
    }

    public static void e(String tag, String message) {
        // Log.e refuses a null message.
        Log.e(tag, String.valueOf(message));
    }
}

package com.neusoft.gopayly.base.http;

import android.content.Context;

import com.neusoft.gopayly.R;

/**
 * The backend's base URL: the string resource base_url, which a saved preference may override.
 */
public class HttpHelper {

    private static final String PREFS = "http";
    private static final String KEY_BASE_URL = "base_url";

    public static String loadBaseHttpUrl(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_BASE_URL, context.getString(R.string.base_url));
    }

    public static void saveBaseHttpUrl(Context context, String baseUrl) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_BASE_URL, baseUrl).apply();
    }
}

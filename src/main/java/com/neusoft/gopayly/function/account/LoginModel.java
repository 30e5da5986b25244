/*
 * Stores the signed-in account, name, phone and password in the login preferences. Instance builds
 * a new wrapper on every call, always over the application context, so a wrapper holds nothing
 * besides the shared preferences. The static getters go through SiApplication's context and return
 * null for an unset key. Writes use apply, which updates the in-memory copy at once, so getters
 * see a change immediately while the disk write happens later.
 */
package com.neusoft.gopayly.function.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopayly.SiApplication;
import com.neusoft.gopayly.function.account.data.AuthExtra;
import com.neusoft.si.base.core.utils.JsonUtil;

/**
 * The signed-in user, kept in SharedPreferences. The static getters read through the app's
 * context.
 */
public class LoginModel {

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PASSWORD = "password";

    private SharedPreferences prefs;

    private LoginModel(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /**
     * Not a singleton: each call wraps the same preferences file anew.
     */
    public static LoginModel Instance(Context context) {
        return new LoginModel(context);
    }

    private static String get(String key) {
        // SiApplication.onCreate must have run first; before then getContext returns null.
        return Instance(SiApplication.getContext()).prefs.getString(key, null);
    }

    public static boolean hasLogin() {
        // Signed in means an account is stored; a stored name, phone or password alone does not
        // count.
        return get(KEY_ACCOUNT) != null;
    }

    public static String getLoginAccount() {
        return get(KEY_ACCOUNT);
    }

    public static String getLoginName() {
        return get(KEY_NAME);
    }

    public static String getLoginPhone() {
        return get(KEY_PHONE);
    }

    public static String getLoginPassword() {
        return get(KEY_PASSWORD);
    }

    /**
     * Writes all four keys in one edit. A null argument removes that key, so saveLogin with a null
     * account makes hasLogin false.
     */
    public void saveLogin(String account, String name, String phone, String password) {
        prefs.edit().putString(KEY_ACCOUNT, account).putString(KEY_NAME, name)
                .putString(KEY_PHONE, phone).putString(KEY_PASSWORD, password).apply();
    }

    public void saveName(String name) {
        prefs.edit().putString(KEY_NAME, name).apply();
    }

    public void savePhone(String phone) {
        prefs.edit().putString(KEY_PHONE, phone).apply();
    }

    public void savePassword(String password) {
        prefs.edit().putString(KEY_PASSWORD, password).apply();
    }

    /**
     * Stored under a literal key that none of the getters read.
     */
    public void saveUserLevel(String userLevel) {
        prefs.edit().putString("userLevel", userLevel).apply();
    }

    public void saveAuthExtra(AuthExtra authExtra) {
        // Stored as JSON text produced by JsonUtil.encode.
        prefs.edit().putString("authExtra", JsonUtil.encode(authExtra)).apply();
    }
}

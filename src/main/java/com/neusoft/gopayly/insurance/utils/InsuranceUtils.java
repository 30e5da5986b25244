/*
 * Stores two PersonInfoEntity values as JSON strings under "selected" and "self" in the private
 * "insurance" preferences file. load returns null for an absent key, and save with null removes
 * the key, so a present key always means an entity was saved.
 */
package com.neusoft.gopayly.insurance.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopayly.insurance.data.PersonInfoEntity;
import com.neusoft.si.base.core.utils.JsonUtil;

/**
 * The selected member and the account owner's own member, kept in SharedPreferences. Saving null
 * clears.
 */
public class InsuranceUtils {

    private static final String KEY_SELECTED = "selected";
    private static final String KEY_SELF = "self";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("insurance", Context.MODE_PRIVATE);
    }

    private static PersonInfoEntity load(Context context, String key) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : JsonUtil.decode(json, PersonInfoEntity.class);
    }

    private static void save(Context context, String key, PersonInfoEntity entity) {
        if (entity == null) {
            // Removing the key rather than storing null makes hasSelectedInsurance false again
            // after clearing.
            prefs(context).edit().remove(key).apply();
        } else {
            // apply writes in the background, but later reads through the same SharedPreferences
            // object already see the value.
            prefs(context).edit().putString(key, JsonUtil.encode(entity)).apply();
        }
    }

    public static boolean hasSelectedInsurance(Context context) {
        // Checks only that the key exists, not that its JSON decodes.
        return prefs(context).contains(KEY_SELECTED);
    }

    public static PersonInfoEntity getInsurance(Context context) {
        return load(context, KEY_SELECTED);
    }

    public static void saveInsurance(Context context, PersonInfoEntity entity) {
        save(context, KEY_SELECTED, entity);
    }

    public static PersonInfoEntity getSelf(Context context) {
        return load(context, KEY_SELF);
    }

    public static void saveSelf(Context context, PersonInfoEntity entity) {
        save(context, KEY_SELF, entity);
    }
}

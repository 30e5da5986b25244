/*
 * Reads the saved current city id from the "city" preferences, or 410300 when none is saved.
 */
package com.neusoft.gopayly.city.utils;

import android.content.Context;

public class CityUtils {

    /**
     * 当前城市, 默认洛阳
     */
    public static String getCityId(Context context) {
        return context.getSharedPreferences("city", Context.MODE_PRIVATE).getString("cityId", "410300");
    }
}

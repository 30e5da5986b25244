package com.neusoft.gopayly;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for the static getters of LoginModel
 * and GestureUtil.
 */
public class SiApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

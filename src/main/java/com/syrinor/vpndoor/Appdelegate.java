package com.syrinor.vpndoor;

import android.app.Application;
import android.content.Context;

import com.androidnetworking.AndroidNetworking;

/**
 * The application: loads the native library before any activity's native call, keeps the application
 * context for code that has none, and initialises networking.
 */
public class Appdelegate extends Application {
    static {
        System.loadLibrary("native-lib");
    }

    /** True in a fresh process, so MainActivity redraws its button from the live tunnel state once. */
    public static Boolean NeedUpdateUIApp = true;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AndroidNetworking.initialize(context);
    }

    public static Context getContext() {
        return context;
    }
}

// Stand-in for com.instamojo.android.Instamojo (the Instamojo payment SDK is not served). Keeps its settings.
package com.instamojo.android;

import android.content.Context;

public class Instamojo {

    private static Context applicationContext;
    private static int logLevel;

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    public static synchronized Context getContext() {
        return applicationContext;
    }

    public static synchronized int getLogLevel() {
        return logLevel;
    }
}

// Stand-in for ActiveAndroid (a fork of it): logging helper.
package com.activeandroid.util;

public final class Log {
    private static final String TAG = "ActiveAndroid";

    /**
     * Always logs; ActiveAndroid's Log needs enabling.
     */
    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void e(String message, Throwable t) {
        android.util.Log.e(TAG, message, t);
    }
}

package com.rentevel.framework.common;

/**
 * Stand-in for the maker's framework logger (not served by any registry): hands each call to
 * android.util.Log.
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}

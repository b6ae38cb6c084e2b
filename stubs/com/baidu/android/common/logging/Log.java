package com.baidu.android.common.logging;

/**
 * Stand-in for the Baidu SDK's logger (not served by any registry): hands on to android.util.Log.
 */
public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}

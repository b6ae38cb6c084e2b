package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK's statistics calls (not served by any registry): they do nothing here.
 */
public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

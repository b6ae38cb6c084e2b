/*
 * Small string and resource helpers.
 */
package com.taltanix.daijia.driver.didadaijia.utils;

import android.content.Context;

public class StringUtils {
    public static boolean isNotBlank(String str) {
        // Example: null, "" and "   " count as blank; " a " does not.
        return str != null && str.trim().length() > 0;
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}

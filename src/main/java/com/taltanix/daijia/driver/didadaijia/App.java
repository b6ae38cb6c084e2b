/*
 * Stores the Application object in a static field on creation so other code reaches it through
 * me(), and serves the default shared preferences as the app's one settings store.
 */
package com.taltanix.daijia.driver.didadaijia;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class App extends Application {
    private static App mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static App me() {
        return mInstance;
    }

    /**
     * 应用唯一的配置文件
     */
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}

/*
 * Installs itself as the process-wide default uncaught-exception handler when constructed, logs
 * each crash with package and thread name, then passes it on to the handler that was installed
 * before.
 */
package com.taltanix.daijia.driver.didadaijia.utils;

import android.util.Log;

import com.taltanix.daijia.driver.didadaijia.DriverApp;

/**
 * 记录崩溃，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final DriverApp mApp;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(DriverApp app) {
        mApp = app;
        // The previous handler must be read before replacing it; otherwise the chain would point
        // back at this object.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", mApp.getPackageName() + " crashed in " + thread.getName(), ex);
        // With no earlier handler the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}

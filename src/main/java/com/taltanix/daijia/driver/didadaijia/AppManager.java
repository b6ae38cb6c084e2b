/*
 * Tracks opened activities in one process-wide stack held by a single eager instance. Activities
 * are pushed by addActivity, and either all of them or only the WorkActivity ones are finished and
 * removed.
 */
package com.taltanix.daijia.driver.didadaijia;

import android.app.Activity;

import com.taltanix.daijia.driver.didadaijia.view.WorkActivity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 打开的界面的栈
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        // Clearing after the loop leaves the stack holding no finished activities.
        activityStack.clear();
    }

    /**
     * 工作车辆变了，关闭等单的界面
     */
    public void finishWaiting() {
        // Removing through the iterator rather than the stack avoids a
        // ConcurrentModificationException during the scan; activities of other types stay in place
        // and keep their order.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity instanceof WorkActivity) {
                activity.finish();
                iterator.remove();
            }
        }
    }

    public void finishWorkCarLineBookingWork() {
        finishWaiting();
    }
}

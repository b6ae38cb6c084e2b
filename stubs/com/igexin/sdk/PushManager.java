package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK's PushManager (a push service, not served by any registry): it
 * only keeps whether push is turned on.
 */
public class PushManager {
    private static final PushManager sInstance = new PushManager();
    private boolean mTurnedOn;

    public static PushManager getInstance() {
        return sInstance;
    }

    public boolean isPushTurnedOn(Context context) {
        return mTurnedOn;
    }

    public void turnOnPush(Context context) {
        mTurnedOn = true;
    }
}

/*
 * Device helpers: vibrate with a fixed pattern, test whether the ringer allows sound, and restart
 * the app by finishing all tracked activities and launching the launcher activity in a cleared
 * task.
 */
package com.taltanix.daijia.driver.didadaijia.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;

import com.taltanix.daijia.driver.didadaijia.AppManager;
import com.taltanix.daijia.driver.didadaijia.DriverApp;

public class Utils {
    /**
     * 震动，repeat 为 false 时只震一次
     */
    public static void vibrate(Context context, boolean repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern: wait 0 ms, buzz 400, pause 200, buzz 400. Repeat index 0 loops the whole
        // pattern until cancelled; -1 plays it once.
        vibrator.vibrate(new long[]{0, 400, 200, 400}, repeat ? 0 : -1);
    }

    /**
     * 响铃模式为正常时才能播放声音
     */
    public static boolean canVoice() {
        AudioManager audioManager = (AudioManager) DriverApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate modes both return false.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static void restartApplication(Context context) {
        AppManager.getAppManager().finishAllActivity();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK together with NEW_TASK wipes the existing task so the launcher activity
        // starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}

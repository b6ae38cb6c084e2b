/*
 * Broadcasts BROAD1MIN once a minute between a START_JISHI and a STOP_JISHI intent. It uses a
 * java.util.Timer, whose task runs on the timer's own background thread.
 */
package com.taltanix.daijia.driver.didadaijia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

/*
* 每一分钟发送一次广播
* */
public class TimeKeepingService extends Service {
    public static final String START_JISHI = "com.taltanix.daijia.driver.didadaijia.service.START_JISHI";
    public static final String STOP_JISHI = "com.taltanix.daijia.driver.didadaijia.service.STOP_JISHI";
    public static final String BROAD1MIN = "com.taltanix.daijia.driver.didadaijia.service.BROAD1MIN";

    private Timer timer;
    private TimerTask timerTask;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(START_JISHI)) {

                // A second START while the timer exists is ignored, so only one minute tick runs
                // at a time.
                if (timer == null) {
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            broad1Min();
                        }
                    };

                    // The first tick comes after 60,000 ms and then every 60,000 ms; nothing is
                    // broadcast at the moment of starting.
                    timer.schedule(timerTask,1000*60,1000*60);

                }
            } else if (action.equals(STOP_JISHI)) {
                if (timer != null) {
                    timer.cancel();
                    // Nulling the timer lets a later START create a new one, since a cancelled
                    // Timer cannot be scheduled again.
                    timer = null;
                }

                stopSelf();
            }
            // The service is sticky only for intents that carry an action; a null intent or action
            // returns START_NOT_STICKY.
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

    /*
    * 以广播的形势发送
    * */
    private void broad1Min() {
        Intent intent = new Intent();
        intent.setAction(BROAD1MIN);
        sendBroadcast(intent);
    }

}

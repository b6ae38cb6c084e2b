/*
 * Checks TimeKeepingService's per-minute broadcast on real time: a receiver on the application
 * counts BROAD1MIN broadcasts while the test sleeps in 100 ms steps and idles the main looper. A
 * repeated start must still give exactly one tick in the first minute, and a stop must stop the
 * service and cancel further ticks.
 */
package com.taltanix.daijia.driver.didadaijia.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * 计时器用真实时间，每个测试等一分钟左右
 */
@RunWith(RobolectricTestRunner.class)
public class TimeKeepingServiceTest {
    /**
     * Count of BROAD1MIN broadcasts, fresh for each test because JUnit makes a new instance per
     * test method.
     */
    private int mTicks;

    private ServiceController<TimeKeepingService> start() {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTicks++;
            }
        }, new IntentFilter(TimeKeepingService.BROAD1MIN));
        return Robolectric.buildService(TimeKeepingService.class, new Intent(TimeKeepingService.START_JISHI)).create().startCommand(0, 1);
    }

    private void waitMillis(long millis) throws InterruptedException {
        // Waits on wall-clock time instead of advancing the Robolectric clock, since the timer
        // runs on real time; each pass idles the looper so posted broadcasts reach the receiver.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void startTicksOnceAMinute() throws Exception {
        ServiceController<TimeKeepingService> controller = start();
        // A second start command with id 2; the expected single tick shows it must not add a
        // second timer.
        controller.startCommand(0, 2);
        // No tick at 57 s and exactly one by 62 s brackets the one-minute mark with a few seconds
        // of slack each way.
        waitMillis(57000);
        assertEquals(0, mTicks);
        waitMillis(5000);
        assertEquals(1, mTicks);
        // Stops the timer so it does not keep running after the test.
        controller.withIntent(new Intent(TimeKeepingService.STOP_JISHI)).startCommand(0, 3);
    }

    @Test
    public void stopCancelsTheTicks() throws Exception {
        ServiceController<TimeKeepingService> controller = start();
        controller.withIntent(new Intent(TimeKeepingService.STOP_JISHI)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        waitMillis(62000);
        assertEquals(0, mTicks);
    }
}

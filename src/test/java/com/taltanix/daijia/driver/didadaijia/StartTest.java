/*
 * Robolectric test that resolves the app's launcher intent, builds whatever activity it names, and
 * checks it is WorkActivity under DriverApp with a visible action bar titled 代驾司机.
 */
package com.taltanix.daijia.driver.didadaijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.taltanix.daijia.driver.didadaijia.view.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensWorkActivity() throws Exception {
        DriverApp app = (DriverApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest, so the test follows whichever activity is
        // declared as launcher; asSubclass throws if it is not an AppCompatActivity.
        Class<? extends AppCompatActivity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
        // setup drives create, start, resume and visible, so WorkActivity.onCreate, including its
        // update check, runs.
        AppCompatActivity activity = Robolectric.buildActivity(screen, launch).setup().get();

        assertTrue(activity instanceof WorkActivity);
        assertTrue(activity.getApplication() instanceof DriverApp);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("代驾司机", activity.getSupportActionBar().getTitle().toString());
    }
}

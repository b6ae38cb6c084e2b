/*
 * Checks how WorkActivity reacts to the app's broadcasts and to the helpers it gets from
 * BaseActivity. Each test works on a freshly built screen; send goes through the application and
 * then drains the main looper, so the receivers have run before the asserts. Depending on the
 * action, the screen is expected to toast, show or hide views, open a dialog, start or finish
 * screens, or kill the process. Other tests check the permission on every registered receiver,
 * that a stopped screen ignores broadcasts, and the loading, GPS, status-bar and back helpers.
 */
package com.taltanix.daijia.driver.didadaijia.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltanix.daijia.driver.didadaijia.DriverApp;
import com.taltanix.daijia.driver.didadaijia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final DriverApp app = (DriverApp) RuntimeEnvironment.getApplication();
    private ActivityController<WorkActivity> controller;
    private WorkActivity activity;

    @Before
    public void setUp() {
        // setup() takes the screen through create, start and resume, the state in which it is
        // expected to receive broadcasts.
        controller = Robolectric.buildActivity(WorkActivity.class).setup();
        activity = controller.get();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private void send(String action) {
        send(new Intent(action));
    }

    private boolean toastShown(int resId) {
        return ShadowToast.showedToast(app.getString(resId));
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tokenOutDateLogsOut() {
        send("com.taltanix.daijia.driver.didadaijia.location.TOKEN_OUT_DATE");
        assertTrue(toastShown(R.string.login_out_date));
        // The read defaults to true, so a missing "isLogin" key fails the check just as a true
        // value would.
        assertFalse(app.getSharedPreferences().getBoolean("isLogin", true));
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void netLostShowsDialogAndBarThenNetBackHidesBar() {
        // The test starts with a reconnect (flag 1); flag 0 must then show the no-net dialog and
        // the bar, and a second flag 1 must hide the bar.
        send(new Intent(BaseActivity.RECONNECTED_NET).putExtra("flag", 1));
        send(new Intent(BaseActivity.RECONNECTED_NET).putExtra("flag", 0));
        assertEquals(app.getString(R.string.no_net), dialogMessage());
        assertTrue(shown(R.id.no_internet));
        send(new Intent(BaseActivity.RECONNECTED_NET).putExtra("flag", 1));
        assertFalse(shown(R.id.no_internet));
    }

    @Test
    public void getuiReconnectCancelClosesOkRestarts() {
        // Android hands the receiver the screen itself, Robolectric the screen's base context
        activity.getBaseContext().setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        send(BaseActivity.RECONNECTED_GETUI);
        assertEquals(app.getString(R.string.yi_chang), dialogMessage());
        // The negative button only closes the dialog; the positive one, tested next, starts a new
        // WorkActivity and finishes this one.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        send(BaseActivity.RECONNECTED_GETUI);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newNoticeShowsMark() {
        send(BaseActivity.NEW_NOTICE);
        assertTrue(shown(R.id.notice_mark));
    }

    @Test
    public void forceOfflineUpdatesWidgetAndExits() {
        send(BaseActivity.FORCE_OFFLINE);
        // The test's own FORCE_OFFLINE send sits at index 0, so the widget update is expected as
        // the next broadcast and limited to this package.
        Intent widget = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget.getAction());
        assertEquals(app.getPackageName(), widget.getPackage());
        assertTrue(activity.isFinishing());
        // ShadowProcess records the pid passed to killProcess, so this checks that the app's own
        // process was ended.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private void onlyWorkScreenFinishes(String action) {
        // A live LoginActivity gets the same broadcast, and only the work screen may finish.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        send(action);
        assertTrue(activity.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loseWorkcarFinishesWorkScreen() {
        onlyWorkScreenFinishes(BaseActivity.LOSE_WORKCAR);
    }

    @Test
    public void getWorkcarFinishesWorkScreen() {
        onlyWorkScreenFinishes(BaseActivity.GET_WORKCAR);
    }

    @Test
    public void locFailedToasts() {
        send(BaseActivity.LOC_FAILED);
        assertTrue(toastShown(R.string.lc_failed));
    }

    @Test
    public void onlyOwnAppMaySend() {
        // If no receiver were registered, this loop would pass without checking anything.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertEquals(BaseActivity.BROADCAST_PERMISSION, receiver.broadcastPermission);
        }
    }

    @Test
    public void stoppedScreenGetsNoBroadcast() {
        // The action list leaves out TOKEN_OUT_DATE, GET_WORKCAR and RECONNECTED_GETUI, so those
        // are not covered for a stopped screen.
        controller.pause().stop();
        for (String action : new String[]{BaseActivity.RECONNECTED_NET, BaseActivity.NEW_NOTICE, BaseActivity.FORCE_OFFLINE,
                BaseActivity.LOSE_WORKCAR, BaseActivity.LOC_FAILED}) {
            send(action);
        }
        assertFalse(shown(R.id.no_internet) || shown(R.id.notice_mark) || activity.isFinishing() || toastShown(R.string.lc_failed));
        // setUp opens no dialog, so null means the stopped screen showed none, including the
        // no-net dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpers() {
        activity.showLoading(false);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.wait), ((TextView) hud.findViewById(R.id.message)).getText().toString());
        activity.hideLoading();
        assertFalse(hud.isShowing());

        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(activity.checkGps());
        assertEquals(app.getString(R.string.please_open_gps), dialogMessage());
        // In the GPS prompt it is the negative button that opens the location settings screen.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(activity.checkGps());

        activity.setStateBar();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        // backAction ignores its view argument here, so passing null must still finish the screen.
        activity.backAction(null);
        assertTrue(activity.isFinishing());
    }
}

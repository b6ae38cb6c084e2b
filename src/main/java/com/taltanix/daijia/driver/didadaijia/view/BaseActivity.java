/*
 * Base screen for the driver app that every subclass inherits lifecycle wiring from. onCreate
 * registers the screen with AppManager, and onStart registers eight permission-guarded broadcast
 * receivers, which onStop unregisters. So only started screens react to network loss, token
 * expiry, forced offline, work-car changes, location failure and new notices. onResume and onPause
 * forward to JPush. Subclasses also get a shared loading HUD, a translucent status bar helper and
 * a GPS check that can block a flow. The receivers are inner classes that act on the enclosing
 * activity, and two of them call into it only when it is a WorkActivity.
 */
package com.taltanix.daijia.driver.didadaijia.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.taltanix.daijia.driver.didadaijia.App;
import com.taltanix.daijia.driver.didadaijia.AppManager;
import com.taltanix.daijia.driver.didadaijia.DriverApp;
import com.taltanix.daijia.driver.didadaijia.R;
import com.taltanix.daijia.driver.didadaijia.utils.PhoneFunc;
import com.taltanix.daijia.driver.didadaijia.utils.StringUtils;
import com.taltanix.daijia.driver.didadaijia.utils.ToastUtil;
import com.taltanix.daijia.driver.didadaijia.utils.Utils;
import com.taltanix.daijia.driver.didadaijia.widget.ProgressHUD;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Action names for the intent filters below; the token-expiry receiver instead listens for a
     * literal action under the location namespace.
     */
    public static final String RECONNECTED_NET = "com.taltanix.daijia.driver.didadaijia.view.RECONNECTED_NET";
    public static final String RECONNECTED_GETUI = "com.taltanix.daijia.driver.didadaijia.view.RECONNECTED_GETUI";
    public static final String NEW_NOTICE = "com.taltanix.daijia.driver.didadaijia.view.NEW_NOTICE";
    public static final String FORCE_OFFLINE = "com.taltanix.daijia.driver.didadaijia.view.FORCE_OFFLINE";
    public static final String LOSE_WORKCAR = "com.taltanix.daijia.driver.didadaijia.view.LOSE_WORKCAR";
    public static final String GET_WORKCAR = "com.taltanix.daijia.driver.didadaijia.view.GET_WORKCAR";
    public static final String LOC_FAILED = "com.taltanix.daijia.driver.didadaijia.view.LOC_FAILED";
    public static final String HAVE_ORDER_PAY = "com.taltanix.daijia.driver.didadaijia.view.HAVE_ORDER_PAY";
    /**
     * Passed as the broadcastPermission argument of registerReceiver, so a broadcast reaches these
     * receivers only if its sender holds this permission.
     */
    public static final String BROADCAST_PERMISSION = "com.taltanix.daijia.driver.didadaijia.permission.BROADCAST";
    /**
     * Replaced on each showLoading call, so hideLoading can only dismiss the most recently shown
     * HUD.
     */
    protected ProgressHUD progressHUD;
    protected TokenOutDateReceiver tokenOutDateReceiver;
    protected GetuiBroadcastReceiver getuiBroadcastReceiver;
    protected NetBroadcastReceiver netBroadcastReceiver;
    protected NewNoticeReceiver noticeReceiver;
    protected ForceOfflineReceiver offlineReceiver;
    protected LoseWorkcarReceiver loseWorkcarReceiver;
    protected LocFailReceiver locFailReceiver;
    protected GetWorkReceiver getWorkReceiver;
    /**
     * Stops the no-network dialog from stacking. It is set when the dialog opens and cleared only
     * in that dialog's OK handler.
     */
    private boolean show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the screen reachable by AppManager's finishAllActivity, finishWaiting and
        // finishWorkCarLineBookingWork calls in the receivers below.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fresh receivers are created on every start and released in onStop, so the two calls must
        // stay paired: unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        getuiBroadcastReceiver = new GetuiBroadcastReceiver();
        IntentFilter filter = new IntentFilter(RECONNECTED_GETUI);
        registerReceiver(getuiBroadcastReceiver, filter, BROADCAST_PERMISSION, null);

        netBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter filter1 = new IntentFilter(RECONNECTED_NET);
        registerReceiver(netBroadcastReceiver, filter1, BROADCAST_PERMISSION, null);

        tokenOutDateReceiver = new TokenOutDateReceiver();
        IntentFilter filter2 = new IntentFilter("com.taltanix.daijia.driver.didadaijia.location.TOKEN_OUT_DATE");
        registerReceiver(tokenOutDateReceiver, filter2, BROADCAST_PERMISSION, null);

        noticeReceiver = new NewNoticeReceiver();
        IntentFilter filter3 = new IntentFilter(NEW_NOTICE);
        registerReceiver(noticeReceiver, filter3, BROADCAST_PERMISSION, null);

        offlineReceiver = new ForceOfflineReceiver();
        IntentFilter filter4 = new IntentFilter(FORCE_OFFLINE);
        registerReceiver(offlineReceiver, filter4, BROADCAST_PERMISSION, null);

        loseWorkcarReceiver = new LoseWorkcarReceiver();
        IntentFilter filter5 = new IntentFilter(LOSE_WORKCAR);
        registerReceiver(loseWorkcarReceiver, filter5, BROADCAST_PERMISSION, null);

        getWorkReceiver = new GetWorkReceiver();
        IntentFilter filter6 = new IntentFilter(GET_WORKCAR);
        registerReceiver(getWorkReceiver, filter6, BROADCAST_PERMISSION, null);

        locFailReceiver = new LocFailReceiver();
        IntentFilter filter7 = new IntentFilter(LOC_FAILED);
        registerReceiver(locFailReceiver, filter7, BROADCAST_PERMISSION, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        // Unregisters in the same set as onStart; a receiver added there must also be removed here
        // or it leaks past the stop.
        unregisterReceiver(getuiBroadcastReceiver);
        unregisterReceiver(netBroadcastReceiver);
        unregisterReceiver(tokenOutDateReceiver);
        unregisterReceiver(noticeReceiver);
        unregisterReceiver(offlineReceiver);
        unregisterReceiver(loseWorkcarReceiver);
        unregisterReceiver(getWorkReceiver);
        unregisterReceiver(locFailReceiver);
        super.onStop();
        // Dismisses any HUD left open so it does not outlive the visible screen.
        hideLoading();
    }

    public void showLoading(boolean cancelable) {
        // Shows the wait text with no indeterminate flag and no cancel listener; cancelable
        // controls whether back or an outside touch may close it.
        progressHUD = ProgressHUD.show(this, StringUtils.getString(this, R.string.wait), false, cancelable, null);
    }

    public void hideLoading() {
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    /**
     * Call after setContentView, because it takes the first child of the content frame. If there
     * is no child yet, only the translucent flag is applied and content may draw under the status
     * bar. Below Lollipop it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = findViewById(Window.ID_ANDROID_CONTENT);
            View childView = contentView.getChildAt(0);
            if (childView != null) {
                ViewCompat.setFitsSystemWindows(childView, true);
            }
        }
    }

    /**
     * Returns false only when GPS is switched off. A device with no GPS or with Wi-Fi off only
     * gets a toast and still passes. For example, with Wi-Fi off and GPS on, the user sees one
     * toast and the method returns true.
     */
    protected boolean checkGps() {
        // 没有可用的位置提供器
        boolean pass = true;
        if (!PhoneFunc.hasGps(BaseActivity.this))
            ToastUtil.showMessage(BaseActivity.this, this
                    .getResources().getString(R.string.no_gps), Toast.LENGTH_LONG);
        if (!PhoneFunc.checkWifi(BaseActivity.this))
            ToastUtil.showMessage(BaseActivity.this, this
                    .getResources().getString(R.string.closed_wifi), Toast.LENGTH_LONG);
        if (!PhoneFunc.isGPSEnable(BaseActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getResources().getString(R.string.hint));
            builder.setMessage(this.getResources().getString(R.string.please_open_gps));
            builder.setNegativeButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rechecks at click time, since the user may have turned GPS on while the
                    // dialog was open.
                    if (!PhoneFunc.isGPSEnable(BaseActivity.this)) {
                        try {
                            // Devices from this manufacturer get a toast instead of the settings
                            // screen. The catch does the same if the settings activity cannot be
                            // started.
                            if ("ZTE".equalsIgnoreCase(Build.MANUFACTURER)) {
                                ToastUtil.showMessage(BaseActivity.this, BaseActivity.this
                                        .getResources().getString(R.string.please_open_gps));
                            } else {
                                startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        } catch (Exception e) {
                            ToastUtil.showMessage(BaseActivity.this, BaseActivity.this
                                    .getResources().getString(R.string.please_open_gps));
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();

            // Returns right away without waiting for the dialog, so callers must treat false as
            // "stop now" and check again later.
            pass = false;
        }
        return pass;

    }

    /**
     * Its public void (View) signature lets layouts use it as an onClick handler for a back
     * button.
     */
    public void backAction(View v) {
        finish();
    }

    /**
     * Handles an expired login token by showing a message and writing isLogin false with apply,
     * which saves in the background. It then finishes every activity AppManager tracks and starts
     * the login screen from this activity.
     */
    class TokenOutDateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.showMessage(context, getResources().getString(R.string.login_out_date));
            SharedPreferences.Editor editor = App.me().getSharedPreferences().edit();
            editor.putBoolean("isLogin", false);
            editor.apply();
            AppManager.getAppManager().finishAllActivity();
            Intent toLogin = new Intent();
            toLogin.setClass(BaseActivity.this, LoginActivity.class);
            startActivity(toLogin);
        }
    }

    class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing flag extra reads as 0, so a broadcast without it counts as network lost;
            // any nonzero value means reconnected.
            int flag = intent.getIntExtra("flag", 0);
            // Only a loss shows the dialog, and only one at a time. For example, flag 0 twice in a
            // row gives one dialog, but WorkActivity below is told about both. Flag 1 shows no
            // dialog and only informs WorkActivity.
            if (!show) {
                if (flag == 0) {
                    show = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            BaseActivity.this);
                    builder.setTitle(StringUtils.getString(BaseActivity.this,
                            R.string.hint));
                    builder.setMessage(StringUtils.getString(BaseActivity.this,
                            R.string.no_net));
                    builder.setPositiveButton(
                            StringUtils.getString(BaseActivity.this, R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    show = false;
                                }
                            }).show();
                }
            }

            // The WorkActivity update runs whatever the dialog state, so the work screen's banner
            // tracks every change.
            if (BaseActivity.this instanceof WorkActivity) {
                WorkActivity activity = (WorkActivity) BaseActivity.this;
                if (flag == 0) {
                    activity.showNoInternet();
                } else {
                    activity.showInternetReconned();
                }
            }
        }

    }

    /**
     * Asks the user whether to restart the app after a push-channel error. OK calls
     * Utils.restartApplication and Cancel just closes the dialog. A new dialog opens for every
     * broadcast received.
     */
    class GetuiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    context);
            builder.setTitle(StringUtils.getString(BaseActivity.this,
                    R.string.hint));
            builder.setMessage(StringUtils.getString(BaseActivity.this,
                    R.string.yi_chang));
            builder.setPositiveButton(
                    StringUtils.getString(BaseActivity.this, R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.restartApplication(BaseActivity.this);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    StringUtils.getString(BaseActivity.this, R.string.cancel),
                    null).show();
        }
    }

    /**
     * Only the work screen refreshes its notices; other screens ignore this broadcast.
     */
    class NewNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseActivity.this instanceof WorkActivity) {
                WorkActivity activity = (WorkActivity) BaseActivity.this;
                activity.refreshNotice();
            }
        }
    }

    class ForceOfflineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The widget broadcast is sent before exit so it goes out while the app is still
            // running.
            DriverApp.getInstance().sendAppWidgetBroadcast();
            DriverApp.getInstance().exit();
        }
    }

    /**
     * Delegates closing of the waiting screens to AppManager, which finishes them through the
     * registry filled in onCreate.
     */
    class LoseWorkcarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppManager appManager = AppManager.getAppManager();
            appManager.finishWaiting();
        }
    }

    class LocFailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the receiver's context for the message because the toast needs no activity
            // state.
            ToastUtil.showMessage(context, context.getString(R.string.lc_failed));
        }
    }

    /**
     * Delegates to AppManager to close the booking flow once a work car is obtained.
     */
    class GetWorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppManager appManager = AppManager.getAppManager();
            appManager.finishWorkCarLineBookingWork();
        }
    }
}

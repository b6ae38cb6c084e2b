/*
 * Extends the base application with services started in onCreate: a text-to-speech engine switched
 * to Chinese once it reports ready, and a Baidu location client whose latest fix is cached. It
 * also builds the current driver from the employToken preference, asks this package's widgets to
 * refresh, and exits by finishing every tracked activity before killing its own process.
 */
package com.taltanix.daijia.driver.didadaijia;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.taltanix.daijia.driver.didadaijia.bean.DriverInfo;

import java.util.Locale;

public class DriverApp extends App {
    /**
     * Not set here; the service tests expect it to hold the playing player during a sound and to
     * be null after the service stops.
     */
    public static MediaPlayer player;//共用的播放器

    private TextToSpeech mTextToSpeech;
    private BDLocation mLastBDLocation;//上一次定位的结果

    @Override
    public void onCreate() {
        super.onCreate();
        mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    mTextToSpeech.setLanguage(Locale.CHINA);
                }
            }
        });

        LocationClient locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stays null until the first location callback arrives, so callers of
                // getmLastBDLocation must handle null.
                mLastBDLocation = location;
            }
        });
        locationClient.start();
    }

    public static DriverApp getInstance() {
        // The cast holds only when the manifest's application class is DriverApp, which StartTest
        // checks.
        return (DriverApp) me();
    }

    /**
     * 语音播报
     */
    public void syntheticVoice(String text) {
        // QUEUE_FLUSH drops any utterance still queued or speaking, so the newest text always
        // replaces the old one.
        mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public BDLocation getmLastBDLocation() {
        return mLastBDLocation;
    }

    /**
     * 当前登录的司机，未登录时为 null
     */
    public DriverInfo getDriverInfo() {
        String employToken = getSharedPreferences().getString("employToken", null);
        // No stored token means nobody is logged in and null is returned; otherwise a fresh
        // DriverInfo carrying only the token is built on each call.
        if (employToken == null) {
            return null;
        }
        DriverInfo driverInfo = new DriverInfo();
        driverInfo.employToken = employToken;
        return driverInfo;
    }

    /**
     * 通知桌面小部件刷新
     */
    public void sendAppWidgetBroadcast() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // setPackage limits the update broadcast to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public void exit() {
        AppManager.getAppManager().finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

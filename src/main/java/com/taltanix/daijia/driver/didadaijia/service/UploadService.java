/*
 * Uploads the driver's last known location to the server when asked with
 * ACTION_UPLOAD_DRIVER_STATUS, first making sure push delivery is turned on. As an IntentService,
 * it handles each intent in turn on a worker thread. The HTTP request itself is enqueued
 * asynchronously through Retrofit, so its callback runs after onHandleIntent has returned.
 */
package com.taltanix.daijia.driver.didadaijia.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.android.common.logging.Log;
import com.baidu.location.BDLocation;
import com.taltanix.daijia.driver.didadaijia.DriverApp;
import com.taltanix.daijia.driver.didadaijia.http.ApiService;
import com.taltanix.daijia.driver.didadaijia.http.EmBaseBody;
import com.taltanix.daijia.driver.didadaijia.utils.CrashHandler;
import com.taltanix.daijia.driver.didadaijia.utils.RetrofitUtils;
import com.igexin.sdk.PushManager;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadService extends IntentService {
    public final static String ACTION_UPLOAD_DRIVER_STATUS = "com.taltanix.daijia.driver.didadaijia.ACTION_UPLOAD_DRIVER_STATUS";

    private DriverApp mApp;


    public UploadService() {
        super("EMUploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application instance is cached because uploadPositionData reads the last location
        // from it.
        mApp = (DriverApp) getApplication();
        new CrashHandler(mApp);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (ACTION_UPLOAD_DRIVER_STATUS.equals(action)) {
                //重启个推
                boolean turnedOn = PushManager.getInstance().isPushTurnedOn(this);
                // Push is turned on only when the SDK reports it off, so repeated uploads do not
                // restart it.
                if (!turnedOn) {
                    PushManager.getInstance().turnOnPush(this);
                }

                uploadPositionData();
            }
        }
    }

    private void uploadPositionData() {
        Log.e("em", "startUploadPosition");
        try {
            ApiService apiService = RetrofitUtils.createApi(ApiService.class);
            BDLocation locationInfo = mApp.getmLastBDLocation();//存储上一次定位的结果

            // With no cached location, nothing is sent; no fresh location is requested here.
            if (locationInfo != null) {
                Double lat = locationInfo.getLatitude(); //获取纬度信息
                Double lng = locationInfo.getLongitude(); //获取经度信息
                double speed = locationInfo.getSpeed();    //获取定位速度
                double altitude = locationInfo.getAltitude();  //获取高度
                double direction = locationInfo.getDirection();  //获取方向信息，方向为 0-360 角度值。

                // Double.MIN_VALUE is treated as a missing altitude and sent as 0.
                if (altitude == Double.MIN_VALUE) {
                    altitude = 0;
                }

                Log.e("altitude", "altitude--->" + altitude);

                // Longitude is passed before latitude, in this API method's parameter order; the
                // token comes from the cached driver info.
                apiService.updateEmployLocation(DriverApp.getInstance().getDriverInfo().employToken, lng, lat, speed, direction, altitude)
                        .enqueue(new Callback<EmBaseBody>() {
                            @Override
                            public void onResponse(Call<EmBaseBody> call, Response<EmBaseBody> response) {
                                if (response.code() != HttpURLConnection.HTTP_OK) {
                                    // Non-200 responses are routed to onFailure with a null call
                                    // and throwable, so that handler must not use its arguments.
                                    onFailure(null,null);
                                } else {
                                    EmBaseBody result = response.body();
                                    if(result.getCode() == 0){

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<EmBaseBody> call, Throwable t) {
                            }
                        });
            }
        } catch (Exception e) {
            // Errors while building or enqueuing the request are logged and swallowed, so the
            // worker thread carries on.
            Log.e("uploadPos", "uploadPos throw exception:" + e.toString());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}

/*
 * Runs UploadService against a local MockWebServer: setUp points the host preference at the
 * server, stores token tk1 and grants fine location, and each upload() queues one OK reply, starts
 * the service with the upload action and waits up to three seconds for a request. GPS fixes are
 * injected through the shadow LocationManager, and the tests check the posted form body and when
 * nothing is sent.
 */
package com.taltanix.daijia.driver.didadaijia.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.igexin.sdk.PushManager;
import com.taltanix.daijia.driver.didadaijia.DriverApp;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

// 第一个测试先于任何打开推送的调用运行
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    private final DriverApp app = (DriverApp) RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; server.url("/") then yields a base URL ending in "/" as
        // Retrofit requires.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The service reads host and token from these preferences; apply updates the in-memory
        // values at once, so the service sees them.
        app.getSharedPreferences().edit().putString("host", server.url("/").toString()).putString("employToken", "tk1").apply();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void gpsFix(boolean hasAltitude) {
        // Example fix: lat 31.2304, lng 121.4737, speed 12.5, bearing 90, altitude 8.0 only when
        // asked; they appear in the body as lng, lat, speed, direction and altitude.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        location.setSpeed(12.5f);
        location.setBearing(90);
        if (hasAltitude) {
            location.setAltitude(8.0);
        }
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling delivers the simulated location to listeners waiting on the main looper.
        shadowOf(getMainLooper()).idle();
    }

    private RecordedRequest upload() throws InterruptedException {
        // The reply is queued before the service starts so the server can answer its first
        // request.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\"}"));
        Robolectric.buildService(UploadService.class, new Intent(UploadService.ACTION_UPLOAD_DRIVER_STATUS)).create().startCommand(0, 1);
        // Returns null when no request arrives within three seconds, which the tests use to assert
        // that nothing was sent.
        return server.takeRequest(3, TimeUnit.SECONDS);
    }

    @Test
    public void a_uploadTurnsPushOnAndPostsLastFix() throws Exception {
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));
        gpsFix(true);
        RecordedRequest request = upload();
        assertEquals("POST /updateEmployLocation HTTP/1.1", request.getRequestLine());
        // Field order follows the ApiService parameters, and doubles print in Java form, so
        // bearing 90 becomes 90.0.
        assertEquals("employToken=tk1&lng=121.4737&lat=31.2304&speed=12.5&direction=90.0&altitude=8.0", request.getBody().readUtf8());
        // The upload turns push on.
        assertTrue(PushManager.getInstance().isPushTurnedOn(app));
    }

    @Test
    public void b_noAltitudeNoFixNoDriver() throws Exception {
        // With no GPS fix yet, the service sends nothing.
        assertNull(upload());

        gpsFix(false);
        // A fix without altitude uploads altitude 0.0.
        assertTrue(upload().getBody().readUtf8().endsWith("&altitude=0.0"));

        // Removing the token leaves no logged-in driver, so nothing is uploaded even though a fix
        // exists.
        app.getSharedPreferences().edit().remove("employToken").apply();
        assertNull(upload());
    }
}

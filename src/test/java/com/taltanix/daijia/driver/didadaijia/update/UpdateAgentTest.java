/*
 * Exercises the update check that WorkActivity starts on opening, against a local MockWebServer
 * whose root URL is written into the app's "host" preference before each test. A scenario queues
 * the check reply, builds the screen, waits for the request and drains the main looper, then
 * counts the dialogs that appeared. Download replies are queued just before a prompt button is
 * clicked, so the app's next request gets them. The tests expect a version prompt, an install
 * intent whose content reads back the download, and toasts that carry the failure cause.
 */
package com.taltanix.daijia.driver.didadaijia.update;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.driver.didadaijia.DriverApp;
import com.taltanix.daijia.driver.didadaijia.R;
import com.taltanix.daijia.driver.didadaijia.view.WorkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAgentTest {
    private final DriverApp app = (DriverApp) RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free loopback port, so parallel runs do not clash.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app.getSharedPreferences().edit().putString("host", server.url("/").toString()).apply();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The download URL is built on the same server, so the app's download also reaches it; size 4
     * matches the four bytes of the "APK!" body used below.
     */
    private MockResponse reply(boolean hasNew, boolean force, String apk) {
        return new MockResponse().setBody("{\"code\":0,\"hasNew\":" + hasNew + ",\"force\":" + force
                + ",\"updateInfo\":\"修复若干问题\",\"version\":\"2.0\",\"downloadUrl\":\"" + server.url(apk) + "\",\"size\":4}");
    }

    private void settle() throws Exception {
        // The result is ignored, so a request that never comes only costs the 3-second wait rather
        // than failing here.
        server.takeRequest(3, TimeUnit.SECONDS);
        // Twenty rounds of 50 ms sleep plus an idle give about one second for background work to
        // post results back to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    // 打开 WorkActivity，等检测结果；返回弹出的对话框数
    private int open(MockResponse checkReply) throws Exception {
        // ShadowDialog keeps every dialog shown in the test, so the count is taken before and the
        // difference returned.
        int dialogs = ShadowDialog.getShownDialogs().size();
        server.enqueue(checkReply);
        Robolectric.buildActivity(WorkActivity.class).setup();
        settle();
        return ShadowDialog.getShownDialogs().size() - dialogs;
    }

    private AlertDialog prompt() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) prompt().findViewById(id)).getText().toString();
    }

    private void click(int button, MockResponse download) throws Exception {
        if (download != null) {
            server.enqueue(download);
        }
        prompt().getButton(button).performClick();
        settle();
    }

    @Test
    public void promptThenUpdateDownloadsAndInstalls() throws Exception {
        assertEquals(1, open(reply(true, false, "/app.apk")));
        assertEquals("2.0", text(R.id.alertTitle));
        assertEquals("修复若干问题", text(android.R.id.message));

        // The download reply is queued inside click before the button fires, so it is waiting when
        // the app requests the APK.
        click(DialogInterface.BUTTON_POSITIVE, new MockResponse().setBody("APK!"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Scanner.next reads the first token, which must be "APK!", proving the URI points at the
        // downloaded bytes.
        assertEquals("APK!", new Scanner(app.getContentResolver().openInputStream(install.getData())).next());
    }

    @Test
    public void noNewIgnoredForcedAndFailures() throws Exception {
        assertEquals(0, open(reply(false, false, "/app.apk")));

        open(reply(true, false, "/app.apk"));
        // After the optional offer is declined, the same offer is expected to open no dialog,
        // while a forced one still does.
        click(DialogInterface.BUTTON_NEGATIVE, null);
        assertEquals(0, open(reply(true, false, "/app.apk")));
        assertEquals(1, open(reply(true, true, "/app.apk")));
        // A forced prompt is expected to hide the negative button and refuse cancelling.
        assertEquals(View.GONE, prompt().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(prompt()).isCancelable());

        assertEquals(0, open(new MockResponse().setResponseCode(500)));
        assertEquals(app.getString(R.string.update_check_failed) + "HTTP 500", ShadowToast.getTextOfLatestToast());
        assertEquals(0, open(new MockResponse().setBody("not json")));
        // Unparseable JSON is expected to put the exception class name right after the failure
        // text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.update_check_failed) + "java.lang.IllegalStateException"));

        open(reply(true, true, "/missing.apk"));
        click(DialogInterface.BUTTON_POSITIVE, new MockResponse().setResponseCode(404));
        assertEquals(app.getString(R.string.update_download_failed) + "HTTP 404", ShadowToast.getTextOfLatestToast());
        // A failed download must start no install screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

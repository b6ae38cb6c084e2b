/*
 * Drives PlayMusicService through Robolectric with start and stop intents and checks the visible
 * effects: vibration, the shared DriverApp.player, the text given to the shadow speech engine and
 * whether the service stops itself. Each start carries R.raw.new_msg as the sound plus string
 * extras passed as name-value pairs. Speech is expected only after the sound ends, which the tests
 * reach by advancing the main looper one second past the 300 ms clip.
 */
package com.taltanix.daijia.driver.didadaijia.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.taltanix.daijia.driver.didadaijia.DriverApp;
import com.taltanix.daijia.driver.didadaijia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayMusicServiceTest {
    private final DriverApp app = (DriverApp) RuntimeEnvironment.getApplication();

    /**
     * Registers the clip's media info for its resource URI so the shadow player can prepare and
     * play it.
     */
    @Before
    public void setUp() {
        // 提示音长 300 毫秒
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.new_msg),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private ServiceController<PlayMusicService> start(String... extras) {
        Intent intent = new Intent(PlayMusicService.ACTION_START_PLAY).putExtra("music", R.raw.new_msg);
        // Extras come as name, value pairs. Example: ("from", "notice", "extra", "x") sets
        // from=notice and extra=x.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // create then startCommand with start id 1 delivers the intent to onStartCommand.
        return Robolectric.buildService(PlayMusicService.class, intent).create().startCommand(0, 1);
    }

    private String spokenAfterSound() {
        // One simulated second covers the 300 ms clip, so the completion callback and any speech
        // after it have run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reads the last text of the last created engine, so a run that speaks nothing leaves the
        // previous text in place, which the later assertions rely on.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void orderAlertVibratesPlaysThenSpeaks() {
        ServiceController<PlayMusicService> controller = start("from", "order", "intentType", "grab", "orderType", "zhuanche",
                "detailType", "舒适型", "distance", "3.2", "fromPlace", "人民广场", "toPlace", "虹桥机场");
        MediaPlayer player = DriverApp.player;
        // Right after the start, before any looper advance, the phone is vibrating and the shared
        // player is playing.
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertTrue(player.isPlaying());

        // Kind, order type, detail type, distance and both places each become a clause of the
        // spoken sentence.
        assertEquals("抢单，专车订单。舒适型，距您，3.2公里。从人民广场，到虹桥机场。", spokenAfterSound());
        // After speaking, the service has stopped itself; destroy then clears the shared player
        // and releases it to the END state.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertNull(DriverApp.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void assignedOrderNoticeStopAndSilentRinger() {
        ServiceController<PlayMusicService> controller = start("from", "order", "intentType", "accept", "orderType", "daijia",
                "distance", "3.2", "fromPlace", "人民广场");
        // With no detailType and no toPlace the sentence drops the detail clause and ends with the
        // start place followed by 出发.
        assertEquals("指派，代驾订单。距您，3.2公里。从人民广场，出发", spokenAfterSound());
        controller.destroy();

        // A notice speaks its extra text as given.
        controller = start("from", "notice", "extra", "您有一条新消息");
        assertEquals("您有一条新消息", spokenAfterSound());
        controller.destroy();

        // 播放中停止：释放播放器，不再播报
        controller = start("from", "notice", "extra", "停止后不播报");
        MediaPlayer player = DriverApp.player;
        // Stop arrives with start id 2 while the clip is still playing, since the looper has not
        // been advanced.
        controller.withIntent(new Intent(PlayMusicService.ACTION_STOP_PLAY)).startCommand(0, 2);
        assertNull(DriverApp.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The stopped notice is never spoken, so the last spoken text is still the previous
        // notice.
        assertEquals("您有一条新消息", spokenAfterSound());
        controller.destroy();

        // 空闲时停止：同样停止服务
        controller = Robolectric.buildService(PlayMusicService.class, new Intent(PlayMusicService.ACTION_STOP_PLAY)).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();

        // 静音：不播放也不播报
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With the ringer silent the service creates no player and speaks nothing, yet still stops
        // itself; the last spoken text stays the earlier notice.
        controller = start("from", "notice", "extra", "静音");
        assertNull(DriverApp.player);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals("您有一条新消息", spokenAfterSound());
    }
}

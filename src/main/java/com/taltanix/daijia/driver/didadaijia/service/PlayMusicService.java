/*
 * Plays a notification tone and then speaks a synthesized announcement for a new order or a
 * message. An ACTION_START_PLAY intent records the sound resource and the order or message extras,
 * optionally vibrates, and, when voice is allowed, starts the MediaPlayer kept in
 * DriverApp.player. When the tone completes, synVoice builds the spoken text and the service stops
 * itself. ACTION_STOP_PLAY releases that shared player and stops the service, and onDestroy
 * releases it again if it is still held. The static isRunning flag and the NOTICE_MUSIC resource
 * id are shared by all callers.
 */
package com.taltanix.daijia.driver.didadaijia.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.taltanix.daijia.driver.didadaijia.DriverApp;
import com.taltanix.daijia.driver.didadaijia.R;
import com.taltanix.daijia.driver.didadaijia.bean.PlayMusicBean;
import com.taltanix.daijia.driver.didadaijia.utils.StringUtils;
import com.taltanix.daijia.driver.didadaijia.utils.Utils;

public class PlayMusicService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * 标志位是否停止播放音乐
     */
    public static final String ACTION_STOP_PLAY = "com.taltanix.daijia.driver.didadaijia.paly.ACTION_STOP_PLAY";
    /**
     * 开始播放音乐
     */
    public static final String ACTION_START_PLAY = "com.taltanix.daijia.driver.didadaijia.paly.ACTION_START_PLAY";

    /**
     * Set true once playback starts, and cleared on a stop request, when voice is not allowed, and
     * in onDestroy.
     */
    public static boolean isRunning = false;//标志位是否正在播放音乐
    /**
     * Raw resource id for the tone. Each non-stop start overwrites it from the "music" extra,
     * which reads as 0 if missing, and playMore only uses it when it creates a new player.
     */
    public static int NOTICE_MUSIC = R.raw.new_msg;

    private String from;
    private String extra;
    public PlayMusicBean bean;
    private int playTime = 0;

    /**
     * 是否是服务中断导致的中断
     */
    private boolean mySelfStop = false;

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
            if (ACTION_STOP_PLAY.equals(action)) {
                // Makes the next synVoice call return without speaking and clear the flag, so a
                // stop request suppresses one pending announcement.
                mySelfStop = true;
                if (DriverApp.player != null) {
                    DriverApp.player.release();
                    DriverApp.player = null;
                }

                isRunning = false;
                stopSelf();
            } else
                {
                    // Any action other than stop reaches here, so extras are recorded even for
                    // unknown actions, but only ACTION_START_PLAY below plays anything.
                    NOTICE_MUSIC = intent.getIntExtra("music", 0);
                    from = intent.getStringExtra("from");
                    if (from.equals("order")) {
                        //接单通知栏使用
                        bean = new PlayMusicBean();
                        bean.intentType = intent.getStringExtra("intentType");
                        bean.distance = intent.getStringExtra("distance");
                        bean.fromPlace = intent.getStringExtra("fromPlace");
                        bean.toPlace = intent.getStringExtra("toPlace");
                        bean.orderType = intent.getStringExtra("orderType");
                        bean.detailType = intent.getStringExtra("detailType");
                    } else if (from.equals("notice")) {
                        //消息通知使用
                        extra = intent.getStringExtra("extra");
                    } else if (from.equals("destroy")) {
                    }


                    if (ACTION_START_PLAY.equals(action)) {
                        boolean vibrate = intent.getBooleanExtra("vibrate", true);
                        if (vibrate) {
                            Utils.vibrate(getBaseContext(), false);
                        }

                        // When voice is not allowed, neither the tone nor speech happens and the
                        // service stops at once.
                        if (Utils.canVoice()) {
                            playMore();
                            isRunning = true;
                        } else {
                            isRunning = false;
                            stopSelf();
                        }
                    }
                }
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed, so an interrupted announcement is dropped.
        return START_NOT_STICKY;
    }

    /**
     * Reuses the shared player if one exists; a player created here loads the current
     * NOTICE_MUSIC.
     */
    private void playMore() {
        if (DriverApp.player == null) {
            DriverApp.player = MediaPlayer.create(this, NOTICE_MUSIC);
        }
        // If the tone is still playing from an earlier start, the announcement is spoken
        // immediately with the newest extras instead of restarting the tone.
        if (DriverApp.player.isPlaying()) {
            synVoice();
        } else {
            DriverApp.player.start();
            // Completion is what drives the spoken announcement and the shutdown, so without this
            // listener nothing would be said after the tone.
            DriverApp.player.setOnCompletionListener(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        synVoice();
        // stopSelf leads to onDestroy, which releases the shared player.
        stopSelf();
    }

    /**
     * Builds the spoken text from the current from, bean and extra fields. Example: intentType
     * grab, orderType zhuanche, detailType X, distance 3.5 and places A and B yield
     * 抢单，专车订单。X，距您，3.5公里。从A，到B。
     */
    private void synVoice() {
        if (mySelfStop) {
            mySelfStop = false;
            return;
        }

        if (from.equals("order")) {
            if (bean.intentType != null) {
                String intentType = "";
                // An unrecognised intent type leaves the prefix empty, so the sentence starts with
                // the comma.
                if (bean.intentType.equals("grab")) {
                    intentType = "抢单";
                } else if (bean.intentType.equals("accept")) {
                    intentType = "指派";
                }


                if (Utils.canVoice()) {
                    String type = "";
                    String detailType = "";


                    // Only zhuanche, errand and zhuanxian add detailType with a trailing comma; an
                    // unknown order type gives an empty type name.
                    if (bean.orderType.equals("daijia")) {
                        type = "代驾";
                    } else if (bean.orderType.equals("zhuanche")) {
                        type = "专车";
                        detailType = bean.detailType + "，";
                    } else if (bean.orderType.equals("freight")) {
                        type = "货运";
                    } else if (bean.orderType.equals("errand")) {
                        type = "跑腿";
                        detailType = bean.detailType + "，";
                    } else if (bean.orderType.equals("zhuanxian")) {
                        type = "专线";
                        detailType = bean.detailType + "，";
                    }


                    String speakStr = intentType + "，" + type + "订单。" + detailType + "距您，" + bean.distance
                            + "公里。从" + bean.fromPlace;
                    // Without a destination, the sentence ends with 从A，出发 instead.
                    if (StringUtils.isNotBlank(bean.toPlace)) {
                        speakStr += "，到" + bean.toPlace + "。";
                    } else {
                        speakStr += "，出发";
                    }
                    DriverApp.getInstance().syntheticVoice(speakStr);
                }
            }
        } else if (from.equals("notice")) {
            //消息通知的语音
            if (Utils.canVoice()) {
                if (extra != null && StringUtils.isNotBlank(extra)) {
                    DriverApp.getInstance().syntheticVoice(extra);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // Releasing and nulling the player here means the next start creates a fresh one from
        // NOTICE_MUSIC.
        isRunning = false;
        if (DriverApp.player != null) {
            DriverApp.player.release();
            DriverApp.player = null;
        }
        super.onDestroy();
    }
}

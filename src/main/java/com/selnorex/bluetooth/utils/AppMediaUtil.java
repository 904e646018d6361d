/*
 * Plays the default ringtone, or the alarm tone if that fails, together with vibration so the
 * phone can be found, and sends play, pause and skip commands to the phone's music player. The one
 * MediaPlayer lives in a lazily created singleton: foundPhone prepares and starts it and posts a
 * shared runnable on BackgroundThread, which stops and releases it after the given number of
 * seconds. controlMusic turns a control code into a vendor-specific action string using
 * PhoneModelUtils checks. startMusicIntent then delivers it with those same checks, as an explicit
 * service start on EMUI and as a broadcast everywhere else.
 */
package com.selnorex.bluetooth.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.selnorex.l38t.R;

import java.util.Date;

public class AppMediaUtil {

    private static AppMediaUtil appMediaUtil;
    private MediaPlayer mMediaPlayer;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AppMediaUtil getInstance() {
        if (appMediaUtil == null) {
            synchronized (AppMediaUtil.class) {
                if (appMediaUtil == null) {
                    appMediaUtil = new AppMediaUtil();
                }
            }
        }
        return appMediaUtil;
    }

    /**
     * The stream is STREAM_RING, so the tone follows ring volume, and it does not loop, so a short
     * tone plays once; the delayed runnable releases the player in either case.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mMediaPlayer.setLooping(false);
    }

    /**
     * Returns false only when neither tone can be prepared. A player left from an earlier call
     * that has not yet been released is reused, and if it is still playing nothing more happens,
     * so repeated calls do not restart the vibration or post a second release.
     */
    public boolean foundPhone(Context context, int second) {
        if (mMediaPlayer == null) {
            // try to set tone with RingtoneMangager.TYPE_RINGTONE
            initMediaPlayer();
            try {
                Uri alert = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                mMediaPlayer.setDataSource(context, alert);
                mMediaPlayer.prepare();
            } catch (Exception e) {
                // Falls back to the alarm tone when the ringtone source fails or there is no
                // ringtone; the player is reset first, as it may hold the failed source.
                try {
                    // try to set tone with RingtoneManager.TYPE_ALARM
                    mMediaPlayer.reset();
                    Uri alert = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
                    mMediaPlayer.setDataSource(context, alert);
                    mMediaPlayer.prepare();
                } catch (Exception e1) {
                    // not set tone
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    return false;
                }
            }
        }
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            vibrateWithPattern(context, second);
            // The delay is in milliseconds, so second 10 releases the player 10000 ms after it
            // starts.
            BackgroundThread.postDelayed(runnable, second * 1000);
        }
        return true;
    }

    /**
     * This one instance is shared by every call. It stops playback if it is still running, then
     * releases the player and sets it to null so the next foundPhone prepares a new one.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    };

    // 手机震动
    public static void vibrate(Context context, int second) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds, so second 3 vibrates for 3000 ms without a break.
        vib.vibrate(second * 1000);
    }

    public static void vibrateWithPattern(Context context, int second) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Android vibrate patterns alternate wait and buzz and start with a wait, so second 4
        // gives {100,1000,1000,1000,1000}: a 100 ms wait, then two 1 s pulses with a 1 s gap
        // between them. A repeat index of -1 plays the pattern once.
        long[] patter = new long[second + 1]; // 停止 开启 停止 开启
        for (int i = 0; i < patter.length; i++) {
            if (i == 0) {
                patter[i] = 100;
            } else {
                patter[i] = 1000;
            }
        }
        vib.vibrate(patter, -1);
    }


    public static void vibrate(Context context) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // This is a fixed pattern with a 100 ms wait and then three 1 s pulses separated by 1 s
        // gaps, the same as vibrateWithPattern with second 5.
        long[] patter = {100, 1000, 1000, 1000, 1000, 1000}; // 停止 开启 停止 开启
        vib.vibrate(patter, -1);
    }

    // 手机屏幕点亮
    public static void lightPhoneScreen(Context context) {
    }

    /**
     * Each action string is the vendor player's package prefix followed by a command suffix. The
     * Samsung previous-track action ends in "prev" rather than "previous".
     */
    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDSTOP = "stop";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPLAY = "play";
    public static final String CMDPREVIOUS = "previous";
    public static final String CMDNEXT = "next";

    public static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";
    public static final String PAUSE_ACTION = "com.android.music.musicservicecommand.pause";
    public static final String PLAY_ACTION = "com.android.music.musicservicecommand.play";
    public static final String PREVIOUS_ACTION = "com.android.music.musicservicecommand.previous";
    public static final String NEXT_ACTION = "com.android.music.musicservicecommand.next";

    public static final String TOGGLEPAUSE_ACTION_EMUI = "com.android.mediacenter.musicservicecommand.togglepause";
    public static final String PAUSE_ACTION_EMUI = "com.android.mediacenter.musicservicecommand.pause";
    public static final String PLAY_ACTION_EMUI = "com.android.mediacenter.musicservicecommand.play";
    public static final String PREVIOUS_ACTION_EMUI = "com.android.mediacenter.musicservicecommand.previous";
    public static final String NEXT_ACTION_EMUI = "com.android.mediacenter.musicservicecommand.next";
    public static final String HUAWEI_MUSIC_SERVICE = "com.android.mediacenter.localmusic.MediaPlaybackService";

    public static final String TOGGLEPAUSE_ACTION_MIUI = "com.miui.player.musicservicecommand.togglepause";
    public static final String PAUSE_ACTION_MIUI = "com.miui.player.musicservicecommand.pause";
    public static final String PLAY_ACTION_MIUI = "com.miui.player.musicservicecommand.play";
    public static final String PREVIOUS_ACTION_MIUI = "com.miui.player.musicservicecommand.previous";
    public static final String NEXT_ACTION_MIUI = "com.miui.player.musicservicecommand.next";

    public static final String TOGGLEPAUSE_ACTION_SAMSUNG = "com.sec.android.app.music.musicservicecommand.togglepause";
    public static final String PLAY_ACTION_SAMSUNG = "com.sec.android.app.music.musicservicecommand.play";
    public static final String PAUSE_ACTION_SAMSUNG = "com.sec.android.app.music.musicservicecommand.pause";
    public static final String PREVIOUS_ACTION_SAMSUNG = "com.sec.android.app.music.musicservicecommand.prev";
    public static final String NEXT_ACTION_SAMSUNG = "com.sec.android.app.music.musicservicecommand.next";
    public static final String SAMSUNG_MUSIC_SERVICE = "com.sec.android.app.music.service.PlayerService";

    public static final String OPPO_PLAY_ACTION = "com.oppo.music.service.play";
    public static final String OPPO_PAUSE_ACTION = "com.oppo.music.service.pause";
    public static final String OPPO_TOGGLEPAUSE_ACTION = "com.oppo.music.service.togglepause";
    public static final String OPPO_NEXT_ACTION = "com.oppo.music.service.next";
    public static final String OPPO_PREVIOUS_ACTION = "com.oppo.music.service.previous";
    public static final String OPPO_MUSIC_SERVICE = "com.oppo.music.service.MediaPlaybackService";

    //google play
    public static final String PLAY_MUSIC_PACKAGE_NAME = "com.google.android.music";

    /**
     * 控制音乐播放  0 播放/暂停  1 暂停  2上一曲  3下一曲
     *
     * @param controlType
     */
    public void controlMusic(Context context, int controlType) {
        // An unknown controlType leaves the action empty, and startMusicIntent then sends nothing.
        String action = "";
        switch (controlType) {
            case 0://播放或者暂停
                action = getMusicTogglePauseAction(context);
                // On Samsung, code 0 sends the play action instead of toggle-pause.
                if (PhoneModelUtils.isSAMSUNG()) {
                    action = getMusicPlayAction(context);
                }
                break;
            case 1:
                action = getMusicPauseAction(context);
                break;
            case 2:
                action = getMusicPreAction(context);
                break;
            case 3:
                action = getMusicNextAction(context);
                break;
            default:
                break;
        }
        startMusicIntent(context, action);

    }

    private void startMusicIntent(Context context, String action) {

        // The vendor checks run in the same order as in the action getters, so an EMUI action is
        // never broadcast and a generic action is never sent to the EMUI service.
        if (!TextUtils.isEmpty(action)) {
            if (PhoneModelUtils.isEMUI(context)) {
                startEmui(context, action);
            } else if (PhoneModelUtils.isMiui(context)) {
                startMIUI(context, action);
            } else if (PhoneModelUtils.isSAMSUNG()) {
                startSamsung(context, action);
            } else if (PhoneModelUtils.isOPPO()) {
                startOPPO(context, action);
            } else {
                startAndroid(context, action);
            }
        }
    }

    /**
     * 通过 intent发送通知 控制音乐播放
     *
     * @param context
     * @param action
     */
    private void startAndroid(Context context, String action) {
        Intent androidIntent = new Intent();
        androidIntent.setAction(action);
        context.sendBroadcast(androidIntent);
    }

    private void startEmui(Context context, String action) {
        Intent emuiIntent = new Intent();
        // This intent names the Huawei media-center playback service explicitly, because EMUI
        // commands are started as a service rather than broadcast.
        emuiIntent.setComponent(new ComponentName("com.android.mediacenter", HUAWEI_MUSIC_SERVICE));
        emuiIntent.setAction(action);
        context.startService(emuiIntent);
    }

    private void startMIUI(Context context, String action) {
        Intent miuiIntent = new Intent();
        miuiIntent.setAction(action);
        context.sendBroadcast(miuiIntent);

    }

    private void startSamsung(Context context, String action) {
        Intent androidIntent = new Intent();
        androidIntent.setAction(action);
        context.sendBroadcast(androidIntent);
    }

    private void startOPPO(Context context, String action) {
        Intent androidIntent = new Intent();
        androidIntent.setAction(action);
        context.sendBroadcast(androidIntent);
    }


    /**
     * Each getter falls back to the generic com.android.music action. When several vendor checks
     * match, the first in the order EMUI, MIUI, Samsung, OPPO wins.
     */
    private String getMusicTogglePauseAction(Context context) {
        String action = TOGGLEPAUSE_ACTION;
        if (PhoneModelUtils.isEMUI(context)) {
            action = TOGGLEPAUSE_ACTION_EMUI;
        } else if (PhoneModelUtils.isMiui(context)) {
            action = TOGGLEPAUSE_ACTION_MIUI;
        } else if (PhoneModelUtils.isSAMSUNG()) {
            action = TOGGLEPAUSE_ACTION_SAMSUNG;
        } else if (PhoneModelUtils.isOPPO()) {
            action = OPPO_TOGGLEPAUSE_ACTION;
        }
        return action;
    }

    private String getMusicPlayAction(Context context) {
        String action = PLAY_ACTION;
        if (PhoneModelUtils.isEMUI(context)) {
            action = PLAY_ACTION_EMUI;
        } else if (PhoneModelUtils.isMiui(context)) {
            action = PLAY_ACTION_MIUI;
        } else if (PhoneModelUtils.isSAMSUNG()) {
            action = PLAY_ACTION_SAMSUNG;
        } else if (PhoneModelUtils.isOPPO()) {
            action = OPPO_PLAY_ACTION;
        }
        return action;
    }

    private String getMusicPauseAction(Context context) {
        String action = PAUSE_ACTION;
        if (PhoneModelUtils.isEMUI(context)) {
            action = PAUSE_ACTION_EMUI;
        } else if (PhoneModelUtils.isMiui(context)) {
            action = PAUSE_ACTION_MIUI;
        } else if (PhoneModelUtils.isSAMSUNG()) {
            action = PAUSE_ACTION_SAMSUNG;
        } else if (PhoneModelUtils.isOPPO()) {
            action = OPPO_PAUSE_ACTION;
        }
        return action;
    }

    private String getMusicPreAction(Context context) {
        String action = PREVIOUS_ACTION;
        if (PhoneModelUtils.isEMUI(context)) {
            action = PREVIOUS_ACTION_EMUI;
        } else if (PhoneModelUtils.isMiui(context)) {
            action = PREVIOUS_ACTION_MIUI;
        } else if (PhoneModelUtils.isSAMSUNG()) {
            action = PREVIOUS_ACTION_SAMSUNG;
        } else if (PhoneModelUtils.isOPPO()) {
            action = OPPO_PREVIOUS_ACTION;
        }
        return action;
    }

    private String getMusicNextAction(Context context) {
        String action = NEXT_ACTION;
        if (PhoneModelUtils.isEMUI(context)) {
            action = NEXT_ACTION_EMUI;
        } else if (PhoneModelUtils.isMiui(context)) {
            action = NEXT_ACTION_MIUI;
        } else if (PhoneModelUtils.isSAMSUNG()) {
            action = NEXT_ACTION_SAMSUNG;
        } else if (PhoneModelUtils.isOPPO()) {
            action = OPPO_NEXT_ACTION;
        }
        return action;
    }


    private String getImageName() {
        // The name comes from the current time to the second, so two calls within the same second
        // give the same name.
        String date = BluetoothDateUtil.dateToDefaultTimeZoneStr(new Date(), "yyyy-MM-dd-HH-mm-ss");
        return "IMG_" + date + ".jpg";
    }

    private String getRootPhotoPath(Context context) {
        // The folder is named after the app_name resource under DCIM on external storage, and the
        // trailing slash lets a file name such as getImageName's be appended directly.
        return Environment.getExternalStorageDirectory().getPath()
                + "/DCIM/" + context.getString(R.string.app_name) + "/";
    }
}

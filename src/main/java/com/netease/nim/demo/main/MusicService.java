/*
 * Started service that streams one audio URL at a time with MediaPlayer, driven by PLAY_ACTION and
 * PAUSE_ACTION intents that carry the URL in the "url" extra. The url field names the current
 * stream, and prepared says whether it can be resumed. NimApplication.MUSIC_URL mirrors the stream
 * counted as playing and is cleared on pause, release and errors. A new URL releases the old
 * player and prepares a fresh one asynchronously, which starts once ready.
 */
package com.netease.nim.demo.main;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.netease.nim.demo.NimApplication;
import com.netease.nim.demo.News.Utils.ToolsUtils;

/**
 * 电台：播放/暂停聊天室、群的广播地址（PLAY_ACTION / PAUSE_ACTION，extra "url"），
 * 正在播放的地址记在 NimApplication.MUSIC_URL
 */
public class MusicService extends Service {
    public static final String PLAY_ACTION = "com.lss.music.PLAY_ACTION";
    public static final String PAUSE_ACTION = "com.lss.music.PAUSE_ACTION";

    private MediaPlayer player;
    private String url;
    private boolean prepared;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String newUrl = intent.getStringExtra("url");
            if (PLAY_ACTION.equals(intent.getAction())) {
                play(newUrl);
            } else if (PAUSE_ACTION.equals(intent.getAction())) {
                pause(newUrl);
            }
        }
        // Not sticky, so the system does not recreate the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    private void play(String newUrl) {
        // A null or empty URL is ignored.
        if (newUrl == null || newUrl.isEmpty()) {
            return;
        }
        // For the same URL it resumes only once the player is prepared and paused; while still
        // preparing, the prepared listener starts it. MUSIC_URL is set again because a pause
        // cleared it.
        if (player != null && newUrl.equals(url)) {
            if (prepared && !player.isPlaying()) {
                player.start();
            }
            NimApplication.MUSIC_URL = url;
            return;
        }
        release();
        url = newUrl;
        NimApplication.MUSIC_URL = url;
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Only the current player sets prepared, so a callback from a replaced player
                    // cannot mark the new one ready.
                    if (mp == player) {
                        prepared = true;
                    }
                    mp.start();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ToolsUtils.showLog("电台播放失败", url + ":" + what);
                    // An error on the current player resets all state, while an older player is
                    // just released. Returning true marks the error as handled, so MediaPlayer
                    // does not go on to call onCompletion.
                    if (mp == player) {
                        release();
                    } else {
                        mp.release();
                    }
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    private void pause(String pauseUrl) {
        // Pauses only when the URL matches the current stream. MUSIC_URL is cleared, but player
        // and url are kept, so a later play with the same URL resumes instead of reloading.
        if (player != null && pauseUrl != null && pauseUrl.equals(url)) {
            if (player.isPlaying()) {
                player.pause();
            }
            NimApplication.MUSIC_URL = null;
        }
    }

    /**
     * Resets player, prepared, url and MUSIC_URL together, so the next play always starts from
     * scratch.
     */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        url = null;
        NimApplication.MUSIC_URL = null;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}

/*
 * Plays one audio source, either a file path or a file descriptor range, through MediaPlayer on
 * the music stream, with optional looping. Each play() call releases any previous player and
 * builds a new one. Preparation is asynchronous, so playback begins only in the prepared callback,
 * which also sets the prepared flag that the error handler checks. The player and listener fields
 * are package-visible, so the owner stops and releases playback directly.
 */
package com.netease.transcoding.record;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileDescriptor;

/**
 * 音频播放器
 */
public final class MusicPlayer {

    MediaPlayer player;
    AudioPlayerListener listener;
    private String path;
    private FileDescriptor fileDescriptor;
    private long fdOffset;
    private long fdLength;
    private boolean looping;
    private boolean prepared;

    /**
     * 使用FileDescriptor播放
     * @param fd FileDescriptor
     * @param offset offset
     * @param length length
     */
    public MusicPlayer(FileDescriptor fd, long offset, long length, boolean looping) {
        this.fileDescriptor = fd;
        this.fdOffset = offset;
        this.fdLength = length;
        this.looping = looping;
    }

    public MusicPlayer(String path, boolean looping) {
        this.path = path;
        this.looping = looping;
    }

    public final boolean play() {

        // A player built with neither source cannot play, so false is returned and the existing
        // player is left untouched.
        if (path == null && fileDescriptor == null) {
            return false;
        }

        if (player != null) {
            player.release();
        }
        prepared = false;
        player = new MediaPlayer();
        try {
            // When both a path and a descriptor are set, the path is used.
            if (path != null) {
                player.setDataSource(path);
            } else if (fileDescriptor != null) {
                // Only the given byte range of the descriptor, from offset for length bytes, is
                // used as the source.
                player.setDataSource(fileDescriptor, fdOffset, fdLength);
            }

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    player.start();
                }
            });
            player.setLooping(looping);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer mp) {
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public final boolean onError(MediaPlayer mp, int what, int extra) {
                    // A playing player is rewound; otherwise, if it had been prepared, play() runs
                    // again and replaces player with a new instance. Returning false also makes
                    // MediaPlayer invoke the completion listener.
                    if (player != null && player.isPlaying()) {
                        player.seekTo(0);
                    } else if (prepared) {
                        play();
                    }

                    return false;
                }
            });
            // true means setup succeeded, not that sound is playing; start happens later in
            // onPrepared. Any exception during setup gives false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public interface AudioPlayerListener {

    }

}

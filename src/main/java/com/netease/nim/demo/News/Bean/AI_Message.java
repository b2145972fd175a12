/*
 * Holds one AI chat message as a row of the xUtils AI_Message table, with sender details, text,
 * timing and an audio file path. labs, isMe and isNeedShowAnnim have no column annotation, so they
 * live only in memory and are not saved. A player for the audio file is built lazily and kept on
 * the object.
 */
package com.netease.nim.demo.News.Bean;

import android.content.Context;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "AI_Message")
public class AI_Message implements Serializable {

    @Column(isId = true, name = "index")
    public int index;
    @Column(name = "type")
    public int type;
    @Column(name = "headType")
    public int headType;
    @Column(name = "msg")
    public String msg;
    @Column(name = "clickTtile")
    public String clickTtile;
    @Column(name = "filePath")
    public String filePath;
    @Column(name = "playTime")
    public Long playTime;
    @Column(name = "soudTime")
    public Long soudTime;
    @Column(name = "userHead")
    public String userHead;
    @Column(name = "status")
    public int status;
    @Column(name = "userName")
    public String userName;
    @Column(name = "time")
    public long time;
    @Column(name = "provider")
    public String provider = "";
    @Column(name = "key")
    public String key = "";

    public List<LabInfo> labs;
    public boolean isMe = false;
    public boolean isNeedShowAnnim = false;

    private AudioPlayer audioPlayer;

    /**
     * Builds the player on the first call from filePath and that call's listener; later calls
     * return the same player and ignore the context and listener passed, so changing filePath
     * afterwards does not change what it plays.
     */
    public AudioPlayer getAudioPlayer(Context context, OnPlayListener listener) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(context, filePath, listener);
        }
        return audioPlayer;
    }

}

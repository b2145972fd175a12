/*
 * Holds one news message as a row of the xUtils NewsMsg table: text, image, audio, video or
 * list-marker content with its urls, sizes, play state and read flags. Local file names are the
 * MD5 of the url, and the same name locates the cached audio file that the lazily created player
 * opens. viewType turns type, fileType and isMe into the row view code for the list.
 */
package com.netease.nim.demo.News.Bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.News.Utils.MD5Utils;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.main.entity.BannerBean;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import pl.droidsonroids.gif.GifDrawable;

@Table(name = "NewsMsg")
public class NewsMsg implements Serializable {
    @Column(isId = true, name = "index")
    public int index;
    @Column(name = "newsId")
    public String newsId;
    @Column(name = "id")
    public String id;
    @Column(name = "newsChainId")
    public String newsChainId;
    @Column(name = "levelId")
    public String levelId;
    @Column(name = "type")
    public String type; //txt 文本， img 图片  audio 音频  video 视频
    @Column(name = "fileType")
    public String fileType; // gif，png 格式
    @Column(name = "msg")
    public String msg;
    @Column(name = "url")
    public String url;
    @Column(name = "thumbnailUrl")
    public String thumbnailUrl;
    @Column(name = "height")
    public String height;
    @Column(name = "width")
    public String width;
    @Column(name = "thumbnailHeight")
    public String thumbnailHeight;
    @Column(name = "thumbnailWidth")
    public String thumbnailWidth;
    /**
     * Decoded images and gif, kept only in memory because they have no column.
     */
    public Bitmap bitmap;
    public Bitmap bitmapSLT;
    public GifDrawable gifDrawable;

    @Column(name = "time")
    public String time;//新闻發生時間

    @Column(name = "audioImgId")
    public int audioImgId; // 1 显示开始的图片， 2 显示正在动的图片动画
    @Column(name = "audioPlayTime")
    public int audioPlayTime;
    @Column(name = "isPlay")
    public boolean isPlay; //音频是否在播放

    @Column(name = "isRead")
    public boolean isRead;
    @Column(name = "source")
    public String source;
    @Column(name = "fileName")
    private String fileName;
    @Column(name = "fileNameSLT")
    private String fileNameSLT;

    @Column(name = "fileLength")
    public String fileLength;
    @Column(name = "downNum")
    public int downNum; //下载计数 判断是否下载成功 0 以下就下载
    @Column(name = "list")
    public List<BannerBean> list; //新闻滚动
    @Column(name = "canShare")
    public int canShare; //  0 可以进行分享， 其他不可以进行分享新闻

    @Column(name = "isLocld")
    public boolean isLocld = false;
    @Column(name = "isShowTime")
    public boolean isShowTime = false;
    @Column(name = "isLast")
    public boolean isLast = false;
    @Column(name = "isMe")
    public boolean isMe = false;
    public boolean isNeedShowAnnim = true;

    @Column(name = "status")
    public int status;//消息状态
    @Column(name = "groupId")
    public String groupId;
    @Column(name = "sourceUrl")
    public String sourceUrl;
    @Column(name = "groupId2")
    public String groupId2;
    @Column(name = "str1")
    public String str1;
    @Column(name = "str2")
    public String str2;
    @Column(name = "str3")
    public String str3;
    @Column(name = "str4")
    public String str4;

    @Column(name = "jpushTime")
    public long jpushTime;//极光时间
    @Column(name = "trackingSeq")
    public String trackingSeq;//临时id

    public boolean isDownload = false;

    /**
     * When url is non-empty after StringUtils.removeAnyTypeStr, recomputes fileName as the MD5 of
     * url and stores it. Otherwise it returns whatever fileName already holds, which may be the
     * value loaded from the table, or null.
     */
    public String getFileName() {
        if (!"".equals(StringUtils.removeAnyTypeStr(url))) {
            fileName = MD5Utils.getIntence().getMD5Code(url);
        }
        return fileName;
    }

    /**
     * Same rule for the thumbnail: fileNameSLT follows thumbnailUrl when that is non-empty, else
     * keeps its last value.
     */
    public String getFileNameOfSLT() {
        if (!"".equals(StringUtils.removeAnyTypeStr(thumbnailUrl))) {
            fileNameSLT = MD5Utils.getIntence().getMD5Code(thumbnailUrl);
        }
        return fileNameSLT;
    }

    private AudioPlayer audioPlayer;
    /**
     * Built once from FileConfig.file_path, the MD5 file name and fileType, so a file name h with
     * fileType aac gives file_path + h + ".aac". Later calls return the same player and ignore the
     * new context and listener.
     */
    public AudioPlayer getAudioPlayer(Context context, OnPlayListener listener) {
        if (audioPlayer == null) {
            String fitp=getFileName();
            String file_path = FileConfig.file_path + fitp + "." + fileType;
            audioPlayer = new AudioPlayer(context, file_path, listener);
        }
        return audioPlayer;
    }

    /**
     * Order matters: loading, data, add_async_loadding and line are checked first. Next, isMe
     * returns 6 whatever the type, and only then come the content types. For img, fileType gif
     * gives 2 and anything else gives 1. data and add_async_loadding share 8, and an unknown or
     * null type gives -1.
     */
    public int viewType() {//判断是哪一个item，返回唯一值
        if ("loading".equals(type)) {
            return 7;
        } else if ("data".equals(type)) {
            return 8;
        } else if ("add_async_loadding".equals(type)) {// 异步
            return 8;
        } else if ("line".equals(type)) {
            return 9;
        } else if (isMe) {//自己的
            return 6;
        } else if ("txt".equals(type)) {//文字
            return 0;
        } else if ("img".equals(type)) {
            if ("gif".equals(fileType)) {
                return 2;
            } else {
                return 1;
            }
        } else if ("audio".equals(type)) {
            return 3;
        } else if ("video".equals(type)) {
            return 4;
        } else if ("group".equals(type)) {
            return 5;
        } else if ("head".equals(type)) {
            return 10;
        } else {
            return -1;
        }
    }
}

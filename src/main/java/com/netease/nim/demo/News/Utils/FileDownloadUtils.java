/*
 * Downloads a news message's media file into FileConfig.file_path and keeps one list row's
 * progress, retry button and content in step with it, and also toggles audio playback through the
 * player shared in MainApplication.audioPlayer. download and initAudio both store the message in
 * myObject, then change its status, downNum, isPlay or audioImgId fields. initView and
 * initViewAudio repaint the row whose tag under R.id.list_news matches viewId, reading only
 * myObject. So download or initAudio must run before any repaint or player callback, and each
 * instance reflects only the last message handed to it. Status values drive the UI: -1 for no
 * network or failure, 0 for about to start, 1 for downloading and 2 for done.
 */
package com.netease.nim.demo.News.Utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.view.View;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Adapter.NewsMsgAdapter;
import com.netease.nim.demo.News.AppConfig.MainApplication;
import com.netease.nim.demo.News.Bean.NewsMsg;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 说明：文件下载
 */

public class FileDownloadUtils {
    /**
     * The message being worked on; replaced on every download or initAudio call and read by every
     * repaint and every player callback.
     */
    private NewsMsg myObject;
    /**
     * Candidate row views searched on each repaint; viewId is the tag value under R.id.list_news
     * that marks this instance's row.
     */
    private List<View> viewList;
    private Integer viewId;
    private Context context;

    /**
     * Stores the context used for connectivity checks and player creation, plus the row list and
     * row id used to find the view to repaint.
     */
    public FileDownloadUtils(Context context, List<View> viewList, Integer viewId) {
        this.viewList = viewList;
        this.viewId = viewId;
        this.context = context;
    }

    /**
     * The file name is getFileName() + "." + fileType, so a name "a1" with fileType "gif" gives
     * "a1.gif" under FileConfig.file_path. Each outcome updates myObject before calling initView,
     * so the row always shows the newest state.
     */
    public void download(NewsMsg msgInfo) {
        myObject = msgInfo;
        String url = myObject.url;
        String fileName = myObject.getFileName() + "." + myObject.fileType;
        final String filePath = FileConfig.file_path + myObject.getFileName() + "." + myObject.fileType;
        // A name that resolves outside the download directory, such as one containing "../", is
        // marked failed (-1, 0%) before any disk or network access.
        if (!isInsideDir(FileConfig.file_path, fileName)) {
            myObject.status = -1;
            myObject.downNum = 0;
            initView();
            return;
        }
        File file = new File(filePath);
        // A file already on disk is treated as complete with no size or content check. Downloads
        // are written under a temporary name and renamed only on success.
        if (file != null && file.exists()) {
            myObject.status = 2;
            myObject.downNum = 100;
            initView();
        } else {
            // The request starts only with a connection; otherwise the else branch shows the
            // failed state and its retry button.
            if (ToolsUtils.isConnectInternet(context)) {
                // FileCallBack writes into file_path as "<name>.tmp", and its callbacks update
                // myObject and repaint the row as progress arrives.
                OkHttpUtils.get().url(url).build().execute(new FileCallBack(FileConfig.file_path, fileName + ".tmp") {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        ToolsUtils.showLog("文件下载中", id + ":" + progress);
                        // progress is a fraction from 0 to 1 and the cast truncates, so 0.537
                        // becomes 53%.
                        int jd = (int) (progress * 100);
                        myObject.downNum = jd;
                        myObject.status = 1;
                        initView();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public boolean validateReponse(Response response, int id) {
                        return super.validateReponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any request or write error resets progress to 0 and status to -1, which
                        // shows the download button again.
                        ToolsUtils.showLog("文件下载", "失败");
                        myObject.downNum = 0;
                        myObject.status = -1;
                        initView();
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        ToolsUtils.showLog("视频下载", "成功");
                        // Moving the finished temp file to the final path is what makes the
                        // existence check in download and initView succeed later; if the rename
                        // fails, the row shows as failed instead.
                        if (file.renameTo(new File(filePath))) {
                            myObject.downNum = 100;
                            myObject.status = 2;
                        } else {
                            myObject.downNum = 0;
                            myObject.status = -1;
                        }
                        initView();
                    }
                });
            } else {
                //没有网络连接
                myObject.status = -1;
                // No connection gives the same -1 state as a failed download.
                myObject.downNum = 0;
                initView();
            }
        }
    }

    /**
     * Canonicalizes both the base directory and base+name, which resolves ".." and links, then
     * requires the target to start with the base plus a separator. With base "/data/news", the
     * name "x.gif" passes, while "../newsX/f" becomes "/data/newsX/f" and fails, because the
     * separator stops a plain prefix match. An IOException from canonicalization counts as
     * outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            File base = new File(dir);
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, name).getCanonicalPath();
            // The separator is added only when the canonical base does not already end with one,
            // as with a root path "/".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * There are three cases: no shared player yet; the shared player is this message's own, which
     * toggles stop and start; or another message's player, which is stopped and replaced. The
     * comparison relies on getAudioPlayer returning the same instance for the same message.
     */
    public void initAudio(NewsMsg msgInfo) {
        myObject = msgInfo;
        if (MainApplication.audioPlayer == null) {
            //1.第一次播放
            MainApplication.audioPlayer = myObject.getAudioPlayer(context, listener);
            MainApplication.audioPlayer.start(AudioManager.STREAM_MUSIC);
            myObject.isPlay = true;
        } else {
            // This is reference equality, so a fresh player returned for the same message falls
            // into the replace branch.
            if (MainApplication.audioPlayer == myObject.getAudioPlayer(context, listener)) {
                //2.1同样的音频才能控制状态
                if (MainApplication.audioPlayer.isPlaying()) {
                    MainApplication.audioPlayer.stop();
                    myObject.isPlay = false;
                } else {
                    MainApplication.audioPlayer.start(AudioManager.STREAM_MUSIC);
                    myObject.isPlay = true;
                }
            } else {
                //2.2不同的音频-就播放下一个的状态
                if (MainApplication.audioPlayer.isPlaying()) {
                    // The previous player is stopped before the shared slot is overwritten, so two
                    // clips don't play at once.
                    MainApplication.audioPlayer.stop();
                }
                MainApplication.audioPlayer = myObject.getAudioPlayer(context, listener);
                MainApplication.audioPlayer.start(AudioManager.STREAM_MUSIC);
                myObject.isPlay = true;
            }
        }
    }

    /**
     * Only audio rows change. A playing clip shows the elapsed seconds and the current animation
     * frame. A stopped clip shows the static frame and the length from fileLength, read as
     * milliseconds: "4500" shows "4s", and an empty value shows no text.
     */
    public void initViewAudio() {
        View convertView = null;
        for (int i = 0; i < viewList.size(); i++) {
            // The first view whose tag matches is used; if none matches, nothing is repainted.
            if (viewList.get(i).getTag(R.id.list_news) == viewId) {
                convertView = viewList.get(i);
                break;
            }
        }
        if (convertView != null) {
            // The plain view tag holds the adapter's holder, cast to the subtype that matches the
            // message type.
            NewsMsgAdapter.BaseViewHolder holder = (NewsMsgAdapter.BaseViewHolder) convertView.getTag();
            String type = StringUtils.removeAnyTypeStr(myObject.type);
            if ("img".equals(type)) {
            } else if ("audio".equals(type)) {
                NewsMsgAdapter.OtherAudioViewHolder otherAudioViewHolder = ((NewsMsgAdapter.OtherAudioViewHolder) holder);
                if (myObject.isPlay) {
                    otherAudioViewHolder.getTxtSJJD().setText(myObject.audioPlayTime + "s");
                    otherAudioViewHolder.getImgContent().setImageResource(myObject.audioImgId);
                } else {
                    otherAudioViewHolder.getImgContent().setImageResource(R.drawable.nim_audio_animation_list_left_3);
                    String lo = StringUtils.removeAnyTypeStr(myObject.fileLength);
                    if ("".equals(lo)) {
                        otherAudioViewHolder.getTxtSJJD().setText("");
                    } else {
                        int lenth = (int) Long.parseLong(lo) / 1000;
                        otherAudioViewHolder.getTxtSJJD().setText(lenth + "s");
                    }
                }
            } else if ("video".equals(type)) {

            }
        }
    }

    /**
     * Maps myObject.status onto the row for each media type. Statuses 0 and 1 look the same,
     * showing the percent panel and hiding the download button. Status -1 hides the panel and
     * shows the button. Status 2 hides both and loads the content from the final file path.
     */
    private void initView() {
        View convertView = null;
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).getTag(R.id.list_news) == viewId) {
                convertView = viewList.get(i);
                break;
            }
        }
        if (convertView != null) {
            NewsMsgAdapter.BaseViewHolder holder = (NewsMsgAdapter.BaseViewHolder) convertView.getTag();
            String type = StringUtils.removeAnyTypeStr(myObject.type);
            String fileType = StringUtils.removeAnyTypeStr(myObject.fileType);
            // GIFs use a separate holder and decoder so they animate; any other image file type is
            // decoded as a still bitmap.
            if ("img".equals(type)) {
                //图片
                if (fileType.equals("gif")) {
                    //gif动图
                    NewsMsgAdapter.OtherGifViewHolder otherImgViewHolder = ((NewsMsgAdapter.OtherGifViewHolder) holder);
                    switch (myObject.status) {
                        case -1:
                            //1.无网络或下载失败
                            otherImgViewHolder.getRlLayoutImgJD().setVisibility(View.GONE);
                            otherImgViewHolder.getImgDown().setVisibility(View.VISIBLE);
                            break;
                        case 0:
                            //2.准备开始下载
                            otherImgViewHolder.getRlLayoutImgJD().setVisibility(View.VISIBLE);
                            otherImgViewHolder.getTxtImgJD().setText(myObject.downNum + "%");
                            otherImgViewHolder.getImgDown().setVisibility(View.GONE);
                            break;
                        case 1:
                            //3.下载中
                            otherImgViewHolder.getRlLayoutImgJD().setVisibility(View.VISIBLE);
                            otherImgViewHolder.getTxtImgJD().setText(myObject.downNum + "%");
                            otherImgViewHolder.getImgDown().setVisibility(View.GONE);
                            break;
                        case 2:
                            //4.下载成功
                            otherImgViewHolder.getRlLayoutImgJD().setVisibility(View.GONE);
                            otherImgViewHolder.getImgDown().setVisibility(View.GONE);
                            // The path is rebuilt exactly as in download, so content is drawn only
                            // from a file that was renamed from its temp name, or that already
                            // existed.
                            File file = new File(FileConfig.file_path + myObject.getFileName() + "." + myObject.fileType);
                            if (file != null && file.exists()) {
                                String filePath = file.getAbsolutePath();
                                try {
                                    // GifDrawable decodes the animated file; if it can't be read,
                                    // the download button comes back so the user can retry.
                                    GifDrawable gifFrom = new GifDrawable(filePath);
                                    otherImgViewHolder.getImgContent().setImageDrawable(gifFrom);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    otherImgViewHolder.getImgDown().setVisibility(View.VISIBLE);
                                }
                            } else {
                                otherImgViewHolder.getImgDown().setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                } else {
                    NewsMsgAdapter.OtherImgViewHolder otherImgViewHolder = ((NewsMsgAdapter.OtherImgViewHolder) holder);
                    switch (myObject.status) {
                        case -1:
                            //1.无网络或下载失败
                            otherImgViewHolder.getRlLayoutImgJD().setVisibility(View.GONE);
                            otherImgViewHolder.getImgDown().setVisibility(View.VISIBLE);
                            break;
                        case 0:
                            //2.准备开始下载
                            otherImgViewHolder.getRlLayoutImgJD().setVisibility(View.VISIBLE);
                            otherImgViewHolder.getTxtImgJD().setText(myObject.downNum + "%");
                            otherImgViewHolder.getImgDown().setVisibility(View.GONE);
                            break;
                        case 1:
                            //3.下载中
                            otherImgViewHolder.getRlLayoutImgJD().setVisibility(View.VISIBLE);
                            otherImgViewHolder.getTxtImgJD().setText(myObject.downNum + "%");
                            otherImgViewHolder.getImgDown().setVisibility(View.GONE);
                            break;
                        case 2:
                            //4.下载成功
                            otherImgViewHolder.getRlLayoutImgJD().setVisibility(View.GONE);
                            otherImgViewHolder.getImgDown().setVisibility(View.GONE);
                            File file = new File(FileConfig.file_path + myObject.getFileName() + "." + myObject.fileType);
                            if (file != null && file.exists()) {
                                String filePath = file.getAbsolutePath();
                                try {
                                    FileInputStream fis = new FileInputStream(filePath);
                                    // The whole file is decoded into a bitmap; a missing file
                                    // shows the download button.
                                    otherImgViewHolder.getImgContent().setImageBitmap(BitmapFactory.decodeStream(fis));//读取图像
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    otherImgViewHolder.getImgDown().setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                    }
                }

            } else if ("audio".equals(type)) {
                //音频
                NewsMsgAdapter.OtherAudioViewHolder otherAudioViewHolder = ((NewsMsgAdapter.OtherAudioViewHolder) holder);
                switch (myObject.status) {
                    case -1:
                        //1.无网络或下载失败
                        otherAudioViewHolder.getRlLayoutImgJD().setVisibility(View.GONE);
                        otherAudioViewHolder.getImgDown().setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        //2.准备开始下载
                        otherAudioViewHolder.getRlLayoutImgJD().setVisibility(View.VISIBLE);
                        otherAudioViewHolder.getTxtImgJD().setText(myObject.downNum + "%");
                        otherAudioViewHolder.getImgDown().setVisibility(View.GONE);
                        break;
                    case 1:
                        //3.下载中
                        otherAudioViewHolder.getRlLayoutImgJD().setVisibility(View.VISIBLE);
                        otherAudioViewHolder.getTxtImgJD().setText(myObject.downNum + "%");
                        otherAudioViewHolder.getImgDown().setVisibility(View.GONE);
                        break;
                    case 2:
                        //4.下载成功
                        otherAudioViewHolder.getRlLayoutImgJD().setVisibility(View.GONE);
                        otherAudioViewHolder.getImgDown().setVisibility(View.GONE);
                        // For audio, status 2 only checks that the file exists, since playback is
                        // started separately through initAudio.
                        File file = new File(FileConfig.file_path + myObject.getFileName() + "." + myObject.fileType);
                        if (file != null && file.exists()) {
                        } else {
                            otherAudioViewHolder.getImgDown().setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } else if ("video".equals(type)) {
                //视频
                NewsMsgAdapter.OtherVedioViewHolder otherVedioViewHolder = ((NewsMsgAdapter.OtherVedioViewHolder) holder);
                // The video container is shown for every status; only the panel, button and
                // thumbnail inside it vary.
                otherVedioViewHolder.getRlMainVideo().setVisibility(View.VISIBLE);
                switch (myObject.status) {
                    case -1:
                        //视频下载失败
                        otherVedioViewHolder.getRlLayoutVideoJD().setVisibility(View.GONE);
                        otherVedioViewHolder.getVideoDown().setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        //准备开始下载
                        otherVedioViewHolder.getRlLayoutVideoJD().setVisibility(View.VISIBLE);
                        otherVedioViewHolder.getTxtVideoJD().setText(myObject.downNum + "%");
                        otherVedioViewHolder.getVideoDown().setVisibility(View.GONE);
                        break;
                    case 1:
                        //下载中
                        otherVedioViewHolder.getRlLayoutVideoJD().setVisibility(View.VISIBLE);
                        otherVedioViewHolder.getTxtVideoJD().setText(myObject.downNum + "%");
                        otherVedioViewHolder.getVideoDown().setVisibility(View.GONE);
                        break;
                    case 2:
                        //下载成功
                        otherVedioViewHolder.getRlLayoutVideoJD().setVisibility(View.GONE);
                        otherVedioViewHolder.getVideoDown().setVisibility(View.GONE);
                        File file = new File(FileConfig.file_path + myObject.getFileName() + "." + myObject.fileType);
                        if (file != null && file.exists()) {
                            //有文件读取缩略图
                            String filePath = file.getAbsolutePath();
                            // The thumbnail is made from the downloaded video file, not from a
                            // stored preview image.
                            otherVedioViewHolder.getImgVideoContent().setImageBitmap(ToolsUtils.createVideoThumbnail(filePath));
                        } else {
                            otherVedioViewHolder.getVideoDown().setVisibility(View.VISIBLE);
                        }
                        break;

                }
            }
        }
    }

    /**
     * Passed to getAudioPlayer, so its callbacks change whichever message is in myObject at the
     * time they fire.
     */
    OnPlayListener listener = new OnPlayListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onCompletion() {
            // On completion, the row goes back to the static frame, and initViewAudio then shows
            // the total length instead of the elapsed time.
            myObject.isPlay = false;
            myObject.audioImgId = R.drawable.nim_audio_animation_list_left_3;
            initViewAudio();
        }

        @Override
        public void onInterrupt() {
        }

        @Override
        public void onError(String error) {
        }

        /**
         * @param curPosition 当前的毫秒数
         */
        @Override
        public void onPlaying(long curPosition) {
            myObject.isPlay = true;
            // Milliseconds become whole seconds, so 4500 shows 4.
            myObject.audioPlayTime = ((int) curPosition / 1000);
            // The three animation frames follow the position modulo 3: 4500 gives frame 1, 4501
            // frame 2 and 4502 frame 3, so successive callbacks usually change the frame.
            switch (((int) curPosition) % 3) {
                case 0:
                    myObject.audioImgId = R.drawable.nim_audio_animation_list_left_1;
                    break;
                case 1:
                    myObject.audioImgId = R.drawable.nim_audio_animation_list_left_2;
                    break;
                case 2:
                    myObject.audioImgId = R.drawable.nim_audio_animation_list_left_3;
                    break;
            }
            initViewAudio();
        }
    };
}

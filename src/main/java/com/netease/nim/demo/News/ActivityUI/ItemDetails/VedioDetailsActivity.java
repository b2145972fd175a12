/*
 * Plays the video from the "url" extra in Vitamio's VideoView, showing the thumbnailUrl image
 * until playback is set up. initView chooses what to do from the network type: it closes the
 * screen, sets up playback directly, or first asks before using mobile data. The playback position
 * is saved in preferences under a key per URL on pause and restored on resume. Buffering info
 * events pause playback and show a spinner with download rate and percent until buffering ends,
 * and finished playback loops.
 */
package com.netease.nim.demo.News.ActivityUI.ItemDetails;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.AVLoadingIndicator.AVLoadingIndicatorView;
import com.netease.nim.demo.utils.AppSharePreferenceMgr;
import com.netease.nim.demo.utils.NetWorkUtils;
import com.netease.nim.uikit.ConfigUitls;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VedioDetailsActivity extends BaseActivity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
    @ViewInject(R.id.buffer)
    private VideoView mVideoView;
    @ViewInject(R.id.iv_first_frame)
    private ImageView iv_first_frame;
    @ViewInject(R.id.dh)
    private AVLoadingIndicatorView pb;
    @ViewInject(R.id.download_rate)
    private TextView downloadRateView;
    @ViewInject(R.id.load_rate)
    private TextView loadRateView;
    private CustomMediaController mCustomMediaController;
    private Context context;
    private Intent intent;
    private String path;
    private String thumbnailUrl;
    private Uri uri;

    @Override
    protected int getLayoutId() {
        return R.layout.vedio_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Vitamio is checked with the application context before any view touches the player.
        Vitamio.isInitialized(getApplicationContext());
        init();
        initView();
        initData();
    }

    @Override
    protected void init() {
        super.init();
        context = this;
        intent = getIntent();
        path = intent.getStringExtra("url");
        thumbnailUrl = intent.getStringExtra("thumbnailUrl");

        uri = Uri.parse(path);

        // The video view stays hidden and the thumbnail stays shown until initVedio swaps them.
        mVideoView.setVisibility(View.GONE);
        x.image().bind(iv_first_frame, thumbnailUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The position is stored under a key for this video's URL until onDestroy resets it to 0.
        progress = (long) AppSharePreferenceMgr.get(this, "progress" + path, 0L);
        mVideoView.seekTo(progress);
        mVideoView.start();
        // Because this runs on every resume, the non-Wifi notice repeats each time the screen
        // returns.
        if (!ToolsUtils.isWifi(this)) {
            ToolsUtils.showMsg(this, "正在使用非Wifi网络，播放将产生流量！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause writes the current position before this runs, and this then overwrites it with
        // 0, so reopening the video starts from the beginning.
        AppSharePreferenceMgr.put(this, "progress" + path, 0l);
    }

    @Override
    protected void initView() {
        super.initView();
        int apnType = NetWorkUtils.getAPNType(this);
        // Type 0 closes the screen and type 1 plays at once. Any other value asks the user, and
        // the negative button closes the screen instead.
        if (apnType == 0) {
            ToolsUtils.showMsg(this, "暂无网络连接");
            finish();
        } else if (apnType == 1) {
            initVedio();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("播放视频");
            builder.setMessage("是否需要在流量网络下播放？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initVedio();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
    }

    private void initVedio() {
        downloadRateView.setTypeface(ConfigUitls.typeface);
        loadRateView.setTypeface(ConfigUitls.typeface);
        // The URI is set before the controller is attached and the view is shown.
        mVideoView.setVideoURI(uri);

        mCustomMediaController = new CustomMediaController(this, mVideoView, this);
        mCustomMediaController.setVideoName("");
        mVideoView.setMediaController(mCustomMediaController);

        mVideoView.requestFocus();

        mVideoView.setVisibility(View.VISIBLE);
        iv_first_frame.setVisibility(View.GONE);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 播放结束后重新从头开始循环播放。
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Seeking to 0 and starting again makes playback loop with no end state.
                mp.seekTo(0);
                mp.start();
            }
        });

        // This activity receives the info and buffering callbacks handled below.
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
            }
        });
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Playback is paused only if it was running, and the rate texts are cleared so old
                // values do not show while buffering.
                if (mVideoView.isPlaying()) {
                    // 开始缓存，暂停播放
                    mVideoView.pause();
                    pb.setVisibility(View.VISIBLE);
                    downloadRateView.setText("");
                    loadRateView.setText("");
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // 缓存完成，继续播放
                mVideoView.start();

                pb.setVisibility(View.GONE);
                downloadRateView.setVisibility(View.GONE);
                loadRateView.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // 显示 下载速度
                downloadRateView.setText(extra + "kb/s" + " ");
                break;
            default:
                break;
        }

        // Returns true for every info event, including ones it ignores.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is the buffered share reported by the player, shown here as a percentage.
        loadRateView.setText(percent + "%");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mVideoView != null) {
            // The video layout is applied again on rotation before the superclass handles the
            // change.
            mVideoView.setVideoLayout(1, 0);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Holds the position read back from preferences in onResume.
     */
    long progress;

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one just before onDestroy resets the stored value.
        AppSharePreferenceMgr.put(this, "progress" + path, mVideoView.getCurrentPosition());
    }

}

/*
 * Viewer screen that plays a live stream with Vitamio's VideoView and shows the stream name as the
 * title. startAudience packs the room's details into intent extras. onCreate uses the name and the
 * pull URL, and falls back to the cached RoomInfoEntity's HTTP pull URL when the extra is empty.
 * With no URL at all it shows a message and plays nothing. The video is paused when the activity
 * is destroyed.
 */
package com.netease.nim.demo.video.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.video.server.entity.RoomInfoEntity;
import com.netease.nim.uikit.common.activity.UI;

import io.vov.vitamio.widget.VideoView;

/**
 * 直播间（观众）：播放聊天室的拉流地址，标题为直播名称
 */
public class LiveRoomActivity extends UI {
    /**
     * Extra keys shared by startAudience and onCreate.
     */
    private static final String EXTRA_ROOM_ID = "roomId";
    private static final String EXTRA_PULL_URL = "pullUrl";
    private static final String EXTRA_SHARE_URL = "shareUrl";
    private static final String EXTRA_IS_AUDIENCE = "isAudience";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_COVER_URL = "coverUrl";

    private VideoView videoView;

    public static void startAudience(Context context, String roomId, String pullUrl, String shareUrl, boolean isAudience,
                                     String name, String coverUrl) {
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.putExtra(EXTRA_PULL_URL, pullUrl);
        intent.putExtra(EXTRA_SHARE_URL, shareUrl);
        intent.putExtra(EXTRA_IS_AUDIENCE, isAudience);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_COVER_URL, coverUrl);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_activity);
        TextView txtTitle = findView(R.id.txt_title_top);
        // The name extra passes through StringUtils.removeAnyTypeStr before it is shown.
        txtTitle.setText(StringUtils.removeAnyTypeStr(getIntent().getStringExtra(EXTRA_NAME)));
        txtTitle.setTypeface(DemoCache.typeface);
        findView(R.id.img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra(EXTRA_PULL_URL);
        RoomInfoEntity entity = DemoCache.getRoomInfoEntity();
        // The intent's URL wins; the cached room entry is used only when that URL is null or empty
        // and an entry exists.
        if (StringUtils.isNullOrEmpty(url) && entity != null) {
            url = entity.getHttpPullUrl();
        }
        videoView = findView(R.id.video_view);
        // Without a URL, the view stays idle and only the message is shown.
        if (StringUtils.isNullOrEmpty(url)) {
            ToolsUtils.showMsg(this, "直播地址不存在！");
        } else {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is paused before the base destroy runs.
        videoView.pause();
        super.onDestroy();
    }
}

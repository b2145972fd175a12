/*
 * Screen where the user enters a room id and a push-stream URL to set up a live broadcast. The
 * start button's listener trims both fields, rejects an empty value in either one, and parses the
 * room id as an integer. If all of that succeeds, it stores a RoomInfoEntity holding the URL and
 * the id in DemoCache. The view fields are filled by xUtils from their ViewInject annotations, and
 * onCreate uses them only after calling super.onCreate.
 */
package com.netease.nim.demo.video.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.video.livestreaming.PublishParam;
import com.netease.nim.demo.video.server.entity.RoomInfoEntity;

import org.xutils.view.annotation.ViewInject;

public class CreateLiveActivity extends BaseActivity {

    @ViewInject(R.id.et_room_id)
    private EditText etRoom;
    @ViewInject(R.id.et_push_url)
    private EditText etPushUrl;
    @ViewInject(R.id.tv_start_live)
    private TextView tvStart;
    @ViewInject(R.id.img_btn_left)
    private ImageView imgLeft;
    @ViewInject(R.id.img_btn_right)
    private ImageView imgRight;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_live;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtTitle.setText("创建直播");
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(DemoCache.typeface);
        // INVISIBLE hides the right icon but keeps its space in the layout.
        imgRight.setVisibility(View.INVISIBLE);
        imgLeft.setImageResource(R.drawable.actionbar_dark_back_icon);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String roomid = etRoom.getText().toString().trim();
                String url = etPushUrl.getText().toString().trim();
                // The checks run in order: empty room id, then empty URL, then a room id that is
                // not an integer. The first failure shows its message and returns, so nothing
                // reaches DemoCache.
                if (StringUtils.isNullOrEmpty(roomid)){
                    ToolsUtils.showMsg(getApplicationContext(), "RoomID不能为空！");
                    return;
                }
                if (StringUtils.isNullOrEmpty(url)){
                    ToolsUtils.showMsg(getApplicationContext(), "推流地址不能为空！");
                    return;
                }
                PublishParam params = new PublishParam();
                params.pushUrl = url;
                RoomInfoEntity entity = new RoomInfoEntity();
                entity.setPushUrl(url);
                // Integer.parseInt rejects non-digit text and values outside int range. For
                // example, "12a" and "3000000000" both end with the format message, while " 42 "
                // passes as 42 because it was trimmed.
                try {
                    entity.setRoomid(Integer.parseInt(roomid));
                } catch (NumberFormatException e) {
                    ToolsUtils.showMsg(getApplicationContext(), "RoomID格式不正确！");
                    return;
                }
                // Reached only when all three checks pass.
                DemoCache.setRoomInfoEntity(entity);
            }
        });
    }
}

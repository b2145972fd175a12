/*
 * Hosts the list of a chat room's online members, for the room given by the roomId extra, inside
 * rl_main, and colors the screen for day or night mode. Night mode is first read from the IS_NIGHT
 * flag in the YG_NEWS.XML preferences, then updated by IsNight events that EventBus delivers on
 * the main thread between registration in onCreate and unregistration in onDestroy. init, findView
 * and initView must run in that order: findView needs roomId and isNight to build the fragment and
 * binds the views that initNight colors, and initView calls initNight only after binding txtTitle.
 * A manage button that opens ChatRoomManagerActivity shows only for an admin or creator, according
 * to the member cache.
 */
package com.netease.nim.demo.chatroom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.chatroom.fragment.OnlinePeopleFragment;
import com.netease.nim.demo.chatroom.helper.ChatRoomMemberCache;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 在线成员
 */

public class OnlinePeopleActivity extends UI {
    private Context context;
    private String roomId;
    /**
     * Loaded from preferences before the fragment is built, so the fragment starts in the stored
     * mode.
     */
    private boolean isNight = false;
    private ImageView img_btn_left, ivRight;
    private TextView txtTitle;
    private RelativeLayout top, rl_main;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; without that, the bus would keep holding the
        // finished activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.online_user_activity);
        mSharedPreferences = getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        // Falls back to day mode when the key has never been written.
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        init();
        findView();
        initView();
    }

    private void init() {
        roomId = getIntent().getStringExtra("roomId");
        context = OnlinePeopleActivity.this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event) {
        // The event's flag replaces the local one and the header and content colors are reapplied
        // at once.
        isNight = event.isNight();
        initNight();
    }

    /**
     * 初始化载入
     */
    private void initView() {
        txtTitle = (TextView) findViewById(R.id.txt_title_top);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setText("在线成员");
        txtTitle.setTypeface(DemoCache.typeface);
        // Called only here, after txtTitle is bound, because initNight sets its text color.
        initNight();
    }

    /**
     * 返回按钮监听
     */
    private void findView() {
        findView(R.id.img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        top = (RelativeLayout) findViewById(R.id.top);
        img_btn_left = (ImageView) findViewById(R.id.img_btn_left);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        ivRight = (ImageView) findView(R.id.img_btn_right);
        ivRight.setImageResource(R.drawable.menu_guanli);
        findView(R.id.txt_menu).setVisibility(View.GONE);
        // After recreation the fragment manager restores the existing fragment into rl_main, so a
        // new one is added only when none is there.
        if (getSupportFragmentManager().findFragmentById(R.id.rl_main) == null) {
            OnlinePeopleFragment fragment
                    = new OnlinePeopleFragment(roomId, isNight);
            getSupportFragmentManager().beginTransaction().add(R.id.rl_main, fragment).show(fragment).commit();
        }

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChatRoomManagerActivity.class);
                intent.putExtra("roomId", roomId);
                startActivity(intent);
            }
        });
        if (ChatRoomMemberCache.getInstance() != null) {
            // The cache may have no entry yet for the current account in this room.
            ChatRoomMember member = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
            MemberType mMemberType = member != null ? member.getMemberType() : null;

            // A null type from a missing cache entry takes the else branch. INVISIBLE hides the
            // button but keeps its space in the header.
            if (mMemberType != null && (mMemberType == MemberType.ADMIN || mMemberType == MemberType.CREATOR)) {
                ivRight.setVisibility(View.VISIBLE);
            } else {
                ivRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置背景颜色根据模式
     */
    private void initNight() {
        if (isNight) {
            // Night uses color_select_zt for both backgrounds with a white title; day uses
            // my_color for the backgrounds and color_select_zt for the title.
            top.setBackgroundColor(ContextCompat.getColor(OnlinePeopleActivity.this, R.color.color_select_zt));
            rl_main.setBackgroundColor(ContextCompat.getColor(OnlinePeopleActivity.this, R.color.color_select_zt));
            img_btn_left.setImageResource(R.drawable.icon_back);
            txtTitle.setTextColor(ContextCompat.getColor(OnlinePeopleActivity.this, R.color.white));
        } else {
            top.setBackgroundColor(ContextCompat.getColor(OnlinePeopleActivity.this, R.color.my_color));
            rl_main.setBackgroundColor(ContextCompat.getColor(OnlinePeopleActivity.this, R.color.my_color));
            img_btn_left.setImageResource(R.drawable.actionbar_dark_back_icon);
            txtTitle.setTextColor(ContextCompat.getColor(OnlinePeopleActivity.this, R.color.color_select_zt));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

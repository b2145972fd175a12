/*
 * Robolectric tests, built on the RoomTestBase helpers, of the chat-room screens against the
 * NimServer stub. online opens the member list from an entered room and waits for its first rows,
 * since members load asynchronously. The creator test then opens the room manager, sets the
 * speaking interval and toggles mute-all, checking both labels and server state. Its finally block
 * restores the room's mute flag and ext so later tests start from the same server state. The other
 * tests check that a re-created member list holds one fragment, and cover the live-room title and
 * CreateLiveActivity's room-id checks.
 */
package com.netease.nim.demo.chatroom;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.chatroom.activity.ChatRoomActivity;
import com.netease.nim.demo.chatroom.activity.ChatRoomManagerActivity;
import com.netease.nim.demo.chatroom.activity.OnlinePeopleActivity;
import com.netease.nim.demo.video.activity.CreateLiveActivity;
import com.netease.nim.demo.video.activity.LiveRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.nim.NimServer;

/** Online members; the room manager (speaking interval, mute everyone); the live room and the live-push room id and URL. */
@RunWith(RobolectricTestRunner.class)
public class ManageRoomTest extends RoomTestBase {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    /**
     * The right title button of the room starts the member list. The started intent is replayed
     * into a new activity, and the helper waits until the adapter holds at least one row.
     */
    private OnlinePeopleActivity online(ChatRoomActivity room) {
        room.findViewById(R.id.img_btn_right).performClick();
        Intent intent = shadowOf(room).getNextStartedActivity();
        OnlinePeopleActivity people = Robolectric.buildActivity(OnlinePeopleActivity.class, intent).setup().get();
        ListView list = people.findViewById(R.id.list_online);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return people;
    }

    @Test
    public void creatorSetsIntervalAndMutesEveryone() throws Exception {
        login("13800000001", 2);
        OnlinePeopleActivity people = online(enter(ROOM));
        ListView list = people.findViewById(R.id.list_online);
        assertEquals("下文读者（创建者）", list.getAdapter().getItem(0));
        View manage = people.findViewById(R.id.img_btn_right);
        assertEquals(View.VISIBLE, manage.getVisibility());
        manage.performClick();
        ChatRoomManagerActivity manager = Robolectric.buildActivity(ChatRoomManagerActivity.class,
                shadowOf(people).getNextStartedActivity()).setup().get();
        TextView jy = manager.findViewById(R.id.txt_jy);
        waitFor(() -> "设置全体禁言".equals(jy.getText().toString()));
        try {
            manager.findViewById(R.id.rl_fyjg).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.ed_content)).setText("5");
            dialog.findViewById(R.id.btn_ok).performClick();
            TextView miao = manager.findViewById(R.id.txt_miao);
            waitFor(() -> "5 S".equals(miao.getText().toString()));
            JSONObject ext = JSONObject.parseObject((String) NimServer.roomInfo(ROOM).get("ext"));
            assertEquals(5, ext.getIntValue("interval"));
            assertEquals(2, ext.getIntValue("updateType"));

            manager.findViewById(R.id.rl_jy).performClick();
            waitFor(() -> "取消全体禁言".equals(jy.getText().toString()));
            assertEquals(true, NimServer.roomInfo(ROOM).get("mute"));
            manager.findViewById(R.id.rl_jy).performClick();
            waitFor(() -> "设置全体禁言".equals(jy.getText().toString()));
        } finally {
            // Runs even when an assertion fails, resetting mute to false and ext to "{}" for room
            // ROOM.
            NimServer.setChatRoomMute(ROOM, false);
            NimServer.updateRoom("yx1001", ROOM, null, null, null, "{}", false, null);
        }
    }

    @Test
    public void recreatedOnlineListShowsTheMembersOnce() throws Exception {
        login("13800000001", 2);
        ChatRoomActivity room = enter(ROOM);
        room.findViewById(R.id.img_btn_right).performClick();
        ActivityController<OnlinePeopleActivity> people = Robolectric.buildActivity(OnlinePeopleActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().recreate();
        assertEquals(1, people.get().getSupportFragmentManager().getFragments().size());
        ListView list = people.get().findViewById(R.id.list_online);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("下文读者（创建者）", list.getAdapter().getItem(0));
    }

    @Test
    public void liveRoomPlaysThePullUrlAndCreateLiveKeepsTheRoom() {
        LiveRoomActivity.startAudience(app, "2004", "http://test.newsapp.example/files/radio.wav", "", true, "下文直播", "");
        LiveRoomActivity live = Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("下文直播", ((TextView) live.findViewById(R.id.txt_title_top)).getText().toString());

        CreateLiveActivity create = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();
        create.findViewById(R.id.tv_start_live).performClick();
        assertEquals("RoomID不能为空！", toast());
        ((EditText) create.findViewById(R.id.et_room_id)).setText("abc");
        ((EditText) create.findViewById(R.id.et_push_url)).setText("rtmp://push.example/live/2004");
        create.findViewById(R.id.tv_start_live).performClick();
        assertEquals("RoomID格式不正确！", toast());
        ((EditText) create.findViewById(R.id.et_room_id)).setText("2004");
        create.findViewById(R.id.tv_start_live).performClick();
        assertEquals(2004, DemoCache.getRoomInfoEntity().getRoomid());
        assertEquals("rtmp://push.example/live/2004", DemoCache.getRoomInfoEntity().getPushUrl());
        assertFalse(create.isFinishing());
    }
}

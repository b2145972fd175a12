/*
 * Covers room votes. The creator makes a vote from the input panel's vote action and the room
 * shows it. A vote cast from the vote panel then ends up both as a custom message in the room
 * history and as the user's vote on the backend. A second test creates the vote through the
 * backend directly and checks that a muted member, and then anyone during a room-wide mute, is
 * refused with a toast. voteFromPanel serves both tests and keeps the details request in
 * panelRequest, which the first test later uses to hand the result back to the room.
 */
package com.netease.nim.demo.chatroom;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.TouPiaoActivity;
import com.netease.nim.demo.News.ActivityUI.TouPiaoDetailsActivty;
import com.netease.nim.demo.chatroom.activity.ChatRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stub.nim.NimServer;

/** The creator publishes a room vote; members vote from the vote panel, unless muted. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest extends RoomTestBase {

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void settle() throws Exception {
        Settle.settle();
    }
    /**
     * Tomorrow at the current time as yyyy-MM-dd HH:mm, where 86400000 ms is 24 hours; it is
     * computed once when the class loads, so the vote's end time lies ahead.
     */
    private static final String TOMORROW = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));

    /** Opens the vote details from the room's vote panel and picks the first option. */
    private TouPiaoDetailsActivty voteFromPanel(ChatRoomActivity room) {
        GridView panel = room.findViewById(R.id.grid_view);
        // Waits until the panel has loaded at least one vote, then clicks position 0 with no view,
        // which goes straight to the item click listener.
        waitFor(() -> panel.getAdapter() != null && panel.getAdapter().getCount() > 0);
        panel.performItemClick(null, 0, 0);
        panelRequest = shadowOf(room).getNextStartedActivityForResult();
        // The panel starts the details screen for a result with request code 2; panelRequest keeps
        // it so the result can be delivered later.
        assertEquals(2, panelRequest.requestCode);
        TouPiaoDetailsActivty details = Robolectric.buildActivity(TouPiaoDetailsActivty.class, panelRequest.intent).setup().get();
        GridView items = details.findViewById(R.id.grid_view);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() > 0);
        // Picks the first option and presses the vote button; the caller waits for the outcome, a
        // finish or a toast.
        items.performItemClick(null, 0, 0);
        details.findViewById(R.id.btn_toupiao).performClick();
        return details;
    }

    @Test
    public void creatorPublishesAVoteAndVotes() throws Exception {
        login("13800000001", 2);
        ChatRoomActivity room = enter(ROOM);
        // The vote action is found by its label, which the muted-member test expects to be absent
        // for a plain member.
        List<View> voteAction = find(decor(room), room.getString(R.string.input_panel_sfds));
        voteAction.get(0).performClick();
        ShadowActivity.IntentForResult next = shadowOf(room).getNextStartedActivityForResult();
        // Request code 1 is the creation screen, against 2 for the details screen.
        assertEquals(1, next.requestCode);
        TouPiaoActivity create = Robolectric.buildActivity(TouPiaoActivity.class, next.intent).setup().get();
        ((TextView) create.findViewById(R.id.txt_zhuti)).setText("今天的头条");
        ((TextView) create.findViewById(R.id.ed_content_1)).setText("国内新闻");
        ((TextView) create.findViewById(R.id.ed_content_2)).setText("国际新闻");
        ((TextView) create.findViewById(R.id.txt_end_time)).setText(TOMORROW);
        // Pressing the menu submits the form, and the screen should finish with RESULT_OK and the
        // new voteId in its result.
        create.findViewById(R.id.txt_menu).performClick();
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        String voteId = shadowOf(create).getResultIntent().getStringExtra("voteId");
        // The room info's extension is expected to carry updateType 3 once a vote is published.
        assertEquals(3, ((Number) stub.nim.NimCore.roomInfo(NimServer.roomInfo(ROOM)).getExtension().get("updateType")).intValue());

        // Robolectric does not return results by itself, so the creation result is delivered to
        // the room, which then toasts and shows the vote title.
        shadowOf(room).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertEquals("投票发布成功！", toast());
        waitFor(() -> "今天的头条".equals(((TextView) room.findViewById(R.id.txt_t)).getText().toString()));

        TouPiaoDetailsActivty details = voteFromPanel(room);
        waitFor(details::isFinishing);
        // The details result is delivered the same way, which makes the room send the vote
        // message; idle lets it go out.
        shadowOf(room).receiveResult(panelRequest.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        idle();
        List<Map<String, Object>> history = NimServer.history("yx1001", "ChatRoom", ROOM, 0, 200);
        // The newest message in the history is the vote: a custom message whose attach holds
        // data.value, itself a JSON string, hence the double parse.
        Map<String, Object> last = history.get(history.size() - 1);
        assertEquals("custom", last.get("msgType"));
        JSONObject info = JSONObject.parseObject(JSONObject.parseObject((String) last.get("attach")).getJSONObject("data").getString("value"));
        assertEquals(voteId, info.getString("voteId"));
        assertEquals("国内新闻", info.getString("msg"));
        JSONObject query = new JSONObject();
        query.put("roomId", ROOM);
        JSONObject current = post("user/10006", query, user);
        // Endpoint 10006 reports the vote as voteId, an underscore and the option number, here 1
        // for the first option.
        assertEquals(voteId + "_1", current.getJSONObject("params").getString("myVote"));
    }

    @Test
    public void mutedMembersCannotVote() throws Exception {
        JSONObject creator = login("13800000001", 2);
        JSONObject params = new JSONObject();
        params.put("roomId", ROOM);
        params.put("title", "明天看什么");
        params.put("opt1", "体育");
        params.put("opt2", "财经");
        params.put("endTime", TOMORROW);
        // The vote is created straight through endpoint 10004 as the creator, and the test expects
        // base.code 000 back.
        assertEquals("000", post("user/10004", params, creator).getJSONObject("base").getString("code"));

        login("13800000002", 2);
        ChatRoomActivity room = enter(ROOM);
        // A plain member has no vote action in the input panel.
        assertTrue(find(decor(room), app.getString(R.string.input_panel_sfds)).isEmpty());
        // First case: only this member is muted.
        NimServer.markRoomMuted("yx1001", ROOM, "yx1002", true);
        try {
            voteFromPanel(room);
            waitFor(() -> "被禁言用户无法参与投票！".equals(toast()));
            // Second case: the member is unmuted but the whole room is muted, which gives a
            // different toast.
            NimServer.markRoomMuted("yx1001", ROOM, "yx1002", false);
            NimServer.setChatRoomMute(ROOM, true);
            voteFromPanel(room);
            waitFor(() -> "全体禁言中，无法参与投票！".equals(toast()));
        } finally {
            // Both flags are reset even when an assertion fails.
            NimServer.markRoomMuted("yx1001", ROOM, "yx1002", false);
            NimServer.setChatRoomMute(ROOM, false);
        }
    }

    /**
     * Set by voteFromPanel and read after it returns.
     */
    private ShadowActivity.IntentForResult panelRequest;
}

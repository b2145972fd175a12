/*
 * Drives the chat-room screen under Robolectric, with the NimServer helper playing the other side.
 * A room creator long-presses a member's avatar to mention that member and then to mute them. The
 * creator edits the room announcement through the announcement and editor screens, and a plain
 * member is refused. Each test logs in through RoomTestBase.login, enters ROOM with enter, then
 * pumps the main looper with waitFor until the UI has caught up. Server state that a test changes,
 * the mute flag or the announcement text, is put back in a finally block so the next test starts
 * from the same room.
 */
package com.netease.nim.demo.chatroom;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.chatroom.activity.ChatRoomActivity;
import com.netease.nim.demo.chatroom.activity.EditGongGaoActivity;
import com.netease.nim.demo.chatroom.activity.GongGaoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stub.nim.NimServer;

/** Mention (@) and mute from a long press on an avatar; the room announcement and who may edit it. */
@RunWith(RobolectricTestRunner.class)
public class MemberAndAnnouncementTest extends RoomTestBase {

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Test
    public void creatorMentionsAndMutesAMember() throws Exception {
        // Logs in as the creator with userStatus 2, and the second account then joins the room so
        // there is a member to mention and mute.
        login("13800000001", 2);
        NimServer.enterChatRoom("yx1002", ROOM);
        ChatRoomActivity room = enter(ROOM);
        // The message comes from the other member, so its row carries that member's avatar;
        // waitFor idles the looper until the adapter's data holds it.
        NimServer.sendText("yx1002", "ChatRoom", ROOM, "我来说两句");
        waitFor(() -> shows(room, "我来说两句"));
        // Robolectric does not lay views out by itself, so the list is measured and laid out at a
        // fixed 480 by 800 so that the RecyclerView binds rows for find to reach.
        RecyclerView list = room.findViewById(R.id.messageListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = find(list, "我来说两句").get(0);
        // find returns the message's TextView, and two parents up is the row that also holds the
        // avatar, so this depends on how the item layout is nested.
        View avatar = ((View) row.getParent().getParent()).findViewById(R.id.img_head);
        try {
            avatar.performLongClick();
            // The check for null is needed because no dialog may exist yet before the first long
            // press.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "@TA").get(0).performClick();
            // The mention entry writes the member's name into the input box, with a leading @ and
            // a trailing space.
            assertEquals("@编辑小王 ", ((EditText) room.findViewById(R.id.editTextMessage)).getText().toString());

            // A dialog has already been shown at this point, so the wait only checks isShowing.
            avatar.performLongClick();
            waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "禁言").get(0).performClick();
            // The mute is confirmed by a toast first, then on the server through the member's
            // muted field.
            waitFor(() -> "设置成功".equals(toast()));
            assertEquals(true, NimServer.roomMembersByIds(ROOM, Collections.singletonList("yx1002")).get(0).get("muted"));
        } finally {
            // Unmutes the member even when an assertion fails, so the other tests find that
            // account able to speak and vote.
            NimServer.markRoomMuted("yx1001", ROOM, "yx1002", false);
        }
    }

    /** Opens the announcement from the room's banner, as the program does. */
    private GongGaoActivity openAnnouncement(ChatRoomActivity room) {
        // The banner text and then its container are clicked; Robolectric only records the launch,
        // so the announcement screen is built by hand from the recorded intent.
        room.findViewById(R.id.txt_gg).performClick();
        room.findViewById(R.id.rl_gonggao).performClick();
        Intent intent = shadowOf(room).getNextStartedActivity();
        GongGaoActivity gongGao = Robolectric.buildActivity(GongGaoActivity.class, intent).setup().get();
        TextView text = gongGao.findViewById(R.id.ed_gonggao);
        // Returns only once the announcement text has loaded, so callers can read it and its menu
        // straight away.
        waitFor(() -> text.getText().length() > 0);
        return gongGao;
    }

    @Test
    public void creatorEditsTheAnnouncement() throws Exception {
        login("13800000001", 2);
        ChatRoomActivity room = enter(ROOM);
        GongGaoActivity gongGao = openAnnouncement(room);
        TextView edit = gongGao.findViewById(R.id.txt_menu);
        // The creator sees the edit menu, while the plain-member test expects it GONE.
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent intent = shadowOf(gongGao).getNextStartedActivity();
        EditGongGaoActivity editor = Robolectric.buildActivity(EditGongGaoActivity.class, intent).setup().get();
        // Keeps the current announcement so the finally block can write it back.
        String old = ((EditText) editor.findViewById(R.id.discussion_name)).getText().toString();
        try {
            ((EditText) editor.findViewById(R.id.discussion_name)).setText("今晚八点讨论新闻");
            editor.findViewById(R.id.txt_menu).performClick();
            // Saving should finish the editor with RESULT_OK, and the server's announcement must
            // then hold the new text.
            waitFor(editor::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            assertEquals("今晚八点讨论新闻", NimServer.roomInfo(ROOM).get("announcement"));
            // the room hears of the new announcement (updateType 1)
            waitFor(() -> room.txtYd.getVisibility() == View.VISIBLE);
        } finally {
            // Writes the old announcement back as the creator, whatever happened above.
            NimServer.updateRoom("yx1001", ROOM, null, old, null, "{}", false, null);
        }
    }

    @Test
    public void plainMemberMayNotEditTheAnnouncement() throws Exception {
        // The second account does not own the room.
        login("13800000002", 2);
        ChatRoomActivity room = enter(ROOM);
        GongGaoActivity gongGao = openAnnouncement(room);
        // The menu is hidden, so the editor is opened directly with an intent built like the
        // app's, the room info under obj, to check that saving is refused as well.
        assertEquals(View.GONE, gongGao.findViewById(R.id.txt_menu).getVisibility());
        Intent intent = new Intent(gongGao, EditGongGaoActivity.class).putExtra("obj",
                stub.nim.NimCore.roomInfo(NimServer.roomInfo(ROOM)));
        EditGongGaoActivity editor = Robolectric.buildActivity(EditGongGaoActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.discussion_name)).setText("我来改公告");
        editor.findViewById(R.id.txt_menu).performClick();
        // The refusal toast is read right after the click with no wait, and the server's
        // announcement must not have taken the new text.
        assertEquals("权限不足！", toast());
        assertTrue(!"我来改公告".equals(NimServer.roomInfo(ROOM).get("announcement")));
    }
}

/*
 * Checks the rules ChatRoomActivity enforces: a speaking interval from the room's extension, an
 * expired room, a muted member and a temporary user. login's second argument is 2 for ordinary
 * members and 1 in the temporary-user test. A message counts as sent only if it appears in the
 * room history from NimServer, and each test that changes the room puts it back in a finally
 * block.
 */
package com.netease.nim.demo.chatroom;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.Login.OtherBindActivity;
import com.netease.nim.demo.chatroom.activity.ChatRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stub.nim.NimServer;

/** The rules of talking in a room: speaking interval, expired room, muted member, temporary user. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomRulesTest extends RoomTestBase {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    private static boolean sent(String text) {
        // Scans the history of ROOM fetched as yx1001 for an entry whose content equals the text.
        for (Map<String, Object> m : NimServer.history("yx1001", "ChatRoom", ROOM, 0, 200)) {
            if (text.equals(m.get("content"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void secondMessageWithinTheIntervalIsRefused() throws Exception {
        // The extension {"interval":30} sets a 30-second gap between messages. The finally block
        // restores {} so later tests can speak freely.
        NimServer.updateRoom("yx1001", ROOM, null, null, null, "{\"interval\":30}", false, null);
        try {
            login("13800000002", 2);
            ChatRoomActivity room = enter(ROOM);
            idle();
            say(room, "第一句");
            assertTrue(sent("第一句"));
            // Sent right after the first, inside the 30 seconds, so it is refused with a toast and
            // never reaches the history.
            say(room, "第二句");
            assertEquals("聊天室设置发言间隔为30秒!", toast());
            assertFalse(sent("第二句"));
        } finally {
            NimServer.updateRoom("yx1001", ROOM, null, null, null, "{}", false, null);
        }
    }

    @Test
    public void expiredRoomCloses() throws Exception {
        login("13800000001", 2);
        // Room 2003 has expired, so the screen closes itself on entry.
        ChatRoomActivity room = enter("2003");
        waitFor(room::isFinishing);
        assertEquals("聊天室已到期！", toast());
    }

    @Test
    public void mutedMemberCannotSpeak() throws Exception {
        // yx1002 is the account of the member who logs in next. The finally block unmutes it so
        // the mark does not carry into other tests.
        NimServer.markRoomMuted("yx1001", ROOM, "yx1002", true);
        try {
            login("13800000002", 2);
            ChatRoomActivity room = enter(ROOM);
            say(room, "我被禁言了吗");
            waitFor(() -> "用户被禁言".equals(toast()));
            assertFalse(sent("我被禁言了吗"));
        } finally {
            NimServer.markRoomMuted("yx1001", ROOM, "yx1002", false);
        }
    }

    @Test
    public void temporaryUserIsSentToCompleteTheProfile() throws Exception {
        login("13800000002", 1);
        // As a temporary user, speaking opens a dialog instead of sending. Its gx button starts
        // OtherBindActivity with type 3, and room 2002's history must not hold the text.
        ChatRoomActivity room = enter("2002");
        say(room, "游客发言");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.gx).performClick();
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(OtherBindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("type", 0));
        List<Map<String, Object>> history = NimServer.history("yx1001", "ChatRoom", "2002", 0, 10);
        for (Map<String, Object> m : history) {
            assertFalse("游客发言".equals(m.get("content")));
        }
    }
}

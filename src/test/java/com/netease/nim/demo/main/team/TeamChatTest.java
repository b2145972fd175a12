/*
 * Opens the team chat screen directly, with the intent the details page would use, and checks what
 * the group owner sees. That covers title and member count, the announcement dot and banner,
 * sending and receiving messages, the vote title, and the radio button that starts the music
 * service. A second test logs in a user with status 1 and checks that sending is refused with a
 * dialog and that nothing reaches the history. TeamTests supplies login, idle, waitFor and the
 * shown messages, and NimServer is used to read the history and to send as the other member.
 */
package com.netease.nim.demo.main.team;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.content.*;
import android.view.*;
import android.widget.*;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.main.MusicService;
import com.netease.nim.demo.main.activity.GroupGongGaoActivty;
import com.netease.nim.demo.main.activity.team.MyTeamMessageActivity;
import com.netease.nim.demo.main.fragment.team.MyMessageFragment;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import stub.nim.NimServer;

/** The team chat as the details page starts it: messages, announcement dot, vote panel, radio, temporary users. */
@RunWith(RobolectricTestRunner.class)
public class TeamChatTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    /**
     * The team id goes in as account, along with the default team customization; idling afterwards
     * lets the first loads land.
     */
    static MyTeamMessageActivity open(String tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTeamMessageActivity.class)
                .putExtra("account", tid).putExtra("customization", new DefaultTeamSessionCustomization());
        MyTeamMessageActivity chat = Robolectric.buildActivity(MyTeamMessageActivity.class, intent).setup().get();
        TeamTests.idle();
        return chat;
    }

    static MyMessageFragment fragment(MyTeamMessageActivity chat) {
        // The message fragment sits in this container, and callers use it to send and to reach the
        // vote and radio views.
        return (MyMessageFragment) chat.getSupportFragmentManager().findFragmentById(R.id.message_fragment_container);
    }

    private static boolean inHistory(String as, String tid, String text) {
        // Reads up to 50 messages of the team's history as the given account and matches the
        // content exactly.
        for (Map<String, Object> m : NimServer.history(as, "Team", tid, 0, 50)) {
            if (text.equals(m.get("content"))) return true;
        }
        return false;
    }

    @Test
    public void ownerChatsReadsTheAnnouncementSeesTheVoteAndPlaysTheRadio() throws Exception {
        TeamTests.login("1103", 2);
        MyTeamMessageActivity chat = open("20004");
        assertEquals("读者之家", ((TextView) chat.findViewById(R.id.txt_title_top)).getText().toString());
        // The test expects the menu text to show 4 for this team.
        assertEquals("4", ((TextView) chat.findViewById(R.id.txt_menu)).getText().toString());
        View dot = chat.findViewById(R.id.txt_yuandian);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Pressing the right button hides the unread dot and shows the announcement banner with
        // its text.
        chat.findViewById(R.id.img_btn_right).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_gonggao).getVisibility());
        assertEquals("本群电台每晚八点开播", ((TextView) chat.findViewById(R.id.txt_context)).getText().toString());
        chat.findViewById(R.id.rl_gonggao).performClick();
        Intent notice = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupGongGaoActivty.class.getName(), notice.getComponent().getClassName());
        // The banner opens the announcement screen with the team id under roomId.
        assertEquals("20004", notice.getStringExtra("roomId"));
        // Opening the chat a second time keeps the dot hidden, so having seen the announcement
        // once sticks.
        assertEquals(View.GONE, open("20004").findViewById(R.id.txt_yuandian).getVisibility());

        MyMessageFragment fragment = fragment(chat);
        // sendMessage returns true when the fragment accepts the message, and the test then waits
        // for it in the other member's view of the history.
        assertTrue(fragment.sendMessage(MessageBuilder.createTextMessage("20004", SessionTypeEnum.Team, "大家晚上好")));
        TeamTests.waitFor(() -> inHistory("yx1104", "20004", "大家晚上好"));
        // A reply sent by the other member through the server must become the last shown message.
        assertEquals(NimServer.OK, NimServer.sendText("yx1104", "Team", "20004", "收到，群主好"));
        List<IMMessage> shown = TeamTests.messages(fragment);
        TeamTests.waitFor(() -> "收到，群主好".equals(shown.get(shown.size() - 1).getContent()));

        TextView voteTitle = fragment.getView().findViewById(R.id.txt_t);
        // The vote title loads by itself, and txt_kf is expected to be visible along with it.
        TeamTests.waitFor(() -> "本周最佳新闻".equals(voteTitle.getText().toString()));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.txt_kf).getVisibility());

        View radio = fragment.getView().findViewById(R.id.img_board);
        TeamTests.waitFor(() -> radio.getVisibility() == View.VISIBLE);
        // The click goes through startService, so the recorded intent is checked for service,
        // action and url.
        radio.performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
        assertEquals("com.lss.music.PLAY_ACTION", play.getAction());
        assertTrue(play.getStringExtra("url").endsWith("/files/radio.wav"));
    }

    @Test
    public void temporaryUserIsAskedToCompleteTheProfileInsteadOfSending() {
        // userStatus 1 marks the temporary user here, against 2 for the owner.
        TeamTests.login("1104", 1);
        MyTeamMessageActivity chat = open("20004");
        // sendMessage returns false and shows a dialog instead of sending.
        assertFalse(fragment(chat).sendMessage(MessageBuilder.createTextMessage("20004", SessionTypeEnum.Team, "临时用户的话")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Idles so that anything queued has run before the owner's history is checked.
        TeamTests.idle();
        assertFalse(inHistory("yx1103", "20004", "临时用户的话"));
    }
}

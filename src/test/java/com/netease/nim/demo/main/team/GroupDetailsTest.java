/*
 * Robolectric tests of GroupDetailsInfoActivity against the NimServer stub, logged in as user 1103
 * before each test. open passes the team id, adds is=true only when imitating the team chat, and
 * waits until the team name is filled in, because team data loads asynchronously. Each test then
 * drives the bottom button, dialogs and checkboxes. It checks labels and toasts on screen, and
 * membership, notification mode or team existence in the stub. Teams 20001 to 20003 come from the
 * stub, while t-quit and t-dismiss are created by their tests.
 */
package com.netease.nim.demo.main.team;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.Dialog;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.main.activity.GroupDetailsInfoActivity;
import com.netease.nim.demo.main.activity.team.MyTeamMessageActivity;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import stub.nim.NimServer;

/** A team's details as the ranking (is=false) or the team chat (is=true) opens them. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Before
    public void setUp() {
        TeamTests.login("1103", 2);
    }

    private GroupDetailsInfoActivity open(String tid, boolean fromChat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailsInfoActivity.class).putExtra("tid", tid);
        // For the ranking case the extra is left out rather than set to false.
        if (fromChat) intent.putExtra("is", true);
        GroupDetailsInfoActivity details = Robolectric.buildActivity(GroupDetailsInfoActivity.class, intent).setup().get();
        TextView name = details.findViewById(R.id.txt_group_name);
        TeamTests.waitFor(() -> name.getText().length() > 0);
        return details;
    }

    private static String button(GroupDetailsInfoActivity details) {
        return ((TextView) details.findViewById(R.id.txt_btn_group)).getText().toString();
    }

    /**
     * Reads the members map of a team from the stub, or returns null when the team no longer
     * exists.
     */
    private static Map<String, Object> members(String tid) {
        Map<String, Object> t = NimServer.teamInfo(tid);
        return t == null ? null : (Map<String, Object>) t.get("members");
    }

    @Test
    public void freeTeamJoinsAndOpensTheChat() {
        GroupDetailsInfoActivity details = open("20001", false);
        assertEquals("下文读书会", ((TextView) details.findViewById(R.id.txt_group_name)).getText().toString());
        CharSequence intro = ((TextView) details.findViewById(R.id.txt_group_details)).getText();
        assertEquals(1, ((android.text.Spanned) intro).getSpans(0, intro.length(), android.text.style.ClickableSpan.class).length);
        assertEquals("进入组织", button(details));
        TeamTests.click(details.findViewById(R.id.sfsdf));
        assertEquals("您尚未加入该群，无法查看群成员信息！", ShadowToast.getTextOfLatestToast());

        TeamTests.click(details.findViewById(R.id.txt_btn_group));
        TeamTests.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(MyTeamMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20001", chat.getStringExtra("account"));
        assertTrue(members("20001").containsKey("yx1103"));
    }

    @Test
    public void applyTeamSendsTheApplicationAndPrivateTeamRefuses() {
        GroupDetailsInfoActivity details = open("20002", false);
        assertEquals("申请加入组织", button(details));
        TeamTests.click(details.findViewById(R.id.txt_btn_group));
        Dialog apply = ShadowDialog.getLatestDialog();
        assertTrue(apply.isShowing());
        apply.findViewById(R.id.tg).performClick();
        TeamTests.waitToast("申请加入成功！");
        assertFalse(members("20002").containsKey("yx1103"));

        details = open("20003", false);
        TeamTests.click(details.findViewById(R.id.txt_btn_group));
        assertEquals("不允许任何人加入!", ShadowToast.getTextOfLatestToast());
        assertFalse(members("20003").containsKey("yx1103"));
    }

    @Test
    public void memberMutesNotificationsAndQuits() {
        NimServer.createTeam("t-quit", "yx1104", "退出测试", 0, "yx1103");
        GroupDetailsInfoActivity details = open("t-quit", true);
        TeamTests.waitFor(() -> "退出并删除".equals(button(details)));
        ((CheckBox) details.findViewById(R.id.ck_xx)).setChecked(true);
        TeamTests.waitFor(() -> "Mute".equals(((Map<?, ?>) NimServer.teamInfo("t-quit").get("notify")).get("yx1103")));
        ((CheckBox) details.findViewById(R.id.ck_xx)).setChecked(false);
        TeamTests.waitFor(() -> "All".equals(((Map<?, ?>) NimServer.teamInfo("t-quit").get("notify")).get("yx1103")));
        // a member has no team management
        assertEquals(View.GONE, details.findViewById(R.id.ll_zzgl).getVisibility());

        TeamTests.click(details.findViewById(R.id.txt_btn_group));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除并退出组织？", ((TextView) confirm.findViewById(R.id.txt_dsc)).getText().toString());
        confirm.findViewById(R.id.tg).performClick();
        TeamTests.waitFor(details::isFinishing);
        assertFalse(members("t-quit").containsKey("yx1103"));
    }

    @Test
    public void ownerDismissesTheTeam() {
        NimServer.createTeam("t-dismiss", "yx1103", "解散测试", 0, "yx1104");
        GroupDetailsInfoActivity details = open("t-dismiss", true);
        TeamTests.waitFor(() -> "解散组织".equals(button(details)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_zzgl).getVisibility());
        TeamTests.click(details.findViewById(R.id.rl_3));
        assertEquals("t-dismiss", shadowOf(details).getNextStartedActivity().getStringExtra("tip"));
        TeamTests.click(details.findViewById(R.id.txt_btn_group));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出并解散组织？", ((TextView) confirm.findViewById(R.id.txt_dsc)).getText().toString());
        confirm.findViewById(R.id.tg).performClick();
        TeamTests.waitFor(details::isFinishing);
        assertNull(NimServer.teamInfo("t-dismiss"));
    }
}

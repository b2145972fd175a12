/*
 * Drives the team member management screen and the announcement screens against the team data
 * NimServer holds, logging in first as one user and then as another. Each test seeds a team with
 * NimServer.createTeam and opens a screen with an Intent extra naming that team. It then acts
 * through real touch events, dialogs and clicks, and polls NimServer with TeamTests.waitFor until
 * the change is recorded. The helpers chain together: members opens and lays out the list,
 * longPress presses a named row and returns its menu, and choose taps a menu item by its text.
 */
package com.netease.nim.demo.main.team;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.Dialog;
import android.content.*;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.main.activity.EditeGroupGongGaoActivity;
import com.netease.nim.demo.main.activity.GroupGongGaoActivty;
import com.netease.nim.demo.main.activity.GroupPeopleManagerActivity;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import stub.nim.NimServer;

/** Members by the owner's and a manager's rights; the announcement, edited by owner or manager only. */
@RunWith(RobolectricTestRunner.class)
public class TeamManageTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    /**
     * Reads one member's record out of the team info map in NimServer. It answers null when the
     * account is no longer among the members, and the kick check relies on that.
     */
    private static Map<String, Object> member(String tid, String account) {
        return (Map<String, Object>) ((Map<String, Object>) NimServer.teamInfo(tid).get("members")).get(account);
    }

    /**
     * Starts the manager screen for team tid. It returns only after the adapter holds as many rows
     * as NimServer lists members, so the asynchronous load has finished before any row is pressed.
     */
    private static RecyclerView members(String tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPeopleManagerActivity.class).putExtra("tip", tid);
        GroupPeopleManagerActivity screen = Robolectric.buildActivity(GroupPeopleManagerActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TeamTests.waitFor(() -> list.getAdapter().getItemCount() == ((Map<?, ?>) NimServer.teamInfo(tid).get("members")).size());
        // Lays the list out explicitly at 480 by 2000 pixels so that its child rows exist and have
        // bounds. longPress reads getChildCount and the row coordinates from this pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Long-presses the row of this account; answers the menu it opens (null: none). */
    private static CustomAlertDialog longPress(RecyclerView list, String name) {
        // Clears the shadow's dialog record first, so getLatestDialog only sees a dialog opened by
        // this press. A press that opens nothing then answers null instead of an older menu.
        ShadowDialog.reset();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (!name.equals(((TextView) row.findViewById(R.id.user_name)).getText().toString())) continue;
            // Puts the touch point 5 pixels inside the row's left and bottom edges, in list
            // coordinates, so the point falls on that row.
            float x = row.getLeft() + 5, y = row.getBottom() - 5;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Advances the main looper one second between DOWN and UP so the long-press timeout
            // fires. UP carries t + 1000 to match that hold.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof CustomAlertDialog ? (CustomAlertDialog) d : null;
        }
        // Reached when no laid-out child row has user_name text equal to name.
        throw new AssertionError("no row " + name);
    }

    /** Taps the view showing this text in a dialog. */
    private static void choose(Dialog dialog, String text) {
        // Searches the dialog's whole decor view tree, because menu items and confirm buttons are
        // found only by their text. A Button is also a TextView, so buttons match too.
        View v = find(dialog.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no item " + text);
        v.performClick();
        // Idles the main looper so work posted by the click, such as the server request or a
        // follow-up dialog, runs before the caller checks anything.
        TeamTests.idle();
    }

    /**
     * Depth-first search that checks a view before its children. It returns the first TextView
     * whose text equals text exactly, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    @Test
    public void ownerSetsAdminMutesAndKicksAManagerOnlyActsOnMembers() {
        // Team t-manage has owner yx1103 and three other members, and the owner (1103) logs in
        // first.
        NimServer.createTeam("t-manage", "yx1103", "管理测试", 0, "yx1104", "yx2001", "yx2002");
        TeamTests.login("1103", 2);
        RecyclerView list = members("t-manage");
        // Long-pressing the owner's row opens no menu, even for the owner.
        assertNull(longPress(list, "群主老陈"));
        // Promotes yx1104 to manager. The step counts as done once NimServer records the type
        // "Manager".
        choose(longPress(list, "群友小周"), "设为管理员");
        TeamTests.waitFor(() -> "Manager".equals(member("t-manage", "yx1104").get("type")));
        // Each step reopens the screen through members(...), so the list reflects the latest state
        // before the next long-press.
        choose(longPress(members("t-manage"), "小李"), "禁言");
        TeamTests.waitFor(() -> Boolean.TRUE.equals(member("t-manage", "yx2001").get("mute")));
        choose(longPress(members("t-manage"), "老张"), "移出本群");
        // Removing a member asks for confirmation in a second dialog, and the confirm item is
        // tapped in that latest dialog.
        choose(ShadowDialog.getLatestDialog(), "移除");
        TeamTests.waitFor(() -> member("t-manage", "yx2002") == null);

        // Now logged in as yx1104, the new manager. The owner's row still gives no menu, while a
        // plain member's row gives a menu of exactly two items.
        TeamTests.login("1104", 2);
        list = members("t-manage");
        assertNull(longPress(list, "群主老陈"));
        assertEquals(2, longPress(list, "小李").getItemCount());
    }

    @Test
    public void ownerEditsTheAnnouncementAMemberMayNot() {
        // Team t-notice has only the owner yx1103 and the member yx1104.
        NimServer.createTeam("t-notice", "yx1103", "公告测试", 0, "yx1104");
        TeamTests.login("1104", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupGongGaoActivty.class).putExtra("roomId", "t-notice");
        GroupGongGaoActivty notice = Robolectric.buildActivity(GroupGongGaoActivty.class, intent).setup().get();
        TeamTests.idle();
        // For a plain member, the edit menu stays GONE after the screen has idled.
        assertEquals(View.GONE, notice.findViewById(R.id.txt_menu).getVisibility());

        TeamTests.login("1103", 2);
        // Reuses the same intent, so the owner sees the same team's announcement.
        notice = Robolectric.buildActivity(GroupGongGaoActivty.class, intent).setup().get();
        TextView edit = notice.findViewById(R.id.txt_menu);
        // The edit menu turns visible only after the owner's role has loaded, which is why this
        // waits instead of asserting at once.
        TeamTests.waitFor(() -> edit.getVisibility() == View.VISIBLE);
        TeamTests.click(edit);
        Intent next = shadowOf(notice).getNextStartedActivity();
        assertEquals(EditeGroupGongGaoActivity.class.getName(), next.getComponent().getClassName());
        // Starts the editor from the exact intent the announcement screen issued, so the editor
        // gets the same extras.
        EditeGroupGongGaoActivity editor = Robolectric.buildActivity(EditeGroupGongGaoActivity.class, next).setup().get();
        ((EditText) editor.findViewById(R.id.discussion_name)).setText("周五停更一天");
        TeamTests.click(editor.findViewById(R.id.txt_menu));
        // A save shows this toast and finishes the editor. The new text then reaches NimServer and
        // the still-open announcement screen.
        TeamTests.waitToast("信息更新成功！");
        assertTrue(editor.isFinishing());
        assertEquals("周五停更一天", NimServer.teamInfo("t-notice").get("announcement"));
        TextView text = notice.findViewById(R.id.ed_gonggao);
        TeamTests.waitFor(() -> text.getText().toString().contains("周五停更一天"));
        // Editing the announcement leaves membership untouched: yx1104 is still in the team.
        assertFalse(member("t-notice", "yx1104") == null);
    }
}

/*
 * Logs in as user 1103 before each test and opens drawer pages of the main screen through
 * TeamTests.page. Each test then checks titles, list rows and the activities those pages start.
 * Team 20004 is expected in both the recent conversations and the group list, and team 20002 is
 * expected to be found by the team search. Started activities are read with
 * getNextStartedActivity, which consumes each intent, so the checks must take them in the order
 * they were started.
 */
package com.netease.nim.demo.main.team;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.content.*;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.main.activity.GroupDetailsInfoActivity;
import com.netease.nim.demo.main.activity.team.MyTeamMessageActivity;
import com.netease.nim.demo.main.adapter.TeamManagerAdapter;
import com.netease.nim.demo.team.activity.AdvancedTeamSearchActivity;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

/** Conversations and team search, friends, title pages, and the group list page of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class TeamPagesTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Before
    public void setUp() {
        TeamTests.login("1103", 2);
    }

    /**
     * Reads the title text shown in the page's top bar.
     */
    private static String title(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.txt_title_top)).getText().toString();
    }

    @Test
    public void conversationsOpenTheTeamChatAndLongPressSearchesTeams() {
        Fragment page = TeamTests.page("消息");
        // The recent-conversation list is a child fragment placed in rl_m, and the ListView is the
        // first child of that fragment's root view.
        Fragment recent = page.getChildFragmentManager().findFragmentById(R.id.rl_m);
        ListView list = (ListView) ((ViewGroup) recent.getView()).getChildAt(0);
        // Conversations load asynchronously, so this waits until at least one row exists.
        TeamTests.waitFor(() -> list.getCount() > 0);
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are maps. The loop keeps the last row named 读者之家, and the assertion below fails
            // if there is none.
            if ("读者之家".equals(((Map<?, ?>) list.getItemAtPosition(i)).get("name"))) row = i;
        }
        assertTrue(row >= 0);
        // performItemClick with a null view still calls the list's item click listener for that
        // position.
        list.performItemClick(null, row, row);
        Intent chat = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(MyTeamMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the team id in the extra "account".
        assertEquals("20004", chat.getStringExtra("account"));

        // The team search opens on a long click of the create button, not a plain click.
        page.getView().findViewById(R.id.tv_create).performLongClick();
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(AdvancedTeamSearchActivity.class.getName(), next.getComponent().getClassName());
        AdvancedTeamSearchActivity search = Robolectric.buildActivity(AdvancedTeamSearchActivity.class, next).setup().get();
        // The form's views are reached by position: the form is the first child of the content
        // root, its child 0 is the input and child 1 the button.
        ViewGroup form = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("99999");
        ((Button) form.getChildAt(1)).performClick();
        // An unknown team id gives a toast and starts no activity.
        TeamTests.waitToast("群不存在");
        ((EditText) form.getChildAt(0)).setText("20002");
        form.getChildAt(1).performClick();
        // peekNextStartedActivity checks without consuming, so the getNextStartedActivity that
        // follows still returns the details intent.
        TeamTests.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(GroupDetailsInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("20002", details.getStringExtra("tid"));
    }

    @Test
    public void friendsAndTitlePagesShowTheirTitles() {
        assertEquals("好友", title(TeamTests.page("好友")));
        assertEquals("群广场", title(TeamTests.page("群广场")));
        assertEquals("新闻圈", title(TeamTests.page("新闻圈")));
    }

    @Test
    public void groupListShowsMyTeamsAndOpensTheChat() {
        Fragment page = TeamTests.page("群列表");
        assertEquals("群列表", title(page));
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        TeamManagerAdapter adapter = (TeamManagerAdapter) list.getAdapter();
        TeamTests.waitFor(() -> adapter.getItemCount() > 0);
        int row = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every row of the group list must be a team the user belongs to.
            assertTrue(adapter.getIteamValue(i).isMyTeam());
            if ("20004".equals(adapter.getIteamValue(i).getId())) row = i;
        }
        // Measures with spec 0 (UNSPECIFIED) and lays the list out 4000 pixels tall so the row
        // found above exists as a child view and can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.getChildAt(row).performClick();
        Intent chat = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(MyTeamMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20004", chat.getStringExtra("account"));
        // The group list page hides the create button.
        assertEquals(View.GONE, page.getView().findViewById(R.id.tv_create).getVisibility());
    }
}

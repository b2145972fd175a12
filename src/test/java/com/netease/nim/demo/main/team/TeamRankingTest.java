/*
 * Opens the drawer's ranking page as user 1103 and checks the row order, the local name filter and
 * the link to a team's details. The test asserts item counts straight after each setText, with no
 * wait, so the filter must apply on the main thread as the text changes. Each query runs against
 * the full team list, and the adapter's current rows are read through getDatas.
 */
package com.netease.nim.demo.main.team;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.content.*;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.main.activity.GroupDetailsInfoActivity;
import com.netease.nim.demo.main.adapter.TeamRankingAdapter;
import com.netease.nim.demo.main.entity.TeamRankingEntity;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The ranking page of the drawer, its local search and the way to a team's details. */
@RunWith(RobolectricTestRunner.class)
public class TeamRankingTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Before
    public void setUp() {
        TeamTests.login("1103", 2);
    }

    @Test
    public void rankingListsTeamsSearchFiltersByNameAndOpensDetails() {
        Fragment page = TeamTests.page("群排行");
        assertEquals("群排行", ((TextView) page.getView().findViewById(R.id.txt_title_top)).getText().toString());
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // Waits for the adapter to be set and hold at least four teams before checking the order.
        TeamTests.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);
        TeamRankingAdapter adapter = (TeamRankingAdapter) list.getAdapter();
        int before = adapter.getItemCount();
        // Checks that getCounts is in descending order, each row at least the next. For example,
        // counts 9, 5, 5, 2 pass and 5, 9 fails.
        for (int i = 1; i < before; i++) {
            assertTrue(adapter.getDatas().get(i - 1).getCounts() >= adapter.getDatas().get(i).getCounts());
        }

        EditText search = page.getView().findViewById(R.id.edt_search);
        search.setText("财经");
        assertEquals(1, adapter.getItemCount());
        TeamRankingEntity hit = adapter.getDatas().get(0);
        assertEquals("财经观察", hit.getTname());
        assertEquals("20002", hit.getTid());
        // a new query searches every team again, not only the last hits
        search.setText("读者");
        assertEquals(1, adapter.getItemCount());
        assertEquals("读者之家", adapter.getDatas().get(0).getTname());

        search.setText("不存在的群");
        // A query with no hits shows a toast and keeps the previous one-row result, not an empty
        // list.
        assertEquals("没有搜到相关结果", ShadowToast.getTextOfLatestToast());
        assertEquals(1, adapter.getItemCount());
        search.setText("");
        // An empty query restores the full list with its original count.
        assertEquals(before, adapter.getItemCount());

        search.setText("财经");
        // After filtering back to one row, lays the list out so child 0 exists. Clicking it opens
        // the details screen with tid 20002.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(GroupDetailsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20002", next.getStringExtra("tid"));
    }
}

/*
 * Logs in, builds the main screen, takes the NewsFragment in main_content and shows a
 * NewsPopupWindow for it with the id "1002" at the bottom of the feed. titles() reads the popup's
 * XListView adapter on each call and keeps only NewsPopItem entries, so only news rows are
 * counted. The tests poll those titles while switching to tabs rb_2 and rb_3. They check that
 * loading the latest news deletes the lastestNews StatusInfo rows and that the list footer fetches
 * older news.
 */
package com.netease.nim.demo.News.View;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Menu.NewsFeedTest;
import com.netease.nim.demo.News.ActivityUI.Menu.NewsFragment;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Bean.StatusInfo;
import com.netease.nim.demo.News.View.xView.XListView;
import com.netease.nim.demo.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.netease.nim.demo.News.ActivityUI.Menu.NewsFeedTest.waitFor;

/** The latest / hot / pinned news popup of the feed: pages by endDate, loads more, empty pinned tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsPopupWindowTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    private NewsPopupWindow popup;

    @Before
    public void openFromTheFeed() throws Exception {
        NewsFeedTest.login("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-thread work so the feed fragment is attached and has a view before the
        // popup is anchored to it.
        shadowOf(Looper.getMainLooper()).idle();
        NewsFragment feed = (NewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        popup = new NewsPopupWindow(main, "1002", feed);
        popup.showAtLocation(feed.getView(), android.view.Gravity.BOTTOM, 0, 0);
    }

    private List<String> titles() {
        ListAdapter adapter = ((XListView) popup.getContentView().findViewById(R.id.swipe_refresh)).getAdapter();
        List<String> titles = new ArrayList<>();
        // A null adapter gives an empty list, so a wait on the size simply keeps polling until the
        // list is built.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof NewsPopItem) {
                titles.add(((NewsPopItem) adapter.getItem(i)).title);
            }
        }
        return titles;
    }

    @Test
    public void latestNewsPagesByEndDateAndLoadsMore() throws Exception {
        // An unread marker for the latest news is saved first. After the list loads, no such row
        // may remain.
        StatusInfo unread = new StatusInfo();
        unread.type = "lastestNews";
        DemoCache.db.save(unread);
        waitFor(() -> titles().size() == 2);
        // The newest release comes first.
        assertEquals("图书馆延长开放时间", titles().get(0));
        assertEquals("本周天气：晴转多云", titles().get(1));
        assertEquals(0, DemoCache.db.selector(StatusInfo.class).where("type", "=", "lastestNews").count());

        // a full page: the footer loads the news released before the last one shown
        XListView list = popup.getContentView().findViewById(R.id.swipe_refresh);
        // The last adapter position is the footer, and building its view gives the view whose
        // click loads more.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        waitFor(() -> titles().size() == 3);
        assertEquals("城市地铁新线今日开通", titles().get(2));
        // The footer hides after this load, so no further page is offered.
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void hotTabListsTheHotNewsAndThePinnedTabSaysWhenEmpty() {
        waitFor(() -> titles().size() == 2);
        popup.getContentView().findViewById(R.id.rb_2).performClick();
        // Waiting on the second title as well keeps the check from passing on the two rows left
        // over from the latest tab.
        waitFor(() -> titles().size() == 2 && titles().get(1).equals("城市地铁新线今日开通"));
        popup.getContentView().findViewById(R.id.rb_3).performClick();
        TextView none = popup.getContentView().findViewById(R.id.txt_n_d);
        // The pinned tab has no news for this user, so it shows the empty-state text instead of
        // rows.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertTrue(none.getText().toString().startsWith("当你钉的新闻有进展时"));
    }
}

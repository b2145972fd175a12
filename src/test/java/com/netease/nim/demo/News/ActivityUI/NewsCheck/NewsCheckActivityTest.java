/*
 * Drives NewsCheckActivity under Robolectric through three entry types chosen by the "type" extra:
 * 1 with a pending NewsPopItem, 3 with a plain string id, and 5 with a news id and a title. Each
 * test opens the screen through open(), which records its controller so close() can destroy every
 * opened screen after the test. The tests then poll the message list, the chip menu, the tag grid
 * and the bottom menus through small view helpers until the expected state appears. Before each
 * test a fixed user is logged in and the local NewsInfo table is emptied, so any saved row comes
 * from the test itself. Review outcomes are read back by reflection from the AUDITS map of the
 * ReviewRoutes class.
 */
package com.netease.nim.demo.News.ActivityUI.NewsCheck;

import com.hm.op.yg_news.Settle;
import static com.netease.nim.demo.News.ActivityUI.Menu.NewsFeedTest.login;
import static com.netease.nim.demo.News.ActivityUI.Menu.NewsFeedTest.tap;
import static com.netease.nim.demo.News.ActivityUI.Menu.NewsFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Adapter.NewsMsgAdapter;
import com.netease.nim.demo.News.Bean.NewsInfo;
import com.netease.nim.demo.News.Bean.NewsMsg;
import com.netease.nim.demo.News.Bean.NewsPopItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** A news item read as a chat, opened as its callers (review pages, reading list) open it. */
@RunWith(RobolectricTestRunner.class)
public class NewsCheckActivityTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    /**
     * Holds the controller of every screen open() builds, so close() can destroy each one and no
     * activity outlives its test.
     */
    private final List<ActivityController<NewsCheckActivity>> opened = new ArrayList<>();

    @Before
    public void clean() throws Exception {
        login("13800000001");
        DemoCache.db.delete(NewsInfo.class);
    }

    @After
    public void close() {
        opened.forEach(ActivityController::destroy);
    }

    /**
     * Puts obj, type and title as extras the way callers do. setup() runs create, start and resume
     * before the activity is returned, and title may be null, as in the first two tests.
     */
    private NewsCheckActivity open(int type, Serializable obj, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsCheckActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        ActivityController<NewsCheckActivity> c = Robolectric.buildActivity(NewsCheckActivity.class, intent);
        opened.add(c);
        return c.setup().get();
    }

    /** A pending row as DSP_Fragment hands it on. */
    private static NewsPopItem pending(String id, String newsId) {
        // Only id and newsId are set; every other field keeps its default.
        NewsPopItem pop = new NewsPopItem();
        pop.id = id;
        pop.newsId = newsId;
        return pop;
    }

    /** A row with this text or type. */
    private static boolean shows(Activity a, String text) {
        // Reads the adapter's message list again on each call, so a poll sees rows added since the
        // last look. The image row is matched by its type "img".
        for (NewsMsg msg : ((NewsMsgAdapter) ((RecyclerView) a.findViewById(R.id.list_news)).getAdapter()).getMsg()) {
            if (text.equals(msg.msg) || text.equals(msg.type)) {
                return true;
            }
        }
        return false;
    }

    private static TextView chip(Activity a, String text) {
        ViewGroup menu = a.findViewById(R.id.fLp);
        // The visibility check sits in the loop condition, so a hidden menu returns null at once
        // even if it still holds old chips.
        for (int i = 0; menu.getVisibility() == View.VISIBLE && i < menu.getChildCount(); i++) {
            View c = menu.getChildAt(i);
            // Labels are trimmed before comparing, so spaces around a chip's text do not matter.
            if (c instanceof TextView && ((TextView) c).getText().toString().trim().equals(text)) {
                return (TextView) c;
            }
        }
        return null;
    }

    private static int tags(Activity a) {
        RecyclerView.Adapter<?> t = ((RecyclerView) a.findViewById(R.id.grid_lab)).getAdapter();
        // A result of -1 means the tag grid has no adapter yet, so a wait for a count of 2 cannot
        // pass before the tags load.
        return t == null ? -1 : t.getItemCount();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** An audit as the backend stand-in keeps it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> audit(String id) throws Exception {
        // AUDITS is static, hence the null receiver. The inner map comes back keyed by review id
        // (h1 or h3 here) and is modified in place, so puts on it change what the backend keeps.
        Field audits = ClassLoader.getSystemClassLoader().loadClass("stub.backend.ReviewRoutes").getDeclaredField("AUDITS");
        audits.setAccessible(true);
        return ((Map<String, Map<String, Object>>) audits.get(null)).get(id);
    }

    @Test
    public void pendingNewsShowsOneByOneThenItsMenuAndIsApprovedOrRejected() throws Exception {
        NewsCheckActivity a = open(1, pending("h1", "n1"), null);
        waitFor(() -> shows(a, "地铁新线今天上午正式开通运营。"));
        // The text row is already there while the image row is not, which shows the rows arrive
        // one by one.
        assertFalse(shows(a, "img"));
        waitFor(() -> shows(a, "img"));
        // The chips come only after the rows, so none is present right after the image appears.
        assertNull(chip(a, "详细说说"));
        waitFor(() -> chip(a, "详细说说") != null && chip(a, "票价多少") != null);
        waitFor(() -> tags(a) == 2);
        // The approve/reject menu stays hidden while chips are offered; it appears only after a
        // tapped chip has been answered, at the wait below.
        assertFalse(shown(a, R.id.rl_menu_sel));

        tap(chip(a, "详细说说"));
        // The tapped chip's label is echoed at once as a row of its own, before the answer
        // arrives.
        assertTrue(shows(a, "详细说说"));
        waitFor(() -> shows(a, "新线全长二十公里，共设十六座车站。"));
        waitFor(() -> shown(a, R.id.rl_menu_sel));
        try {
            tap(a.findViewById(R.id.btn_tg));
            waitFor(a::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            // Approval is recorded as result 1 for review h1.
            assertEquals(1, ((Number) audit("h1").get("result")).intValue());

            // both "不通过" reject
            for (int button : new int[]{R.id.txt_menu, R.id.btn_btg}) {
                // Each pass opens a fresh screen for review h3. put returns the recorded result,
                // -1 for a rejection, and resets it to 0 so the next pass starts from the same
                // state.
                NewsCheckActivity b = open(1, pending("h3", "n2"), null);
                waitFor(() -> shown(b, R.id.rl_menu_sel));
                tap(b.findViewById(button));
                waitFor(b::isFinishing);
                assertEquals(-1, ((Number) audit("h3").put("result", 0)).intValue());
            }
        } finally {
            // Runs even when an assertion fails, so later tests see both audits at result 0.
            audit("h1").put("result", 0);
            audit("h3").put("result", 0);
        }
    }

    @Test
    public void chainPreviewAnswersAChipWithItsLevelThenReadsTheNextNews() {
        // Type 3 takes a string id instead of a NewsPopItem and offers a 下一条 chip beside the topic
        // chips.
        NewsCheckActivity a = open(3, "c1", null);
        waitFor(() -> chip(a, "票价多少") != null && chip(a, "下一条") != null);
        waitFor(() -> tags(a) == 2);
        tap(chip(a, "票价多少"));
        waitFor(() -> shows(a, "起步价两元。"));
        // After its answer, the tapped chip leaves the menu while 下一条 remains.
        waitFor(() -> chip(a, "下一条") != null && chip(a, "票价多少") == null);
        tap(chip(a, "下一条"));
        waitFor(() -> shows(a, "市图书馆周末开放到晚上九点。"));
    }

    @Test
    public void readingListNewsIsFavouritedPinnedSharedAndClosed() throws Exception {
        // The news must already be a row in the local table, so the favourite and pin ids have a
        // row to be written to.
        NewsInfo n3 = new NewsInfo();
        n3.newsId = "n3";
        DemoCache.db.save(n3);
        NewsCheckActivity a = open(5, "n3", "图书馆延长开放时间");
        TextView title = a.findViewById(R.id.txt_title_top);
        assertEquals("图书馆延长开放时间", title.getText().toString());
        // Type 5 sets RESULT_OK as soon as it opens, before any action is taken.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        waitFor(() -> shown(a, R.id.rl_menu_his));
        assertTrue(shown(a, R.id.ll_ding));

        tap(a.findViewById(R.id.menu_xing));
        // A favourite id is stored with an f prefix when set and as an empty string when cleared.
        // String.valueOf turns a null id into "null", so the poll keeps waiting instead of
        // throwing.
        waitFor(() -> String.valueOf(stored().favoriteId).startsWith("f"));
        tap(a.findViewById(R.id.menu_xing));
        waitFor(() -> "".equals(stored().favoriteId));
        // The pin button toggles dingId the same way, with a d prefix.
        tap(a.findViewById(R.id.menu_ding));
        waitFor(() -> String.valueOf(stored().dingId).startsWith("d"));
        tap(a.findViewById(R.id.menu_ding));
        waitFor(() -> "".equals(stored().dingId));

        // Cleared first so the wait below sees only the share that this tap opens.
        OnekeyShare.lastShown = null;
        tap(a.findViewById(R.id.img_share));
        waitFor(() -> OnekeyShare.lastShown != null);
        // The share URL is built from the news id n3.
        assertEquals("http://www.newsapp.example/share/n3", OnekeyShare.lastShown.params.get("url"));
        assertEquals(title.getText().toString(), OnekeyShare.lastShown.params.get("title"));

        tap(a.findViewById(R.id.img_btn_left));
        assertTrue(a.isFinishing());
    }

    private static NewsInfo stored() {
        try {
            // Any failure of the query is wrapped in an AssertionError, so polling lambdas can
            // call this without a throws clause.
            return DemoCache.db.selector(NewsInfo.class).where("newsId", "=", "n3").findFirst();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

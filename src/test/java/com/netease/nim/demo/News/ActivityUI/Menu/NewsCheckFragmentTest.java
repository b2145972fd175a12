/*
 * Tests the review page reached through the drawer item "消息审批", whose tabs are child fragments
 * holding XListViews. The helpers hide the list's extra rows: position 0 is the refresh header and
 * the last position is the load-more footer, so items and item shift by one and footer takes the
 * last view. The first test pages through pending items, opens them, approves one through
 * news/10019 and checks the reload, then checks the approved tab. The second starts the main
 * screen with push payloads and checks which tab each one selects.
 */
package com.netease.nim.demo.News.ActivityUI.Menu;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.ActivityUI.NewsCheck.DSP_Fragment;
import com.netease.nim.demo.News.ActivityUI.NewsCheck.NewsCheckActivity;
import com.netease.nim.demo.News.ActivityUI.NewsCheck.YL_Fragment;
import com.netease.nim.demo.News.ActivityUI.NewsCheck.YSP_Fragment;
import com.netease.nim.demo.News.ActivityUI.WebNewsActivity;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.View.xView.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The review page "消息审批" with its pending, approved and preview tabs. */
@RunWith(RobolectricTestRunner.class)
public class NewsCheckFragmentTest extends DrawerPages {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Test
    public void pendingListLoadsMoreOpensItemsAndReloadsAfterAnAudit() throws Exception {
        login();
        NewsCheckFragment page = (NewsCheckFragment) open(null, "消息审批");
        XListView pending = list(tab(page, DSP_Fragment.class));
        // 5 pending, 3 a page: more while totalPage > pageNo + 1
        waitFor(() -> items(pending) == 3);
        // Five pending items at three a page give totalPage 2; after page 0, 2 > 0 + 1 shows the
        // footer, and after page 1, 2 > 1 + 1 is false.
        View footer = footer(pending);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        waitFor(() -> items(pending) == 5);
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals("图书馆延长开放时间", item(pending, 0).title);
        assertEquals("新闻", text(pending, 0, R.id.txt_status));

        // Position 2, the second data row, opens WebNewsActivity with type 0.
        pending.performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult web = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebNewsActivity.class.getName(), web.intent.getComponent().getClassName());
        assertEquals(0, web.intent.getIntExtra("type", -1));
        // Position 1 is the first data row; it opens the review screen with type 1 and the item as
        // "obj".
        pending.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewsCheckActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(1, check.intent.getIntExtra("type", -1));
        NewsPopItem first = (NewsPopItem) check.intent.getSerializableExtra("obj");
        assertEquals("n3", first.newsId);

        // the review screen approves it (news/10019) and answers RESULT_OK: the pending list reloads
        assertEquals("000", audit(first.id, "1"));
        // A second audit of the same entry is refused with code 409.
        assertEquals("409", audit(first.id, "-1"));
        shadowOf(main).receiveResult(check.intent, Activity.RESULT_OK, null);
        // One approved item leaves four pending, so the reloaded first page holds three and a
        // different first title.
        waitFor(() -> items(pending) == 3 && "社区通知：周末停水".equals(item(pending, 0).title));

        ((RadioGroup) page.getView().findViewById(R.id.tab_goup)).check(R.id.rb_ysp);
        // Switching tabs creates the approved fragment, so the looper is idled before it is looked
        // up.
        idle();
        XListView approved = list(tab(page, YSP_Fragment.class));
        waitFor(() -> items(approved) == 3);
        assertEquals("图书馆延长开放时间", item(approved, 0).title);
        // The approved tab shows each item's audit result, passed or not passed, in the status
        // column.
        assertEquals("已通过", text(approved, 0, R.id.txt_status));
        assertEquals("未通过", text(approved, 1, R.id.txt_status));
        approved.performItemClick(null, 1, 0);
        assertEquals(0, next(main, NewsCheckActivity.class).getIntExtra("type", -1));
    }

    @Test
    public void pushPayloadChoosesThePreviewTab() throws Exception {
        login();
        // A newsPreview payload selects the preview tab instead of the pending one.
        NewsCheckFragment page = (NewsCheckFragment) open("{\"type\":\"newsPreview\",\"newsId\":\"n2\"}", "消息审批");
        assertEquals(R.id.rb_yl, ((RadioGroup) page.getView().findViewById(R.id.tab_goup)).getCheckedRadioButtonId());
        YL_Fragment preview = tab(page, YL_Fragment.class);
        XListView list = list(preview);
        waitFor(() -> items(list) == 3);
        assertEquals(View.GONE, footer(list).getVisibility());

        // The preview button passes the payload's newsId, n2, as a string "obj".
        preview.getView().findViewById(R.id.yl_btn).performClick();
        assertEquals("n2", next(main, NewsCheckActivity.class).getStringExtra("obj"));
        // Position 3, the third data row, opens the review screen with type 3 and "c1" as its
        // "obj".
        list.performItemClick(null, 3, 0);
        android.content.Intent chain = next(main, NewsCheckActivity.class);
        assertEquals(3, chain.getIntExtra("type", -1));
        assertEquals("c1", chain.getStringExtra("obj"));

        // A newsAudit payload selects the pending tab.
        page = (NewsCheckFragment) open("{\"type\":\"newsAudit\"}", "消息审批");
        assertEquals(R.id.rb_dsp, ((RadioGroup) page.getView().findViewById(R.id.tab_goup)).getCheckedRadioButtonId());
        click(page.getView().findViewById(R.id.btn_change_user));
        assertEquals(1, next(main, LoginAndRegisterActivity.class).getIntExtra("sel", 0));
    }

    /** What the review screen sends for an audit: news/10019 {hisId, result}; answers the reply code. */
    private String audit(String hisId, String result) throws Exception {
        // Returns base.code of the reply: "000" on success, "409" for a repeated audit as checked
        // above.
        return post("http://test.newsapp.example/app/news/10019?ver=1.0",
                "{\"hisId\":\"" + hisId + "\",\"result\":\"" + result + "\"}").getJSONObject("base").getString("code");
    }

    /**
     * Finds the tab among the page's child fragments by class, failing the test if none is
     * present.
     */
    private static <T extends Fragment> T tab(NewsCheckFragment page, Class<T> type) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static XListView list(Fragment tab) {
        return tab.getView().findViewById(R.id.xlis);
    }

    /** Rows between the refresh header and the load-more footer. */
    private static int items(XListView list) {
        // The adapter counts the header and footer too, so five data rows give a count of 7 and 7
        // − 2 = 5.
        return list.getAdapter().getCount() - 2;
    }

    private static NewsPopItem item(XListView list, int row) {
        // Adapter position 0 is the header, so data row 0 is at position 1.
        return (NewsPopItem) list.getAdapter().getItem(row + 1);
    }

    private static String text(XListView list, int row, int id) {
        // A fresh row view is built from the adapter to read the text it would show.
        View view = list.getAdapter().getView(row + 1, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View footer(XListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer is always the adapter's last position, count − 1.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }
}

package com.netease.nim.demo.News.ActivityUI;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.View.xView.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites and messages ("消息中心") from the profile page's "收藏/消息". */
@RunWith(RobolectricTestRunner.class)
public class MyShouChangAndMsgActivityTest extends ProfileTestBase {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    /**
     * Waits until the profile has filled in the user name, so the favourites row is tapped only
     * once the profile has loaded.
     */
    private MyShouChangAndMsgActivity open(String uid) {
        login(uid);
        openProfile();
        waitFor(() -> !text(main, R.id.txt_user_name).isEmpty());
        click(main.findViewById(R.id.rl_sclb));
        return start(MyShouChangAndMsgActivity.class, next(main, MyShouChangAndMsgActivity.class));
    }

    @Test
    public void favouritesPageByAddDateAndOpenTheNews() {
        MyShouChangAndMsgActivity screen = open("1003");
        XListView list = list(screen, 0);
        // The adapter can still be null just after the fragment starts. Ten rows past the headers
        // make up the first page.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10 + list.getHeaderViewsCount());
        NewsPopItem first = (NewsPopItem) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("最新新闻三", first.title);
        int headers = list.getHeaderViewsCount();

        ((XListView.IXListViewListener) fragment(screen, 0)).onLoadMore();
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() - headers == 13);
        assertEquals("旧收藏0", ((NewsPopItem) list.getItemAtPosition(headers + 12)).title);

        list.performItemClick(null, headers, 0);
        Intent web = next(screen, WebViewCanOpenAppActivity.class);
        // The page URL gets "?inApp=true" appended, type 3 is passed, and the target is the news
        // id.
        assertEquals("http://test.newsapp.example/files/n103.html?inApp=true", web.getStringExtra("url"));
        assertEquals(3, web.getIntExtra("type", 0));
        assertEquals("n103", web.getStringExtra("target"));
    }

    @Test
    public void messagesOpenTheirPageAndEmptyListsSaySo() {
        MyShouChangAndMsgActivity screen = open("1003");
        click(screen.findViewById(R.id.rb_1));
        XListView list = list(screen, 1);
        // More than one row past the headers is needed because the row at headers + 1 is clicked
        // below.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        int headers = list.getHeaderViewsCount();
        assertEquals("您收藏的新闻有更新", ((NewsPopItem) list.getItemAtPosition(headers)).title);
        list.performItemClick(null, headers + 1, 0);
        assertEquals("http://test.newsapp.example/files/welcome.html?inApp=true",
                next(screen, WebViewCanOpenAppActivity.class).getStringExtra("url"));

        // User 1005 has no favourites and no messages, so both tabs should show their empty-list
        // text.
        MyShouChangAndMsgActivity empty = open("1005");
        waitFor(() -> "快去收藏吧，随时回来看".equals(((TextView) fragment(empty, 0).getView().findViewById(R.id.txt_n_d)).getText().toString()));
        waitFor(() -> "快讯尚未抵达".equals(((TextView) fragment(empty, 1).getView().findViewById(R.id.txt_n_d)).getText().toString()));
    }

    /**
     * Looks the tab up by fragment class, not by position in the manager's list. Fails with an
     * AssertionError if that tab is not attached.
     */
    private static Fragment fragment(MyShouChangAndMsgActivity screen, int tab) {
        Class<?> type = tab == 0 ? MyShouCangFragment.class : MyMsgFragment.class;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static XListView list(MyShouChangAndMsgActivity screen, int tab) {
        return (XListView) fragment(screen, tab).getView().findViewById(R.id.xlis);
    }
}

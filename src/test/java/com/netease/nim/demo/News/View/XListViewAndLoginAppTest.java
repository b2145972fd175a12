package com.netease.nim.demo.News.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.View.xView.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Load-more of XListView and the "log in again" answer of LoginApp. */
@RunWith(RobolectricTestRunner.class)
public class XListViewAndLoginAppTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void footerLoadsMoreOnlyWhenEnabledAndNotAlreadyLoading() {
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        final int[] loads = {0};
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, list);

        footer.performClick();
        assertEquals(0, loads[0]);
        list.setPullLoadEnable(true);
        footer.performClick();
        footer.performClick();
        assertEquals(1, loads[0]);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads[0]);
        list.setPullLoadEnable(false);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void loginAgainHandsSelToTheScreenAndCancelOnlyCloses() {
        final int[] got = {-1};
        LoginApp dialog = new LoginApp(activity, 1, new LoginApp.LoginAppInterface() {
            @Override
            public void clickOK(int sel) {
                got[0] = sel;
            }
        });
        dialog.show();
        dialog.findViewById(R.id.btn_login_app_qx).performClick();
        assertEquals(-1, got[0]);
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.btn_login_app_qd).performClick();
        assertEquals(1, got[0]);
    }
}

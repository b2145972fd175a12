/*
 * Walks from the profile's follow list to a followed user's page. There the user is unfollowed
 * after confirming in the warning dialog and then followed again. The test then logs in as that
 * user and checks their follower list. Login, navigation, clicks and waits come from
 * ProfileTestBase, and the on-screen counts are compared with the values expected for accounts
 * 1005 and 1003.
 */
package com.netease.nim.demo.main.activity;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.MyFansAndFellowsActivity;
import com.netease.nim.demo.News.ActivityUI.ProfileTestBase;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.News.View.WarringSelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Another user's page, reached from the people I follow; unfollow (confirmed) and follow again. */
@RunWith(RobolectricTestRunner.class)
public class PeopleDetailsActivityTest extends ProfileTestBase {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Test
    public void unfollowAfterConfirmThenFollowShowsInTheirFollowers() {
        login("1005");
        openProfile();
        click(main.findViewById(R.id.rl_wdgz));
        MyFansAndFellowsActivity follows = start(MyFansAndFellowsActivity.class, next(main, MyFansAndFellowsActivity.class));
        ListView list = follows.findViewById(R.id.x_list);
        // Header and footer rows count in the adapter, so they are subtracted to get the number of
        // followed users, here one.
        int headers = list.getHeaderViewsCount();
        waitFor(() -> list.getAdapter().getCount() - headers - list.getFooterViewsCount() == 1);
        // Position headers is the first real row.
        list.performItemClick(null, headers, 0);
        PeopleDetailsActivity people = start(PeopleDetailsActivity.class, next(follows, PeopleDetailsActivity.class));
        waitFor(() -> "取消关注".equals(text(people, R.id.btn_enu)));
        assertEquals("资料读者", text(people, R.id.txt_user_name));
        assertEquals("2", text(people, R.id.txt_value_fs));

        click(people.findViewById(R.id.btn_enu));
        assertTrue(ShadowDialog.getLatestDialog() instanceof WarringSelDialog);
        // Confirming in the dialog unfollows: the button switches to the follow label and the
        // follower count drops from 2 to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.tg).performClick();
        waitFor(() -> "关\t注".equals(text(people, R.id.btn_enu)));
        assertEquals("1", text(people, R.id.txt_value_fs));
        // The follow list now holds only its header and footer rows.
        assertEquals(headers + list.getFooterViewsCount(), list.getAdapter().getCount());

        // Following again needs no confirmation and brings the count back to 2.
        click(people.findViewById(R.id.btn_enu));
        waitFor(() -> "取消关注".equals(text(people, R.id.btn_enu)));
        assertEquals("2", text(people, R.id.txt_value_fs));

        login("1003");
        openProfile();
        click(main.findViewById(R.id.rl_wdfs));
        Intent intent = next(main, MyFansAndFellowsActivity.class);
        ListView fans = start(MyFansAndFellowsActivity.class, intent).findViewById(R.id.x_list);
        // The header count taken from the first list is reused for this fan list, which should
        // hold two followers, with the expected nickname at the first real row.
        waitFor(() -> fans.getAdapter().getCount() - headers - fans.getFooterViewsCount() == 2);
        assertEquals("关注者", ((User) fans.getItemAtPosition(headers)).nickName);
    }
}

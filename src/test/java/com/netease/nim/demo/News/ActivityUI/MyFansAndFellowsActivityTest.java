package com.netease.nim.demo.News.ActivityUI;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.main.activity.PeopleDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

/** My followers and the people I follow, from the profile page. */
@RunWith(RobolectricTestRunner.class)
public class MyFansAndFellowsActivityTest extends ProfileTestBase {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Test
    public void followersListOpensAUser() {
        login("1003");
        openProfile();
        click(main.findViewById(R.id.rl_wdfs));
        // Only the followers row is checked for type 0 here. The following-list test passes its
        // intent on unchecked.
        Intent intent = next(main, MyFansAndFellowsActivity.class);
        assertEquals(0, intent.getIntExtra("type", -1));
        MyFansAndFellowsActivity fans = start(MyFansAndFellowsActivity.class, intent);
        assertEquals("我的粉丝", text(fans, R.id.txt_title_top));
        ListView list = fans.findViewById(R.id.x_list);
        // The count leaves out header and footer views, so the wait ends on exactly two user rows.
        int headers = list.getHeaderViewsCount();
        waitFor(() -> list.getAdapter().getCount() - headers - list.getFooterViewsCount() == 2);
        User first = (User) list.getItemAtPosition(headers);
        User second = (User) list.getItemAtPosition(headers + 1);
        // Compared as sets, so the order in which the two users arrive does not matter.
        assertEquals(new HashSet<>(Arrays.asList("编辑小王", "关注者")), new HashSet<>(Arrays.asList(first.nickName, second.nickName)));

        // ListView positions include header views, so headers + 1 is the second user row.
        list.performItemClick(null, headers + 1, 0);
        assertEquals(second.userNum, next(fans, PeopleDetailsActivity.class).getStringExtra("userNum"));
    }

    @Test
    public void followingListOfAnExpiredLoginAsksToLogInAgain() {
        login("1005");
        openProfile();
        // The token is swapped only after the profile has opened, so the list request is the first
        // call to meet the expired login.
        login("1005", "expired");
        click(main.findViewById(R.id.rl_wdgz));
        MyFansAndFellowsActivity follows = start(MyFansAndFellowsActivity.class, next(main, MyFansAndFellowsActivity.class));
        assertEquals("我的关注", text(follows, R.id.txt_title_top));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.netease.nim.demo.News.View.LoginApp);
    }
}

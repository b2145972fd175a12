package com.netease.nim.demo.News.ActivityUI.Menu;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Bean.GroupInfo;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.News.Utils.MD5Utils;
import com.netease.nim.demo.chatroom.activity.ChatRoomActivity;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.demo.video.activity.LiveRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The calendar page "日历": the day's background, sharing it, the day's room. */
@RunWith(RobolectricTestRunner.class)
public class SW_NewFragmentTest extends DrawerPages {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    /** The backend stand-in's calendar settings (its classes live outside the test's class loader). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> calendar() throws Exception {
        return (Map<String, Object>) ClassLoader.getSystemClassLoader().loadClass("stub.backend.ReviewRoutes")
                .getField("history").get(null);
    }

    private View page(String roomId) throws Exception {
        login();
        calendar().put("chatRoomId", roomId);
        View view = open(null, "日历").getView();
        waitFor(() -> view.findViewById(R.id.img_bg).getBackground() != null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_menu).getVisibility());
        return view;
    }

    @Test
    public void backgroundIsCachedSharedWithTheMarkAndTheDaysRoomOpens() throws Exception {
        View view = page("2001");
        String url = "http://test.newsapp.example/files/review_bg.png";
        assertTrue(new File(FileConfig.file_path + MD5Utils.getIntence().getMD5Code(url) + ".xw").length() > 0);

        click(view.findViewById(R.id.img_share));
        waitFor(() -> "SD卡不存在，无法保存图片信息！".equals(ShadowToast.getTextOfLatestToast()));
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        OnekeyShare.lastShown = null;
        click(view.findViewById(R.id.img_share));
        waitFor(() -> OnekeyShare.lastShown != null);
        String image = (String) OnekeyShare.lastShown.params.get("imagePath");
        assertTrue(image.contains("/YG_NEWS/下文/") && new File(image).length() > 0);

        click(view.findViewById(R.id.img_chat));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, ChatRoomActivity.class);
    }

    @Test
    public void roomPastItsValidityDateIsForgottenAndALiveRoomOpensThePlayer() throws Exception {
        try {
            GroupInfo group = new GroupInfo();
            group.roomId = "2003";
            DemoCache.db.save(group);
            click(page("2003").findViewById(R.id.img_chat));
            waitFor(() -> "Oops^闪聊到期了".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(DemoCache.db.selector(GroupInfo.class).where("roomId", "=", "2003").findFirst());
            assertNull(shadowOf(main).getNextStartedActivity());

            click(page("").findViewById(R.id.img_chat));
            assertEquals("当前系统正在维护！", ShadowToast.getTextOfLatestToast());

            click(page("2004").findViewById(R.id.img_chat));
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            next(main, LiveRoomActivity.class);
        } finally {
            calendar().put("chatRoomId", "2001");
        }
    }

    @Test
    public void calendarSetUpForTheDayIsShownOnStart() throws Exception {
        login();
        calendar().put("setup", true);
        try {
            // the reply of MainActivity's getInitInfo comes after another page was chosen
            ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).create();
            main = start.get();
            select("消息审批");
            start.start().resume().visible();
            waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SW_NewFragment);
        } finally {
            calendar().put("setup", false);
        }
    }
}

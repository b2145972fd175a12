package com.netease.nim.demo.News.ActivityUI.Menu;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.NewsCheck.NewsCheckActivity;
import com.netease.nim.demo.News.Bean.HistoryInfo;
import com.netease.nim.demo.News.Bean.NewsInfo;
import com.netease.nim.demo.News.Bean.ReciverDataChange;
import com.netease.nim.demo.News.Utils.DateTimeUtil;
import com.netease.nim.demo.main.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The reading list "上文": one unread title at a time, read on return; a new day reloads it. */
@RunWith(RobolectricTestRunner.class)
public class SW_FragmentTest extends DrawerPages {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    private int dayChanges;

    @Subscribe
    public void onEvent(ReciverDataChange event) {
        dayChanges++;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String shownTitle(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString();
    }

    private static long newsRead() {
        try {
            return DemoCache.db.selector(NewsInfo.class).where("newsId", "=", "n1").count();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void oneUnreadTitleAtATimeIsMarkedReadOnReturn() throws Exception {
        login();
        // the news feed (the first page) reads n1 and keeps it in NewsInfo: read in the list too
        DemoCache.db.delete(HistoryInfo.class);
        DemoCache.db.delete(NewsInfo.class);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> newsRead() > 0);
        select("上文");
        idle();
        View page = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        RecyclerView list = page.findViewById(R.id.list);
        waitFor(() -> "2/3".equals(text(page, R.id.txt_num)));
        assertEquals("今日上文", text(page, R.id.txt_lab));
        assertEquals("本周天气：晴转多云", shownTitle(list));

        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult read = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewsCheckActivity.class.getName(), read.intent.getComponent().getClassName());
        assertEquals(5, read.intent.getIntExtra("type", 0));
        assertEquals("n2", read.intent.getStringExtra("obj"));
        shadowOf(main).receiveResult(read.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("3/3", text(page, R.id.txt_num));
        assertEquals("图书馆延长开放时间", shownTitle(list));
        assertEquals(1, DemoCache.db.selector(HistoryInfo.class).where("id", "=", "n2").findFirst().status);

        View again = open(null, "上文").getView();
        waitFor(() -> "3/3".equals(text(again, R.id.txt_num)));
        assertEquals("图书馆延长开放时间", shownTitle(again.findViewById(R.id.list)));

        // titles opened again after the last one is read change nothing more
        RecyclerView againList = again.findViewById(R.id.list);
        for (int i = 0; i < 4; i++) {
            shownTitle(againList);
            againList.getChildAt(0).performClick();
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            idle();
        }
        assertEquals("今天的上文都读完了，明天再来！", text(again, R.id.txt_lab));
    }

    @Test
    public void timeTickOnANewDayReloadsTheList() throws Exception {
        login();
        View page = open(null, "上文").getView();
        waitFor(() -> !"".equals(text(page, R.id.txt_num)));
        SharedPreferences prefs = app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        long today = DateTimeUtil.getTimeOfLong(DateTimeUtil.getCurrentDate(), "yyyy-MM-dd");
        assertEquals(today, prefs.getLong("hisTime", 0));
        EventBus.getDefault().register(this);
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle();
            assertEquals(0, dayChanges);

            prefs.edit().putLong("hisTime", today - 24 * 3600 * 1000L).commit();
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle();
            assertTrue(dayChanges > 0);
            waitFor(() -> prefs.getLong("hisTime", 0) == today);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}

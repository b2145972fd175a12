/*
 * Delivers JPush message broadcasts to the app's receiver and checks what follows: notifications
 * posted, StatusInfo types posted on EventBus, rows stored in DemoCache.db and the intents a
 * notification tap would fire. Before each test the instance registers on EventBus and sets
 * IS_FIRST_USER in YG_NEWS.XML. After the test it unregisters and waits through Settle. push turns
 * alternating key/value arguments into the extras JSON and idles the main looper, so the
 * receiver's work is done before the assertions. It then blocks until the wall-clock second
 * changes, so consecutive notifications get distinct ids.
 */
package com.netease.nim.demo;

import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.demo.News.ActivityUI.WebViewCanOpenAppActivity;
import com.netease.nim.demo.News.Bean.StatusInfo;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.demo.main.activity.StartAdActivity;
import com.netease.nim.demo.main.activity.WelcomeActivity;
import com.netease.nim.demo.utils.AppSharePreferenceMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Pushes delivered by the JPush stand-in to MyReceiver, as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Types of the StatusInfo events seen, in order. The list starts empty in every test because
     * JUnit creates a new instance for each test method.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Records only the type of each StatusInfo, and only while this instance is registered.
     */
    @Subscribe
    public void onEvent(StatusInfo info) {
        events.add(info.type);
    }

    @Before
    public void setUp() {
        // Registering before any push is what lets events capture the posts. tearDown's unregister
        // stops instances from earlier tests from collecting posts made later.
        EventBus.getDefault().register(this);
        // As LoginFragment leaves it at each login.
        app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE).edit().putBoolean("IS_FIRST_USER", true).apply();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * extra is read in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException at
     * extra[i + 1]. For example, push("x", "type", "hotNews") sends the extras {"type":"hotNews"}.
     */
    private void push(String content, String... extra) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < extra.length; i += 2) {
            json.put(extra[i], extra[i + 1]);
        }
        Bundle bundle = new Bundle();
        bundle.putString(JPushInterface.EXTRA_TITLE, "");
        bundle.putString(JPushInterface.EXTRA_MESSAGE, content);
        bundle.putString(JPushInterface.EXTRA_EXTRA, json.toJSONString());
        // The message id is derived from the content, e.g. "msg-待预览", which the tap intent later
        // carries as msg_id.
        bundle.putString(JPushInterface.EXTRA_MSG_ID, "msg-" + content);
        assertTrue(JPushInterface.deliver(app, JPushInterface.ACTION_MESSAGE_RECEIVED, bundle));
        // Running the receiver's queued main-thread work here means that notifications() and
        // events are already updated when push returns.
        shadowOf(Looper.getMainLooper()).idle();
        // A notification's id is the second it is shown in: the next push waits for a new second.
        long second = System.currentTimeMillis() / 1000;
        // Polls in 10 ms steps: a push at 12.970 s returns just after 13.000 s, so each push can
        // cost up to a second of wall time.
        while (System.currentTimeMillis() / 1000 == second) {
            SystemClock.sleep(10);
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * A PendingIntent built for several activities keeps them in order; the last one is the screen
     * a tap brings to the front.
     */
    private Intent tap(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    private long rows(String type) throws Exception {
        // Counts the stored StatusInfo rows whose type column equals the given type.
        return DemoCache.db.selector(StatusInfo.class).where(WhereBuilder.b("type", "=", type)).count();
    }

    @Test
    public void droppedAfterLoginUntilTheMainScreenThenShownAndOpened() {
        // Reset first, so the assertion below proves that this push set it.
        NimApplication.isPush = false;
        // With no MainActivity built yet, the push is only recorded: new_push and isPush are set,
        // but there is no notification and no event.
        push("第一条", "type", "newsBoard", "newsIds", "1,2");
        assertEquals(true, AppSharePreferenceMgr.get(app, "new_push", false));
        assertTrue(NimApplication.isPush);
        assertEquals(0, notifications().size());
        assertTrue(events.isEmpty());

        // Once MainActivity exists, the same push type produces a notification and a newsBoard
        // event.
        Robolectric.buildActivity(MainActivity.class).setup();
        push("有新的下文", "type", "newsBoard", "openUrl", "https://www.newsapp.example/n/7");
        assertEquals(1, notifications().size());
        assertEquals("[newsBoard]", events.toString());
        Intent web = tap(notifications().get(0));
        assertEquals(WebViewCanOpenAppActivity.class.getName(), web.getComponent().getClassName());
        // The openUrl value is opened in the in-app web screen with "?inApp=true" appended.
        assertEquals("https://www.newsapp.example/n/7?inApp=true", web.getStringExtra("url"));
        assertEquals("MyReceiver", web.getStringExtra("from"));

        // Without openUrl the tap starts the app with the payload, which reaches MainActivity.json.
        push("待预览", "type", "newsPreview", "newsId", "9");
        // Two notifications are shown now; the loop picks the one whose ticker is this push's
        // content. If none matches, open stays null and the next line throws NullPointerException.
        Intent open = null;
        for (Notification n : notifications()) {
            if ("待预览".contentEquals(n.tickerText)) {
                open = tap(n);
            }
        }
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("msg-待预览", open.getStringExtra("msg_id"));
        // Account, token and the first_anzhuang flag are stored before WelcomeActivity runs,
        // because the chain below expects it to start StartAdActivity and that one to start
        // MainActivity.
        Preferences.saveUserAccount("yx1001");
        Preferences.saveUserToken("token1001");
        app.getSharedPreferences("lss_bug", Context.MODE_PRIVATE).edit().putBoolean("first_anzhuang", false).apply();
        Intent splash = shadowOf(Robolectric.buildActivity(WelcomeActivity.class, open).setup().get()).getNextStartedActivity();
        Intent main = shadowOf(Robolectric.buildActivity(StartAdActivity.class, splash).setup().get()).getNextStartedActivity();
        // The EXTRA_JPUSH payload of the tap intent must survive both hops and arrive unchanged in
        // MainActivity.json.
        assertEquals(open.getStringExtra("EXTRA_JPUSH"), Robolectric.buildActivity(MainActivity.class, main).setup().get().json);
        assertEquals("9", JSONObject.parseObject(MainActivity.mainActivity.json).getString("newsId"));
    }

    @Test
    public void eachKindNotifiesOrStoresAndPostsItsState() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each of these four types yields one notification, and none posts an event, so the count
        // below is 4 and events stays empty.
        for (String type : new String[]{"messageNews", "newsChainPreview", "newsPreview", "newsAudit"}) {
            push("内容 " + type, "type", type);
        }
        assertEquals(4, notifications().size());
        // Sending newsBoard and repeating messageNews leaves the count at 4; of the two, only
        // newsBoard posts an event.
        push("newsBoard", "type", "newsBoard");
        push("messageNews", "type", "messageNews");
        assertEquals(4, notifications().size());
        assertEquals("[newsBoard]", events.toString());

        // These five pushes raise the count from 4 to 6 and post five events. A newsChain with
        // newsType breakingNews is posted and stored as type breakingNews, with newsChainId kept
        // as breakingNewsId.
        push("突发", "type", "newsChain", "newsType", "breakingNews", "newsChainId", "c1", "endNewsId", "e1");
        push("连载", "type", "newsChain", "newsChainId", "c2");
        push("hotNews", "type", "hotNews");
        push("lastestNews", "type", "lastestNews");
        push("dingUpdated", "type", "dingUpdated");
        assertEquals(6, notifications().size());
        assertEquals("[newsBoard, breakingNews, newsChain, hotNews, lastestNews, dingUpdated]", events.toString());
        StatusInfo breaking = DemoCache.db.selector(StatusInfo.class).where("type", "=", "breakingNews").findFirst();
        assertEquals("c1", breaking.breakingNewsId);
        assertEquals("e1", breaking.endNewsId);
        for (String type : new String[]{"newsChain", "hotNews", "lastestNews", "dingUpdated"}) {
            assertEquals(type, 1, rows(type));
        }
        // newsBoard posts an event but stores no row.
        assertEquals(0, rows("newsBoard"));

        // Push switched off in the settings: no notification, the state is still stored and posted.
        app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE).edit().putBoolean("JPUSH_STATUS", false).apply();
        // With JPUSH_STATUS false, the count stays at 6 while the newsChain rows go from 1 (c2) to
        // 2.
        push("关闭后", "type", "newsChain", "newsChainId", "c3");
        assertEquals(6, notifications().size());
        assertEquals(2, rows("newsChain"));
    }
}

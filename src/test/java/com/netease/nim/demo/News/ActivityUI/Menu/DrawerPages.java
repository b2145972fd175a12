package com.netease.nim.demo.News.ActivityUI.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.main.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Steps shared by the drawer-page tests: a stored login, the main screen, a page chosen in its drawer. */
abstract class DrawerPages {

    final Application app = RuntimeEnvironment.getApplication();
    MainActivity main;

    /** Logs user 1001 in at the server (user/10007) and keeps uid and token as the login screen does. */
    void login() throws Exception {
        JSONObject user = post("http://test.newsapp.example/app/user/10007",
                "{\"type\":\"2\",\"phone\":\"13800000001\",\"password\":\"e10adc3949ba59abbe56e057f20f883e\"}")
                .getJSONObject("params").getJSONObject("user");
        app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE).edit()
                .putString("UID", user.getString("uid")).putString("token", user.getString("token")).commit();
    }

    /** Sends a request as the app does ({base: uid and token kept, params}) and answers the reply. */
    JSONObject post(String url, String params) throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        String body = "{\"base\":{\"uid\":\"" + prefs.getString("UID", "") + "\",\"token\":\"" + prefs.getString("token", "")
                + "\"},\"params\":" + params + "}";
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JSONObject.parseObject(in.next());
        }
    }

    /** Starts the main screen (push payload json may be null) and opens the drawer page with this title. */
    Fragment open(String pushJson, String title) {
        Intent intent = new Intent(app, MainActivity.class);
        if (pushJson != null) {
            intent.putExtra("EXTRA_JPUSH", pushJson);
        }
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        select(title);
        idle();
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(page.isResumed());
        return page;
    }

    /** Chooses the drawer menu item with this title. */
    void select(String title) {
        ListView menu = main.findViewById(R.id.list_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer page " + title);
    }

    /** The next screen the activity started, checked to be of this class. */
    static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static long lastClick;

    /** Clicks a view bound with xUtils' @Event, which drops a click within 300 ms of the last one. */
    static void click(View view) {
        long wait = lastClick + 350 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        view.performClick();
        lastClick = System.currentTimeMillis();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while the stand-in servers answer. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

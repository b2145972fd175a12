package com.netease.nim.demo.News.ActivityUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Menu.MineInfoFragment;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.main.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Shared steps of the profile tests: log in as a stored user, open the profile page, wait for the stand-in. */
public abstract class ProfileTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity main;

    /** Stores the login of a seeded backend user (stubs/data) the way the login screen does. */
    protected void login(String uid) {
        // The token defaults to "token" + uid. The two-argument form lets a test store another
        // one, such as an expired token.
        login(uid, "token" + uid);
    }

    protected void login(String uid, String token) {
        // The login name drops the first two characters of the uid, so "1003" gives "13800000003".
        // The uid needs at least two characters. commit writes synchronously, before the app reads
        // the values.
        app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE).edit()
                .putString("UID", uid).putString("token", token)
                .putString("LOGIN_NAME_NEWS", "138000000" + uid.substring(2)).putString("PASSWORF_NEWS", "123456").commit();
        DemoCache.setAccount("yx" + uid);
        Preferences.saveUserAccount("yx" + uid);
        Preferences.saveUserToken("yxpw" + uid);
    }

    /** The last line of the backend stand-in's log that contains the text. */
    protected static String backendLog(String text) throws IOException {
        String found = null;
        // The file is named by the stub.log system property. A later matching line replaces an
        // earlier one, and the result is null when nothing matches.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.log")), StandardCharsets.UTF_8)) {
            if (line.contains(text)) {
                found = line;
            }
        }
        return found;
    }

    /** Starts the main screen and picks "个人信息" in its drawer menu. */
    protected MineInfoFragment openProfile() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.list_menu);
        // Every entry labelled "个人信息" is clicked; the loop does not stop at the first.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("个人信息".equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        // Lets the fragment transaction run before the fragment is looked up.
        idle();
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        return (MineInfoFragment) page;
    }

    /** The next screen the activity started, checked to be of the given class. */
    protected static Intent next(Activity from, Class<?> screen) {
        // Each call consumes one started intent, so consecutive calls see consecutive screens.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks a view; waits out xUtils' 300 ms guard against quick repeated @Event clicks first. */
    protected static void click(View view) {
        try {
            // 310 ms is just over the 300 ms guard. Without it, a second quick click would be
            // ignored.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The limit is 15 seconds. The failure message includes the latest toast as a hint to what
        // went wrong.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Main-looper tasks run on every round so that callbacks posted from background work
            // are delivered. The 20 ms sleep gives background threads time to progress.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

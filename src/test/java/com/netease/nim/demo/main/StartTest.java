/*
 * Follows app start-up. The launcher hands on to the splash activity, which either shows a stored
 * ad with a skippable countdown or moves straight to the login or main screen, depending on
 * whether a login is saved. storeAd writes the ad settings and a small JPEG where the splash reads
 * them. The AdService test checks that the service writes those same keys and that file from the
 * settings it is served. Countdown time is advanced with idleFor on the main looper, so the tests
 * can check that skipping or leaving the splash stops the countdown from opening a second screen.
 */
package com.netease.nim.demo.main;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.demo.main.activity.StartAdActivity;
import com.netease.nim.demo.main.activity.WelcomeActivity;
import com.netease.nim.demo.utils.AppSharePreferenceMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The start: launcher, splash ad, then the login or main screen; the ad settings fetched in the background. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    /**
     * The Robolectric application, whose preferences and cache directory storeAd writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher and the splash screen it hands on to. */
    private StartAdActivity launch() {
        // The launcher only forwards; the splash must be its next started activity and is built
        // from that same intent.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(StartAdActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(StartAdActivity.class, next).setup().get();
    }

    /** Stores an ad of 3 s that may be skipped, with its picture, as AdService leaves it. */
    private void storeAd() throws Exception {
        JSONObject ad = new JSONObject();
        // releaseDate is stored inside the settings and, with the same value, under its own key;
        // the first test expects a visible skip label counting down from displayTime 3.
        ad.put("releaseDate", 100L);
        ad.put("displayTime", 3);
        ad.put("canSkip", 1);
        ad.put("setup", true);
        AppSharePreferenceMgr.put(app, "StartAdBean", ad.toJSONString());
        AppSharePreferenceMgr.put(app, "ADBEAN_RELEASEDATE", 100L);
        // The picture must sit at this path under the disk cache, the same path the AdService test
        // checks.
        File picture = new File(StartAdActivity.getDiskCachePath(app) + "/xiawen/adpic/ad_pic.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 10 by 10 bitmap compressed to JPEG gives a real, non-empty image file.
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void storedAdIsShownThenSkipGoesToLogin() throws Exception {
        storeAd();
        StartAdActivity splash = launch();
        TextView skip = splash.findViewById(R.id.tv_can_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The label is the skip text followed by the seconds left, 1 to 3, and no screen may have
        // started yet while the ad shows.
        assertTrue(skip.getText().toString().matches("跳过[1-3]s"));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Skipping with no saved login opens the login screen and starts AdService.
        skip.performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AdService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the countdown's time passes: no second screen, no second AdService
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void leavingTheSplashDuringTheCountdownOpensNoScreen() throws Exception {
        storeAd();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ActivityController<StartAdActivity> controller =
                Robolectric.buildActivity(StartAdActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        StartAdActivity splash = controller.get();
        // Back, then pause, stop and destroy, as leaving does, so after 4 s no screen may have
        // been started.
        splash.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutStoredAdFirstInstallGoesToLoginAndSavedLoginToMain() {
        // Without a stored ad the splash moves on at once, to login when no account is saved.
        StartAdActivity splash = launch();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Once an account and token are saved through Preferences, the next launch goes to the
        // main screen instead.
        Preferences.saveUserAccount("10001");
        Preferences.saveUserToken("token");
        splash = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adServiceStoresTheServedSettingsAndPicture() {
        // The service is created and started as the system would, and it fetches in the
        // background, so the test waits for the preference to become non-empty.
        Robolectric.buildService(AdService.class).create().startCommand(0, 1);
        waitFor(() -> !"".equals(AppSharePreferenceMgr.get(app, "StartAdBean", "")));
        // The served releaseDate is expected both inside the stored JSON and under
        // ADBEAN_RELEASEDATE, with the picture address in the android1080x1920 field.
        JSONObject stored = JSONObject.parseObject((String) AppSharePreferenceMgr.get(app, "StartAdBean", ""));
        assertEquals(1765670400000L, stored.getLongValue("releaseDate"));
        assertTrue(stored.getString("android1080x1920").endsWith("/files/ad_pic.png"));
        assertEquals(1765670400000L, AppSharePreferenceMgr.get(app, "ADBEAN_RELEASEDATE", 0L));
        File picture = new File(StartAdActivity.getDiskCachePath(app) + "/xiawen/adpic/ad_pic.jpg");
        // The picture file can arrive after the settings, so the test waits separately until it
        // has content.
        waitFor(() -> picture.length() > 0);
    }

    /**
     * Same loop as RoomTestBase.waitFor: idle the main looper, sleep 20 ms, fail after 15 s.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

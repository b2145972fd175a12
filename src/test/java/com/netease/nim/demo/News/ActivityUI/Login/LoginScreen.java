/*
 * Wraps a LoginAndRegisterActivity built and set up from its own intent; its pages are reached as
 * fragments by index. Input goes through views looked up in a page's root view. click sleeps 310
 * ms before the tap and idles the main looper after it. waitFor polls for up to 15 s, idling and
 * sleeping 20 ms each round, and reports the latest toast on timeout; next, toast and smsCode are
 * built on it. smsCode reads the log file named by the stub.log property. serverUser posts a
 * password login straight to the server over HTTP and returns the user JSON from the answer.
 */
package com.netease.nim.demo.News.ActivityUI.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.uikit.common.util.string.MD5;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The login screen as the program starts it (LoginAndRegisterActivity.start), and what a user does on it. */
class LoginScreen {
    /**
     * Kept so that close() can drive the rest of the lifecycle.
     */
    final ActivityController<LoginAndRegisterActivity> controller;
    final LoginAndRegisterActivity activity;

    LoginScreen() {
        Context app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(LoginAndRegisterActivity.class,
                new Intent(app, LoginAndRegisterActivity.class)).setup();
        activity = controller.get();
    }

    Fragment page(int index) {
        // The index is the position in the fragment manager's list, so it depends on the order in
        // which the host added the pages.
        return activity.getSupportFragmentManager().getFragments().get(index);
    }

    View view(int page, int id) {
        // getView() is null for a page whose view was never created, which makes this throw
        // NullPointerException.
        return page(page).getView().findViewById(id);
    }

    void type(int page, int id, String text) {
        ((TextView) view(page, id)).setText(text);
    }

    void check(int page, int id, boolean checked) {
        ((CompoundButton) view(page, id)).setChecked(checked);
    }

    /** A tap; xUtils drops a click that comes within 300 ms of the one before, so a user's pace is kept. */
    void click(int page, int id) {
        click(view(page, id));
    }

    static void click(View view) {
        try {
            // 310 ms stays just above the 300 ms window in which a second click would be dropped.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view.performClick();
        // Idling right after the tap runs the click's main-thread work before the caller asserts
        // anything.
        idle();
    }

    String text(int page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    /** Taps the register tab; the host shows the register page. */
    void openRegister() {
        activity.findViewById(R.id.txt_tab_register).performClick();
        // After the register tab is tapped, the first page (the login page) must be hidden.
        assertEquals(true, page(0).isHidden());
    }

    /** The next screen started from the host, waiting while the stand-ins answer. */
    Intent next() {
        return nextOf(activity);
    }

    void close() {
        // The remaining lifecycle steps run in Android's order: pause, then stop, then destroy.
        controller.pause().stop().destroy();
    }

    static Intent nextOf(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array carries the result out of the lambda. Each call takes one intent
        // from the shadow's queue, so the next call waits for a later one.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Including the latest toast helps explain why the screen never moved on.
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a toast with this text. */
    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The SMS code the server sent to this phone, as the phone (the stand-in's log) shows it. */
    static String smsCode(String phone) {
        String[] code = new String[1];
        waitFor(() -> {
            try {
                // The whole file is re-read on each poll; the last matching line wins, so the
                // newest code sent to the phone is returned.
                List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.log")), StandardCharsets.UTF_8);
                for (String line : lines) {
                    if (line.startsWith("SMS " + phone + " ")) {
                        // The code is the last six characters of the line, e.g. "SMS 13800000001 …
                        // 123456" gives "123456".
                        code[0] = line.substring(line.length() - 6);
                    }
                }
                return code[0] != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return code[0];
    }

    /** The user as the server answers a password login (user/10007). */
    static JSONObject serverUser(String phone, String password) throws Exception {
        JSONObject params = new JSONObject();
        params.put("phone", phone);
        // The password goes out as its MD5 string, never as plain text.
        params.put("password", MD5.getStringMD5(password));
        JSONObject body = new JSONObject();
        body.put("params", params);
        HttpURLConnection conn = (HttpURLConnection) new URL("https://test.newsapp.example/app/user/10007").openConnection();
        // Enabling output makes HttpURLConnection send the body as a POST.
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = conn.getInputStream()) {
            // Reads params.user from the answer; if either key is missing, getJSONObject returns
            // null and the chained call throws NullPointerException.
            return ((JSONObject) JSONObject.parseObject(in, StandardCharsets.UTF_8, JSONObject.class)).getJSONObject("params").getJSONObject("user");
        }
    }

    static SharedPreferences prefs() {
        // The same YG_NEWS.XML file the tests elsewhere read and write for the app's login state.
        return RuntimeEnvironment.getApplication().getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
    }
}

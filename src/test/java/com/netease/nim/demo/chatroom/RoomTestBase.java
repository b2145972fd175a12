/*
 * Shared helpers for the chat-room tests: logging a user in against the app's backend and the IM
 * library, entering a room, and finding and waiting on views under Robolectric. login keeps the
 * returned user in the user field and writes the shared preferences the login screen writes, so
 * later post calls and activities act as that account. The tests drive the main looper themselves:
 * idle drains queued work, and waitFor alternates idling with short sleeps until a condition holds
 * or 15 seconds pass. The tests shown here call login before enter.
 */
package com.netease.nim.demo.chatroom;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.chatroom.activity.ChatRoomActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Chat-room tests: a logged-in user (server login, IM login, the prefs the login screen writes) entering a room. */
abstract class RoomTestBase {
    /**
     * The room that every test in this package enters.
     */
    static final String ROOM = "2001";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each login; tests pass it to post to call the backend as that user.
     */
    JSONObject user;

    /** Logs in 13800000001 (yx1001, creator of the rooms) or 13800000002 (yx1002). */
    JSONObject login(String phone, int userStatus) throws Exception {
        JSONObject params = new JSONObject();
        params.put("phone", phone);
        // Both test accounts use this same password value, and type is sent as the string 2.
        params.put("password", "e14fcd72fc01736928c70c08a0328de5");
        params.put("type", "2");
        // Endpoint 10007 answers with params.user, which must hold uid, token, userNum, nickName
        // and yxPassword, since all of them are read below.
        user = post("user/10007", params, null).getJSONObject("params").getJSONObject("user");
        // Uses commit rather than apply, so the values are written before any activity reads them.
        app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE).edit()
                .putString("UID", user.getString("uid")).putString("token", user.getString("token"))
                .putInt("userStatus", userStatus).putString("userNum", user.getString("userNum"))
                .putString("NAME", user.getString("nickName")).commit();
        // userNum serves as the IM account and yxPassword as its token; the callback is null, so
        // the login result is not awaited here.
        NimUIKit.login(new LoginInfo(user.getString("userNum"), user.getString("yxPassword")), null);
        DemoCache.setAccount(user.getString("userNum"));
        DemoCache.oldInterval = 0;
        // Drains the main looper so work queued by the login runs before the test goes on.
        idle();
        return user;
    }

    /** A POST to the app's backend as {@code as} (a user from login) or without a login. */
    static JSONObject post(String path, JSONObject params, JSONObject as) throws Exception {
        // Every path sits under the backend's app root, and the body is a JSON object with base
        // (uid and token, or empty without a user) and params.
        HttpURLConnection c = (HttpURLConnection) new URL("http://test.newsapp.example/app/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        JSONObject body = new JSONObject();
        JSONObject base = new JSONObject();
        if (as != null) {
            base.put("uid", as.getString("uid"));
            base.put("token", as.getString("token"));
        }
        body.put("base", base);
        body.put("params", params);
        // Closing the output stream ends the request body, and getInputStream then waits for the
        // reply.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toJSONString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes the Scanner return the whole body as one token; an empty body
            // makes next throw.
            return JSONObject.parseObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Enters a room the way the app does (ChatRoomActivity.start) and waits until its messages show. */
    ChatRoomActivity enter(String roomId) {
        // Under Robolectric start only records the launch, so the recorded intent is taken and the
        // activity is built and set up from it.
        ChatRoomActivity.start(app, roomId, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        // Also stops waiting when the room closes itself, so a refused entry returns a finishing
        // activity instead of timing out.
        waitFor(() -> room.isFinishing() || room.findViewById(R.id.messageListView) != null);
        return room;
    }

    @SuppressWarnings("unchecked")
    static boolean shows(Activity room, String text) {
        RecyclerView list = room.findViewById(R.id.messageListView);
        // Reads the adapter's data rather than the views, so a message counts as shown even before
        // the list is laid out.
        for (IMMessage m : ((BaseQuickAdapter<IMMessage, ?>) list.getAdapter()).getData()) {
            if (text.equals(m.getContent())) {
                return true;
            }
        }
        return false;
    }

    /** Types a text into the room's input box and presses send. */
    static void say(Activity room, String text) {
        TextView edit = room.findViewById(R.id.editTextMessage);
        edit.setText(text);
        // Presses the first view in the window whose text is exactly the send label.
        find(decor(room), "发送").get(0).performClick();
        idle();
    }

    static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The views showing {@code text} under {@code root}. */
    static List<View> find(View root, String text) {
        List<View> found = new ArrayList<>();
        // Matches the whole text exactly, so a view whose text only contains the given text is not
        // found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            // Depth-first, so matches come in layout order and get(0) is the first one.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        // The limit is 15 seconds of real time, after which the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass drains the main looper, then sleeps 20 ms so that background threads, such
            // as network replies, can post their results.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception and ends the wait.
                throw new RuntimeException(e);
            }
        }
    }
}

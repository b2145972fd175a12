package com.netease.nim.demo.main.team;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.*;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx1;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the team tests: a logged-in user (as the login screen leaves it), the drawer, waits. */
final class TeamTests {
    private TeamTests() {
    }

    /** Users seeded by stubs/data/team.json: 1103 (IM yx1103, owner of 20004) and 1104 (yx1104). */
    static void login(String uid, int userStatus) {
        Application app = RuntimeEnvironment.getApplication();
        // These are the keys the app reads after login. The token and IM name come from the uid,
        // so 1103 gives token1103 and yx1103.
        app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE).edit().putString("UID", uid)
                .putString("token", "token" + uid).putString("LOGIN_NAME", "yx" + uid).putInt("userStatus", userStatus).commit();
        // The IM password follows the same pattern, so 1103 gives yxpw1103.
        NIMClient.init(app, new LoginInfo("yx" + uid, "yxpw" + uid), null);
        NimUIKit.init(app);
        // The cached account must match the IM account given to NIMClient above.
        DemoCache.setAccount("yx" + uid);
    }

    /** Opens the drawer page with this title in a started MainActivity and answers the page. */
    static Fragment page(String title) {
        // Every call builds a new MainActivity, so a page from an earlier call belongs to another
        // activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.list_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(menu.getItemAtPosition(i))) {
                main.showPage(i);
                // Runs the main looper so the fragment transaction commits before main_content is
                // looked up.
                idle();
                return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        // A title that is not in the drawer menu fails the test.
        throw new AssertionError("no page " + title);
    }

    /** xUtils drops a second click of one @Event method within 300 ms; a user is slower. */
    static void click(android.view.View view) {
        // Waiting 310 ms puts this click past the 300 ms window, even right after an earlier
        // click.
        sleep(310);
        view.performClick();
        idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** The messages the team chat's list panel shows. */
    static List<IMMessage> messages(Fragment chat) throws Exception {
        // Looks the panel up by field name. getDeclaredField sees only fields declared in the chat
        // fragment's own class, not inherited ones.
        Field f = chat.getClass().getDeclaredField("messageListPanel");
        f.setAccessible(true);
        return ((MessageListPanelEx1) f.get(chat)).getMessages();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 s. The condition is checked before each pass, so one that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            // Each 20 ms pause gives background threads time between runs of the main looper.
            sleep(20);
        }
    }

    static void waitToast(String text) {
        // Only the latest toast is compared, so a matching toast that a later toast has replaced
        // is missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}

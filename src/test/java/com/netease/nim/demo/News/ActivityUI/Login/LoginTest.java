/*
 * Drives the login screen through its password and SMS-code forms and checks what a successful
 * login leaves behind. Each test builds a LoginScreen and acts on its login page by index 0,
 * typing into fields, ticking boxes and clicking, then checks the toast, the next started screen
 * and the stored preferences. assertLoggedInAs gathers every check a successful login must pass,
 * so both login paths share one definition of "logged in". Refusals are checked in the order the
 * screen tests its inputs, and each input is corrected before the next check is reached.
 */
package com.netease.nim.demo.News.ActivityUI.Login;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static com.netease.nim.demo.News.ActivityUI.Login.LoginScreen.prefs;
import static com.netease.nim.demo.News.ActivityUI.Login.LoginScreen.smsCode;
import static com.netease.nim.demo.News.ActivityUI.Login.LoginScreen.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.WebViewActivity;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.uikit.api.NimUIKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone + password or phone + SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs after every test in this class, so each test starts after the previous one has been
     * settled.
     */
    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    /**
     * A login counts as complete only if the main screen was started and the uid, token, account
     * and phone were stored in the preferences, Preferences and NimUIKit alike. The account value
     * must agree in all three places.
     */
    private static void assertLoggedInAs(Intent next, String uid, String phone, String account) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, prefs().getString("UID", ""));
        // The token's value is not fixed by the test, so only its presence is checked.
        assertTrue(prefs().getString("token", "").length() > 0);
        assertEquals(account, prefs().getString("userNum", ""));
        assertEquals(phone, prefs().getString("LOGIN_NAME_NEWS", ""));
        assertEquals(account, Preferences.getUserAccount());
        assertEquals(account, NimUIKit.getAccount());
    }

    @Test
    public void passwordLoginStoresTheAccountAndOpensMain() {
        LoginScreen s = new LoginScreen();
        // Ticking ch_box_type selects the password form; the code-login test leaves it unticked.
        s.check(0, R.id.ch_box_type, true);
        s.type(0, R.id.ed_sjhm, "13800000001");
        s.type(0, R.id.ed_mm_one, "123456");
        s.click(0, R.id.txt_dl);
        // Phone 13800000001 maps to uid 1001 and account yx1001 here.
        assertLoggedInAs(s.next(), "1001", "13800000001", "yx1001");
        assertEquals("123456", prefs().getString("PASSWORF_NEWS", ""));
        assertEquals("下文读者", prefs().getString("NAME", ""));
        assertTrue(s.activity.isFinishing());
    }

    @Test
    public void passwordLoginRefusals() {
        LoginScreen s = new LoginScreen();
        s.click(0, R.id.tv_zhucexieyi);
        Intent agreement = s.next();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        assertEquals("http://portal.example/web/aggrement.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        s.check(0, R.id.ch_box_type, true);
        s.click(0, R.id.txt_dl);
        toast("请输入手机号码！");
        // Ten digits, one fewer than the valid numbers used elsewhere, so this passes the empty
        // check and fails the format check.
        s.type(0, R.id.ed_sjhm, "1380000000");
        s.click(0, R.id.txt_dl);
        toast("手机号码格式错误！");
        s.type(0, R.id.ed_sjhm, "13800000002");
        s.click(0, R.id.txt_dl);
        toast("请输入密码！");
        // a short password is refused before anything is sent
        s.type(0, R.id.ed_mm_one, "12345");
        s.click(0, R.id.txt_dl);
        toast("密码长度至少为6位！");
        // the server refuses a wrong password
        s.type(0, R.id.ed_mm_one, "1234567");
        s.click(0, R.id.txt_dl);
        toast("手机号或密码错误！");
        // After every refusal nothing was started and no UID was stored.
        assertNull(shadowOf(s.activity).getNextStartedActivity());
        assertEquals("", prefs().getString("UID", ""));
        s.close();
    }

    @Test
    public void codeLoginWithResendLock() {
        LoginScreen s = new LoginScreen();
        s.click(0, R.id.txt_get_yzm);
        toast("手机号码不可为空！");
        s.type(0, R.id.ed_sjhm, "13800000002");
        s.click(0, R.id.txt_dl);
        toast("请输入验证码！");
        s.click(0, R.id.txt_get_yzm);
        toast("验证码已发送，请注意查收！");
        String code = smsCode("13800000002");
        // A second tap while the resend lock is running is refused with a countdown toast instead
        // of sending another code.
        s.click(0, R.id.txt_get_yzm);
        // The toast holds a variable number of seconds, such as "59秒后重试！", so it is matched by
        // pattern rather than by equality.
        LoginScreen.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("\\d+秒后重试！"));
        assertTrue(s.text(0, R.id.txt_get_yzm).startsWith("验证码（"));
        // a wrong code is refused by the server
        s.type(0, R.id.ed_yzm, code.equals("000000") ? "111111" : "000000");
        s.click(0, R.id.txt_dl);
        toast("验证码错误！");
        s.type(0, R.id.ed_yzm, code);
        s.click(0, R.id.txt_dl);
        assertLoggedInAs(s.next(), "1002", "13800000002", "yx1002");
        // A code login stores no password, unlike the password login.
        assertEquals("", prefs().getString("PASSWORF_NEWS", ""));
        s.close();
    }
}

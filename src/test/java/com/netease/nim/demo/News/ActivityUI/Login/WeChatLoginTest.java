/*
 * Exercises WeChat login, which always passes through OtherBindActivity before the main screen.
 * The type extra chooses the path: 0 binds a phone to the account the WeChat login already
 * created, and 1 registers a new account from the WeChat details stored under "OtherLoginBean".
 * bindPhone walks the bind screen through its refusals and then submits a valid code.
 * completeProfileThenMain then answers the profile screen with RESULT_OK. Both tests end by
 * checking the stored account, phone and name.
 */
package com.netease.nim.demo.News.ActivityUI.Login;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static com.netease.nim.demo.News.ActivityUI.Login.LoginScreen.nextOf;
import static com.netease.nim.demo.News.ActivityUI.Login.LoginScreen.prefs;
import static com.netease.nim.demo.News.ActivityUI.Login.LoginScreen.smsCode;
import static com.netease.nim.demo.News.ActivityUI.Login.LoginScreen.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.login.RegisterWS_InfoActivity;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.demo.utils.AppSharePreferenceMgr;
import com.netease.nim.uikit.api.NimUIKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in with WeChat, then bind a phone (OtherBindActivity type 0) or register one (type 1). */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    /** Fills the bind screen with a phone and the code sent to it. */
    private static void bindPhone(OtherBindActivity bind, String phone) {
        // Each refusal is triggered in the order the bind screen checks: empty phone, missing
        // code, then a wrong code from the server.
        LoginScreen.click(bind.findViewById(R.id.txt_bind));
        toast("手机号码不可为空！");
        ((TextView) bind.findViewById(R.id.ed_sjhm)).setText(phone);
        LoginScreen.click(bind.findViewById(R.id.txt_bind));
        toast("请输入验证码！");
        LoginScreen.click(bind.findViewById(R.id.txt_get_yzm));
        toast("验证码已发送，请注意查收！");
        String code = smsCode(phone);
        ((TextView) bind.findViewById(R.id.ed_yzm)).setText(code.equals("000000") ? "111111" : "000000");
        LoginScreen.click(bind.findViewById(R.id.txt_bind));
        toast("验证码错误！");
        ((TextView) bind.findViewById(R.id.ed_yzm)).setText(code);
        LoginScreen.click(bind.findViewById(R.id.txt_bind));
    }

    /** The profile screen opened for result; its RESULT_OK leads to the main screen. */
    private static void completeProfileThenMain(Activity from) {
        // The bind screen opens the profile screen first; only its RESULT_OK leads to the main
        // screen.
        Intent ws = nextOf(from);
        assertEquals(RegisterWS_InfoActivity.class.getName(), ws.getComponent().getClassName());
        shadowOf(from).receiveResult(ws, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextOf(from).getComponent().getClassName());
    }

    @Test
    public void weChatLoginThenBindPhone() {
        LoginScreen s = new LoginScreen();
        // With no WeChat package installed the button only shows a toast.
        s.click(0, R.id.id_wechat);
        toast("请先安装微信！");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm is enough for the login to go ahead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        s.click(0, R.id.id_wechat);
        Intent next = s.next();
        assertEquals(OtherBindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
        // The WeChat login has already stored an account and logged into NimUIKit before any phone
        // is bound.
        String account = prefs().getString("userNum", "");
        assertEquals(account, NimUIKit.getAccount());
        // The default "?" makes this prove the phone key was written empty rather than left unset.
        assertEquals("", prefs().getString("LOGIN_NAME_NEWS", "?"));

        OtherBindActivity bind = Robolectric.buildActivity(OtherBindActivity.class, next).setup().get();
        bindPhone(bind, "13900000021");
        completeProfileThenMain(bind);
        assertEquals("13900000021", prefs().getString("LOGIN_NAME_NEWS", ""));
        assertEquals("13900000021", Preferences.getUserPhone());
        assertEquals(account, prefs().getString("userNum", ""));
    }

    @Test
    public void refusedWeChatLoginRegistersWithAPhone() {
        // The stored WeChat details must exist before the type-1 screen is created, since its
        // registration reads them.
        AppSharePreferenceMgr.put(RuntimeEnvironment.getApplication(), "OtherLoginBean",
                "{\"userId\":\"wx-other-2\",\"name\":\"微信新朋友\",\"headImageUrl\":\"\",\"token\":\"t\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherBindActivity.class).putExtra("type", 1);
        OtherBindActivity bind = Robolectric.buildActivity(OtherBindActivity.class, intent).setup().get();
        bindPhone(bind, "13900000022");
        completeProfileThenMain(bind);
        String account = prefs().getString("userNum", "");
        assertEquals(account, NimUIKit.getAccount());
        assertEquals(account, Preferences.getUserAccount());
        // The new account's name is taken from the stored WeChat details.
        assertEquals("微信新朋友", prefs().getString("NAME", ""));
        assertEquals("13900000022", prefs().getString("LOGIN_NAME_NEWS", ""));
    }
}

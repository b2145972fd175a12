/*
 * Covers registration on the register page, which is addressed by index 1 and opened by
 * openRegister, and the first login that follows it. The register helper fills every field with a
 * code fetched through smsCode and submits the form. After a successful registration the user is
 * returned to the login page with the phone filled in. The last test logs that user in and
 * completes the profile screen, including an avatar upload, which is checked afterwards against
 * the server's stored user and the uploaded file. Only then is the main screen reached.
 */
package com.netease.nim.demo.News.ActivityUI.Login;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static com.netease.nim.demo.News.ActivityUI.Login.LoginScreen.nextOf;
import static com.netease.nim.demo.News.ActivityUI.Login.LoginScreen.prefs;
import static com.netease.nim.demo.News.ActivityUI.Login.LoginScreen.smsCode;
import static com.netease.nim.demo.News.ActivityUI.Login.LoginScreen.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.WebYFXY_Activity;
import com.netease.nim.demo.login.RegisterWS_InfoActivity;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** Register with phone + SMS code; complete the profile after the first login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    /** Fills the register page with a fresh code and taps 注册. */
    private static void register(LoginScreen s, String phone, String nick) {
        // The register page must be shown before its fields, index 1, can be typed into.
        s.openRegister();
        s.type(1, R.id.ed_sjhm, phone);
        // A code has to be requested first so that smsCode has one to read for this phone.
        s.click(1, R.id.txt_get_yzm_yzm);
        toast("验证码已发送，请注意查收！");
        s.type(1, R.id.ed_yzm, smsCode(phone));
        s.type(1, R.id.ed_mm_one, "abc123");
        s.type(1, R.id.ed_nc, nick);
        // The agreement box is ticked last; without it the register button stops at the agreement
        // toast.
        s.check(1, R.id.ch_box, true);
        s.click(1, R.id.txt_zc);
    }

    @Test
    public void registerBringsTheUserBackToLoginWithThePhone() {
        LoginScreen s = new LoginScreen();
        s.openRegister();
        // The agreement link opens WebYFXY_Activity, which is then built to check the page its web
        // view loaded.
        s.click(1, R.id.txt_xy_one);
        Intent agreement = s.next();
        assertEquals(WebYFXY_Activity.class.getName(), agreement.getComponent().getClassName());
        WebYFXY_Activity page = Robolectric.buildActivity(WebYFXY_Activity.class, agreement).setup().get();
        assertEquals("http://portal.example/web/aggrement.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        register(s, "13900000011", "新读者");
        // Registration is answered asynchronously, so the test waits until the login page is shown
        // again.
        LoginScreen.waitFor(() -> !s.page(0).isHidden());
        assertTrue(s.page(1).isHidden());
        // The login page takes over the registered phone, so only the password has to be typed to
        // log in.
        assertEquals("13900000011", s.text(0, R.id.ed_sjhm));
        assertTrue(prefs().getString("UID", "").length() > 0);
        assertEquals("新读者", prefs().getString("NAME", ""));
        s.close();
    }

    @Test
    public void registerRefusals() {
        LoginScreen s = new LoginScreen();
        s.openRegister();
        // 13800000001 already belongs to the password-login user, so requesting a code is refused
        // before anything is sent.
        s.type(1, R.id.ed_sjhm, "13800000001");
        s.click(1, R.id.txt_get_yzm_yzm);
        toast("该手机号已注册！");
        s.type(1, R.id.ed_sjhm, "13900000012");
        // The form's checks run in order: code, password length, nickname length, agreement, and
        // only then the server.
        s.click(1, R.id.txt_zc);
        toast("请输入验证码！");
        // No code was requested for this number, so this one only gets past the local checks and
        // is refused by the server at the end.
        s.type(1, R.id.ed_yzm, "123456");
        // Three characters, under the minimum of six.
        s.type(1, R.id.ed_mm_one, "abc");
        s.click(1, R.id.txt_zc);
        toast("密码至少为6位！");
        s.type(1, R.id.ed_mm_one, "abc123");
        // Sixteen characters, one over the fifteen allowed.
        s.type(1, R.id.ed_nc, "1234567890123456");
        s.click(1, R.id.txt_zc);
        toast("昵称最大长度不能超过15个字符！");
        s.type(1, R.id.ed_nc, "读者");
        s.click(1, R.id.txt_zc);
        toast("请同意用户协议！");
        s.check(1, R.id.ch_box, true);
        s.click(1, R.id.txt_zc);
        toast("验证码错误！");
        // A refused registration keeps the register page open.
        assertFalse(s.page(1).isHidden());
        s.close();
    }

    @Test
    public void firstLoginCompletesTheProfileThenOpensMain() throws Exception {
        LoginScreen s = new LoginScreen();
        register(s, "13900000013", "待完善");
        LoginScreen.waitFor(() -> !s.page(0).isHidden());
        s.check(0, R.id.ch_box_type, true);
        s.type(0, R.id.ed_mm_one, "abc123");
        s.click(0, R.id.txt_dl);
        // This user's profile is incomplete, so the login opens RegisterWS_InfoActivity instead of
        // the main screen.
        Intent wsIntent = s.next();
        assertEquals(RegisterWS_InfoActivity.class.getName(), wsIntent.getComponent().getClassName());

        ActivityController<RegisterWS_InfoActivity> c = Robolectric.buildActivity(RegisterWS_InfoActivity.class, wsIntent).setup();
        RegisterWS_InfoActivity ws = c.get();
        TextView nick = ws.findViewById(R.id.et_nickname);
        // An emptied nickname is refused before the birthday is checked.
        nick.setText("");
        LoginScreen.click(ws.findViewById(R.id.btn_save));
        toast("请输入昵称！");
        nick.setText("资料已全");
        ((TextView) ws.findViewById(R.id.nian)).setText("2999");
        LoginScreen.click(ws.findViewById(R.id.btn_save));
        toast("生日需小于当前日期！");
        ((TextView) ws.findViewById(R.id.nian)).setText("1995");
        // Choosing the female button is stored as sex 2 below.
        ws.findViewById(R.id.rd_sex_nv).performClick();
        // the avatar: the picker answers with the picture's file
        LoginScreen.click(ws.findViewById(R.id.user_head));
        Intent pick = nextOf(ws);
        assertEquals(PickImageActivity.class.getName(), pick.getComponent().getClassName());
        // An 8×8 PNG written to the cache dir serves as the picked picture, handed back in the
        // result's "file_path" extra.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(ws).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file_path", picture.getPath()));
        LoginScreen.click(ws.findViewById(R.id.btn_save));
        // Saving uploads the avatar and profile asynchronously; the screen finishes only after
        // success, with RESULT_OK.
        LoginScreen.waitFor(ws::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ws).getResultCode());
        // The profile is read back from the server to prove it was saved, not just shown.
        JSONObject user = LoginScreen.serverUser("13900000013", "abc123");
        assertEquals("资料已全", user.getString("nickName"));
        assertEquals(2, user.getIntValue("sex"));
        // Only the year was entered, and the server holds 1995-01-01.
        assertEquals("1995-01-01", user.getString("birthday"));
        assertEquals(1, user.getIntValue("completeInformation"));
        // The upload is found by the last path segment of the avatar URL; an avatar ending in
        // "/a.png" maps to stub-uploads/a.png in the temp dir.
        File uploaded = new File(System.getProperty("java.io.tmpdir"), "stub-uploads/"
                + user.getString("avatar").substring(user.getString("avatar").lastIndexOf('/') + 1));
        assertEquals(picture.length(), uploaded.length());

        // Returning RESULT_OK from the profile screen to the login activity makes it open the main
        // screen.
        shadowOf(s.activity).receiveResult(wsIntent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), s.next().getComponent().getClassName());
    }
}

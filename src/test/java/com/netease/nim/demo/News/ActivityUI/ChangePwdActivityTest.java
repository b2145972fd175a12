/*
 * Logs in as user 1006, opens the change-password screen from the profile, and checks the masked
 * phone, each validation toast, a refused wrong code and a successful change. The SMS code that
 * was sent and the stored password hash are read back from the backend's log through
 * ProfileTestBase.backendLog. After success the test expects the saved token replaced, the new
 * password saved and a move to the login screen with sel set to 1.
 */
package com.netease.nim.demo.News.ActivityUI;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.Utils.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password with an SMS code, from the profile page's "修改密码". */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest extends ProfileTestBase {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Test
    public void checksTheFieldsRefusesAWrongCodeAndChangesThePassword() throws Exception {
        login("1006");
        openProfile();
        waitFor(() -> main.findViewById(R.id.rl_xgmm).getVisibility() == android.view.View.VISIBLE
                && !text(main, R.id.txt_user_name).isEmpty());
        click(main.findViewById(R.id.rl_xgmm));
        ChangePwdActivity pwd = start(ChangePwdActivity.class, next(main, ChangePwdActivity.class));
        // The phone number is shown masked, with only its first three and last three digits.
        assertEquals("138*****006", text(pwd, R.id.ed_new_hm));

        fill(pwd, "", "abcdef", "abcdef", "请输入验证码！");
        fill(pwd, "123456", "", "abcdef", "请输入新密码！");
        fill(pwd, "123456", "abcdef", "", "请输入确认密码！");
        fill(pwd, "123456", "abcdef", "abcdeg", "新密码与确认密码不符！");
        // Five characters, one below the allowed 6–12.
        fill(pwd, "123456", "abcde", "abcde", "请确认输入密码长度为6-12！");

        click(pwd.findViewById(R.id.txt_send));
        waitToast("验证码已发送，请注意查收！");
        // Removes everything up to and including the marker text, leaving the code that ends the
        // log line.
        String code = backendLog("SMS to 13800000006").replaceAll(".*修改密码验证码 ", "");
        // Picked so that it always differs from the real code.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // A null message skips the immediate check, because these answers arrive from the server
        // and are awaited with waitToast.
        fill(pwd, wrong, "newpass1", "newpass1", null);
        waitToast("验证码错误！");

        fill(pwd, code, "newpass1", "newpass1", null);
        waitToast("密码更新成功！");
        assertTrue(backendLog("password of 13800000006").endsWith(" " + MD5Utils.getIntence().getMD5Code("newpass1")));
        SharedPreferences prefs = app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        // The default of token1006 makes a missing token fail this check as well.
        assertNotEquals("token1006", prefs.getString("token", "token1006"));
        assertEquals("newpass1", prefs.getString("PASSWORF_NEWS", ""));
        assertEquals(1, next(pwd, LoginAndRegisterActivity.class).getIntExtra("sel", 0));
    }

    private static void fill(ChangePwdActivity pwd, String code, String password, String again, String message) {
        ((EditText) pwd.findViewById(R.id.ed_yzm)).setText(code);
        ((EditText) pwd.findViewById(R.id.ed_new_pwd)).setText(password);
        ((EditText) pwd.findViewById(R.id.ed_qr_pwd)).setText(again);
        click(pwd.findViewById(R.id.btn_save));
        // Only validation failures toast synchronously, so only they are checked here.
        if (message != null) {
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
    }
}

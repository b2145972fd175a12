/*
 * Tests the profile page opened from the main screen's drawer, using the login, openProfile and
 * text helpers of ProfileTestBase. Each test logs in as a fixed user, opens the page and waits for
 * the asynchronous load to fill it. The tests then check what the page offers that user: follow
 * counts refreshed through EventBus, a complete-profile prompt for a temporary user, a re-login
 * dialog for an expired token, logout, a skin change that restarts the app, and binding and
 * unbinding WeChat.
 */
package com.netease.nim.demo.News.ActivityUI.Menu;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.RadioGroup;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.ChangeMineInfoActivity;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.ActivityUI.MyInfoSettingSelActivity;
import com.netease.nim.demo.News.ActivityUI.ProfileTestBase;
import com.netease.nim.demo.News.Bean.TellGZ_Status;
import com.netease.nim.demo.News.View.LoginApp;
import com.netease.nim.demo.News.View.WarringDialog;
import com.netease.nim.demo.main.activity.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The profile page in the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MineInfoFragmentTest extends ProfileTestBase {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Test
    public void showsTheUserThenFollowCountsAfterAFollowChange() {
        login("1003");
        View page = openProfile().getView();
        waitFor(() -> "资料读者".equals(text(main, R.id.txt_user_name)));
        Calendar now = Calendar.getInstance();
        // Age counts whole years from a 1995 birthday on month index 2 (March) day 4; before that
        // day in year Y the age is Y−1996, from it on Y−1995.
        int age = now.get(Calendar.YEAR) - 1995 - (now.get(Calendar.MONTH) < 2
                || (now.get(Calendar.MONTH) == 2 && now.get(Calendar.DAY_OF_MONTH) < 4) ? 1 : 0);
        assertEquals(age + "岁", text(main, R.id.txt_nl));
        assertEquals(View.GONE, page.findViewById(R.id.txt_update_point1).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_update_point2).getVisibility());
        assertEquals("去绑定", text(main, R.id.sz4));
        assertEquals(View.GONE, page.findViewById(R.id.btn_update).getVisibility());

        // Posting TellGZ_Status makes the page reload its follow counts, so the fan count changes
        // to 2 only after this event.
        EventBus.getDefault().post(new TellGZ_Status());
        waitFor(() -> "2".equals(text(main, R.id.txt_fs_num)));
        assertEquals("暂无", text(main, R.id.txt_gz_num));

        click(page.findViewById(R.id.user_head));
        assertTrue(next(main, ChangeMineInfoActivity.class) != null);
    }

    @Test
    public void temporaryUserIsAskedToCompleteTheProfileAndMaySwitchAccount() {
        // User 1004 is temporary, so the complete-profile button appears.
        login("1004");
        View page = openProfile().getView();
        waitFor(() -> page.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
        click(page.findViewById(R.id.user_head));
        assertEquals("请先完善个人信息！", ShadowToast.getTextOfLatestToast());
        // For a temporary user this row starts nothing.
        click(page.findViewById(R.id.rl_xgmm));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        click(page.findViewById(R.id.btn_qhyf));
        // The switch-account button opens the login screen with sel 2.
        assertEquals(2, next(main, LoginAndRegisterActivity.class).getIntExtra("sel", 0));
    }

    @Test
    public void expiredLoginAsksToLogInAgain() {
        // An expired token makes the profile load fail into the LoginApp dialog.
        login("1003", "expired");
        openProfile();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginApp);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_app_qd).performClick();
        // Its confirm button opens the login screen with sel 1, unlike the switch-account button's
        // 2.
        assertEquals(1, next(main, LoginAndRegisterActivity.class).getIntExtra("sel", 0));
    }

    @Test
    public void logoutClearsTheLoginAndOpensTheLoginScreen() {
        login("1003");
        View page = openProfile().getView();
        waitFor(() -> page.findViewById(R.id.btn_zx).getVisibility() == View.VISIBLE);
        click(page.findViewById(R.id.btn_zx));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WarringDialog);
        click(dialog.findViewById(R.id.gx));
        Intent login = next(main, LoginAndRegisterActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The default null makes these checks prove that UID and token were overwritten with ""
        // rather than removed.
        assertEquals("", app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE).getString("UID", null));
        assertEquals("", app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE).getString("token", null));
        assertTrue(main.isFinishing());
    }

    @Test
    public void skinChosenInSettingsRestartsTheApp() {
        login("1003");
        View page = openProfile().getView();
        waitFor(() -> "资料读者".equals(text(main, R.id.txt_user_name)));
        click(page.findViewById(R.id.rl_sz));
        Intent intent = next(main, MyInfoSettingSelActivity.class);
        MyInfoSettingSelActivity settings = start(MyInfoSettingSelActivity.class, intent);
        ((RadioGroup) settings.findViewById(R.id.rg_skin)).check(R.id.rb_night);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(app.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE).getBoolean("IS_NIGHT", false));

        // Passing that result back to the main screen restarts the app through WelcomeActivity
        // with a "MAIN" extra.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(next(main, WelcomeActivity.class).hasExtra("MAIN"));
    }

    @Test
    public void bindAndUnbindWeChat() {
        login("1007");
        shadowOf(app.getPackageManager()).installPackage(wechatPackage());
        View page = openProfile().getView();
        waitFor(() -> "去绑定".equals(text(main, R.id.sz4)));
        click(page.findViewById(R.id.rl_bind2));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已绑定".equals(text(main, R.id.sz4)));

        click(page.findViewById(R.id.rl_bind2));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unbinding is confirmed by a toast before the row shows the unbound label again.
        waitToast("解除绑定成功！");
        waitFor(() -> "去绑定".equals(text(main, R.id.sz4)));
    }

    /**
     * The package record carries an ApplicationInfo with the same package name in addition to the
     * package name.
     */
    private static PackageInfo wechatPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        return info;
    }
}

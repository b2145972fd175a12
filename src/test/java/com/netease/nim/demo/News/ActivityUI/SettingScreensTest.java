/*
 * Each test opens the settings page, clicks one row, checks that the started intent names the
 * expected screen and then builds that screen from the same intent. This way the screen gets
 * exactly the extras the settings page sends. The tests then drive the screen's own controls and
 * check the shared preferences returned by prefs(), the latest toast and whether the screen
 * finishes. open() keeps the settings fragment in page, which the about-us test needs so it can
 * switch night mode while the second screen is up. Login, clicking, waiting and preference helpers
 * come from SettingFragmentTest.
 */
package com.netease.nim.demo.News.ActivityUI;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static com.netease.nim.demo.News.ActivityUI.Menu.SettingFragmentTest.click;
import static com.netease.nim.demo.News.ActivityUI.Menu.SettingFragmentTest.logIn;
import static com.netease.nim.demo.News.ActivityUI.Menu.SettingFragmentTest.openSettings;
import static com.netease.nim.demo.News.ActivityUI.Menu.SettingFragmentTest.prefs;
import static com.netease.nim.demo.News.ActivityUI.Menu.SettingFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.Login.OtherBindActivity;
import com.netease.nim.demo.News.ActivityUI.Menu.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens the settings page opens: font size, news background, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each open() call to the settings fragment it opened; it is still attached when the
     * test later clicks on it.
     */
    private SettingFragment page;

    /** Taps a row of the settings page and starts the screen it asks for. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        page = openSettings();
        click(page.getView().findViewById(row));
        // If the click started no screen, next is null and the class check fails with a
        // NullPointerException.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        // Runs posted main-thread work so the screen's initial state is in place before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void touch(View view, int action, float x) {
        // Down time and event time are both now, and y is the view's vertical middle, so only x
        // chooses where on the slider the touch lands.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void fontSizeFromTheSliderIsSaved() {
        FontSetActivity font = open(R.id.rl_20, FontSetActivity.class);
        View bar = font.findViewById(R.id.fs_bar);
        // Down and up at the far right pick the slider's last step. The sample is then 18sp,
        // checked in pixels as 18 times scaledDensity (18 px at a density of 1), and saving stores
        // 3 under "them".
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth());
        TextView sample = font.findViewById(R.id.tv_tmep);
        assertEquals(18f * app.getResources().getDisplayMetrics().scaledDensity, sample.getTextSize(), 0.01f);

        click(font.findViewById(R.id.btn_bc));
        // The default of 0 makes a missing key fail the check instead of passing.
        assertEquals(3, prefs().getInt("them", 0));
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(font.isFinishing());
    }

    @Test
    public void newsBackgroundIsSavedOnDone() {
        SettingNewsBgActivity bg = open(R.id.rl_bg_s, SettingNewsBgActivity.class);
        RadioButton first = bg.findViewById(R.id.rd_1);
        // The first option is checked at start, and clicking rd_5 unchecks it, so the buttons act
        // as one group.
        assertTrue(first.isChecked());
        click(bg.findViewById(R.id.rd_5));
        assertFalse(first.isChecked());

        click(bg.findViewById(R.id.txt_menu));
        // The chosen option's number, 5, is what is stored under BG_COLOR.
        assertEquals(5, prefs().getInt("BG_COLOR", 0));
        assertEquals("背景设置成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(bg.isFinishing());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        // Logs in first so the feedback is sent under a known account.
        logIn("13800000002");
        YJFK_Activity feedback = open(R.id.rl_set3, YJFK_Activity.class);
        ((EditText) feedback.findViewById(R.id.ed_yj)).setText("希望夜间模式下图片也能变暗一些");
        click(feedback.findViewById(R.id.btn_zx));
        // Sending finishes later, so the test waits for the screen to close before reading the
        // thanks toast.
        waitFor(feedback::isFinishing);
        assertEquals("您的意见我们已收到，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackChecksAndTemporaryUser() {
        YJFK_Activity feedback = open(R.id.rl_set3, YJFK_Activity.class);
        EditText text = feedback.findViewById(R.id.ed_yj);
        // Each pair is an input and its expected toast: blank text, text with a surrogate pair,
        // and 6 characters, fewer than the 10 required. The input is the failure message, so a
        // failing case names itself.
        String[][] cases = {{"  ", "请输入反馈内容！"}, {"很好用\uD83D\uDC4D很好用很好用", "不支持emoji表情符号！"},
                {"还不错的应用", "输入不得少于10个字符！"}};
        for (String[] c : cases) {
            text.setText(c[0]);
            click(feedback.findViewById(R.id.btn_zx));
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }

        // userStatus 1 marks a temporary user. Valid text then brings a dialog instead of sending,
        // its gx button starts OtherBindActivity with type 3, and the feedback screen stays open.
        prefs().edit().putInt("userStatus", 1).commit();
        text.setText("希望夜间模式下图片也能变暗一些");
        click(feedback.findViewById(R.id.btn_zx));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.gx));
        Intent bind = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(3, bind.getIntExtra("type", 0));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutUsFollowsNightModeSwitchedOnTheSettingsPage() {
        GYWM_Activity about = open(R.id.rl_set4, GYWM_Activity.class);
        TextView title = about.findViewById(R.id.txt_title_top);
        TextView content = about.findViewById(R.id.tv_contant);
        assertEquals("关于我们", title.getText().toString());
        // Starts in the day-mode text colour.
        assertEquals(ContextCompat.getColor(app, R.color.color_select_zt), content.getCurrentTextColor());

        // The switch is on the settings page still held in page. The about screen that is already
        // open changes colour without being recreated.
        click(page.getView().findViewById(R.id.yjms_button));
        assertEquals(ContextCompat.getColor(app, R.color.white), content.getCurrentTextColor());
    }
}

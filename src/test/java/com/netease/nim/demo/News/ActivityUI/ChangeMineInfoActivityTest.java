/*
 * Walks the profile editor for a logged-in user. The test waits for the profile to load and opens
 * the editor from the avatar, then checks each validation toast. It then saves a valid name,
 * birthday and sex, and confirms that the profile and a new editor show them. login, openProfile,
 * next, start, click, text, waitFor, waitToast and the main activity all come from
 * ProfileTestBase.
 */
package com.netease.nim.demo.News.ActivityUI;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Utils.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Editing the profile from the profile page's avatar. */
@RunWith(RobolectricTestRunner.class)
public class ChangeMineInfoActivityTest extends ProfileTestBase {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Test
    public void checksTheFormThenSavesAndTheProfileReloads() throws Exception {
        login("1007");
        View page = openProfile().getView();
        // The user name loaded for account 1007 shows that the profile request has answered before
        // the avatar is tapped.
        waitFor(() -> "换名字的人".equals(text(main, R.id.txt_user_name)));
        click(page.findViewById(R.id.user_head));
        Intent intent = next(main, ChangeMineInfoActivity.class);
        ChangeMineInfoActivity edit = start(ChangeMineInfoActivity.class, intent);
        EditText name = edit.findViewById(R.id.ed_nc);
        TextView birthday = edit.findViewById(R.id.ed_nl);
        waitFor(() -> !name.getText().toString().isEmpty());
        assertEquals("1991-11-11", birthday.getText().toString());

        save(edit, "", "昵称不可为空！");
        // Sixteen characters, one over the 15-character limit.
        save(edit, "一二三四五六七八九十一二三四五六", "昵称最大长度不能超过15个字符！");
        // The surrogate pair forms a single emoji character.
        save(edit, "笑脸\uD83D\uDE00", "昵称不支持emoji表情符号！");
        // Tomorrow: now plus 86,400,000 ms, i.e. 24 hours.
        birthday.setText(DateTimeUtil.longToString(System.currentTimeMillis() + 86400000L, "yyyy-MM-dd"));
        // The name is valid this time, so the birthday rule is the one that fires.
        save(edit, "新名字", "生日需小于当前日期！");

        birthday.setText("2000-01-02");
        ((RadioGroup) edit.findViewById(R.id.rg_sex)).check(R.id.rd_sex_nv);
        click(edit.findViewById(R.id.btn_save));
        waitToast("信息已更新成功！");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Hands the editor's RESULT_OK back to main as if the editor had returned, which is what
        // triggers the reload awaited below.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> "新名字".equals(text(main, R.id.txt_user_name)));
        assertEquals(DateTimeUtil.getAge("2000-01-02") + "岁", text(main, R.id.txt_nl));
        // A fresh editor built from the same intent must load the saved sex from the server.
        edit = start(ChangeMineInfoActivity.class, intent);
        RadioGroup sex = edit.findViewById(R.id.rg_sex);
        waitFor(() -> sex.getCheckedRadioButtonId() == R.id.rd_sex_nv);
    }

    /**
     * The toast is checked at once, so this helper only suits checks that fail before any server
     * call.
     */
    private static void save(ChangeMineInfoActivity edit, String name, String message) {
        ((EditText) edit.findViewById(R.id.ed_nc)).setText(name);
        click(edit.findViewById(R.id.btn_save));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}

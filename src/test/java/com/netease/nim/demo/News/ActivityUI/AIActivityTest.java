/*
 * Drives AIActivity by typing a question and tapping send, then polls the main looper until its
 * list holds the question and the answer. Each test sets a system property holding the signing key
 * and clears it afterwards. reply calls AITools.getXL directly with its own Handler to read the
 * service's raw JSON; the empty-question test checks that JSON's ret code and message. waitFor
 * polls for up to 15 s.
 */
package com.netease.nim.demo.News.ActivityUI;

import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Utils.AITools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The AI question screen; the question goes to the AI service stand-in, signed with the key from the setting. */
@RunWith(RobolectricTestRunner.class)
public class AIActivityTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    /** The setting TencentAISignSort takes the app key from. */
    private static final String KEY_SETTING = "tencent.ai.app_key";

    @Before
    public void setKey() {
        // Set before any activity is built, so that every request in the test is signed with this
        // key.
        System.setProperty(KEY_SETTING, "test-app-key");
    }

    @After
    public void clearKey() {
        System.clearProperty(KEY_SETTING);
    }

    private ListAdapter ask(String question) {
        AIActivity activity = Robolectric.buildActivity(AIActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextMessage)).setText(question);
        activity.findViewById(R.id.buttonSendMessage).performClick();
        ListAdapter list = ((ListView) activity.findViewById(R.id.ll_list)).getAdapter();
        // The list must reach exactly two rows: the question at index 0 and the answer at index 1.
        // waitFor fails the test after 15 s otherwise.
        waitFor(() -> list.getCount() == 2);
        assertEquals(question, list.getItem(0));
        return list;
    }

    @Test
    public void questionIsAnsweredFromItsWords() {
        String answer = (String) ask("北京今天的天气怎么样？").getItem(1);
        assertTrue(answer, answer.contains("北京今天的天气怎么样"));
    }

    @Test
    public void emptyQuestionIsRefused() {
        // An empty question still adds an answer row, and that row is the empty string.
        assertEquals("", ask("").getItem(1));
        JSONObject reply = reply("");
        assertEquals(16390, reply.getIntValue("ret"));
        assertEquals("问题不能为空", reply.getString("msg"));
    }

    /** The service's raw reply as AITools hands it to its handler. */
    private JSONObject reply(String question) {
        Object[] got = new Object[1];
        // The activity only serves as the Context getXL needs; the answer comes back through the
        // handler.
        AITools.getXL(Robolectric.setupActivity(AIActivity.class), question, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // handleMessage runs during the looper idling inside waitFor, so a failed
                // assertion here surfaces in the test thread.
                assertEquals(1, msg.what);
                got[0] = msg.obj;
            }
        });
        waitFor(() -> got[0] != null);
        return JSONObject.parseObject((String) got[0]);
    }

    /**
     * The condition is checked before the deadline, so a condition that is already true returns at
     * once. Each round runs the main looper's pending work and sleeps 20 ms, which gives about 750
     * rounds before 15 s.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

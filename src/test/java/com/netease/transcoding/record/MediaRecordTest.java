/*
 * Checks MediaRecord's preview parameter validation and its refusal to record by collecting every
 * message it reports. setUp builds a MediaRecord with a fixed app key and a handler that appends
 * "what:obj" strings to messages. drain idles the main looper so posted reports arrive, then
 * returns and clears them. In the expected strings, code 7 reports the camera state and code 2
 * reports an error text.
 */
package com.netease.transcoding.record;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.vcloud.video.render.NeteaseView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Camera preview parameter checks and the app-key check before recording. */
@RunWith(RobolectricTestRunner.class)
public class MediaRecordTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the handler's reports in arrival order until drain copies and clears them.
     */
    private final List<String> messages = new ArrayList<>();
    private MediaRecord record;
    private NeteaseView view;

    @Before
    public void setUp() {
        MediaRecord.MediaRecordPara para = new MediaRecord.MediaRecordPara();
        para.setAppKey("0123456789abcdef0123456789abcdef");
        para.setContext(context);
        para.setMessageHandler(new MessageHandler() {
            @Override
            public void handleMessage(int what, Object obj) {
                messages.add(what + ":" + obj);
            }
        });
        record = new MediaRecord(para);
        view = new NeteaseView(context);
    }

    private List<String> drain() {
        // Idles the main looper before copying so reports posted to it are included.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> got = new ArrayList<>(messages);
        messages.clear();
        return got;
    }

    /**
     * Starts one preview with the given values and destroys it at once. It returns the drained
     * reports as a list string such as "[7:true, 7:false]".
     */
    private String preview(int width, int height, int fps, int bitrate) {
        MediaRecord.VideoPara p = new MediaRecord.VideoPara();
        p.setWidth(width);
        p.setHeight(height);
        p.setFps(fps);
        p.setBitrate(bitrate);
        record.startVideoPreviewEx(view, true, p);
        record.destroyVideoPreview();
        return drain().toString();
    }

    @Test
    public void previewChecksSizeFrameRateAndBitrate() {
        // The cases mark the accepted ranges: width 352 to 1920, height 180 to 1080, fps 6 to 30,
        // and bitrate at least 1. A value one step outside any bound gets this message.
        String illegal = "[2:startPreview failed because videoPara illegal]";
        // The camera opens, then closes when the preview is destroyed.
        String opened = "[7:true, 7:false]";
        // Every lower bound together still opens the camera, and so does every upper bound
        // together.
        assertEquals(opened, preview(352, 180, 6, 1));
        assertEquals(opened, preview(1920, 1080, 30, 2000000));
        assertEquals(illegal, preview(351, 720, 30, 2000000));
        assertEquals(illegal, preview(1921, 720, 30, 2000000));
        assertEquals(illegal, preview(1280, 179, 30, 2000000));
        assertEquals(illegal, preview(1280, 1081, 30, 2000000));
        assertEquals(illegal, preview(1280, 720, 5, 2000000));
        assertEquals(illegal, preview(1280, 720, 31, 2000000));
        assertEquals(illegal, preview(1280, 720, 30, 0));

        record.startVideoPreviewEx(view, true, null);
        // A null VideoPara gives its own error message and no camera report.
        assertEquals("[2:startPreview failed because videoPara == null]", drain().toString());
        // Every preset lies within the limits.
        for (MediaRecord.VideoQuality q : MediaRecord.VideoQuality.values()) {
            record.startVideoPreview(view, false, q, true);
            record.destroyVideoPreview();
            assertEquals(opened, drain().toString());
        }
    }

    @Test
    public void startRecordIsRefusedForTheAppKey() {
        // The recording path lies in a folder that does not exist yet, so checking it later shows
        // whether anything was created.
        File out = new File(tmp.getRoot(), "rec/video.mp4");
        // Without a camera the app key is still what is reported.
        record.startRecord(out.getPath());
        // startRecord reports the app-key error even before any preview has started.
        assertEquals("[2:-1 appkey illegal]", drain().toString());

        record.startVideoPreview(view, true, MediaRecord.VideoQuality.HIGH, true);
        // With a HIGH preview running, only the camera-open report arrives.
        assertEquals("[7:true]", drain().toString());
        record.startRecord(out.getPath());
        assertEquals("[2:-1 appkey illegal]", drain().toString());
        // The refused recording creates no output folder.
        assertFalse(out.getParentFile().exists());
        // Nothing records, so stopping only stops (no message) and the format may still change.
        record.stopRecord();
        record.changeCaptureFormat(MediaRecord.VideoQuality.SUPER, true);
        assertTrue(drain().isEmpty());
        // unInit comes last, after the message checks.
        record.unInit();
    }
}

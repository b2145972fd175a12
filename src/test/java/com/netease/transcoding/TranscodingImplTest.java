/*
 * Exercises the transcoding API in the order a caller uses it: init with a licence path, then
 * VODProcess, stopVODProcess, snapShot and unInit. The tests expect init to answer false for an
 * existing, a missing and a null licence path. After that, both VODProcess and snapShot must
 * answer 1, even when given null. A TemporaryFolder rule gives each test a fresh folder for its
 * files.
 */
package com.netease.transcoding;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The transcode API as a caller uses it; the licence check stays in force. */
@RunWith(RobolectricTestRunner.class)
public class TranscodingImplTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates a file in the temporary folder holding a short fixed 8-byte header. The same helper
     * makes both the licence file and the media source.
     */
    private File file(String name) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return f;
    }

    @Test
    public void initWithALicenceFileIsRefused() throws Exception {
        TranscodingAPI api = new TranscodingImpl();
        assertFalse(api.init(context, file("license.lic").getPath()));
        // A path to a file that was never created.
        assertFalse(api.init(context, new File(tmp.getRoot(), "missing.lic").getPath()));
        assertFalse(api.init(context, null));
    }

    @Test
    public void transcodeAndSnapshotAnswerNotLicensed() throws Exception {
        TranscodingAPI api = new TranscodingImpl();
        api.init(context, file("license.lic").getPath());

        TranscodePara para = new TranscodePara();
        TranscodePara.Source source = new TranscodePara.Source();
        source.setFilePaths(new String[]{file("in.mp4").getPath()});
        para.setSource(source);
        TranscodePara.Out out = new TranscodePara.Out();
        // The output path lies in folders that do not exist yet, so checking its parent afterwards
        // shows whether anything was created.
        File outFile = new File(tmp.getRoot(), "out/dir/result.mp4");
        out.setFilePath(outFile.getPath());
        para.setOut(out);
        TranscodePara.TimeCut cut = new TranscodePara.TimeCut();
        cut.setStart(1000);
        cut.setDuration(3000);
        para.setTimeCut(cut);

        // The licence check comes first: nothing is made, even the output folder.
        assertEquals(1, api.VODProcess(para));
        assertFalse(outFile.getParentFile().exists());
        // Even a request without parameters gets the licence answer, not 5.
        assertEquals(1, api.VODProcess(null));
        // Nothing is running, so the only requirement on this stop call is that it returns without
        // throwing.
        api.stopVODProcess();

        TranscodingAPI.SnapshotPara snap = new TranscodingAPI.SnapshotPara();
        // Takes the snapshot from the same source file the transcode request used.
        snap.setFile(source.getFilePaths()[0]);
        snap.setInterval(1000);
        snap.setDuration(3000);
        assertEquals(1, api.snapShot(snap));
        assertEquals(1, api.snapShot(null));
        api.unInit();
    }
}

/*
 * Opens the image, GIF and video detail screens with intents that point at files on the test host,
 * and uses NewsFeedTest.waitFor to poll until downloads finish. The image test expects the file
 * under FileConfig.file_path with a ".xwpng" suffix, a RESULT_OK result and the thumbnail hidden.
 * The GIF test expects the view to end up with a two-frame GifDrawable. The video test sets the
 * active network through the ConnectivityManager shadow before building the screen. On Wi-Fi the
 * screen buffers; with no network it finishes at creation with a toast.
 */
package com.netease.nim.demo.News.ActivityUI.ItemDetails;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static com.netease.nim.demo.News.ActivityUI.Menu.NewsFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Bean.NewsMsg;
import com.netease.nim.demo.News.Config.FileConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/** A news image or GIF viewed full size (downloaded into the media folder), and a news video. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailsTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    private static final String FILES = "http://test.newsapp.example/files/";

    @Test
    public void fullImageIsDownloadedShownAndReportedBack() {
        NewsMsg msg = new NewsMsg();
        msg.url = FILES + "news_pic.png";
        msg.thumbnailUrl = FILES + "news_pic_s.png";
        msg.fileType = "png";
        msg.width = "64";
        msg.height = "48";
        ShowImgDetailsActivity screen = Robolectric.buildActivity(ShowImgDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowImgDetailsActivity.class).putExtra("obj", msg)).setup().get();
        // The expected path is the media folder plus msg.getFileName() plus ".xwpng".
        File file = new File(FileConfig.file_path + msg.getFileName() + ".xwpng");
        // RESULT_OK marks the end of the download, so the file length can be checked right after.
        waitFor(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertTrue(file.length() > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.img_slt).getVisibility());
    }

    @Test
    public void gifIsDownloadedAndAnimated() {
        String url = FILES + "news_anim.gif";
        NewsMsg msg = new NewsMsg();
        msg.url = url;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowGifImgDetailsActivty.class)
                .putExtra("url", url).putExtra("thumbnailUrl", FILES + "news_pic_s.png")
                .putExtra("fileName", msg.getFileName()).putExtra("fileType", "gif").putExtra("w", "2").putExtra("h", "2");
        ShowGifImgDetailsActivty screen = Robolectric.buildActivity(ShowGifImgDetailsActivty.class, intent).setup().get();
        GifImageView view = screen.findViewById(R.id.img_other);
        waitFor(() -> view.getDrawable() instanceof GifDrawable);
        assertEquals(2, ((GifDrawable) view.getDrawable()).getNumberOfFrames());
    }

    /**
     * A negative type clears the active network (null means no connection); any other value
     * installs a connected network of that type.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Each call returns a new controller on which no lifecycle step has run yet.
     */
    private static ActivityController<VedioDetailsActivity> video() {
        return Robolectric.buildActivity(VedioDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VedioDetailsActivity.class)
                        .putExtra("url", FILES + "news_clip.mp4").putExtra("thumbnailUrl", FILES + "news_pic_s.png"));
    }

    @Test
    public void videoPlaysOnWifiAndNeedsANetwork() {
        network(ConnectivityManager.TYPE_WIFI);
        VedioDetailsActivity screen = video().setup().get();
        // On Wi-Fi the buffering indicator shows and the first-frame image is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buffer).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_first_frame).getVisibility());

        network(-1);
        // Only create() is run, which is enough to see the screen finish and show its toast when
        // there is no network.
        VedioDetailsActivity offline = video().create().get();
        assertTrue(offline.isFinishing());
        assertEquals("暂无网络连接", ShadowToast.getTextOfLatestToast());
        assertFalse(offline.findViewById(R.id.buffer).getVisibility() == View.VISIBLE);
    }
}

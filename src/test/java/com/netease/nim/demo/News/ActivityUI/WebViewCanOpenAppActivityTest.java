/*
 * Opens WebViewCanOpenAppActivity for news n3 with type 4 and reads the star at img_btn_right,
 * whose drawable resource id shows its state: sc_loading while the status is fetched, icon_geted
 * when favourited, icon_unget when not. open() builds the page, waits until the star leaves the
 * loading image and records the page in lastPage for result checks. One test favourites the news,
 * reopens it and unfavourites it. The other stores an expired token and checks that the page asks
 * for a login, then checks the star again after RESULT_OK.
 */
package com.netease.nim.demo.News.ActivityUI;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static com.netease.nim.demo.News.ActivityUI.Menu.NewsFeedTest.tap;
import static com.netease.nim.demo.News.ActivityUI.Menu.NewsFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.ActivityUI.Menu.NewsFeedTest;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Bean.NewsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A news page opened in the app, favourited and unfavourited from its star. */
@RunWith(RobolectricTestRunner.class)
public class WebViewCanOpenAppActivityTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Test
    public void starFavouritesThePageAndKeepsTheIdInTheNewsInfoTable() throws Exception {
        NewsFeedTest.login("13800000002");
        // The table is cleared and n3 saved, so the favourite id lands in a single known row.
        DemoCache.db.delete(NewsInfo.class);
        NewsInfo n3 = new NewsInfo();
        n3.newsId = "n3";
        DemoCache.db.save(n3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewCanOpenAppActivity.class)
                .putExtra("url", "http://www.newsapp.example/news/n3").putExtra("type", 4).putExtra("target", "n3");
        ImageView star = open(intent);
        tap(star);
        // The drawable changes only once the server answers, hence the wait before reading the
        // stored row.
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_geted);
        assertTrue(stored().favoriteId.startsWith("f"));
        // lastPage is the page opened just above, the one that was tapped.
        assertEquals(Activity.RESULT_OK, shadowOf(lastPage).getResultCode());

        // the server keeps it: the page opened again shows the star set, and unfavouriting clears the id
        ImageView again = open(intent);
        waitFor(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.icon_geted);
        tap(again);
        waitFor(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.icon_unget);
        // Unfavouriting stores an empty string, not null.
        assertEquals("", stored().favoriteId);
    }

    @Test
    public void anExpiredLoginAsksForANewOneAndTheStarIsCheckedAgainAfterIt() throws Exception {
        NewsFeedTest.login("13800000002");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        // The valid token is kept so it can be put back before the retried check.
        String token = prefs.getString("token", "");
        prefs.edit().putString("token", "expired").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewCanOpenAppActivity.class)
                .putExtra("url", "http://www.newsapp.example/news/n3").putExtra("type", 4).putExtra("target", "n3");
        WebViewCanOpenAppActivity page = Robolectric.buildActivity(WebViewCanOpenAppActivity.class, intent).setup().get();
        // With the expired token, the page starts a screen for a result instead of settling the
        // star.
        waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginAndRegisterActivity.class.getName(), login.intent.getComponent().getClassName());

        // The valid token is restored before the result is delivered, so the check made after the
        // login succeeds.
        prefs.edit().putString("token", token).commit();
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        ImageView star = page.findViewById(R.id.img_btn_right);
        // Passes once the star leaves the loading image, showing the status was fetched again
        // after the login result.
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() != R.drawable.sc_loading);
    }

    private static NewsInfo stored() throws Exception {
        return DemoCache.db.selector(NewsInfo.class).where("newsId", "=", "n3").findFirst();
    }

    private static ImageView open(Intent intent) {
        // Each call builds a new page from the same intent, so the second open sees what the
        // server kept, not what the first page remembered.
        WebViewCanOpenAppActivity page = Robolectric.buildActivity(WebViewCanOpenAppActivity.class, intent).setup().get();
        ImageView star = page.findViewById(R.id.img_btn_right);
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() != R.drawable.sc_loading);
        lastPage = page;
        return star;
    }

    /**
     * Static so the static open() can record it; each call overwrites it with the newest page.
     */
    private static WebViewCanOpenAppActivity lastPage;
}

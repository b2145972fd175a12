package com.netease.nim.demo.News.ActivityUI;

import static com.netease.nim.demo.News.ActivityUI.Menu.NewsFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Bean.NewsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.NewsRoutes;

/** A news page opened in the app, favourited and unfavourited from its star. */
@RunWith(RobolectricTestRunner.class)
public class WebViewCanOpenAppActivityTest {

    @Test
    public void starFavouritesThePageAndKeepsTheIdInTheNewsInfoTable() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE).edit()
                .putString("UID", "1002").putString("token", "token1002").commit();
        NewsInfo n3 = new NewsInfo();
        n3.newsId = "n3";
        DemoCache.db.save(n3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewCanOpenAppActivity.class)
                .putExtra("url", "http://www.newsapp.example/news/n3").putExtra("type", 4).putExtra("target", "n3");
        WebViewCanOpenAppActivity page = Robolectric.buildActivity(WebViewCanOpenAppActivity.class, intent).setup().get();
        ImageView star = page.findViewById(R.id.img_btn_right);
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_unget);
        star.performClick();
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_geted);
        String favoriteId = DemoCache.db.selector(NewsInfo.class).where("newsId", "=", "n3").findFirst().favoriteId;
        assertEquals("n3", NewsRoutes.FAVOURITES.get(favoriteId).getString("target"));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        star.performClick();
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_unget);
        assertEquals(null, NewsRoutes.FAVOURITES.get(favoriteId));
    }
}

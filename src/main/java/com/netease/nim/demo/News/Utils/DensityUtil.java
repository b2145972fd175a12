package com.netease.nim.demo.News.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/** dp to px and the screen size in px. */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5 gives 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    /** {width, height} of the screen in px. */
    public static int[] getDevicePx(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}

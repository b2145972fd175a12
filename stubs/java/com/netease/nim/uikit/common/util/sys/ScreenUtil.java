/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.common.util.sys;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Screen size in pixels and dp conversion; filled from the system at load, again by init(context). */
public final class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    static {
        set(Resources.getSystem().getDisplayMetrics());
    }

    private ScreenUtil() {
    }

    public static void init(Context context) {
        set(context.getResources().getDisplayMetrics());
    }

    private static void set(DisplayMetrics dm) {
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public static int dip2px(float dp) {
        return (int) (dp * density + 0.5f);
    }

    /** Width of a dialog: the screen width less 40dp on each side. */
    public static int getDialogWidth() {
        return screenWidth - dip2px(80);
    }
}

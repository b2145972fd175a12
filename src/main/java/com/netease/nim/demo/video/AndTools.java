/*
 * Converts dp to pixels by multiplying by the display density and adding 0.5 before truncating.
 * For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.netease.nim.demo.video;

import android.content.Context;

/**
 * 尺寸换算
 */
public class AndTools {

    /** dp 转为像素 */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

package com.netease.nim.demo.News.View;

import android.content.Context;
import android.widget.TextView;

/** Pop-up date picker writing the year, the month (MM) and the day (dd) into three TextViews. */
public class SelectTime3Poupview extends SelectTimePoupview {

    public SelectTime3Poupview(Context context, TextView year, TextView month, TextView day) {
        // The year goes into target. The constructor joins the three texts to parse the starting
        // date.
        super(context, year, month, day, false);
    }
}

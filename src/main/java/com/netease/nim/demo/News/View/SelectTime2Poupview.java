package com.netease.nim.demo.News.View;

import android.content.Context;
import android.widget.TextView;

/** Pop-up date picker: 确定 writes yyyy-MM-dd (e.g. the birthday) into the TextView. */
public class SelectTime2Poupview extends SelectTimePoupview {

    public SelectTime2Poupview(Context context, TextView target) {
        // No month or day fields, so the whole date goes into target as yyyy-MM-dd.
        super(context, target, null, null, false);
    }
}

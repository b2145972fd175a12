/*
 * Posts a ReciverDataChange event when, on a minute tick, DateTimeUtil's value for the current
 * date exceeds the stored hisTime. Create it with a Context, then call bind, and later unbind on
 * the same Context.
 */
package com.netease.nim.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.netease.nim.demo.News.Bean.ReciverDataChange;
import com.netease.nim.demo.News.Utils.DateTimeUtil;

import org.greenrobot.eventbus.EventBus;

public class MyTimeBroadcastReceiver extends BroadcastReceiver {
    private SharedPreferences mSharedPreferences;

    public MyTimeBroadcastReceiver() {
        super();
    }

    /**
     * Only this constructor loads preferences; an instance from the no-argument one ignores every
     * broadcast.
     */
    public MyTimeBroadcastReceiver(Context context) {
        mSharedPreferences = context.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
    }

    private static final String PATTERN_DATETIME = "yyyy-MM-dd";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != mSharedPreferences) {
            // With no hisTime stored, 0 is used, so any positive current value posts the event on
            // every tick.
            long time = mSharedPreferences.getLong("hisTime", 0);
            long nowTime = DateTimeUtil.getTimeOfLong(DateTimeUtil.getCurrentDate(),
                    PATTERN_DATETIME);
            if (nowTime > time) {
                EventBus.getDefault().post(new ReciverDataChange());
            }
        }
    }

    public void bind(Context context) {
        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK arrives once a minute and is only delivered to runtime registrations
        // like this.
        filter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(this, filter);
    }

    public void unbind(Context context) {
        context.unregisterReceiver(this);
    }
}

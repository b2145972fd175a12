/*
 * Gives model subclasses the JSON keys and success code used to read server replies, and builds
 * the request header object from the user id and token kept in a private preferences file, which
 * is opened on first use and then reused.
 */
package com.netease.nim.demo.main.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.demo.News.Bean.BaseTo;

public class BaseModel {
    private SharedPreferences mSharedPreferences;

    protected final String CODE = "code";
    protected final String SCUESS = "000";
    protected final String MSG = "msg";
    protected final String BASE = "base";
    protected final String PARAMS = "params";
    protected final String DATA = "data";

    /**
     * The context is cast to Activity for BaseTo, so callers must pass an Activity; a missing UID
     * or token comes back as an empty string, not null.
     */
    protected BaseTo getBaseHttp(Context context){
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences("YG_NEWS.XML",
                    Context.MODE_PRIVATE);
        }
        BaseTo base = new BaseTo((Activity) context);
        base.uid = mSharedPreferences.getString("UID", "");
        base.token = mSharedPreferences.getString("token", "");
        System.out.println("==uid=="+base.uid);
        return base;
    }
}

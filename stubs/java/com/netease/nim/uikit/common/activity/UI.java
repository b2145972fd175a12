/*
 * Stand-in for the NetEase IM UI kit (not served): the base activity of the kit, with the members
 * the app calls.
 */
package com.netease.nim.uikit.common.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public abstract class UI extends AppCompatActivity {

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    /** Whether the activity is destroyed. */
    public boolean isDestroyedCompatible() {
        return isDestroyed();
    }
}

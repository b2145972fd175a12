/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit;

import android.graphics.Typeface;

/** Typeface the kit and the app draw chat texts with; the app sets it at start (null: the default). */
public class ConfigUitls {
    public static Typeface typeface;
}

/*
 * Stand-in for Banner 1.x (not served): the page animations the code names.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;

import com.youth.banner.transformer.TabletTransformer;

public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> Tablet = TabletTransformer.class;
}

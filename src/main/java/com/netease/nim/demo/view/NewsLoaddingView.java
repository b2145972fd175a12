/*
 * A plain View subclass with only the XML-inflation constructor and no drawing or behaviour of its
 * own.
 */
package com.netease.nim.demo.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class NewsLoaddingView extends View {

    public NewsLoaddingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


}

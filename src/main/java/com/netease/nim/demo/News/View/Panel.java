package com.netease.nim.demo.News.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

/**
 * Collapsible panel: the first child is the content, the last child the handle that opens and
 * closes it when tapped.
 */
public class Panel extends LinearLayout {

    /**
     * Starts as open. The content's visibility from the layout is left untouched until setOpen
     * runs.
     */
    private boolean open = true;

    public Panel(Context context) {
        super(context);
        // Only panels built in code are set to VERTICAL. Inflated ones take the orientation from
        // XML.
        setOrientation(VERTICAL);
    }

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With fewer than two children there is no separate handle, so no listener is set.
        if (getChildCount() > 1) {
            getChildAt(getChildCount() - 1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOpen(!open, true);
                }
            });
        }
    }

    public boolean isOpen() {
        return open;
    }

    /** Shows (true) or hides the content, faded in when animate. */
    public void setOpen(boolean open, boolean animate) {
        this.open = open;
        // The flag is kept even without content and handle, but no visibility changes.
        if (getChildCount() < 2) {
            return;
        }
        View content = getChildAt(0);
        content.setVisibility(open ? VISIBLE : GONE);
        // Closing is instant; only opening fades in.
        if (open && animate) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(200);
            content.startAnimation(fade);
        }
    }
}

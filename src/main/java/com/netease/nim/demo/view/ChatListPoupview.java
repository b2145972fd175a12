/*
 * Inflates the txt_poupview layout into a full-screen popup that closes on a tap on its content or
 * outside it. The constructor builds and configures the window, and show() places it at the top of
 * the parent view.
 */
package com.netease.nim.demo.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.hm.op.yg_news.R;

import java.util.List;

public class ChatListPoupview {
    private Context context;
    private PopupWindow popupWindow;
    private View parent;


    /**
     * The popup is built once here and reused by each later show() call.
     */
    public ChatListPoupview(View parent , Context context, List<Object> txt) {
        this.context = context;
        this.parent = parent;

        View mview = LayoutInflater.from(context).inflate(R.layout.txt_poupview, null);

        popupWindow = new PopupWindow(mview, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        // 点击空白地方消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // The background drawable lets outside touches and the back key dismiss the popup on older
        // platform releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        mview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    // 显示popupWindow
    public void show() {
        Log.e("bitext show", "show=================================");
        // Anchored at the top with no offset, so with full-screen size it covers the parent's
        // window.
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
    }
}

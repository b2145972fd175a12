/*
 * Shows the given text in a full-screen popup window anchored to the top of a parent view. The
 * constructor inflates the layout, fills it and configures the window, and show() displays it. A
 * tap on the content or outside closes the popup.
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
import android.widget.TextView;

import com.hm.op.yg_news.R;

public class BigTxtPoupview {
    private Context context;
    private PopupWindow popupWindow;
    private View parent;


    public BigTxtPoupview(View parent ,Context context,String txt) {
        this.context = context;
        this.parent = parent;

        View mview = LayoutInflater.from(context).inflate(R.layout.txt_poupview, null);
        TextView textView=(TextView)mview.findViewById(R.id.tv_content);
        textView.setText(txt);
        // MATCH_PARENT in both directions makes the popup cover the whole window.
        popupWindow = new PopupWindow(mview, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        // 点击空白地方消失
        popupWindow.setOutsideTouchable(true);
        // A focusable popup receives key events such as back.
        popupWindow.setFocusable(true);

        // A non-null background is needed on older platform releases for the outside-touch and
        // back-key dismissal to work.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A tap anywhere on the inflated root closes the popup.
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
        // The parent must already be attached to a window, because showAtLocation takes its window
        // token.
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
    }
}

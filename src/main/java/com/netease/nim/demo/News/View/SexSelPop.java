/*
 * Shows a full-screen popup with a two-item wheel for picking a gender and writes the choice back
 * into the TextView given to the constructor. The constructor copies that TextView's current text
 * into txt, and initView uses it to preselect the wheel. Each wheel change overwrites txt, and the
 * confirm button copies txt back into the TextView. initView must run first to create popupWindow;
 * until then dismiss has no effect.
 */
package com.netease.nim.demo.News.View;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;

import java.util.Arrays;

public class SexSelPop {

    private Context context;
    public PopupWindow popupWindow;
    private SexWheelView sexWheelView;
    private TextView tvTime;
    /**
     * Holds the value that the confirm button writes back. It starts as the TextView's text and is
     * replaced each time the wheel reports a selection.
     */
    private String txt;
    final private static String[] PLANETS = new String[]{
            "男士", "女士"
    };

    public SexSelPop(Context context, TextView tvTime) {
        this.context = context;
        this.tvTime = tvTime;
        txt = StringUtils.removeAnyTypeStr(tvTime.getText().toString().trim());

    }

    public void initView(View v) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.sex_picker, null);
        sexWheelView = (SexWheelView) view.findViewById(R.id.year);
        sexWheelView.setOffset(1);
        sexWheelView.setItems(Arrays.asList(PLANETS));
        // Index 0 is chosen both for "男士" and for any text that matches neither entry. For
        // example, an empty TextView opens with the first item selected.
        if("男士".equals(txt)) {
            sexWheelView.setSeletion(0);
        }else   if("女士".equals(txt)) {
            sexWheelView.setSeletion(1);
        }else {
            sexWheelView.setSeletion(0);
        }
        sexWheelView.setOnWheelViewListener(new SexWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                ToolsUtils.showLog("選擇的性別", "selectedIndex: " + selectedIndex + ", item: " + item);
                txt=item;
            }
        });
        view.findViewById(R.id.txt_qd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvTime.setText(txt);
                dismiss();
            }
        });
        view.findViewById(R.id.txt_qx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setOutsideTouchable(false);
        // A non-null background drawable is set so that the focusable popup can be closed with the
        // back key on older platform versions. Outside touches are switched off above.
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is centred in the window of the anchor view v and shifted 100 pixels down.
        this.popupWindow.showAtLocation(v, Gravity.CENTER, 0, 100);
    }

    public void dismiss() {
        // The null check makes calling this before initView a no-op.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}

/*
 * Shows a full-width dialog anchored to the bottom that holds one image sized to the screen width.
 * A tap on the image, on its container or outside the dialog closes it. Every dismissal writes a
 * false flag to the YG_NEWS.XML preferences, and sel decides which key is written.
 */
package com.netease.nim.demo.News.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Utils.ToolsUtils;

public class ShowImgDialog extends Dialog {
    private Activity context;
    private TextView img;
    private int[] sc;
    private int sel;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public ShowImgDialog(@NonNull Activity context, int sel) {
        super(context, R.style.loadingDialogStyle);
        this.sel = sel;
        this.context = context;
        mSharedPreferences = context.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // The screen size comes from ToolsUtils.getScreenSize. Only sc[0] is used, and it is
        // treated as the width.
        sc = ToolsUtils.getScreenSize(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_show);
        img = (TextView) findViewById(R.id.img_show);

            img.getLayoutParams().width=sc[0];
            // The height keeps a 1242:907 aspect ratio. For example, a width of 1080 gives
            // 1080*907/1242 = 788, because integer division drops the .7.
            img.getLayoutParams().height=sc[0]*907/1242;
            img.setBackgroundResource(R.drawable.show_one);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.img_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager m = this.context.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // The window spans the display width, so with bottom gravity it sits as a full-width sheet
        // at the bottom of the screen.
        p.width = d.getWidth();
        getWindow().setAttributes(p);     //设置生效
    }

    @Override
    public void dismiss() {
        // The flag is written on every dismissal path: image tap, outer tap, outside touch, or
        // back press. Outside touch and back both reach this override through cancel.
        super.dismiss();
        // When sel is 1, IS_SHOW_AI_IMG_TWO is cleared; any other value clears IS_SHOW_AI_ONE.
        if(sel==1){
            mEditor.putBoolean("IS_SHOW_AI_IMG_TWO",false);
        }else {
            mEditor.putBoolean("IS_SHOW_AI_ONE",false);

        }
        // commit() writes the preference synchronously on the calling thread.
        mEditor.commit();
    }
}

/*
 * Shows a dialog where the user types a numeric interval and hands the parsed value to a
 * ClickItemOK callback. The constructor stores the starting time and the callback, and onCreate
 * builds the views and prefills the field. onClick then checks the text before calling addWZ. A
 * blank or non-numeric entry only shows a message. The OK path never calls dismiss, so closing the
 * dialog after a valid entry is left to whoever implements addWZ.
 */
package com.netease.nim.demo.News.View;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;

public class SettingIntervalDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private ClickItemOK itemOK;
    private EditText editText;
    private int time;

    public interface ClickItemOK {
        void addWZ(long txt);
    }

    public SettingIntervalDialog(Context context,int time, ClickItemOK itemOK) {
        super(context, R.style.loadingDialogStyle);
        this.context = context;
        this.time=time;
        this.itemOK = itemOK;
    }

    private SettingIntervalDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_wz);
        editText = (EditText) findViewById(R.id.ed_content);
        // Only a positive time is shown. For example, time 30 prefills "30", while time 0 or a
        // negative value leaves the field empty.
        if(time>0) {
            editText.setText(time +"");
        }else {
            editText.setText("");
        }
        editText.setTypeface(DemoCache.typeface);
        Button bt1 = (Button) findViewById(R.id.btn_cancel);
        bt1.setOnClickListener(this);
        Button bt2 = (Button) findViewById(R.id.btn_ok);
        bt2.setOnClickListener(this);
        bt1.setTypeface(DemoCache.typeface);
        bt2.setTypeface(DemoCache.typeface);
        TextView txt1=(TextView)findViewById(R.id.sdsd);
        txt1.setTypeface(DemoCache.typeface);
        TextView txts=(TextView)findViewById(R.id.dawe);
        txts.setTypeface(DemoCache.typeface);
    }

    @Override
    public void show() {
        super.show();
        // AlertDialog can set FLAG_ALT_FOCUSABLE_IM while it builds its window, which stops the
        // soft keyboard from opening for the EditText. Clearing the flag after super.show(), once
        // the window exists, lets the input method appear.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // An alpha of 0.8 makes the whole dialog window slightly see-through. It is set after show
        // because the window attributes are read back and reapplied here.
        lp.alpha = 0.8f;
        this.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.btn_ok:
               // The text is first passed through StringUtils.removeAnyTypeStr. Both the empty
               // check and the numeric check run on that result, not on the raw field text.
               String content= StringUtils.removeAnyTypeStr(editText.getText().toString());

               if("".equals(content)){
                   ToolsUtils.showMsg(context,"请输入聊天室发言间隔！");
               }else {
                   if(ToolsUtils.isNumeric(content)) {
                       // Only text that ToolsUtils.isNumeric accepts reaches removeNullToLong, so
                       // the callback receives the converted long value. The dialog stays open
                       // afterwards.
                       itemOK.addWZ(StringUtils.removeNullToLong(content));
                   }else{
                       ToolsUtils.showMsg(context,"请输入正确的时间格式！");
                   }
               }

                break;
        }
    }

}

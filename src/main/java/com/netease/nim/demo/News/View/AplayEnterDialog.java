/*
 * Shows a dialog with a text field and two buttons. Confirm passes the trimmed, filtered input to
 * a Buttoninterface, and cancel passes null. The confirm label comes from the caller, and the
 * cancel label is fixed.
 */
package com.netease.nim.demo.News.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Utils.Buttoninterface;
import com.netease.nim.demo.News.Utils.StringUtils;

public class AplayEnterDialog extends Dialog {
    private Context context;

    private String msg;
    private String btn;

    private Button btn1, btn2;
    private Buttoninterface buttoninterface;
    private EditText editText;
    private TextView tit;

    /**
     * The callback is required, because both button handlers call it without a null check.
     */
    public AplayEnterDialog(Context context, String btn, Buttoninterface buttoninterface) {
        super(context, R.style.loadingDialogStyle);
        this.context = context;
        this.msg = msg;
        this.btn = btn;
        this.buttoninterface = buttoninterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aplay);

        tit = (TextView) findViewById(R.id.ll);
        editText = (EditText) findViewById(R.id.ed_content);


        btn1 = (Button) findViewById(R.id.tg);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is trimmed before StringUtils.removeAnyTypeStr runs. Nothing here
                // dismisses the dialog, so closing it is left to the callback.
                buttoninterface.clickOK(StringUtils.removeAnyTypeStr(editText.getText().toString().trim()));

            }
        });
        btn1.setText(btn);
        btn2 = (Button) findViewById(R.id.gx);
        btn2.setText("取消");
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not dismiss either; the callback receives null in place of text.
                buttoninterface.clickCancel(null);
            }
        });
    }
}

/*
 * Shows a message dialog on the warring layout. The first button carries the caller's label and
 * calls clickOK; the second reads "取消" and calls clickCancel on the given Buttoninterface. Neither
 * button dismisses the dialog.
 */
package com.netease.nim.demo.News.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Utils.Buttoninterface;

public class WarringSelDialog extends Dialog{
    private TextView tit,txt;
    private Button btn1,btn2;
    private Context context;
    private String msg,btn;
    private Buttoninterface buttoninterface;
    public WarringSelDialog(Context context, String msg, String btn, Buttoninterface buttoninterface) {
        super(context, R.style.loadingDialogStyle);
        this.context=context;
        this.msg=msg;
        this.btn=btn;
        this.buttoninterface=buttoninterface;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warring);
        txt=(TextView)findViewById(R.id.txt_dsc);
        tit=(TextView)findViewById(R.id.ll);
        txt.setText(msg);
        btn1=(Button)findViewById(R.id.tg);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the sibling dialogs, there is no null check here, so buttoninterface must
                // be set before either button is tapped. Both calls pass null as their argument.
                buttoninterface.clickOK(null);
            }
        });
        // btn is shown exactly as given, with no fallback label.
        btn1.setText(btn);
        btn2=(Button)findViewById(R.id.gx);
        btn2.setText("取消");
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttoninterface.clickCancel(null);
            }
        });
    }
}

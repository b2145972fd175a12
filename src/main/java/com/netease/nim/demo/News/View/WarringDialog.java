/*
 * Shows a message dialog on the shared warring layout. The first button is wired to dialogDiss and
 * the second to dialogOK. The second button's label comes from btn, falling back to "完善" when
 * removeAnyTypeStr turns btn into an empty string. Neither button dismisses the dialog itself.
 */
package com.netease.nim.demo.News.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Utils.StringUtils;

public class WarringDialog extends Dialog {
    private TextView tit,txt;
    private Button btn1,btn2;
    private Context context;
    private String msg;
    private WarringDialogInterface  warringDialogInterface;
    private String btn;
    public interface WarringDialogInterface{
        void dialogDiss();
        void dialogOK();
    }
    /**
     * This four-argument form supplies the second button's label. The three-argument form leaves
     * btn null and sends that null through the same fallback check in onCreate.
     */
    public WarringDialog(Context context,String msg,WarringDialogInterface warringDialogInterface,String btn) {
        super(context, R.style.loadingDialogStyle);
        this.context=context;
        this.msg=msg;
        this.btn=btn;
        this.warringDialogInterface=warringDialogInterface;
    }
    public WarringDialog(Context context,String msg,WarringDialogInterface warringDialogInterface) {
        super(context, R.style.loadingDialogStyle);
        this.context=context;
        this.msg=msg;
        this.warringDialogInterface=warringDialogInterface;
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
                // Each button checks the callback for null, so a dialog without a listener shows
                // but its buttons do nothing.
                if(warringDialogInterface!=null){
                    warringDialogInterface.dialogDiss();
                }
            }
        });
        btn2=(Button)findViewById(R.id.gx);
        // Only the emptiness test uses the removeAnyTypeStr result. When that result is not empty,
        // the label shown is the original btn text.
        if("".equals(StringUtils.removeAnyTypeStr(btn))){
            btn="完善";
        }
        btn2.setText(btn);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(warringDialogInterface!=null){
                    warringDialogInterface.dialogOK();
                }
            }
        });
    }

}

/*
 * Shows an update prompt with a message and two buttons. "马上更新" taps are forwarded to update(url)
 * and "稍后再说" taps to later() on the UpdateAppInterface. Neither button dismisses the dialog, so
 * closing it is left to the callback's implementer.
 */
package com.netease.nim.demo.News.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;

public class UpdateApp extends Dialog{
    private TextView tit,txt;
    private Button btn1,btn2;
    private Context context;
    private String msg;
    private UpdateAppInterface updateAppInterface;
    private String url;
    public interface UpdateAppInterface {
        void update(String url);
        void later();
    }
    /**
     * The url is kept only to be passed back through update. msg fills the description text.
     */
    public UpdateApp(Context context,String msg,String url,UpdateAppInterface updateAppInterface) {
        super(context, R.style.loadingDialogStyle);
        this.updateAppInterface=updateAppInterface;
        this.url=url;
        this.context=context;
        this.msg=msg;
    }
    private UpdateApp(Context context, int theme) {
        super(context, theme);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warring);
        txt=(TextView)findViewById(R.id.txt_dsc);
        tit=(TextView)findViewById(R.id.ll);
        tit.setTypeface(DemoCache.typeface);
        txt.setTypeface(DemoCache.typeface);
        txt.setText(msg);
        btn1=(Button)findViewById(R.id.tg);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These null checks let a dialog built without a callback still show. Its buttons
                // then do nothing.
                if(updateAppInterface!=null){
                    updateAppInterface.update(url);
                }
            }
        });
        btn2=(Button)findViewById(R.id.gx);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(updateAppInterface!=null){
                    updateAppInterface.later();
                }
            }
        });
        // The labels and typeface are set in code, replacing any text the shared warring layout
        // gives these buttons.
        btn1.setTypeface(DemoCache.typeface);
        btn1.setText("马上更新");
        btn2.setTypeface(DemoCache.typeface);
        btn2.setText("稍后再说");
    }

}

/*
 * Shows a full-width dialog with two buttons. One button closes it and then runs the caller's DEL
 * callback, and the other only closes it.
 */
package com.netease.nim.demo.News.View;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hm.op.yg_news.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class CustomNewDialog  extends AlertDialog {
    private Context context;
    public DEL del;

    public CustomNewDialog(Context context, DEL del) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        this.del = del;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.hm.op.yg_news.R.layout.dialog_with_listview);
        LinearLayout root = (LinearLayout) findViewById(com.hm.op.yg_news.R.id.easy_alert_dialog_layout);

        // The root's existing layout params are changed in place and set back, so the new width is
        // applied to the inflated layout.
        ViewGroup.LayoutParams params = root.getLayoutParams();

        params.width = ScreenUtil.getDialogWidth();

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        root.setLayoutParams(params);

        findViewById(com.hm.op.yg_news.R.id.btn_qingl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before del, so the dialog is already closing when the callback
                // runs. A null del would throw here, after the dismiss.
                dismiss();
                del.del();
            }
        });
        findViewById(com.hm.op.yg_news.R.id.btn_qx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dismiss();
            }
        });

    }


    /**
     * Callback run only by the btn_qingl button, never by the other button or by cancelling the
     * dialog.
     */
    public interface DEL {
        void del();
    }
}

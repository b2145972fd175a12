/*
 * Dialog with the loading layout that can replace its message text and, when cancelled, calls
 * dialogMiss on the callback given, or with the one-argument constructor on the context itself
 * when it implements the interface.
 */
package com.netease.nim.demo.News.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Utils.StringUtils;

/**
 * 加载中对话框；用户取消时通知实现了 CallbackInterface 的页面
 */
public class LoadingView extends Dialog {

    public interface CallbackInterface {
        void dialogMiss();
    }

    private final String msg;
    private final CallbackInterface callback;

    public LoadingView(Context context) {
        // The context is used as callback only when it implements the interface, otherwise a
        // cancel notifies nobody; the message is null, so the layout's own text stays.
        this(context, null, context instanceof CallbackInterface ? (CallbackInterface) context : null);
    }

    public LoadingView(Context context, String msg, CallbackInterface callback) {
        super(context, R.style.loadingDialogStyle);
        this.msg = msg;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_loading);
        // A null or empty message leaves the layout's text as it is.
        if (!StringUtils.isEmpty(msg)) {
            ((TextView) findViewById(R.id.txt_loading_msg)).setText(msg);
        }
        // Runs on a cancel such as the back key, not when code calls dismiss().
        setOnCancelListener(dialog -> {
            if (callback != null) {
                callback.dialogMiss();
            }
        });
    }
}

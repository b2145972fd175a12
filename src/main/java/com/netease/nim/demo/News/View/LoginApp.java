package com.netease.nim.demo.News.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.hm.op.yg_news.R;

/**
 * "Log in again" dialog shown when the server says the login has expired. 重新登录 hands sel to
 * clickOK (the screen opens the login page and dismisses the dialog); 取消 only closes it.
 */
public class LoginApp extends Dialog {

    public interface LoginAppInterface {
        void clickOK(int sel);
    }

    /**
     * Handed back unchanged to clickOK.
     */
    private final int sel;
    private final LoginAppInterface loginAppInterface;

    public LoginApp(Context context, int sel, LoginAppInterface loginAppInterface) {
        super(context, R.style.loadingDialogStyle);
        this.sel = sel;
        this.loginAppInterface = loginAppInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_app);
        // A touch outside does not close it. Only the buttons or the back key do.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_login_app_qd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the dialog stays open and the listener has to dismiss it.
                // Without one, the button just closes it.
                if (loginAppInterface != null) {
                    loginAppInterface.clickOK(sel);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.btn_login_app_qx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

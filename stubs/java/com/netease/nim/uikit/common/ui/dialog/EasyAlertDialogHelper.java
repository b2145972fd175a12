/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.common.ui.dialog;

import android.content.Context;
import android.view.View;

public final class EasyAlertDialogHelper {
    private EasyAlertDialogHelper() {
    }

    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    /** A dialog that closes on either button and then tells the listener which one was pressed. */
    public static EasyAlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                       CharSequence okStr, CharSequence cancelStr, boolean cancelable,
                                                       final OnDialogActionListener listener) {
        final EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.addPositiveButton(okStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.doOkAction();
            }
        });
        dialog.addNegativeButton(cancelStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.doCancelAction();
            }
        });
        return dialog;
    }
}

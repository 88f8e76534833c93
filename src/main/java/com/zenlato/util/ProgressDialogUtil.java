/*
 * Spinner progress dialog the user cannot cancel, with close methods that dismiss it without
 * throwing and can show a toast message once it is gone.
 */
package com.zenlato.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenlato.R;

public class ProgressDialogUtil extends ProgressDialog {

    public ProgressDialogUtil(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage(getContext().getString(R.string.msg_wait));
    }

    /**
     * The toast is armed only when a message is given and the dialog is still showing, so closing
     * an already closed dialog shows nothing.
     */
    public void close(final String message) {
        if (!Utils.isEmpty(message) && isShowing()) {
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    ToastUtil.showMsg(getContext(), message);
                }
            });
        }
        close();
    }

    public void close(final int message) {
        if (!Utils.isEmpty(message) && isShowing()) {
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // The resource id is turned into text only when the toast fires, using the
                    // dialog's context.
                    ToastUtil.showMsg(getContext(), getContext().getString(message));
                }
            });
        }
        close();
    }

    /**
     * Any exception from dismiss is swallowed, so callers can close without checking state. A toast
     * armed by close(message) goes with this dismiss only.
     */
    public void close() {
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
        setOnDismissListener(null);
    }
}

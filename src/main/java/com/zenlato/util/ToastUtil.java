/*
 * Shows a message as a long toast, and shows nothing when the context is null or, for the text
 * form, the message is null.
 */
package com.zenlato.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Long toasts.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showMsg(Context context, String message) {
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The int is a string resource id, which Toast looks up itself.
     */
    public static void showMsg(Context context, int message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

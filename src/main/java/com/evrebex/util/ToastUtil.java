/*
 * Shows long toasts behind one process-wide switch that is on by default; when the switch is off
 * or the context is null, nothing is shown.
 */
package com.evrebex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * SDK提示util类, 可整体关闭 <br>
 */
public class ToastUtil {

    private static boolean sToast = true;

    public static void setToast(boolean toast) {
        sToast = toast;
    }

    public static void showLong(Context context, String message) {
        if (sToast && context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}

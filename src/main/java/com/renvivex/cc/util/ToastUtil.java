/*
 * Shows toasts from any thread by posting the work to a main-looper Handler. Each new toast
 * cancels the one kept in mToast before it is shown. The two-argument overloads first reject a
 * null, finishing or destroyed Activity context and use the short duration; the three-argument
 * overloads skip that check.
 */
package com.renvivex.cc.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class ToastUtil {

    private static final String TAG = "ToastUtils";
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Only read and written inside posted runnables, which run one at a time on the main thread.
     */
    private static Toast mToast = null;

    private ToastUtil() {
    }

    public static void showMessage(final Context context, final String message) {
        if (isBadWindowToken(context)) {
            return;
        }
        // Null or empty text is dropped without notice; the resource-id overload has no such
        // check.
        if (!TextUtils.isEmpty(message)) {
            showMessage(context, message, Toast.LENGTH_SHORT);
        }
    }

    public static void showMessage(final Context context, final int message) {
        if (isBadWindowToken(context)) {
            return;
        }
        showMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context context, final String message, final int duration) {
        mHandler.post(() -> {
                    try {
                        // Cancelling first stops rapid calls from queuing one toast behind
                        // another.
                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast.makeText(context.getApplicationContext(), message, duration);
                        mToast.show();
                    } catch (Exception e) {
                        Log.e(TAG, "ToastUtils", e);
                        Toast.makeText(context.getApplicationContext(), message, duration).show();
                    }
                }
        );
    }

    public static void showMessage(final Context context, final int message, final int duration) {
        mHandler.post(() -> {
                    try {
                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast.makeText(context.getApplicationContext(), message, duration);
                        mToast.show();
                    } catch (Exception e) {
                        Log.e(TAG, "ToastUtils", e);
                        Toast.makeText(context.getApplicationContext(), message, duration).show();
                    }
                }
        );
    }

    /**
     * Null counts as bad, while non-Activity contexts such as the application are always accepted.
     */
    public static boolean isBadWindowToken(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing() || ((Activity) context).isDestroyed();
        }
        return false;
    }
}

package com.renvivex.mobile.ui.qmui;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixel conversions, rounded to the nearest pixel.
 */
public class QMUIDisplayHelper {

    /**
     * At the given context's display density.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * At the system display density, for callers without a context.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

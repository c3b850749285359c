package com.renvivex.mobile.util

import android.content.Context

class DensityUtils {
    companion object {
        /**
         * dp to pixels at the display's density, rounded to the nearest pixel.
         */
        fun dip2px(context: Context, dpValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }
    }
}

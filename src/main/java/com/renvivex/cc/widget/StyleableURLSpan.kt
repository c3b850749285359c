/*
 * Draws a link span in solid blue with no underline, while keeping URLSpan's URL and click
 * handling.
 */
package com.renvivex.cc.widget

import android.graphics.Color
import android.text.TextPaint
import android.text.style.URLSpan

/**
 * 纯色URLSpan ,取消下划线
 * */
class StyleableURLSpan(url: String) : URLSpan(url) {
    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        textPaint.color = Color.BLUE
        textPaint.isUnderlineText= false
    }
}

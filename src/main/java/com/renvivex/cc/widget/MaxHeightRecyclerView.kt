/*
 * Caps a RecyclerView's height at a pixel limit read from the android:maxHeight attribute. The
 * constructors all end in the three-argument one, which reads the limit once. onMeasure then
 * rewrites only the height spec before delegating, so the width spec and the rest of measuring
 * stay with RecyclerView.
 */
package com.renvivex.cc.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * 带有MAX高度的RecyclerView，通过android:maxHeight属性自定义；
 *
 */
class MaxHeightRecyclerView : RecyclerView {
    /**
     * Pixel cap. -1 means no cap, and any value of 0 or more clamps, including 0.
     */
    private var maxHeight = -1

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.maxHeight))
            maxHeight = typedArray.getDimensionPixelSize(0, -1)
            typedArray.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var measureSpec = heightMeasureSpec
        val height = MeasureSpec.getSize(measureSpec)
        // Example with maxHeight 300: AT_MOST 500 becomes AT_MOST 300, EXACTLY 200 stays EXACTLY
        // 200, and UNSPECIFIED becomes AT_MOST 300 so content can still be shorter than the cap.
        if (maxHeight >= 0) {
            when (MeasureSpec.getMode(measureSpec)) {
                MeasureSpec.AT_MOST -> measureSpec =
                    MeasureSpec.makeMeasureSpec(height.coerceAtMost(maxHeight), MeasureSpec.AT_MOST)

                MeasureSpec.UNSPECIFIED -> measureSpec =
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)

                MeasureSpec.EXACTLY -> measureSpec =
                    MeasureSpec.makeMeasureSpec(height.coerceAtMost(maxHeight), MeasureSpec.EXACTLY)

                else -> measureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            }
        }
        super.onMeasure(widthMeasureSpec, measureSpec)
    }
}

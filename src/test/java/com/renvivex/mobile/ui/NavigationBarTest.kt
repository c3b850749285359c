/*
 * Robolectric tests that build a NavigationBar in a bare Activity from a hand-made AttributeSet.
 * They then find its child views by id to check that colors, sizes, texts and visibilities land
 * where they were set. Each test creates its own activity and bar, so no state passes between
 * tests.
 */
package com.renvivex.mobile.ui

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class NavigationBarTest {

    @Test
    fun attributesTitlesAndSideItemsShowAsSet() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Colors are #AARRGGBB strings and sizes use px, which is not scaled by density, so "40px"
        // must come back as exactly 40 in the layout params.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.nav_bg_color, "#FF3366CC")
            .addAttribute(R.attr.nav_text_main_color, "#FF112233")
            .addAttribute(R.attr.nav_text_second_color, "#FF445566")
            .addAttribute(R.attr.nav_height, "40px")
            .addAttribute(R.attr.bottom_line_height, "3px")
            .addAttribute(R.attr.bottom_line_color, "#FFCC0000")
            .build()
        val bar = NavigationBar(activity, attrs)
        activity.setContentView(bar)
        bar.setTitle("Timetable", NavigationBar.TYPE_MAIN_TITLE)
        bar.setTitle("Week 3", NavigationBar.TYPE_SUB_TITLE)
        bar.setSideText("Back", true, NavigationBar.TYPE_LEFT_SIDE)
        bar.setSideIcon(R.drawable.default_nav_back_black, true, NavigationBar.TYPE_RIGHT_SIDE)
        // Runs everything queued on the main looper, so any work the bar posts after the setters
        // has happened before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        val title = bar.findViewById<TextView>(R.id.nav_bar_main_title_tv)
        val subTitle = bar.findViewById<TextView>(R.id.nav_bar_second_title_tv)
        assertEquals("Timetable", title.text.toString())
        // The ARGB literal is a Long above Int.MAX_VALUE; toInt() wraps it to the negative int
        // that currentTextColor returns.
        assertEquals(0xFF112233.toInt(), title.currentTextColor)
        assertEquals("Week 3", subTitle.text.toString())
        assertEquals(0xFF445566.toInt(), subTitle.currentTextColor)

        val leftText = bar.findViewById<TextView>(R.id.nav_bar_left_text_view)
        assertEquals("Back", leftText.text.toString())
        assertEquals(View.VISIBLE, leftText.visibility)
        // Side text set on the left shows the left text view and leaves the left icon view gone;
        // the right side is checked the other way round below.
        assertEquals(View.GONE, bar.findViewById<View>(R.id.nav_bar_left_icon_view).visibility)
        val rightIcon = bar.findViewById<ImageView>(R.id.nav_bar_right_icon_view)
        // Both the side container from getSideView and the icon inside it must be visible.
        assertEquals(View.VISIBLE, bar.getSideView(NavigationBar.TYPE_RIGHT_SIDE).visibility)
        assertEquals(View.VISIBLE, rightIcon.visibility)
        assertNotNull(rightIcon.drawable)
        assertEquals(View.GONE, bar.findViewById<View>(R.id.nav_bar_right_text_view).visibility)

        val toolbar = bar.getToolBar()
        assertEquals(0xFF3366CC.toInt(), (toolbar.background as ColorDrawable).color)
        assertEquals(40, toolbar.layoutParams.height)
        val bottomLine = bar.findViewById<View>(R.id.nav_bar_bottom_line)
        assertEquals(0xFFCC0000.toInt(), (bottomLine.background as ColorDrawable).color)
        assertEquals(3, bottomLine.layoutParams.height)
    }

    @Test
    fun bottomLineVisibilityAttributeHidesLine() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // "8" is the value of View.GONE, so the attribute takes the raw visibility constant.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.bottom_line_visibility, "8").build()
        val bar = NavigationBar(activity, attrs)
        assertEquals(View.GONE, bar.findViewById<View>(R.id.nav_bar_bottom_line).visibility)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun titleSizeAttributeInSpIsScaledOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.nav_text_main_title_size, "20sp").build()
        val bar = NavigationBar(activity, attrs)
        // xhdpi has density 2, so with the default font scale 20sp gives 40 px; scaling it twice
        // would give 80.
        assertEquals(40f, bar.findViewById<TextView>(R.id.nav_bar_main_title_tv).textSize, 0.01f)
    }
}

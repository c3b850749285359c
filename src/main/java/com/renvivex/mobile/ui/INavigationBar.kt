package com.renvivex.mobile.ui

import android.graphics.Bitmap
import android.view.View

/**
 * Controls the navigation bar and the status bar. Side-view methods take a type that selects which
 * side view is addressed. setSideText, setSideTextColor and setSideIcon take Any?, so the compiler
 * does not check the kinds noted beside each parameter: String or Int, Int or ColorStateList, and
 * Bitmap, String or Int. Visibility parameters are Int values, except in setStatusBarVisibility,
 * which takes a Boolean. The two setStatusBarColorMode overloads differ in whether an explicit
 * element color is passed. Several setters accept a null color, and getItemColor and getScreenMode
 * may return null.
 */
interface INavigationBar {

    /**
     * 设置标题栏颜色
     */
    fun setNavBarBackgroundColor(
        color: Int?,
        full: Boolean
    )

    /**
     * 设置渐变
     */
    fun setNavBarGradientBackground(
        startColor: Int,
        endColor: Int,
        full: Boolean
    )

    /**
     * 获取标题栏颜色
     */
    fun getNavBarBackgroundColor(): Int

    /**
     * 设置标题栏透明度
     *
     * @param alpha 透明度
     */
    fun setNavBarAlpha(alpha: Float)

    /**
     * 标题栏是否可见
     * @param visibility visibility
     */
    fun setNavBarVisibility(visibility: Int)

    /**
     * 设置左、右按钮颜色
     *
     * @param color 颜色值
     */
    fun tintItemColor(color: Int, tintLeft: Boolean, tintRight: Boolean)

    /**
     * 获取按钮颜色
     */
    fun getItemColor(): Int?

    /**
     * 设置底部分割线可见性
     *
     * @param visibility 是否可见
     */
    fun setBottomLineVisibility(visibility: Int)

    /**
     * 设置标题栏背景颜色
     *
     * @param bgColor         颜色值
     * @param isTinted        一些元素（如按钮）是否作为渲染颜色，还是维持当前设置
     * @param isStatusTinted  状态栏元素是否作为渲染颜色，还是维持当前设置
     * @param needExcludeView 状态栏之下布局是否不进行左右间距计算
     */
    fun setStatusBarColorMode(
        bgColor: Int?,
        isTinted: Boolean,
        isStatusTinted: Boolean,
        needExcludeView: Boolean
    )

    /**
     * 获取当前屏幕显示模式
     *
     * @return 屏幕显示模式
     */
    fun getScreenMode(): String?

    /**
     * 设置当前屏幕显示模式
     */
    fun setScreenMode(screenMode: String?)

    /**
     * 设置标题栏背景颜色，以及标题栏按钮是否变更元素色
     * 功能同setStatusBarColorMode
     *
     * @param bgColor           背景颜色
     * @param elementColor      元素颜色
     * @param tintAll           左右按钮是否变化
     * @param needExcludeView   以下元素是否占用布局
     * @param needRefreshButton 是否刷新左右按钮的元素色
     */
    fun setStatusBarColorMode(
        bgColor: Int?,
        elementColor: Int?,
        tintAll: Boolean,
        needExcludeView: Boolean,
        needRefreshButton: Boolean
    )

    /**
     * 设置标题栏元素色，如按钮、标题文字、icon颜色
     *
     * @param color 元素色
     */
    fun setStatusBarElementColor(color: Int?)

    /**
     * 设置状态栏颜色
     *
     * @param color 视图背景色
     */
    fun setStatusBarBackgroundColor(color: Int)

    /**
     * 着色侧边view的icon颜色
     *
     * @param color icon颜色值
     * @param type  view的Type
     */
    fun tintSideIcon(color: Int?, type: Int)

    /**
     * 获取侧边View
     *
     * @param type 获取View的Type
     * @return 具体View的引用
     */
    fun getSideView(type: Int): View?

    /**
     * 设置侧边View的onClick事件
     *
     * @param clickListener clickListener
     * @param type          侧边View的Type
     */
    fun setSideClickListener(
        clickListener: View.OnClickListener,
        type: Int
    )

    /**
     * 设置侧边view的文字
     */
    fun setSideText(
        text: Any?/* String||Int */,
        needRefreshButton: Boolean,
        type: Int
    )

    /**
     * 设置左右View是否可用
     *
     * @param enable 是否可用
     * @param type   Type
     */
    fun setSideEnable(enable: Boolean, type: Int)

    /**
     * 设置侧边view的文字颜色
     */
    fun setSideTextColor(color: Any?/* Int||ColorStateList */, type: Int)

    /**
     * 设置两侧View的icon
     */
    fun setSideIcon(
        icon: Any?/* Bitmap||String||Int */,
        needRefreshButton: Boolean,
        type: Int
    )

    /**
     * 设置两侧view的icon的visibility
     */
    fun setSideIconVisibility(visibility: Int, type: Int)

    /**
     * 设置两侧view的文字的visibility
     */
    fun setSideTextVisibility(visibility: Int, type: Int)

    /**
     * 设置侧边View的可见性
     *
     * @param visibility 是否可见
     * @param type       侧边View的Type
     */
    fun setSideVisibility(visibility: Int, type: Int)


    /**
     * 设置侧边View为默认状态
     */
    fun setSideDefault(viewType: Int)

    /**
     * 添加自定义布局居中（包裹标题）
     *
     * @param childView 自定义布局
     */
    fun setCenterView(childView: View)

    /**
     * 设置Title Click事件
     *
     * @param clickListener OnClickListener
     */
    fun setTitleClickListener(clickListener: View.OnClickListener)

    /**
     * 设置标题可见性
     */
    fun setTitleVisibility(visibility: Int, type: Int)

    /**
     * 设置标题
     */
    fun setTitle(text: String?, type: Int)

    /**
     * 设置标题颜色
     */
    fun setTitleColor(color: Int, type: Int)

    /**
     * 设置title字体
     *
     * @param textFontFamily 字体风格
     */
    fun setTitleFontFamily(textFontFamily: Int, type: Int)

    /**
     * 设置title大小
     *
     * @param textSize 字体大小
     */
    fun setTitleSize(textSize: Float, type: Int)

    /**
     * 设置标题的drawable
     */
    fun setTitleDrawable(icon: Bitmap?, position: Int, type: Int)


    /**
     * 设置状态栏是否可见
     */
    fun setStatusBarVisibility(visible: Boolean)
}

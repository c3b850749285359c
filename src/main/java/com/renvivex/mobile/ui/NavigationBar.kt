/*
 * Implements a configurable top navigation bar that inflates R.layout.navigation_bar into itself
 * and keeps references to its left, center, right and bottom-line children. The constructor reads
 * styling from XML attributes, and initView applies it once. The stored values (background color,
 * main text color, left icon, item color) later act as fallbacks when the INavigationBar setters
 * get null. Screen-mode and status-bar methods act only when the view's context is an Activity,
 * and hand the window changes to QMUIStatusBarHelper.
 */
package com.renvivex.mobile.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.graphics.drawable.DrawableCompat

import com.renvivex.mobile.ui.qmui.QMUIDisplayHelper
import com.renvivex.mobile.ui.qmui.QMUIStatusBarHelper

/**
 * Left/right and main/sub children are chosen by the int constants in the companion object: side
 * methods take the right side for any type other than TYPE_LEFT_SIDE, and title methods take the
 * subtitle for any type other than TYPE_MAIN_TITLE. setSideDefault is the exception and acts only
 * for TYPE_LEFT_SIDE.
 */
class NavigationBar : FrameLayout, INavigationBar {
    private lateinit var baseLayout: ViewGroup
    private lateinit var inflater: LayoutInflater
    //toolbar 外层布局
    private var mToolbar: RelativeLayout? = null
    // sdk>=21 且 ScreenMode 是 ALL 时，该根布局的padding_top等于statusbar的height（statusbar 隐藏时为0）, 其余模式padding_top为0
    private var mToolbarLayout: LinearLayout? = null

    private var mLeftLayout: LinearLayout? = null
    private var mBackImageView:ImageView? = null
    private var mBackTextView:TextView? = null

    private var mCenterLayout:LinearLayout? = null
    private var mTitleView:TextView? = null
    private var mSubTitleTextView:TextView? = null

    private var mRightLayout:LinearLayout? = null
    private var mRightTxtView:TextView? = null
    private var mRightIconView:ImageView? = null

    private var mToolBarBottomLineView: View? = null
    /**
     * 字体
     */
    private var navBarMainTextColor = 0
    private var navBarSecondTextColor = 0
    private var navBarOperationTextColor:ColorStateList? = null
    /**
     * These sizes hold pixel values, converted from sp defaults in the constructor and applied
     * with COMPLEX_UNIT_PX in initView.
     */
    private var navBarOperationTextSize = 0f
    private var navBarMainTitleTextSize = 0f
    private var navBarSecondTitleTextSize = 0f
    /**
     * 背景色
     */
    private var navBarBgColor = 0
    /**
     * 左侧图标
     */
    private var navBarLeftIconResId:Int = 0
    /**
     * toolbar 高度
     */
    private var navBarHeight = 0
    /**
     * 底部线颜色
     */
    private var bottomLineColor = 0
    /**
     * 底部线高度
     */
    private var bottomLineHeight = 0
    /**
     * Holds a View visibility constant (VISIBLE, INVISIBLE or GONE), VISIBLE unless the attribute
     * sets another.
     */
    private var bottomLineVisibility:Int = 0
    /**
     * statusbar 显隐状态
     */
    private var statusBarVisibility = false
    /**
     * item 着色颜色
     */
    private var mElementsColor:Int? = null
    /**
     * 屏幕模式
     */
    private var mScreenMode:String? = null
    /**
     * 默认左侧文字
     */
    private var defaultLeftText:String? = null

    constructor(context:Context, attrs:AttributeSet?) : super(context, attrs){
        inflater = LayoutInflater.from(context)
        // Starts true, so VIEW_LAYOUT_ALL reserves status bar space unless
        // setStatusBarVisibility(false) is called before setScreenMode.
        statusBarVisibility = true
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar)
        // Falls back to a ColorStateList resource rather than a single color, so the side texts
        // can show state-dependent colors.
        navBarOperationTextColor = typedArray.getColorStateList(R.styleable.NavigationBar_nav_text_operation_color)?: resources.getColorStateList(R.color.default_nav_operation_text_color)
        navBarMainTextColor = typedArray.getColor(R.styleable.NavigationBar_nav_text_main_color, resources.getColor(R.color.default_nav_main_text_color))
        navBarSecondTextColor = typedArray.getColor(R.styleable.NavigationBar_nav_text_second_color, resources.getColor(R.color.default_nav_second_text_color))
        // The sp defaults are scaled to pixels by the display metrics; for example, with a font
        // scale factor of 2 the 16 sp default becomes 32 px.
        navBarOperationTextSize = typedArray.getDimension(R.styleable.NavigationBar_nav_text_operation_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, OPERATION_TEXT_SIZE.toFloat(), resources.displayMetrics))
        navBarMainTitleTextSize = typedArray.getDimension(R.styleable.NavigationBar_nav_text_main_title_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAIN_TEXT_SIZE.toFloat(), resources.displayMetrics))
        navBarSecondTitleTextSize = typedArray.getDimension(R.styleable.NavigationBar_nav_text_second_title_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SECOND_TEXT_SIZE.toFloat(), resources.displayMetrics))
        navBarBgColor = typedArray.getColor(R.styleable.NavigationBar_nav_bg_color,  resources.getColor(R.color.default_nav_bg_color))
        navBarLeftIconResId = typedArray.getResourceId(R.styleable.NavigationBar_nav_left_icon, R.drawable.default_nav_back_black)
        // NAV_HEIGHT is in dp and is converted to pixels by QMUIDisplayHelper.dp2px.
        navBarHeight = typedArray.getDimensionPixelSize(R.styleable.NavigationBar_nav_height, QMUIDisplayHelper.dp2px(context, NAV_HEIGHT))
        bottomLineColor = typedArray.getColor(R.styleable.NavigationBar_bottom_line_color, resources.getColor(R.color.default_nav_bottom_line_color))
        // The default BOTTOM_LINE_HEIGHT of 1 is passed straight in as a pixel count, not
        // converted from dp.
        bottomLineHeight = typedArray.getDimensionPixelSize(R.styleable.NavigationBar_bottom_line_height, BOTTOM_LINE_HEIGHT)
        bottomLineVisibility = typedArray.getInt(R.styleable.NavigationBar_bottom_line_visibility, View.VISIBLE)
        // Recycled only after every attribute has been read, because the TypedArray must not be
        // used after recycle.
        typedArray.recycle()
        // findView must run first, because initView dereferences every view field with !!.
        findView()
        initView()
    }


    /**
     * Stores the id as well as showing it, so setSideDefault restores this icon rather than the
     * XML default.
     */
    private fun setNavBarLeftIconResId(navBarLeftIconResId:Int){
        this.navBarLeftIconResId = navBarLeftIconResId
        mBackImageView!!.setImageResource(this.navBarLeftIconResId)
    }

    private fun findView(){
        // With attachToRoot true the inflater returns the root passed in, so baseLayout is this
        // view, and the lookups below search the children just added to it.
        baseLayout = inflater.inflate(R.layout.navigation_bar, this, true) as ViewGroup
        mToolbar = baseLayout.findViewById(R.id.nav_bar_layout) as RelativeLayout
        mToolbarLayout = baseLayout.findViewById(R.id.nav_bar_base_layout) as LinearLayout
        mLeftLayout = baseLayout.findViewById(R.id.nav_bar_left_layout) as LinearLayout
        mBackImageView = baseLayout.findViewById(R.id.nav_bar_left_icon_view) as ImageView
        mBackTextView = baseLayout.findViewById(R.id.nav_bar_left_text_view) as TextView
        mCenterLayout = baseLayout.findViewById(R.id.nav_bar_center_layout)as LinearLayout
        mTitleView = baseLayout.findViewById(R.id.nav_bar_main_title_tv) as TextView
        mSubTitleTextView = baseLayout.findViewById(R.id.nav_bar_second_title_tv) as TextView
        mRightLayout = baseLayout.findViewById(R.id.nav_bar_right_layout) as LinearLayout
        mRightTxtView = baseLayout.findViewById(R.id.nav_bar_right_text_view) as TextView
        mRightIconView = baseLayout.findViewById(R.id.nav_bar_right_icon_view) as ImageView
        mToolBarBottomLineView = baseLayout.findViewById(R.id.nav_bar_bottom_line) as View
    }

    private fun initView(){
        // fullScreen is false here, so the color goes on mToolbar and mToolbarLayout is cleared to
        // transparent.
        setNavBarBackgroundColor(navBarBgColor, false)
        mTitleView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, navBarMainTitleTextSize)
        mSubTitleTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, navBarSecondTitleTextSize)
        mBackTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, navBarOperationTextSize)
        mRightTxtView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, navBarOperationTextSize)
        mTitleView!!.setTextColor(navBarMainTextColor)
        mSubTitleTextView!!.setTextColor(navBarSecondTextColor)
        mBackTextView!!.setTextColor(navBarOperationTextColor)
        mRightTxtView!!.setTextColor(navBarOperationTextColor)
        //toolbar 高度
        this.post {
            // Runs inside post, so the bar and bottom-line heights are applied on a later
            // main-thread pass after construction returns; reassigning layoutParams makes the view
            // lay out again.
            mToolbar!!.layoutParams = mToolbar!!.layoutParams.apply {
                height = navBarHeight
            }
            //底部线高度
            mToolBarBottomLineView!!.layoutParams = mToolBarBottomLineView!!.layoutParams.apply {
                height = bottomLineHeight
            }
        }
        mToolBarBottomLineView!!.setBackgroundColor(bottomLineColor)
        mToolBarBottomLineView!!.visibility = bottomLineVisibility

        mBackImageView!!.setImageResource(navBarLeftIconResId)
        // Captures the text defined in the layout before any setSideText call, so setSideDefault
        // can restore it.
        defaultLeftText = mBackTextView!!.text.toString()
    }

    /**
     * 图标和文字着色。
     * 改变item上所有文字颜色，是否改变两侧图标由 leftFollow、rightFollow 决定；
     * 若图标没有设置drawable，则不进行着色；
     */
    @Throws(Exception::class)
    override fun tintItemColor(@ColorInt itemIconColor:Int, leftFollow:Boolean, rightFollow:Boolean){
        // Stored so getItemColor returns it and so tintSideIcon can use it as its fallback when
        // called with a null color.
        mElementsColor = itemIconColor
        if (leftFollow){
            tintSideIcon(itemIconColor, TYPE_LEFT_SIDE)
        }
        if (rightFollow){
            tintSideIcon(itemIconColor, TYPE_RIGHT_SIDE)
        }
        // All four text views are recolored whatever the follow flags say; the flags only decide
        // whether the side icons are tinted.
        mBackTextView!!.setTextColor(itemIconColor)
        mRightTxtView!!.setTextColor(itemIconColor)
        mTitleView!!.setTextColor(itemIconColor)
        mSubTitleTextView!!.setTextColor(itemIconColor)
    }

    override fun getItemColor():Int?{
        return mElementsColor
    }

    /**
     * 显示模式:
     * VIEW_LAYOUT_NAV_BOTTOM：导航栏在statusbar上方
     * VIEW_LAYOUT_STATUS_BAR_BOTTOM：statusbar在导航栏上方
     * VIEW_LAYOUT_ALL：全屏显示，NavigationBar 顶部留出 statusbar 高度，statusbar 透明
     */
    override fun setScreenMode(screenMode:String?){
        val context = context
        // A non-Activity context returns before mScreenMode is stored, so getScreenMode keeps its
        // previous value.
        if (context !is Activity) {
            return
        }
        mScreenMode = screenMode
        val activity = context
        // An unrecognized mode is still stored, but no branch matches, so nothing visible changes.
        when (screenMode) {
            // This branch and VIEW_LAYOUT_STATUS_BAR_BOTTOM do the same things: they remove the
            // top padding, put the background color on mToolbar and color the status bar with
            // navBarBgColor, non-full-screen.
            VIEW_LAYOUT_NAV_BOTTOM -> {
                mToolbarLayout!!.setPadding(0, 0, 0, 0)
                mToolbar!!.setBackgroundColor(navBarBgColor)
                mToolbarLayout!!.setBackgroundColor(Color.TRANSPARENT)
                requestRootViewLayout(activity)
                QMUIStatusBarHelper.translucent(activity, navBarBgColor, false)
            }
            VIEW_LAYOUT_STATUS_BAR_BOTTOM -> {
                mToolbarLayout!!.setPadding(0, 0, 0, 0)
                mToolbar!!.setBackgroundColor(navBarBgColor)
                mToolbarLayout!!.setBackgroundColor(Color.TRANSPARENT)
                requestRootViewLayout(activity)
                QMUIStatusBarHelper.translucent(activity, navBarBgColor, false)
            }
            VIEW_LAYOUT_ALL -> {
                // The top padding and transparent status bar are applied only on API 21 and above,
                // while the transparent background and hidden bottom line below apply on every
                // level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    var statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(activity)
                    // statusBarVisibility is read only here, so it must be set before this call;
                    // if it is false, no space is reserved.
                    if (!statusBarVisibility) {//隐藏statusbar
                        statusbarHeight = 0
                    } else if (statusbarHeight <= 0) {
                        //取不到statusbar高度时，只能指定一个高度
                        statusbarHeight = QMUIDisplayHelper.dpToPx(25)
                    }
                    // The padding pushes the bar's content below the status bar; for example, a 63
                    // px status bar gives a 63 px top padding, and an unreadable height gives 25
                    // dp.
                    mToolbarLayout!!.setPadding(0, statusbarHeight, 0, 0)
                    requestRootViewLayout(activity)
                    QMUIStatusBarHelper.translucent(activity, Color.TRANSPARENT, true)
                }
                // Clears mToolbar's color; a color or gradient set with fullScreen true sits on
                // mToolbarLayout instead and also fills the padded strip.
                mToolbar!!.setBackgroundColor(Color.TRANSPARENT)
                mToolBarBottomLineView!!.visibility = View.GONE
            }
        }
    }

    override fun getScreenMode():String? {
        return mScreenMode
    }

    /**
     * Registers a one-shot global layout listener on the decor view. At the next layout pass it
     * calls requestLayout on this NavigationBar (the listener has no such method of its own) and
     * then unregisters, so it does not fire on every later pass.
     */
    private fun requestRootViewLayout(activity:Activity) {
        val contentView = activity.window.decorView
        contentView.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        requestLayout()
                        val contentView = activity.window.decorView
                        contentView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }
                })
    }

    /**
     * 设置navbar透明度
     */
    override fun setNavBarAlpha(alpha:Float){
        // Changes only mToolbar's background; mutate keeps the alpha from spreading to other
        // drawables that share its state. Alpha 0.5 gives (0.5 * 255).toInt() = 127, and a null
        // background is skipped.
        mToolbar?.let {
            if (it.background != null){
                val drawable = it.background.mutate()
                drawable.alpha = (alpha * 255).toInt()
            }
        }
    }

    override fun setBottomLineVisibility(visibility:Int){
        mToolBarBottomLineView!!.visibility = visibility
    }

    override fun setNavBarVisibility(visibility:Int){
        // Hiding the bar with GONE also hides the bottom line, but VISIBLE or INVISIBLE do not
        // restore it.
        mToolbar!!.visibility = visibility
        if (View.GONE == visibility){
            setBottomLineVisibility(View.GONE)
        }
    }

    override fun setNavBarBackgroundColor(@ColorInt navBackgroundColor:Int?, fullScreen:Boolean){
        // With fullScreen true the color goes on mToolbarLayout, whose background also fills any
        // top padding set by VIEW_LAYOUT_ALL. The other layer is made transparent so that only one
        // layer paints.
        if (fullScreen) {//全屏时背景色设在根布局上
            mToolbar!!.setBackgroundColor(Color.TRANSPARENT)
            // A null color reapplies the stored navBarBgColor without changing it; a non-null
            // color also replaces the stored value that other methods fall back to.
            if (navBackgroundColor == null) {
                mToolbarLayout!!.setBackgroundColor(navBarBgColor)
            } else {
                mToolbarLayout!!.setBackgroundColor(navBackgroundColor)
                navBarBgColor = navBackgroundColor
            }
        } else {
            mToolbarLayout!!.setBackgroundColor(Color.TRANSPARENT)
            if (navBackgroundColor == null) {
                mToolbar!!.setBackgroundColor(navBarBgColor)
            } else {
                mToolbar!!.setBackgroundColor(navBackgroundColor)
                navBarBgColor = navBackgroundColor
            }
        }
    }

    override fun getNavBarBackgroundColor():Int {
        return navBarBgColor
    }

    @Throws(Exception::class)
    override fun setNavBarGradientBackground(startColor:Int, endColor:Int, fullScreen:Boolean){
        // The gradient runs from startColor at the top to endColor at the bottom. It is not
        // stored, so a later setNavBarBackgroundColor(null, ...) paints the stored solid color
        // over it.
        val colors = intArrayOf(startColor, endColor)
        val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        if (fullScreen){
            mToolbar!!.setBackgroundColor(Color.TRANSPARENT)
            mToolbarLayout!!.setBackgroundDrawable(drawable)
        } else {
            mToolbar!!.setBackgroundDrawable(drawable)
            mToolbarLayout!!.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun setStatusBarVisibility(visible:Boolean){
        // Only records the flag; it has an effect at the next setScreenMode(VIEW_LAYOUT_ALL) call.
        statusBarVisibility = visible
    }

    override fun setStatusBarElementColor(color:Int?){
        val context = context
        if (context !is Activity) {
            return
        }
        // With a null color it falls back to navBarMainTextColor, which setTitleColor updates for
        // the main title.
        val finalColor = color ?: navBarMainTextColor
        QMUIStatusBarHelper.setStatusBarModeByElementColor(context, finalColor)
    }

    override fun setStatusBarBackgroundColor(@ColorRes bgColor:Int){
        val context = context
        if (context !is Activity) {
            return
        }
        // bgColor is a color resource id, resolved here before it is passed on as the status bar
        // color.
        QMUIStatusBarHelper.translucent(context, resources.getColor(bgColor), false)
    }

    /**
     * Derives the status bar mode from the background color. When statusBarBottom is true,
     * bgColor, tintAll and fullScreen are ignored, and a fixed dark mode with a fixed resource
     * color is used.
     */
    override fun setStatusBarColorMode(bgColor:Int?, tintAll:Boolean, statusBarBottom:Boolean, fullScreen:Boolean) {
        val context = context
        if (context !is Activity) {
            return
        }
        val finalBgColor = bgColor ?: navBarBgColor
        if (!statusBarBottom) {
            //根据背景色修改statusBar文字颜色，tintAll 时同时修改statusBar背景色
            QMUIStatusBarHelper.setStatusBarModeByBackgroundColor(context, finalBgColor)
            if (tintAll) {
                QMUIStatusBarHelper.translucent(context, finalBgColor, fullScreen)
            }
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(context)
            QMUIStatusBarHelper.translucent(context, resources.getColor(R.color.default_nav_status_bar_bottom_color), false)
        }
    }

    /**
     * Unlike the overload above, this one derives the status bar mode from an element color, which
     * defaults to navBarMainTextColor, and colors the status bar before setting that mode.
     */
    override fun setStatusBarColorMode(bgColor:Int?, elementColor:Int?,tintAll:Boolean, statusBarBottom:Boolean, fullScreen:Boolean) {
        val context = context
        if (context !is Activity) {
            return
        }
        val finalBgColor = bgColor ?: navBarBgColor
        val finalElementColor = elementColor ?: navBarMainTextColor
        if (!statusBarBottom) {
            if (tintAll) {
                QMUIStatusBarHelper.translucent(context, finalBgColor, fullScreen)
            }
            QMUIStatusBarHelper.setStatusBarModeByElementColor(context, finalElementColor)
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(context)
            QMUIStatusBarHelper.translucent(context, resources.getColor(R.color.default_nav_status_bar_bottom_color), false)
        }
    }

    /**
     * 设置左侧或右侧 icon 和 icon属性
     * type：TYPE_LEFT_SIDE   TYPE_RIGHT_SIDE
     * autoDisplay:为 true 时隐藏同侧文字，icon和文字互斥
     */
    override fun setSideIcon(resource: Any?, autoDisplay:Boolean, type:Int) {
        val textView:TextView = if (type == TYPE_LEFT_SIDE) mBackTextView!! else mRightTxtView!!
        val imageView:ImageView =if (type == TYPE_LEFT_SIDE) mBackImageView!! else mRightIconView!!
        val sideLayout = if (type == TYPE_LEFT_SIDE) mLeftLayout else mRightLayout
        sideLayout!!
        // The icon and its side are made visible even when the resource matches none of the
        // handled types, in which case the previous image stays.
        imageView.visibility = VISIBLE
        sideLayout.visibility = VISIBLE
        if (autoDisplay) {
            textView.visibility = GONE
        }
        // An Int is treated as a drawable resource id; Bitmap and Drawable are set directly, and
        // null or any other type leaves the image unchanged.
        if (resource is Int) {
            imageView.setImageResource(resource)
        } else if (resource is Bitmap) {
            imageView.setImageBitmap(resource)
        } else if (resource is Drawable) {
            imageView.setImageDrawable(resource)
        }
    }

    override fun setSideText(resource:Any?, autoDisplay:Boolean, type:Int) {
        val textView: TextView = if (type == TYPE_LEFT_SIDE) mBackTextView!! else mRightTxtView!!
        val imageView: ImageView = if (type == TYPE_LEFT_SIDE) mBackImageView!! else mRightIconView!!
        val sideLayout = if (type == TYPE_LEFT_SIDE) mLeftLayout else mRightLayout
        sideLayout!!
        textView.visibility = VISIBLE
        sideLayout.visibility = VISIBLE
        if (autoDisplay) {
            imageView.visibility = GONE
        }
        // An Int is treated as a string resource id and a String as literal text; any other value
        // leaves the text unchanged but still shows the view.
        if (resource is Int) {
            textView.setText(resource)
        } else if (resource is String) {
            textView.text = resource
        }
    }

    override fun setSideTextColor(color:Any?, type:Int) {
        val textView: TextView = if (type == TYPE_LEFT_SIDE) mBackTextView!! else mRightTxtView!!
        // Accepts a plain color Int or a ColorStateList; anything else is ignored.
        if (color is Int) {
            textView.setTextColor(color)
        } else if (color is ColorStateList) {
            textView.setTextColor(color)
        }
    }

    override fun setSideClickListener(clickListener:OnClickListener, type:Int) {
        val sideLayout = if (type == TYPE_LEFT_SIDE) mLeftLayout else mRightLayout
        // The listener goes on the side layout, so taps on both its icon and its text reach it.
        sideLayout!!.setOnClickListener(clickListener)
    }

    override fun setSideVisibility(visibility:Int, type:Int) {
        val sideLayout = if (type == TYPE_LEFT_SIDE) mLeftLayout else mRightLayout
        sideLayout!!.visibility = visibility
    }

    override fun setSideTextVisibility(visibility:Int, type:Int) {
        val textView: TextView = if (type == TYPE_LEFT_SIDE) mBackTextView!! else mRightTxtView!!
        textView.visibility = visibility
    }

    override fun setSideIconVisibility(visibility:Int, type:Int) {
        val imageView:ImageView = if (type == TYPE_LEFT_SIDE) mBackImageView!! else mRightIconView!!
        imageView.visibility = visibility
    }

    override fun setSideEnable(enable:Boolean, type:Int) {
        val textView:TextView = if (type == TYPE_LEFT_SIDE) mBackTextView!! else mRightTxtView!!
        val imageView:ImageView = if (type == TYPE_LEFT_SIDE) mBackImageView!! else mRightIconView!!
        val layout = if (type == TYPE_LEFT_SIDE) mLeftLayout else mRightLayout
        layout!!
        // Only the clickable flags change; isEnabled is left as it was on all three views.
        imageView.isClickable = enable
        textView.isClickable = enable
        layout.isClickable = enable
    }

    override fun tintSideIcon(@ColorInt color:Int?, type:Int) {
        val imageView:ImageView = if (type == TYPE_LEFT_SIDE) mBackImageView!! else mRightIconView!!
        val drawable = imageView.drawable
        //着色颜色优先级：传入颜色->item 颜色->导航栏背景色
        val finalColor = color ?: mElementsColor?: navBarBgColor
        if (drawable != null) {
            // The tinted copy replaces the image, so the source drawable is left untinted; an
            // ImageView with no drawable is skipped.
            imageView.setImageDrawable(tintDrawable(drawable, finalColor))
        }
    }
    
    override fun getSideView(type:Int):View{
        return if (type == TYPE_LEFT_SIDE) mLeftLayout!! else mRightLayout!!
    }

    override fun setTitle(text:String?, type:Int) {
        val textView: TextView = if (TYPE_MAIN_TITLE == type) mTitleView!! else mSubTitleTextView!!
        textView.text = text
    }

    override fun setTitleSize(size:Float, type:Int) {
        val textView: TextView = if (TYPE_MAIN_TITLE == type) mTitleView!! else mSubTitleTextView!!
        // The textSize setter reads the value in sp, unlike initView, which sets pixel sizes.
        textView.textSize = size
    }

    override fun setTitleColor(@ColorInt colorInt:Int, type:Int) {
        val textView: TextView
        if (TYPE_MAIN_TITLE == type) {
            // Only the main title color is stored, because setStatusBarElementColor and the
            // element-color overload of setStatusBarColorMode fall back to it.
            navBarMainTextColor = colorInt
            textView = mTitleView!!
        } else {
            textView = mSubTitleTextView!!
        }
        textView.setTextColor(colorInt)
    }

    override fun setTitleFontFamily(fontFamily:Int, type:Int) {
        val textView: TextView = if (TYPE_MAIN_TITLE == type) mTitleView!! else mSubTitleTextView!!
        changeTextViewFontFamily(textView, fontFamily)
    }

    override fun setTitleVisibility(visibility:Int, type:Int) {
        val textView: TextView = if (TYPE_MAIN_TITLE == type) mTitleView!! else mSubTitleTextView!!
        textView.visibility = visibility
    }

    override fun setTitleDrawable(icon:Bitmap?, position:Int, type:Int) {
        val textView: TextView = if (TYPE_MAIN_TITLE == type) mTitleView!! else mSubTitleTextView!!
        changeTextViewDrawable(textView, icon, position)
    }

    override fun setTitleClickListener(titleClickListener:OnClickListener) {
        // The listener goes on the whole center layout, so it also covers a view added by
        // setCenterView.
        mCenterLayout!!.setOnClickListener(titleClickListener)
    }

    @Throws(Exception::class)
    override fun setCenterView(view:View){
        // Removes every child of the center layout, including the title views, before adding the
        // given view.
        mCenterLayout!!.removeAllViews()
        mCenterLayout!!.addView(view)
    }
    
    private fun changeTextViewFontFamily(textView:TextView, fontFamily:Int){
        // FONT_FAMILY_THIN maps to Typeface.SANS_SERIF; any value not listed leaves the typeface
        // unchanged.
        when (fontFamily) {
            FONT_FAMILY_THIN -> textView.setTypeface(Typeface.SANS_SERIF)
            FONT_FAMILY_NORMAL -> textView.setTypeface(Typeface.DEFAULT)
            FONT_FAMILY_BOLD -> textView.setTypeface(Typeface.DEFAULT_BOLD)
        }
    }

    /**
     * 在TextView四周设置图标
     */
    private fun changeTextViewDrawable(textView:TextView, icon:Bitmap?, position:Int){
        if (null != icon) {
            val drawable = BitmapDrawable(resources, icon)
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bitmap's
            // minimum size is set as its bounds first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            // An unlisted position leaves the current compound drawables in place, while a null
            // icon clears all four.
            when (position) {
                DRAWABLE_POSITION_NONE -> textView.setCompoundDrawables(null, null, null, null)
                DRAWABLE_POSITION_UP -> textView.setCompoundDrawables(null, drawable, null, null)
                DRAWABLE_POSITION_LEFT -> textView.setCompoundDrawables(drawable, null, null, null)
                DRAWABLE_POSITION_BOTTOM -> textView.setCompoundDrawables(null, null, null, drawable)
                DRAWABLE_POSITION_RIGHT -> textView.setCompoundDrawables(null, null, drawable, null)
            }
        } else {
            textView.setCompoundDrawables(null, null, null, null)
        }
    }
    
    private fun tintDrawable(drawable: Drawable, @ColorInt tintColor:Int):Drawable{
        // The tint goes on a wrapped, mutated copy, so the caller's drawable and any others that
        // share its constant state keep their look.
        val drawable = getCanTintDrawable(drawable)
        DrawableCompat.setTint(drawable, tintColor)
        return drawable
    }

    private fun getCanTintDrawable(drawable: Drawable):Drawable{
        // newDrawable gives a separate instance when a constant state exists; otherwise the given
        // drawable itself is wrapped and mutated.
        val currentDrawable = drawable.constantState?.newDrawable() ?: drawable
        return DrawableCompat.wrap(currentDrawable).mutate()
    }
    
    fun getToolBar(): ViewGroup {
        // Returns the RelativeLayout that holds the side and center layouts and whose height
        // navBarHeight sets.
        return mToolbar!!
    }

    /**
     * 设置左侧默认样式
     */
    override fun setSideDefault(type: Int){
        // Does nothing for the right side. setSideIcon with autoDisplay true hides the left text,
        // so the text is reset to its captured default and made visible again afterwards, leaving
        // both icon and text shown.
        if (TYPE_LEFT_SIDE == type){
            setSideIcon(navBarLeftIconResId, true, TYPE_LEFT_SIDE)
            mBackTextView!!.text = defaultLeftText
            setSideTextVisibility(VISIBLE, TYPE_LEFT_SIDE)
        }
    }

    /**
     * Sizes are in sp (text) or dp (NAV_HEIGHT); BOTTOM_LINE_HEIGHT is used directly as pixels.
     */
    companion object {
        // 底部线高度
        const val BOTTOM_LINE_HEIGHT = 1
        //nav高度
        const val NAV_HEIGHT = 53
        // 操作文字大小
        const val OPERATION_TEXT_SIZE = 16
        // 标题文字大小
        const val MAIN_TEXT_SIZE = 18
        // 副标题文字大小
        const val SECOND_TEXT_SIZE = 12
        // 导航栏在statusbar上方
        const val VIEW_LAYOUT_NAV_BOTTOM = "navBottom"
        //statusbar在导航栏上方
        const val VIEW_LAYOUT_STATUS_BAR_BOTTOM = "statusBarBottom"
        //全屏模式
        const val VIEW_LAYOUT_ALL = "all"

        /**
         * Selectors for setTitleFontFamily, resolved in changeTextViewFontFamily.
         */
        const val FONT_FAMILY_THIN = 1
        const val FONT_FAMILY_NORMAL = 2
        const val FONT_FAMILY_BOLD = 3

        /**
         * Selectors for setTitleDrawable; DRAWABLE_POSITION_NONE clears the compound drawables
         * only when a non-null icon is passed.
         */
        const val DRAWABLE_POSITION_NONE = -1
        const val DRAWABLE_POSITION_UP = 1
        const val DRAWABLE_POSITION_LEFT = 2
        const val DRAWABLE_POSITION_BOTTOM = 3
        const val DRAWABLE_POSITION_RIGHT = 4
        //左右侧类型
        const val TYPE_LEFT_SIDE = 0
        /**
         * The side constants (0, 1) and title constants (2, 3) are distinct, but each method
         * compares against only one constant, so passing a title type to a side method selects the
         * right side.
         */
        const val TYPE_RIGHT_SIDE = 1
        //标题类型 分主标题和副标题
        const val TYPE_MAIN_TITLE = 2
        const val TYPE_SUB_TITLE = 3
    }
}

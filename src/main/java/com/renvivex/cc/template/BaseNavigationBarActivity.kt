/*
 * Hosts a shared layout in which a NavigationBar sits above a LinearLayout content container, and
 * forwards title, colour, icon and visibility settings from subclasses to that bar. onCreate
 * inflates the base layout and calls initView, which looks up both views and wires click handlers.
 * Every other member reads the lateinit fields, so none may run before onCreate. The
 * content-layout methods switch the container's RelativeLayout rules between covering the screen
 * from the top and sitting below the toolbar, and tell the bar the matching screen mode.
 */
package com.renvivex.cc.template

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.renvivex.cc.R
import com.renvivex.mobile.ui.IDisplayContainer
import com.renvivex.mobile.ui.NavigationBar
import com.tencent.bugly.crashreport.CrashReport

//有navbar的基类
open class BaseNavigationBarActivity : BaseActivity() {
    companion object {
        private const val TAG = "BaseActivity"
    }
    /**
     * Assigned in initView from R.id.base_toolbar_layout; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mNavigationBar: NavigationBar
    /**
     * Stays null until initView builds it, so getDisplayContainer fails if called earlier.
     */
    private var mDisplayContainerImpl: IDisplayContainer? = null

    /**
     * Subclass views are added here, not to the activity root.
     */
    private lateinit var mContentContainer: LinearLayout


    fun onTitleViewClick() {

    }

    fun onRightBarViewClick() {

    }


    /**
     * The exit animation is the mirror of the one set in onCreate, so pages slide back out to the
     * right.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        // Calling super's setContentView skips any subclass override of setContentView, so the
        // base frame is always the root.
        super.setContentView(R.layout.base_nav_bar_activity)

        initView()
        // Runs after initView because mNavigationBar is only assigned there.
        mNavigationBar.setStatusBarColorMode(null, null, true, false, false)
    }


    private fun initView() {
        mNavigationBar = findViewById(R.id.base_toolbar_layout)
        mContentContainer = findViewById(R.id.base_content)

        mNavigationBar.setTitleClickListener {
            onTitleViewClick()
        }
        // side 0 is the left item, side 1 the right item
        mNavigationBar.setSideClickListener({
            onLeftBarViewClick()
        }, NavigationBar.TYPE_LEFT_SIDE)

        mNavigationBar.setSideClickListener({
            onRightBarViewClick()
        }, NavigationBar.TYPE_RIGHT_SIDE)

        mDisplayContainerImpl = object : IDisplayContainer {
            override fun contentLayoutAll() {
                // The cast assumes the container's parent in base_nav_bar_activity is a
                // RelativeLayout; any other parent throws ClassCastException.
                val params = mContentContainer.layoutParams as RelativeLayout.LayoutParams
                // A subject of 0 clears the BELOW rule, and the next line pins the container to
                // the parent top, so it spans the area under the toolbar too.
                params.addRule(RelativeLayout.BELOW, 0)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                mContentContainer.layoutParams = params
            }

            override fun contentLayoutNavBottom() {
                val params = mContentContainer.layoutParams as RelativeLayout.LayoutParams
                // Clearing ALIGN_PARENT_TOP first keeps the two rules from both applying, so the
                // container starts just under the toolbar.
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
                params.addRule(RelativeLayout.BELOW, R.id.base_toolbar_layout)
                mContentContainer.layoutParams = params
            }

            override fun contentLayoutStatusBarBottom() {
                val params = mContentContainer.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.BELOW, 0)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                mContentContainer.layoutParams = params
            }
        }

    }

    /**
     * Each call appends another child to the container.
     */
    fun setContentLayoutView(layoutId: Int) {
        val inflater = LayoutInflater.from(this)
        // With a null root the XML root's own layout params are dropped, so MATCH_PARENT params
        // are set explicitly before adding.
        val view = inflater.inflate(layoutId, null)
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        mContentContainer.addView(view)

    }


    open fun setContentLayoutTransparent() {
        mContentContainer.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    /**
     * Updates the layout rules directly, records the mode on the bar, and passes the status-bar
     * element colour through, where null is left for the bar to handle.
     */
    fun setContentLayoutAllType(elementColor: Int?) {
        val params = mContentContainer.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.BELOW, 0)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        mContentContainer.layoutParams = params
        setScreenMode(NavigationBar.VIEW_LAYOUT_ALL)

        mNavigationBar.setStatusBarElementColor(elementColor)
    }


    fun setContentLayoutNavBottomType(elementColor: Int?) {
        val params = mContentContainer.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
        params.addRule(RelativeLayout.BELOW, R.id.base_toolbar_layout)
        mContentContainer.layoutParams = params
        setScreenMode(NavigationBar.VIEW_LAYOUT_NAV_BOTTOM)

        mNavigationBar.setStatusBarElementColor(elementColor)
    }

    fun setContentLayoutStatusBarBottomType(elementColor: Int?) {
        val params = mContentContainer.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.BELOW, 0)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        mContentContainer.layoutParams = params
        setScreenMode(NavigationBar.VIEW_LAYOUT_STATUS_BAR_BOTTOM)

        mNavigationBar.setStatusBarElementColor(elementColor)
    }

    private fun setScreenMode(mode: String) {
        mNavigationBar.setScreenMode(mode)
    }

    protected fun setStatusBarBackgroundColor(color: Int) {
        mNavigationBar.setStatusBarBackgroundColor(color)
    }

    protected fun hideNavigationBar() {
        mNavigationBar.setNavBarVisibility(View.GONE)
    }

    protected fun showNavigationBar() {
        mNavigationBar.setNavBarVisibility(View.VISIBLE)
    }

    fun setNavigationBarBgColor(colorId: Int) {
        // Takes a colour resource id and resolves it, while the String overload parses a literal
        // such as "#FF0000".
        mNavigationBar.setNavBarBackgroundColor(resources.getColor(colorId), false)
    }

    fun setNavigationBarBgColor(color: String) {
        // An unparseable string throws IllegalArgumentException, which is caught, so the bar keeps
        // its previous colour.
        try {
            mNavigationBar.setNavBarBackgroundColor(Color.parseColor(color), false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setNavigationBarElementsColor(elementsColor: String) {
        confNavElementsColor(elementsColor, true, true)
    }

    /**
     * leftFollow and rightFollow pick which side items take the tint;
     * setNavigationBarElementsColor passes true for both.
     */
    fun confNavElementsColor(elementsColor: String, leftFollow: Boolean, rightFollow: Boolean) {
        try {
            val colorInt = Color.parseColor(elementsColor)
            mNavigationBar.tintItemColor(colorInt, leftFollow, rightFollow)
        } catch (e: Exception) {
            e.printStackTrace()
            // Besides logging, a parse failure is sent to Bugly as a caught exception carrying the
            // original message.
            CrashReport.postCatchedException(Exception("setNavigationBarElementsColor fail: ${e.message}"))
        }

    }

    /**
     * Shows the left side as icon only by hiding its text.
     */
    fun setNavigationBarLeftEnable() {
        mNavigationBar.setSideVisibility(View.VISIBLE, NavigationBar.TYPE_LEFT_SIDE)
        mNavigationBar.setSideIconVisibility(View.VISIBLE, NavigationBar.TYPE_LEFT_SIDE)
        mNavigationBar.setSideTextVisibility(View.GONE, NavigationBar.TYPE_LEFT_SIDE)
    }

    fun setNavigationBarLeftClickListener(action: () -> Unit) {
        mNavigationBar.setSideClickListener({ action() }, NavigationBar.TYPE_LEFT_SIDE)
    }

    fun setNavigationBarLeftIcon(resId: Int) {
        mNavigationBar.setSideIcon(resId, true, NavigationBar.TYPE_LEFT_SIDE)
    }

    fun setNavigationLeftIconVisibility(visibility: Int) {
        mNavigationBar.setSideIconVisibility(visibility, NavigationBar.TYPE_LEFT_SIDE)
    }

    fun setNavigationBarRightIcon(resId: Int) {
        mNavigationBar.setSideIcon(resId, true, NavigationBar.TYPE_RIGHT_SIDE)
    }

    fun setNavigationBarRightClickListener(action: () -> Unit) {
        mNavigationBar.setSideClickListener({ action() }, NavigationBar.TYPE_RIGHT_SIDE)
    }

    fun setNavigationTitle(title: String) {
        mNavigationBar.setTitle(title, NavigationBar.TYPE_MAIN_TITLE)
    }

    fun setNavigationTitle(titleResId: Int) {
        try {
            // An unknown resource id throws Resources.NotFoundException, which is caught, so the
            // title stays unchanged.
            val title = getString(titleResId)
            setNavigationTitle(title)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setBarBottomLineVisibility(visibility: Int) {
        mNavigationBar.setBottomLineVisibility(visibility)
    }

    fun onLeftBarViewClick() {
        // If back handling finishes the activity, the overridden finish plays the slide-out
        // animation.
        onBackPressed()
    }



    fun getNavigationBar(): NavigationBar {
        return mNavigationBar
    }

    fun getNavigationBarRightContainer(): LinearLayout {
       // The cast assumes the bar's right side view is a LinearLayout.
       return mNavigationBar.getSideView(NavigationBar.TYPE_RIGHT_SIDE) as LinearLayout
    }

    fun getDisplayContainer(): IDisplayContainer {
        // The !! throws if this is called before onCreate has run initView.
        return mDisplayContainerImpl!!
    }

    fun getNavigationBarViewLayoutType(): String{
        // A null mode from the bar comes back as an empty string.
        return mNavigationBar.getScreenMode().orEmpty()
    }

}

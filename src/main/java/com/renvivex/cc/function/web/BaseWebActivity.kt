/*
 * Hosts a web page in a navigation-bar activity configured by intent extras: url, title, barColor,
 * barIsFullContent and barElementColor. onCreate sets the layout, binds the web view and bar
 * styling, registers a process-wide lifecycle observer, then loads the URL. The observer relays
 * app foreground and background to the page as named actions, and the page can take over the back
 * key through iBackListener. Back presses walk the web history first, then either finish or move
 * the task behind, as set by setBackToFinish.
 */
package com.renvivex.cc.function.web

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.renvivex.cc.R
import com.renvivex.cc.template.BaseNavigationBarActivity
import com.renvivex.mobile.ui.qmui.QMUIStatusBarHelper
import com.renvivex.mobile.util.StringUtils

open class BaseWebActivity : BaseNavigationBarActivity() {
    private lateinit var mWebView: BaseWebView

    private var mIsBackResponse = false
    private var mBarColor: String? = null
    private var mIsFinish = true
    private var mAppLifecycleObserver: LifecycleObserver? = null

    /**
     * Callback for the page bridge: onWebBackSwitch decides whether onKeyDown hands the back key
     * to the page, and onBackAction runs the same goBack as the native key.
     */
    val iBackListener: IH5BackListener = object : IH5BackListener {
        override fun onWebBackSwitch(webBackSwitch: Boolean) {
            mIsBackResponse = webBackSwitch
        }

        override fun onBackAction() {
            goBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFormat(PixelFormat.TRANSLUCENT)
        setBarBottomLineVisibility(View.GONE)
        // The layout must be set before initView, whose findViewById would otherwise find no web
        // view.
        setContentLayoutView(R.layout.web_base_activity)
        initView()
        setApplicationLifecycleListener()
        loadUrl()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the observer stops the process lifecycle from calling into this destroyed
        // activity's web view.
        mAppLifecycleObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        // mWebView is lateinit, so if onCreate failed before initView, reading it throws and the
        // catch absorbs that.
        try {
            mWebView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        mWebView = findViewById(R.id.full_web_webView)
        setTitleByIntentData()
        setTopBarColor()
        setNavigationBarLeftEnable()
        setNavigationBarByFlag()
    }

    private fun loadUrl() {
        val url = intent.getStringExtra("url")
        if (!StringUtils.isBlank(url)) {
            mWebView.loadUrl(url!!)
        }
    }

    private fun setApplicationLifecycleListener() {
        // Observes the whole app process, not this activity, so the page hears app-level start and
        // stop; onDestroy removes the observer.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            // An observer added while the process is already started is brought up to date at
            // once, so onForeground can fire during onCreate, before loadUrl.
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onForeground() {
                executeActionToH5("action_webview_active")
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onBackground() {
                executeActionToH5("action_webview_inactive")
            }
        }.also { mAppLifecycleObserver = it })
    }

    private fun setTitleByIntentData() {
        val title = intent.getStringExtra("title")
        if (!StringUtils.isBlank(title)) {
            setNavigationTitle(title!!)
        }
    }

    private fun setTopBarColor() {
        try {
            mBarColor = intent.getStringExtra("barColor")
            // A null or empty barColor, such as the "" that start() passes, falls back to white;
            // any exception from styling is caught and logged.
            if (TextUtils.isEmpty(mBarColor)) {
                mBarColor = "#FFFFFF"
            }
            setNavigationBarBgColor(mBarColor!!)
            setNavigationBarElementsColor()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setNavigationBarElementsColor() {
        // Light or dark bar elements are chosen from the bar color so they stay readable against
        // it.
        if (QMUIStatusBarHelper.isDepthColor(mBarColor)) {
            setNavigationBarElementsColor("#FFFFFF")
        } else {
            setNavigationBarElementsColor("#323232")
        }
    }

    private fun setNavigationBarByFlag() {
        val isFullContent = intent.getBooleanExtra("barIsFullContent", false)
        val color = intent.getStringExtra("barElementColor")
        // Without barElementColor the layout setter gets null; Color.parseColor throws
        // IllegalArgumentException on an unparsable string, and this method does not catch it.
        val colorInt = color?.let { Color.parseColor(color) }
        if (isFullContent) {
            setContentLayoutAllType(colorInt)
        } else {
            setContentLayoutNavBottomType(colorInt)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the web view gets every activity result this activity receives.
        mWebView.onActivityResult(requestCode, resultCode, data)
    }

    private fun sendBackActionToH5() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed; when the page has claimed it through onWebBackSwitch,
        // sendBackActionToH5 runs instead of goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsBackResponse) {
                sendBackActionToH5()
            } else {
                goBack()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun executeActionToH5(actionName: String) {
        try {
            mWebView.executeActionToClient(actionName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            // With no web history left, mIsFinish (true unless setBackToFinish changes it) picks
            // between finishing and moving the whole task to the background, which keeps this
            // activity alive.
            if (mIsFinish) {
                finish()
            } else {
                moveTaskToBack(true)
            }
        }
    }

    /**
     * Unlike the back key path, this finishes at once without consulting web history.
     */
    override fun onBackPressed() {
        finish()
    }

    fun setBackToFinish(backToFinish: Boolean) {
        mIsFinish = backToFinish
    }

    companion object {

        private const val TAG = "BaseWebActivity"

        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, BaseWebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("barIsFullContent", false)
            intent.putExtra("title", title)
            intent.putExtra("barColor", "")
            // FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

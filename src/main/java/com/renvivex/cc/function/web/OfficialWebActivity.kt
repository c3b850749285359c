/*
 * Activity that loads a url in the platform WebView, below a navigation bar that shows the given
 * title. start packs both values into intent extras, and onCreate reads them back under the same
 * keys.
 */
package com.renvivex.cc.function.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renvivex.cc.R
import com.renvivex.cc.template.BaseNavigationBarActivity
import com.renvivex.mobile.util.StringUtils

/**
 * Web page in the system WebView (the container without X5), its title in the navigation bar.
 */
class OfficialWebActivity : BaseNavigationBarActivity() {
    private lateinit var mWebView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayoutView(R.layout.web_official_activity)
        setNavigationBarLeftEnable()
        mWebView = findViewById(R.id.official_web_webView)
        // JavaScript and DOM storage are enabled so that script-driven pages and their web storage
        // work.
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
        // Without a WebViewClient, following a link would leave this screen for an external
        // browser.
        mWebView.webViewClient = WebViewClient()
        val title = intent.getStringExtra("title")
        // A blank title keeps the default bar title, and a blank url leaves the page empty.
        if (!StringUtils.isBlank(title)) {
            setNavigationTitle(title!!)
        }
        val url = intent.getStringExtra("url")
        if (!StringUtils.isBlank(url)) {
            mWebView.loadUrl(url!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView's resources once the screen is gone.
        mWebView.destroy()
    }

    companion object {
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, OfficialWebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            // Lets the caller pass a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

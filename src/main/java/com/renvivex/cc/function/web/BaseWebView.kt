/*
 * Extends the SDK WebView with a 4 dp progress bar and a hidden network-error page as child views,
 * a JS bridge, and its own chrome and view clients. A page load runs from onPageStarted, which
 * starts a 15 s timeout and shows the bar, to onPageFinished, which cancels the timeout and
 * notifies OnWebCallback. Main-frame errors and the timeout show the error page or just notify the
 * callback. For file inputs, ChromeClient stores the page's callback and the camera output URIs in
 * shared fields and launches a chooser; onActivityResult later reads those fields to answer the
 * page. Permission requests, the chooser and external links cast context to Activity, so the view
 * expects to be created with an Activity context.
 */
package com.renvivex.cc.function.web

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.renvivex.cc.R
import com.renvivex.cc.server.bridge.web.IWebView
import com.renvivex.cc.server.bridge.web.JSBridge
import com.renvivex.cc.server.handler.base.ICommandHandler
import com.renvivex.cc.server.handler.business.CloudClassCommandHandler
import com.renvivex.mobile.util.DensityUtils
import com.renvivex.mobile.util.StringUtils
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor runs init, so the progress bar, error view, clients and JS bridge all exist
 * before any caller can load a URL.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
open class BaseWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : WebView(context, attrs) {

    /**
     * One-shot flag: WebClient.doUpdateVisitedHistory reads it on the next history update, clears
     * the history once and resets it to false.
     */
    private var mNeedClearHistory = false
    private var mWebClient: WebClient? = null
    private var mOnWebCallback: OnWebCallback? = null
    /**
     * Main-looper handler used by the timeout task, which fires on a Timer thread, to move the
     * error-page update onto the UI thread.
     */
    private val mUIHandler: Handler = Handler(Looper.getMainLooper())
    private var mErrorView: View? = null
    private var mErrorReasonTextView: TextView? = null

    /**
     * 进度条
     */
    protected var mProgressBar: ProgressBar? = null

    /**
     * JsBridge，负责通信
     */
    var jsBridge: JSBridge? = null

    /**
     * At most one pending file-chooser callback from the page. It is set in onShowFileChooser and
     * set to null once answered, either by a permission refusal or in onActivityResult.
     */
    private var mUploadMultiFileCallback: ValueCallback<Array<Uri>>? = null

    /**
     * 拍照或者录制视频需要
     */
    private var takePhotoUri: Uri? = null
    /**
     * Both capture URIs are reset and recreated each time the chooser opens. onActivityResult uses
     * them only if the camera actually wrote bytes to the file.
     */
    private var takeVideoUri: Uri? = null

    /**
     * Children added later are drawn above earlier ones, so the full-size error view covers the
     * progress bar while it is visible.
     */
    init {
        // 添加进度条
        addProgressBar(context)
        // 添加错误页面
        addErrorView(context)

        initWebView()
    }

    /**
     * Takes effect on the next visited-history update, so set it before the load whose history
     * should become the only entry.
     */
    fun setNeedClearHistory(clear: Boolean) {
        mNeedClearHistory = clear
    }

    /**
     * The bar is a horizontal ProgressBar as tall as 4 dp converted to pixels, for example 12 px
     * at density 3.0, and spans the full width at the top of the page.
     */
    private fun addProgressBar(context: Context) {
        mProgressBar = ProgressBar(
            context,
            null,
            android.R.attr.progressBarStyleHorizontal
        )
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            DensityUtils.dip2px(context, 4F)
        )
        mProgressBar!!.layoutParams = layoutParams
        val res = context.resources.getDrawable(R.drawable.base_progress_bar)
        mProgressBar!!.progressDrawable = res
        addView(mProgressBar)

    }

    /**
     * The error page is inflated without a parent, sized to fill the view and kept GONE until
     * showErrorView makes it visible.
     */
    private fun addErrorView(context: Context) {
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        mErrorView = LayoutInflater.from(context)
            .inflate(R.layout.web_base_network_error_view, null)
        mErrorView!!.layoutParams = layoutParams
        mErrorView!!.visibility = View.GONE
        addView(mErrorView)
        mErrorReasonTextView =
            mErrorView!!.findViewById<TextView>(R.id.web_net_reason_tv)
        val reloadBtn = mErrorView!!.findViewById<View>(R.id.view_network_reload_button)
        // The reload button hides the error page and shows the bar before reloading. It then tells
        // the callback, so a host can react to a manual retry.
        reloadBtn.setOnClickListener {
            showLoadingView()
            reload()
            mOnWebCallback?.onReload()
        }
    }

    /**
     * mWebClient keeps a typed reference to the same client so its timer state stays reachable.
     */
    private fun initWebView() {
        initBridge()
        // 可在此设置WebChromeClient和WebViewClient
        webChromeClient = ChromeClient()
        mWebClient = WebClient()
        webViewClient = mWebClient!!
    }

    /**
     * Builds the JSBridge over an IWebView adapter, so the bridge drives this view only through
     * JavaScript, DOM-storage switches, URL loads, script evaluation and interface injection.
     */
    private fun initBridge() {
        val builder = JSBridge.JSBridgeBuilder(object : IWebView {

            @SuppressLint("SetJavaScriptEnabled")
            override fun enableSupportJavaScript() {
                settings.javaScriptEnabled = true
            }

            override fun enableSupportDOMStorage() {
                settings.domStorageEnabled = true
            }

            override fun onLoadUrl(url: String) {
                loadUrl(url)
            }

            override fun onEvaluateJavascript(
                action: String,
                callback: android.webkit.ValueCallback<String>?
            ) {
                // The bridge passes an android.webkit callback, which is wrapped into the SDK's
                // ValueCallback by a method reference. A null callback stays null.
                evaluateJavascript(action, callback?.let { ValueCallback<String>(it::onReceiveValue) })
            }

            override fun onAddJavascriptInterface(obj: Any, interfaceName: String) {
                addJavascriptInterface(obj, interfaceName)

            }
        })
        // Registers the injected object name and the names of the two methods the bridge uses for
        // page-to-app actions and app-to-page results.
        builder.setBridgeInjectObject(
            INJECT_H5_OBJECT,
            INJECT_H5_ACTION_HANDLE_METHOD,
            INJECT_H5_RESULT_CALLBACK_METHOD
        )

        jsBridge = builder.create()
        // 初始化CommandHandler
        val commandHandlerList = ArrayList<ICommandHandler>()
        // CloudClassCommandHandler is the only handler registered, so every command from the page
        // is routed to it.
        commandHandlerList.add(CloudClassCommandHandler())
        jsBridge!!.setCommandHandlerList(commandHandlerList)
    }

    /**
     * Answers the file chooser opened by ChromeClient; it does nothing unless the activity result
     * is passed into this method. OK results with a request code other than
     * FILE_CHOOSER_RESULT_CODE are ignored, and CANCELED answers the pending callback with null
     * whatever the request code.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                    var uris: Array<Uri>? = null
                    // Both capture files were created empty before the chooser started, so a size
                    // above zero shows which one the camera wrote. A photo wins over a video, and
                    // only when neither was written are the picked files read from the intent.
                    if (takePhotoUri != null && getFileSize(takePhotoUri!!) > 0) {
                        uris = arrayOf(takePhotoUri!!)
                    } else if (takeVideoUri != null && getFileSize(takeVideoUri!!) > 0) {
                        uris = arrayOf(takeVideoUri!!)
                    } else if (data != null) {
                        uris = getSelectedFiles(data)
                    }
                    // The callback is answered once and then dropped, with null when no URI was
                    // found. Result codes other than OK and CANCELED leave it pending.
                    mUploadMultiFileCallback?.let { callback ->
                        callback.onReceiveValue(uris)
                        mUploadMultiFileCallback = null
                    }
                }
            }
            Activity.RESULT_CANCELED -> {
                mUploadMultiFileCallback?.run {
                    onReceiveValue(null)
                    mUploadMultiFileCallback = null
                }
            }
        }

    }

    /**
     * The bridge's onLoadUrl and WebClient's view.loadUrl also come through here, so an exception
     * thrown by the load is logged rather than propagated.
     */
    override fun loadUrl(originalUrl: String) {
        try {
            super.loadUrl(originalUrl)
        } catch (e: Exception) {
            Log.e(TAG, "BaseWebView", e)
        }
    }

    /**
     * Posts to the main looper so it can be called from any thread. It shows the error page, hides
     * the bar and then notifies the callback through onPageLoadError.
     */
    private fun showErrorView() {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            mErrorView?.visibility = View.VISIBLE
            mProgressBar?.visibility = View.GONE
            onPageLoadError()
        }
    }

    /**
     * Called at page start and on reload, so a new load always clears a previously shown error
     * page.
     */
    private fun showLoadingView() {
        mErrorView?.visibility = View.GONE
        mProgressBar?.visibility = View.VISIBLE
    }


    private fun showFirstLoadingView() {
        mErrorView?.visibility = View.GONE
        mProgressBar?.visibility = View.GONE
    }

    /**
     * Both overloads forward to the bridge created in init, so jsBridge is non-null for any call
     * after construction.
     */
    @Throws(JSONException::class)
    fun executeActionToClient(action: String) {
        jsBridge!!.executeActionToClient(action)
    }

    fun executeActionToClient(actionJson: JSONObject) {
        jsBridge!!.executeActionToClient(actionJson)
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts the asynchronous
     * system request and returns false, so the current chooser attempt is abandoned and the page
     * has to open the chooser again after the user grants it.
     */
    private fun checkReadExternalPermission(): Boolean {
        val readExternalPermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        return if (readExternalPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                REQUEST_READ_STORAGE_PERMISSION_CODE
            )
            false
        } else {
            true
        }
    }

    private fun checkCameraPermission(): Boolean {
        val cameraPermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        return if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CAMERA_PERMISSION_CODE
            )
            false
        } else {
            true
        }
    }

    /**
     * Reads OpenableColumns.SIZE from the first row of the content resolver query for the URI. A
     * null cursor gives 0, which onActivityResult treats as nothing captured.
     */
    private fun getFileSize(fileUri: Uri): Long {
        val cursor = context?.contentResolver?.query(fileUri, null, null, null, null)
        return if (cursor != null) {
            cursor.moveToFirst()
            val size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
            cursor.close()
            size
        } else {
            0L
        }

    }

    /**
     * A single selection comes back in data, and its dataString is parsed back into a one-element
     * array. Several selections come back in clipData, one URI per item. If neither is present it
     * returns null.
     */
    private fun getSelectedFiles(data: Intent): Array<Uri>? {
        // we have one files selected
        if (data.data != null) {
            val dataString = data.dataString
            if (dataString != null) {
                return arrayOf(Uri.parse(dataString))
            }
        }
        // we have multiple files selected
        if (data.clipData != null) {
            val clipDataCount = data.clipData!!.itemCount
            val files: MutableList<Uri> = ArrayList()
            // Each ClipData item's uri is taken as is, in item order.
            for (i in 0 until clipDataCount) {
                files.add(data.clipData!!.getItemAt(i).uri)
            }
            return files.toTypedArray()
        }
        return null
    }

    /**
     * Only one listener is kept, and a new call replaces the previous one.
     */
    fun setOnWebCallback(callback: OnWebCallback) {
        mOnWebCallback = callback
    }

    /**
     * These hooks relay WebClient and ChromeClient events to the OnWebCallback, if one is set.
     */
    protected fun onTitleChanged(title: String?) {
        mOnWebCallback?.onTitleChanged(title)
    }

    protected fun onBeforeLoad(view: WebView, url: String): Boolean {
        return true
    }

    protected fun onPageLoadFinished(view: WebView?, url: String?) {
        mOnWebCallback?.onLoadCompleted(url)
    }

    protected fun onPageLoadStarted(view: WebView, url: String?) {}

    protected fun onPageLoadError() {
        mOnWebCallback?.onError()
    }

    /**
     * Drives the progress bar from page progress, filters titles and runs the file-chooser flow
     * that onActivityResult completes.
     */
    private inner class ChromeClient : WebChromeClient() {
        internal var mIsAnimStart = false
        private var mCurrentProgress = 0
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (mProgressBar == null) {
                return
            }

            // The animation starts from the value currently shown rather than the last reported
            // one, so successive animations continue from each other.
            mCurrentProgress = mProgressBar?.progress ?: 0
            // 最小值为65
            var progress = newProgress
            // Reported values below 65 are raised to it. For example, a report of 20 animates the
            // bar to 65, and a later 80 animates it from about 65 to 80.
            if (progress < 65) {
                progress = 65
            }
            // 防止调用多次动画
            if (progress >= 100 && !mIsAnimStart) {
                // 设置为开始动画状态
                mIsAnimStart = true
                // Setting the bar to 100 before fading means the fade starts from a full bar.
                // mIsAnimStart stays true until the fade ends, so repeated reports of 100 do not
                // start a second fade.
                mProgressBar?.progress = progress

                // 开启属性动画让进度条平滑消失
                startDismissAnimation(mProgressBar!!.progress)
            } else {
                // 开启属性动画让进度条平滑递增
                startProgressAnimation(progress)
            }
        }

        // 进度条的动画
        private fun startProgressAnimation(newProgress: Int) {
            // Each report starts a new 700 ms decelerating animation of the bar's progress
            // property from mCurrentProgress to the target.
            mProgressBar!!.visibility = VISIBLE
            val animator =
                ObjectAnimator.ofInt(mProgressBar, "progress", mCurrentProgress, newProgress)
            animator.duration = 700
            animator.interpolator = DecelerateInterpolator()
            animator.start()
        }

        private fun startDismissAnimation(progress: Int) {
            // Fades alpha from 1 to 0 over 1 s while the update listener moves progress from its
            // start value toward 100.
            val anim = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1.0f, 0.0f)
            anim.duration = 1000 // 动画时长
            anim.interpolator = DecelerateInterpolator() // 减速
            // 关键，添加动画进度监听器
            anim.addUpdateListener { valueAnimator ->
                val fraction = valueAnimator.animatedFraction // 0.0f ~ 1.0f
                // With the value 100 passed from onProgressChanged, offset is 0 and the bar stays
                // full while it fades. A start of 90 at fraction 0.5 would give 90 + 10 * 0.5 =
                // 95.
                val offset = 100 - progress
                if (mProgressBar != null) {
                    mProgressBar?.progress = (progress + offset * fraction).toInt()
                }
            }
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // 恢复进度条的初始化状态
                    // 将动画状态置为false
                    mProgressBar!!.progress = 0
                    // At the end of the fade the bar is reset to 0 and hidden, ready for the next
                    // page.
                    mProgressBar!!.visibility = GONE
                    mIsAnimStart = false
                }
            })
            anim.start()
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (!TextUtils.isEmpty(title)) {
                if (title!!.startsWith("http://") || title.startsWith("https://")) {
                    return
                }
            }
            onTitleChanged(title)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filesPathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // A callback still pending from an earlier chooser is answered with null before being
            // replaced, so it is not left open.
            if (mUploadMultiFileCallback != null) {
                mUploadMultiFileCallback!!.onReceiveValue(null)
            }
            mUploadMultiFileCallback = filesPathCallback
            return openFileChooseProcess(filesPathCallback, fileChooserParams)
        }

        /**
         * Always returns true, telling the WebView that the callback will be answered here. The
         * early exits answer it with null at once, and the others answer it later in
         * onActivityResult.
         */
        private fun openFileChooseProcess(
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            if (context != null) {
                if (fileChooserParams != null) {
                    val acceptTypes = getSafeAcceptedTypes(fileChooserParams)
                    val length = acceptTypes.size
                    for (i in 0 until length) {
                        Log.d(TAG, "Input choose file accept type : " + acceptTypes[i])
                    }
                    val extraIntents: MutableList<Intent> = ArrayList()
                    // 每次都必须重置掉这2个Uri
                    takePhotoUri = null
                    takeVideoUri = null
                    val acceptsImages = acceptsImages(acceptTypes)
                    val shouldRunImageCaptureIntent = acceptsImageAndCamera(acceptTypes)
                    val acceptsVideo = acceptsVideo(acceptTypes)

                    // isCaptureEnabled reflects the input's capture attribute. MODE_OPEN_MULTIPLE
                    // decides whether the default intent allows multiple selection.
                    val captureEnabled = fileChooserParams.isCaptureEnabled
                    val allowMultiple = fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE

                    if (acceptsImages && !checkReadExternalPermission()) {
                        filePathCallback?.onReceiveValue(null)
                        mUploadMultiFileCallback = null
                        return true
                    }
                    if (shouldRunImageCaptureIntent &&
                        (!checkCameraPermission() || !checkReadExternalPermission())
                    ) {
                        filePathCallback?.onReceiveValue(null)
                        mUploadMultiFileCallback = null
                        return true
                    }

                    if (captureEnabled && !checkCameraPermission()) {
                        filePathCallback?.onReceiveValue(null)
                        mUploadMultiFileCallback = null
                        return true
                    }

                    // The default intent built by the params is used when the accept types select
                    // none of the specific pickers.
                    val mainIntent = fileChooserParams.createIntent()
                    mainIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)

                    // Pick image intent
                    val pickImageIntent = Intent(Intent.ACTION_PICK, null)
                    // The gallery picker always allows multiple images, even when the input is
                    // single-select.
                    pickImageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    pickImageIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*"
                    )

                    // Pick video intent
                    val pickVideoIntent = Intent(Intent.ACTION_PICK, null)
                    pickVideoIntent.setDataAndType(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        "video/*"
                    )

                    // Camera capture image intent
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // Both capture files and URIs are created on every call, whichever intent is
                    // finally chosen. If createCapturedFile fails, the URI is null.
                    takePhotoUri = getOutputFilename(MediaStore.ACTION_IMAGE_CAPTURE)
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri)

                    // Camera capture video intent
                    val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    takeVideoUri = getOutputFilename(MediaStore.ACTION_VIDEO_CAPTURE)
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, takeVideoUri)

                    var chosenIntent: Intent? = null
                    if (captureEnabled) {
                        if (acceptsImages) {
                            chosenIntent = takePictureIntent
                        } else if (acceptsVideo) {
                            chosenIntent = takeVideoIntent
                        }
                    } else {
                        if (shouldRunImageCaptureIntent) {
                            chosenIntent = pickImageIntent
                            extraIntents.add(takePictureIntent)
                        } else if (acceptsImages) {
                            chosenIntent = pickImageIntent
                        } else if (acceptsVideo) {
                            chosenIntent = pickVideoIntent
                        }
                    }
                    val chooserIntent = chosenIntent ?: mainIntent
                    val extraArray = extraIntents.toTypedArray<Parcelable>()
                    val finalIntent = Intent(Intent.ACTION_CHOOSER)
                    finalIntent.putExtra(Intent.EXTRA_INTENT, chooserIntent)
                    finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraArray)
                    (context as Activity).startActivityForResult(
                        finalIntent,
                        FILE_CHOOSER_RESULT_CODE
                    )
                }
            }
            // Also reached when context or fileChooserParams is null, in which case nothing is
            // launched and the callback stays stored.
            return true
        }

        /**
         * On versions older than Lollipop, an empty array makes every accepts check false, so the
         * default intent is used.
         */
        private fun getSafeAcceptedTypes(params: FileChooserParams): Array<String> {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                params.acceptTypes
            } else {
                arrayOf()
            }
        }

        @Throws(IOException::class)
        private fun createCapturedFile(prefix: String, suffix: String): File {
            // Files go in the app's external files directory, with the prefix, an underscore and a
            // yyyyMMdd_HHmmss stamp. createTempFile adds a generated number, so two captures in
            // the same second do not collide.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            return File.createTempFile(
                (prefix + "_" + timeStamp),
                suffix,
                context.getExternalFilesDir(null)
            )
        }

        private fun acceptsImages(types: Array<String>): Boolean {
            return arrayContainsString(types, "image")
        }

        private fun acceptsImageAndCamera(types: Array<String>): Boolean {
            return arrayContainsString(types, "image/*")
        }

        private fun acceptsVideo(types: Array<String>): Boolean {
            return arrayContainsString(types, "video")
        }

        private fun arrayContainsString(array: Array<String>, pattern: String): Boolean {
            for (content in array) {
                if (content.contains(pattern)) {
                    return true
                }
            }
            return false
        }

        /**
         * An action other than the two capture actions leaves prefix and suffix empty. The
         * returned content URI can only be produced if the FileProvider authority named below is
         * declared for the app.
         */
        private fun getOutputFilename(intentType: String): Uri? {
            var prefix = ""
            var suffix = ""
            if (intentType == MediaStore.ACTION_IMAGE_CAPTURE) {
                prefix = "image-"
                suffix = ".jpg"
            } else if (intentType == MediaStore.ACTION_VIDEO_CAPTURE) {
                prefix = "video-"
                suffix = ".mp4"
            }
            val packageName = context.packageName
            var capturedFile: File? = null
            try {
                capturedFile = createCapturedFile(prefix, suffix)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The authority is the package name plus ".WebViewFileProvider" and has to match a
            // FileProvider authority for getUriForFile to succeed. Without a file there is no URI.
            return capturedFile?.let { FileProvider.getUriForFile(context, packageName + ".WebViewFileProvider", it) }
        }
    }

    /**
     * Handles URL routing, the one-shot history clear, page start and finish, and error reporting,
     * and owns the load-timeout timer.
     */
    private inner class WebClient() : WebViewClient() {
        private var mTimeoutTimer: Timer? = null
        private var mTimerWorking = false

        /**
         * The first history update after setNeedClearHistory(true) clears the history and resets
         * the flag.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            if (mNeedClearHistory) {
                mNeedClearHistory = false
                clearHistory()
            }
        }

        /**
         * Always returns true, so the WebView never loads a URL itself. Blank URLs are dropped,
         * web URLs are reloaded through view.loadUrl, and any other scheme is handed to an
         * external activity if one resolves.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (StringUtils.isBlank(url)) {
                return true
            }

            if (url!!.startsWith("weixin://")) {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    if (intent.resolveActivity(view!!.context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                    if (e.message != null) {
                        Log.e(TAG, e.message!!)
                    }
                }
            } else {
                // 增加对url的处理
                if (isWebUrl(url)) {
                    // Goes through the overridden loadUrl, so an exception during the load is
                    // logged rather than thrown.
                    view!!.loadUrl(url)
                } else {
                    val intent = Intent()
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    // With selector and component cleared and the BROWSABLE category added, the
                    // intent can only resolve to activities that accept browsable VIEW links. The
                    // request code -1 means no result is expected.
                    intent.selector = null
                    intent.component = null
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    if (intent.resolveActivity(view!!.context.packageManager) != null) {
                        (context as Activity).startActivityIfNeeded(intent, -1)
                    }
                }
            }
            return true
        }

        /**
         * Every page start hides any error page and shows the bar. setTimeoutTimer ignores the
         * call while a timer is already armed.
         */
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            onPageLoadStarted(view, url)
            // 开启超时timer
            setTimeoutTimer()

            // 开始加载网页，显示进度条
            showLoadingView()
        }

        /**
         * Cancelling the timer here is what keeps a page that loads within 15 s from showing the
         * timeout error.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            cancelTimeoutTimer()

            onPageLoadFinished(view, url)
        }

        /**
         * This older overload only notifies the callback and does not show the error page.
         */
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            onPageLoadError()
        }

        override fun onReceivedError(
            webView: WebView,
            webResourceRequest: WebResourceRequest,
            webResourceError: WebResourceError
        ) {
            // A failed sub-resource (an image, a script) leaves the loaded page as it is.
            if (!webResourceRequest.isForMainFrame) return

            // Only a host-lookup failure switches to the error page, whose showErrorView notifies
            // the callback. Other codes just notify the callback.
            val errorCode = webResourceError.errorCode
            if (errorCode == -2) {
                // Host Lookup Error
                // 域名解析错误
                mErrorReasonTextView!!.setText(R.string.web_common_network_exception_2)
                showErrorView()
            } else {
                onPageLoadError()
            }
        }

        override fun onReceivedSslError(
            webView: WebView?,
            sslErrorHandler: SslErrorHandler,
            sslError: SslError?
        ) {
            // SSL证书错误时不继续加载
        }


        override fun onReceivedHttpError(
            webView: WebView?,
            webResourceRequest: WebResourceRequest?,
            webResourceResponse: WebResourceResponse?
        ) {
            // Only the page's own response counts; a failed image or favicon does not.
            if (webResourceRequest?.isForMainFrame == true) onPageLoadError()
        }

        /**
         * mTimerWorking keeps one timer per load, so redirects that start new pages do not stack
         * timers. After LOAD_TIMEOUT ms (15 s) the task posts the error-page update to the UI
         * thread.
         */
        private fun setTimeoutTimer() {
            try {
                if (mTimerWorking) {
                    return
                }

                // A cancelled Timer cannot schedule again, so each load creates a new one.
                mTimeoutTimer = Timer()

                mTimeoutTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        mUIHandler.post { onPageLoadErrorInChildThread() }
                    }
                }, LOAD_TIMEOUT.toLong())

                mTimerWorking = true
            } catch (e: Exception) {
                Log.e(TAG, "BaseWebView", e)
            }

        }

        /**
         * Cancels the pending task and clears mTimerWorking, so the next onPageStarted can arm a
         * new timer.
         */
        private fun cancelTimeoutTimer() {
            try {
                if (mTimeoutTimer != null) {
                    mTimeoutTimer!!.cancel()
                }
                mTimerWorking = false
            } catch (e: Exception) {
                Log.e(TAG, "BaseWebView", e)
            }

        }

        /**
         * The "http" prefix test also accepts "https" URLs and any other scheme whose name starts
         * with "http".
         */
        private fun isWebUrl(url: String): Boolean {
            return !StringUtils.isBlank(url) && (url.startsWith("http") || url.startsWith("https"))
        }

        /**
         * Runs on the UI thread via mUIHandler. It sets the timeout or network message and shows
         * the error page, which also notifies the callback.
         */
        fun onPageLoadErrorInChildThread() {
            // 服务器链接时间过长或网络访问异常
            mErrorReasonTextView!!.setText(R.string.web_common_network_exception_1)
            showErrorView()
        }
    }

    /**
     * onLoadCompleted fires on page finish and onReload from the error page's button. onError
     * fires for timeouts, host-lookup failures, other main-frame errors and main-frame HTTP
     * errors.
     */
    interface OnWebCallback {
        fun onLoadCompleted(url: String?)
        fun onReload()
        fun onTitleChanged(title: String?)
        fun onError()
    }

    companion object {
        private const val TAG = "BaseWebView"

        /**
         * ======== JS交互 ========
         */
        private const val INJECT_H5_OBJECT = "renvivexCube"
        private const val INJECT_H5_ACTION_HANDLE_METHOD = "appActionHandler"
        private const val INJECT_H5_RESULT_CALLBACK_METHOD = "appEventCallback"
        /**
         * Milliseconds, given to Timer.schedule as a long: 15000 ms is 15 s.
         */
        private const val LOAD_TIMEOUT = 15000

        /**
         * The request code under which the chooser is started and which onActivityResult matches.
         * The two permission codes are passed only to requestPermissions.
         */
        private const val FILE_CHOOSER_RESULT_CODE = 200
        private const val REQUEST_READ_STORAGE_PERMISSION_CODE = 100
        private const val REQUEST_CAMERA_PERMISSION_CODE = 101
    }
}

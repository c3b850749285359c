/*
 * Tests the web containers that Flutter opens with command_new_container: BaseWebActivity when tbs
 * is true, OfficialWebActivity otherwise. Each test launches a main screen and opens a container.
 * It then drives the container's WebView through Robolectric's shadow, calling the installed
 * WebViewClient and WebChromeClient directly, posting messages to the JSBridge registered as
 * renvivexCube, and reading the last JavaScript evaluated or URL loaded. The web container reacts
 * to the app's process lifecycle. For that reason setUp rebuilds ProcessLifecycleOwner and
 * androidx.startup state before every launch, and background pauses and stops activities the way
 * leaving the app does.
 */
package com.renvivex.cc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.renvivex.cc.container.flutter.main.FlutterMainActivity
import com.renvivex.cc.function.web.BaseWebActivity
import com.renvivex.cc.function.web.BaseWebView
import com.renvivex.cc.function.web.OfficialWebActivity
import com.renvivex.cc.server.bridge.web.IWebView
import com.renvivex.cc.server.bridge.web.JSBridge
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.time.Duration

/** J6: the web container as Flutter opens it, its page bridge, error view, back and file chooser. */
@RunWith(RobolectricTestRunner::class)
class WebTest {
    /**
     * Page URL of the opened container; main-frame requests use it and sub-resource requests use
     * another host.
     */
    private val url = "https://campus.school-cloud.example/h5/notice"
    private lateinit var main: FlutterMainActivity

    @Before
    fun setUp() {
        AppRun.restart()
        // Must run before the launch so that the main screen's start is counted by a fresh process
        // lifecycle.
        newProcessLifecycle()
        main = AppRun.launchAndAgree()
    }

    @After
    fun tearDown() = AppRun.restart()

    /**
     * Opens a container the way Flutter does and returns the started activity; tbs picks which
     * activity class the command is expected to start.
     */
    private fun open(tbs: Boolean): Activity {
        val extras = JSONObject().put("type", "web").put("url", url).put("title", "Notice").put("tbs", tbs)
        assertEquals(true, AppRun.command(main, "command_new_container", extras))
        return AppRun.startNext(if (tbs) BaseWebActivity::class.java else OfficialWebActivity::class.java)
    }

    /** Starts androidx.startup's provider as a new process does: Robolectric keeps its and ProcessLifecycleOwner's state. */
    private fun newProcessLifecycle() {
        // Clearing the singleton makes the provider run the initializers again instead of finding
        // them already done.
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        val owner = ProcessLifecycleOwner.get()
        // Counters at zero with pause and stop already sent match a process with no started
        // activity; the new registry drops observers registered by earlier tests.
        val state = mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true, "registry" to LifecycleRegistry(owner))
        state.forEach { (name, value) -> ReflectionHelpers.setField(owner, name, value) }
        // Creating the provider runs the startup initializers, including the one that sets up the
        // process lifecycle.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.renvivex.cc.androidx-startup")
    }

    /** The app goes to the background: every activity on screen pauses and stops. */
    private fun background() {
        // Only activities in the RESUMED stage are paused and stopped; the lifecycle monitor
        // tracks the stage of every activity.
        for (activity in ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            ReflectionHelpers.callInstanceMethod<Unit>(activity, "performPause")
            // performPause and performStop are hidden, so they are called through reflection; this
            // reaches the activity's own callbacks and its lifecycle observers.
            ReflectionHelpers.callInstanceMethod<Unit>(activity, "performStop", from(java.lang.Boolean.TYPE, false), from(String::class.java, "home"))
        }
        // The process lifecycle sends its pause and stop after a delay, so a second of looper time
        // lets them through to observers such as the web container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun title(activity: Activity) = activity.findViewById<TextView>(R.id.nav_bar_main_title_tv).text.toString()

    /**
     * BaseWebView wraps the platform WebView; its view property is what the shadow can inspect.
     */
    private fun webView(activity: Activity): WebView = activity.findViewById<BaseWebView>(R.id.full_web_webView).view

    /** A request of the page's frame, or of a sub-resource such as an image. */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        // The main frame uses the container's URL; a sub-resource uses a different host, as an
        // image served from elsewhere would.
        override fun getUrl(): Uri = Uri.parse(if (mainFrame) this@WebTest.url else "https://cdn.school-cloud.example/logo.png")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** A page's file input that accepts the given type, opened without capture. */
    private fun chooserParams(type: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(type)
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType(type)
    }

    @Test
    fun newContainerOpensX5OrSystemWebContainerWithUrlAndTitle() {
        val x5 = open(true)
        // X5 container: the WebView found under full_web_webView loaded the requested URL, and the
        // nav bar shows the title.
        assertEquals(url, shadowOf(webView(x5)).lastLoadedUrl)
        assertEquals("Notice", title(x5))

        val system = open(false)
        // The system container keeps its WebView under its own ID.
        assertEquals(url, shadowOf(system.findViewById<WebView>(R.id.official_web_webView)).lastLoadedUrl)
        assertEquals("Notice", title(system))
    }

    @Test
    fun navigationTitleFromResourceShowsOnBar() {
        val web = open(true) as BaseWebActivity
        // A title given as a string resource is resolved and shown on the bar.
        web.setNavigationTitle(R.string.app_name)
        assertEquals("Cloud Class", title(web))
    }

    @Test
    fun pageCommandGetsCallbackAndAppActionsReachPage() {
        val user = JSONObject().put("uid", "u1").put("token", "tk-1")
        // The synced token is what command_get_token should hand back to the page.
        AppRun.command(main, "command_sync_user_info", user)
        val web = open(true)
        val page = shadowOf(webView(web))
        // Opening the container has already told the page it is active.
        assertTrue(page.lastEvaluatedJavascript.contains("action_webview_active"))
        val bridge = page.getJavascriptInterface("renvivexCube") as JSBridge
        bridge.postMessage("""{"command":"command_get_token","callback":{"identifier":"id-7"}}""")
        AppRun.idle()
        val js = page.lastEvaluatedJavascript
        // A command with a callback identifier is answered by calling appEventCallback with a JSON
        // object holding name, identifier and a parameter with errorCode, message and data.
        assertTrue(js, js.startsWith("javascript:window.renvivexCube.appEventCallback("))
        // Taking the text after the first parenthesis and dropping the final one leaves only the
        // JSON argument.
        val callback = JSONObject(js.substringAfter("(").removeSuffix(")"))
        assertEquals("postMessage", callback.getString("name"))
        assertEquals("id-7", callback.getString("identifier"))
        val parameter = callback.getJSONObject("parameter")
        assertEquals(0, parameter.getInt("errorCode"))
        assertEquals("", parameter.getString("message"))
        assertEquals("tk-1", parameter.getJSONObject("data").getString("token"))
        bridge.postMessage("""{"command":"command_get_token"}""")
        AppRun.idle()
        assertEquals("a command without callback gets no answer", js, page.lastEvaluatedJavascript)

        background()
        val inactive = """javascript:window.renvivexCube.appActionHandler({"action":"action_webview_inactive","params":{}})"""
        // After the app goes to the background, the page gets an inactive action with empty
        // params, in exactly this form.
        assertEquals(inactive, page.lastEvaluatedJavascript)
        // Restarting the activity through its hidden performRestart makes the page active again.
        ReflectionHelpers.callInstanceMethod<Unit>(web, "performRestart", from(java.lang.Boolean.TYPE, true))
        assertTrue(page.lastEvaluatedJavascript.contains("appActionHandler({\"action\":\"action_webview_active\""))
    }

    @Test
    fun loadErrorShowsReasonReloadLoadsAgainBackWalksHistoryThenCloses() {
        val activity = open(true)
        val view = webView(activity)
        val page = shadowOf(view)
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(this@WebTest.url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // A host lookup failure on the main frame is the page-error case.
        page.webViewClient.onReceivedError(view, request, error)
        AppRun.idle()
        val reason = activity.findViewById<TextView>(R.id.web_net_reason_tv)
        assertEquals(View.VISIBLE, (reason.parent as View).visibility)
        // For a host lookup failure the reason shown is the generic network-exception text.
        assertEquals(activity.getString(R.string.web_common_network_exception_2), reason.text.toString())
        activity.findViewById<View>(R.id.view_network_reload_button).performClick()
        // Reload asks the WebView to reload once and hides the error view again.
        assertEquals(1, page.reloadInvocations)
        assertEquals(View.GONE, (reason.parent as View).visibility)

        // Two history entries: the first back press goes back one entry, and the second finds no
        // history left and closes the container.
        page.pushEntryToHistory(url)
        page.pushEntryToHistory("$url/2")
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(url, view.originalUrl)
        assertTrue(!activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileChooserAnswersPickedImageElseNull() {
        // Both permissions are granted up front, so the test sees only the chooser being started.
        shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
        val activity = open(true)
        val view = webView(activity)
        val answers = mutableListOf<Array<Uri>?>()
        val picked = Uri.parse("content://media/external/images/media/12")
        // The chooser is opened twice: a picked result must answer the page's callback with the
        // URI, and a cancelled one with null.
        for (result in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            shadowOf(view).webChromeClient.onShowFileChooser(view, { answers.add(it) }, chooserParams("image/*"))
            val chooser = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
            // The same data URI comes back both times, so only the result code tells the two
            // apart.
            shadowOf(activity).receiveResult(chooser.intent, result, Intent().setData(picked))
        }
        assertArrayEquals(arrayOf(picked), answers[0])
        assertNull(answers[1])
    }

    @Test
    fun bridgeEvaluatesScriptWithAResultCallback() {
        val page = shadowOf(webView(open(true)))
        val bridge = page.getJavascriptInterface("renvivexCube") as JSBridge
        // The bridge's webView field is read by reflection to call its evaluate method directly;
        // the script must reach the WebView unchanged.
        ReflectionHelpers.getField<IWebView>(bridge, "webView").onEvaluateJavascript("document.title") {}
        assertEquals("document.title", page.lastEvaluatedJavascript)
    }

    @Test
    fun closedWebContainerNoLongerObservesTheApp() {
        // Counts observers on the app-wide lifecycle before a container is created and after it is
        // destroyed; a leftover observer would raise the count.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val observers = lifecycle.observerCount
        Robolectric.buildActivity(BaseWebActivity::class.java, Intent().putExtra("url", url)).setup().destroy()
        assertEquals(observers, lifecycle.observerCount)
    }

    @Test
    fun subResourceHostLookupErrorLeavesThePageShown() {
        val activity = open(true)
        val view = webView(activity)
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // This is the same host lookup error as the page-error case, but for a sub-resource, so
        // the error view must stay hidden.
        shadowOf(view).webViewClient.onReceivedError(view, request(false), error)
        AppRun.idle()
        assertEquals(View.GONE, (activity.findViewById<View>(R.id.web_net_reason_tv).parent as View).visibility)
    }

    @Test
    fun subResourceHttpErrorIsNoPageError() {
        val activity = open(true)
        var errors = 0
        // Installs a callback that counts onError calls.
        activity.findViewById<BaseWebView>(R.id.full_web_webView).setOnWebCallback(object : BaseWebView.OnWebCallback {
            override fun onLoadCompleted(url: String?) {}
            override fun onReload() {}
            override fun onTitleChanged(title: String?) {}
            override fun onError() { errors++ }
        })
        val view = webView(activity)
        // A 404 for an image must not count as a page error.
        val notFound = WebResourceResponse("image/png", "UTF-8", 404, "Not Found", emptyMap(), null)
        shadowOf(view).webViewClient.onReceivedHttpError(view, request(false), notFound)
        AppRun.idle()
        assertEquals(0, errors)
    }

    @Test
    fun videoOnlyFileInputPicksFromVideos() {
        val activity = open(true)
        val view = webView(activity)
        shadowOf(view).webChromeClient.onShowFileChooser(view, {}, chooserParams("video/*"))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        // For video-only input the chooser wraps an intent that points at the external video
        // collection.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
    }
}

/*
 * Connects a web page to native command handlers in both directions. Construction enables
 * JavaScript and DOM storage on the wrapped view and registers the bridge under injectObject. The
 * page then calls postMessage with a JSON command, which goes to the first handler that accepts
 * it; that handler runs on the main thread with a JSMessageReplier. Native code pushes actions to
 * the page through the executeActionToClient overloads, and handler replies return through
 * executeCallbackToClient; both end as a script run by the view. Commands are only routed after
 * setCommandHandlerList, since the list starts empty.
 */
package com.renvivex.cc.server.bridge.web

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.renvivex.cc.server.bridge.IBridge
import com.renvivex.cc.server.handler.base.ICommandHandler
import com.renvivex.cc.server.handler.base.ICommandReplier
import com.renvivex.mobile.util.StringUtils
import com.renvivex.mobile.util.gson.GsonUtils
import java.lang.reflect.Proxy
import org.json.JSONException
import org.json.JSONObject

class JSBridge(
    private val webView: IWebView,
    private val injectObject: String,
    private val injectCallbackMethod: String,
    private val injectActionMethod: String
) : IBridge {

    companion object {
        const val TAG = "js_bridge"
    }

    /**
     * Read only while the constructor runs, where it picks between a logging proxy and the bridge
     * itself as the registered interface.
     */
    private var monitorSwitch = false
    private val mGson: Gson = GsonUtils.newInstance()
    /**
     * The bridge's own copy of the handlers; list order decides which handler wins when several
     * support the same command.
     */
    private var mCommandHandlerList = mutableListOf<ICommandHandler>()
    /**
     * Posts to the main looper so handlers run on the UI thread, not on the thread that invokes
     * the JavaScript interface.
     */
    private val mUiHandler: Handler = Handler(Looper.getMainLooper())

    init {
        initWebView()
    }

    private fun initWebView() {
        webView.enableSupportJavaScript()
        webView.enableSupportDOMStorage()
        addJSActionSubscriber(injectObject, this)
    }

    /**
     * With the monitor on, the page gets a java.lang.reflect.Proxy that implements IBridge and
     * forwards each call to subscriber through JSDynamicProxy, which logs method names; otherwise
     * subscriber itself is registered.
     */
    private fun addJSActionSubscriber(interfaceName: String, subscriber: IBridge) {
        if (monitorSwitch) {
            val jsDynamicProxy = JSDynamicProxy(subscriber)
            val proxy = Proxy.newProxyInstance(
                IBridge::class.java.classLoader,
                arrayOf(IBridge::class.java),
                jsDynamicProxy
            )
            webView.onAddJavascriptInterface(proxy, interfaceName)
            return
        }
        webView.onAddJavascriptInterface(subscriber, interfaceName)
    }

    /**
     * Replaces the contents rather than the reference, so later changes to the caller's list do
     * not reach the bridge.
     */
    override fun setCommandHandlerList(handlerList: List<ICommandHandler>) {
        mCommandHandlerList.clear()
        mCommandHandlerList.addAll(handlerList)
    }

    /**
     * Concatenates every handler's supported types in list order, keeping duplicates, and
     * serializes them as a JSON array; with no handlers the result is [].
     */
    override val supportCommandSet: String get() {
        val commandSet = mutableListOf<String>()
        mCommandHandlerList.forEach {
            commandSet.addAll(it.getSupportTypes())
        }
        return mGson.toJson(commandSet)
    }

    override fun onHandleCommand(commandJson: String, replier: ICommandReplier) {}

    @JavascriptInterface
    @Throws(org.json.JSONException::class)
    fun postMessage(commandJson: String) {
        // Blank input is ignored, while non-JSON input throws JSONException from the JSONObject
        // constructor.
        if (StringUtils.isBlank(commandJson)) {
            return
        }

        val commandJsonObj = JSONObject(commandJson)
        // A message without a command field is dropped without any reply.
        if (!commandJsonObj.has("command")) {
            return
        }
        val command = commandJsonObj.getString("command")

        // The return inside this inline forEach leaves postMessage itself, so only the first
        // supporting handler receives the command; if none supports it, nothing happens.
        mCommandHandlerList.forEach {
            if (it.isSupportCommand(command)) {
                mUiHandler.post {
                    it.handleCommand(commandJsonObj, JSMessageReplier(this))
                }
                return
            }
        }
    }


    /**
     * Sends the action with an empty params object, e.g. action close becomes
     * {"action":"close","params":{}}.
     */
    @Throws(JSONException::class)
    override fun executeActionToClient(action: String) {
        val actionObj = JSONObject()
        val params = JSONObject()
        actionObj.apply {
            put("action", action)
            put("params", params)
        }
        executeActionToClient(actionObj)
    }

    @Throws(JSONException::class)
    override fun executeActionToClient(action: String, params: JSONObject) {
        val actionObj = JSONObject()
        actionObj.apply {
            put("action", action)
            put("params", params)
        }

        executeActionToClient(actionObj)
    }

    /**
     * Wraps a single key/value pair as params, e.g. (show, id, 7) gives
     * {"action":"show","params":{"id":"7"}}.
     */
    @Throws(JSONException::class)
    fun executeActionToClient(action: String, key: String, value: String) {
        val actionObj = JSONObject()
        val paramsObj = JSONObject()
        paramsObj.apply { put(key, value) }

        actionObj.apply {
            put("action", action)
            put("params", paramsObj)
        }
        executeActionToClient(actionObj)
    }

    /**
     * The object's string form is inlined as a literal argument, so with injectObject bridge and
     * action method onAction the script is javascript:window.bridge.onAction({...}).
     */
    fun executeActionToClient(actionObj: JSONObject) {
        val js = "javascript:window.$injectObject.$injectActionMethod($actionObj)"
        evaluateJavascript(js)
    }

    /**
     * Wraps a handler result in a fixed success envelope (errorCode 0, empty message) and returns
     * the page's identifier so the page can match the reply. callback.get throws JSONException
     * when identifier is absent; with a null callback the value is null, which JSONObject.put
     * treats as removing the key.
     */
    @Throws(JSONException::class)
    fun executeCallbackToClient(callback: JSONObject?, result: JSONObject) {
        // {
        //   "name": "postMessage",
        //   "identifier": "xxx",
        //   "parameter": {
        //     "errorCode": 0,
        //     "message": "",
        //     "data": { ... }
        //   }
        // }

        val parameter = JSONObject()
        parameter.apply {
            put("errorCode", 0)
            put("message", "")
            put("data", result)
        }

        val callbackObj = JSONObject()
        callbackObj.apply {
            put("name", "postMessage")
            put("identifier", callback?.get("identifier"))
            put("parameter", parameter)
        }

        val js = "javascript:window.$injectObject.$injectCallbackMethod($callbackObj)"
        evaluateJavascript(js)
    }

    /**
     * Runs with no result callback, so whatever the page function returns is discarded.
     */
    private fun evaluateJavascript(data: String) {
        webView.onEvaluateJavascript(data, null)
    }

    class JSBridgeBuilder(private val webView: IWebView) {

        private var monitorSwitch = false
        private var injectObject: String = ""
        private var injectJsActionHandleMethod: String = ""
        private var injectJsResultCallbackMethod: String = ""

        fun setBridgeInjectObject(
            injectObject: String,
            injectActionMethod: String,
            injectCallbackMethod: String
        ): JSBridgeBuilder {
            this.injectObject = injectObject
            this.injectJsActionHandleMethod = injectActionMethod
            this.injectJsResultCallbackMethod = injectCallbackMethod
            return this
        }

        fun setMonitorSwitch(monitor: Boolean): JSBridgeBuilder {
            this.monitorSwitch = monitor
            return this
        }

        /**
         * Passes the callback and action method names in the constructor's parameter order, which
         * differs from the order taken by setBridgeInjectObject.
         */
        fun create(): JSBridge {
            return JSBridge(
                webView,
                injectObject,
                injectJsResultCallbackMethod,
                injectJsActionHandleMethod
            ).apply {
                this.monitorSwitch = this@JSBridgeBuilder.monitorSwitch
            }
        }
    }
}

/*
 * Answers two router commands from Flutter. The page-list command fills mRouterPageList, and the
 * route command consults it: a path in the set opens a FlutterContainerActivity with the whole
 * request; otherwise a non-blank url opens BaseWebActivity. The outcome goes to the command's
 * replier and also, when a bridge exists, to the client as a separate action. The page list must
 * arrive before routing to a Flutter page can succeed.
 */
package com.renvivex.cc.server.handler.business.router

import android.content.Intent
import com.renvivex.cc.CloudClassApplication
import com.renvivex.cc.container.flutter.FlutterContainerActivity
import com.renvivex.cc.function.web.BaseWebActivity
import com.renvivex.cc.server.container.flutter.MainServerManager
import com.renvivex.cc.server.handler.base.BaseCommandHandler
import com.renvivex.cc.server.handler.base.ICommandReplier
import com.renvivex.cc.server.handler.business.router.model.RouterRequest
import com.renvivex.cc.server.protocol.RouterProtocol
import com.renvivex.cc.util.gson.GsonUtils
import org.json.JSONObject

/**
 * Router commands: Flutter tells native its page list, and asks native to open a page, a Flutter
 * page of that list in a FlutterContainerActivity, else the url in the web container.
 */
class RouterCommandHandler(defaultReplier: ICommandReplier? = null) :
    BaseCommandHandler(defaultReplier) {

    companion object {
        private const val KEY_PAGE_LIST = "pageList"
        private const val KEY_TITLE = "title"
        private const val KEY_RESULT = "result"
    }

    /**
     * Flutter paths sent by the client; duplicates collapse, and the set stays empty until the
     * first page-list command.
     */
    private val mRouterPageList = mutableSetOf<String>()

    init {
        // Registers both handlers at construction, after mRouterPageList has been created.
        initHandlerMap()
    }

    override fun initHandlerMap() {
        // extras {"pageList": ["path", ...]} replaces the known Flutter pages.
        handleProtocolMap[RouterProtocol.COMMAND_ROUTER_PAGE_LIST] = { command: JSONObject, replier: ICommandReplier? ->
            mRouterPageList.clear()
            if (hasExtraSubData(command, KEY_PAGE_LIST)) {
                // The set was cleared just before, so a command without pageList leaves no known
                // pages.
                val pageList = getExtraData(command).getJSONArray(KEY_PAGE_LIST)
                for (i in 0 until pageList.length()) {
                    mRouterPageList.add(pageList.getString(i))
                }
            }
            replier?.reply(command, true)
        }
        // extras {path, pathExtras} or {url, title}; the outcome goes back as action_jump_page_result.
        handleProtocolMap[RouterProtocol.COMMAND_ROUTE_PAGE] = { command: JSONObject, replier: ICommandReplier? ->
            val extras = if (hasExtraData(command)) getExtraData(command) else JSONObject()
            val request = GsonUtils.newInstance().fromJson(extras.toString(), RouterRequest::class.java)
            val result = routePage(request, extras.optString(KEY_TITLE))
            val params = JSONObject()
            params.put("path", request.path)
            params.put("url", request.url)
            params.put(KEY_RESULT, result)
            MainServerManager.getBridge()?.executeActionToClient(RouterProtocol.ACTION_JUMP_PAGE_RESULT, params)
            replier?.reply(command, result)
        }
    }

    /**
     * Returns whether a screen was started, checking the path first: with pageList [/home], {path:
     * /home, url: u} opens Flutter and ignores u, {path: /other, url: u} opens u, and a request
     * with neither a known path nor a url gives false.
     */
    private fun routePage(request: RouterRequest, title: String): Boolean {
        val context = CloudClassApplication.getInstance().applicationContext
        val path = request.path
        val url = request.url
        if (!path.isNullOrBlank() && mRouterPageList.contains(path)) {
            val intent = Intent(context, FlutterContainerActivity::class.java)
            // The Flutter container receives the full request serialized again as JSON.
            intent.putExtra("request", GsonUtils.newInstance().toJson(request))
            // Required because the application context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            return true
        }
        if (!url.isNullOrBlank()) {
            // The title comes from the extras and is the empty string when absent.
            BaseWebActivity.start(context, url, title)
            return true
        }
        return false
    }
}

/*
 * Registers the app's concrete commands: opening URIs and web screens, clearing app data,
 * returning the session token, checking for upgrades, syncing user info, logging out, and posting
 * user-agreement events. Each lambda reads its settings from the command's "extras" object and
 * answers through the replier. A required field missing inside extras throws JSONException, which
 * the base class catches and answers with false. The map is filled in init, so the handler is
 * ready once constructed.
 */
package com.renvivex.cc.server.handler.business

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.reflect.TypeToken
import com.renvivex.cc.CloudClassApplication
import com.renvivex.cc.app.UserSession
import com.renvivex.cc.component.ota.UpgradeHelper
import com.renvivex.cc.function.push.helper.PushManager
import com.renvivex.cc.function.web.BaseWebActivity
import com.renvivex.cc.function.web.OfficialWebActivity
import com.renvivex.cc.model.event.NativeServerEvent
import com.renvivex.cc.repository.model.ProtocolInfo
import com.renvivex.cc.repository.model.UserInfo
import com.renvivex.cc.server.handler.base.BaseCommandHandler
import com.renvivex.cc.server.handler.base.ICommandReplier
import com.renvivex.mobile.util.gson.GsonUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class CloudClassCommandHandler(defaultReplier: ICommandReplier? = null) :
    BaseCommandHandler(defaultReplier) {

    init {
        initHandlerMap()
    }

    override fun initHandlerMap() {
        // Replies with whether extras exist, so a command without them opens nothing and gets
        // false.
        handleProtocolMap["command_view_uri"] = { command: JSONObject, replier: ICommandReplier? ->
            if (hasExtraData(command)) {
                val uri: Uri = Uri.parse(getExtraData(command).getString("uri"))
                val viewIntent = Intent(Intent.ACTION_VIEW, uri)
                // Needed because an application context, not an activity, starts the activity.
                viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                CloudClassApplication.getInstance().startActivity(viewIntent)
            }
            replier?.reply(command, hasExtraData(command))
        }
        // Replies with the Boolean returned by ActivityManager.clearApplicationUserData.
        handleProtocolMap["command_revoke_authorization"] = { command: JSONObject, replier: ICommandReplier? ->
            val am = CloudClassApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val isClear = am.clearApplicationUserData()
            replier?.reply(command, isClear)
        }
        // The reply is a JSONObject such as {"token": "..."} rather than a Boolean; if the token
        // is null, put leaves the key out and the reply is {}.
        handleProtocolMap["command_get_token"] = { command: JSONObject, replier: ICommandReplier? ->
            val token = UserSession.getToken()
            val resp = JSONObject()
            resp.put("token", token)
            replier?.reply(command, resp)
        }
        // Once extras exist, url, title, type and tbs are all required. Types other than "web"
        // open nothing but are still answered true, as is a command without extras.
        handleProtocolMap["command_new_container"] = { command: JSONObject, replier: ICommandReplier? ->
            if (hasExtraData(command)) {
                val extraData = getExtraData(command)
                val url = extraData.getString("url")
                val title = extraData.getString("title")
                val type = extraData.getString("type")
                val tbsEnabled =
                  extraData.getBoolean("tbs")
                val appContext = CloudClassApplication.getInstance().applicationContext
                if (type == "web") {
                    if (tbsEnabled) {
                        BaseWebActivity.start(appContext, url, title)
                    } else {
                        OfficialWebActivity.start(appContext, url, title)
                    }
                }
            }
            replier?.reply(command, true)
        }
        // With no extras the check runs with isManual false; with extras, "isManual" is required.
        handleProtocolMap["command_upgrade"] = { command: JSONObject, replier: ICommandReplier? ->
            var isManual = false
            if (hasExtraData(command)) {
                val extraData = getExtraData(command)
                isManual = extraData.getBoolean("isManual")
            }
            UpgradeHelper.checkAndUpdate(isManual)
            replier?.reply(command, true)
        }
        // Without extras nothing is stored and no reply is sent.
        handleProtocolMap["command_sync_user_info"] = { command: JSONObject, replier: ICommandReplier? ->
            if (hasExtraData(command)) {
                val extraData = getExtraData(command)
                val userInfo =
                  GsonUtils.newInstance().fromJson(extraData.toString(), UserInfo::class.java)
                UserSession.setUserInfo(userInfo)
                PushManager.getInstance().loginPush()
                replier?.reply(command, true)
            }
        }
        handleProtocolMap["command_logout"] = { command: JSONObject, replier: ICommandReplier? ->
            PushManager.getInstance().logoutPush()
            UserSession.logout()
            replier?.reply(command, true)
        }
        handleProtocolMap["command_logout_push"] = { command: JSONObject, replier: ICommandReplier? ->
            PushManager.getInstance().logoutPush()
            replier?.reply(command, true)
        }
        // Posts TYPE_USER_AGREE on the default EventBus, carrying the parsed list when
        // "protocolInfoList" is present and no data otherwise; replies true unless parsing throws.
        handleProtocolMap["command_user_agree"] = { command: JSONObject, replier: ICommandReplier? ->
            if (hasExtraSubData(command, "protocolInfoList")) {
                val extraData = getExtraData(command)
                // The value is turned back into JSON text so Gson can parse it through the
                // TypeToken into a List<ProtocolInfo>.
                val protocolInfoListStr = extraData["protocolInfoList"].toString()
                val protocolInfoList = GsonUtils.newInstance().fromJson<List<ProtocolInfo>>(
                  protocolInfoListStr,
                  object : TypeToken<List<ProtocolInfo?>?>() {}.type
                )
                EventBus.getDefault().post(NativeServerEvent(NativeServerEvent.TYPE_USER_AGREE, protocolInfoList))
            } else {
                EventBus.getDefault().post(NativeServerEvent(NativeServerEvent.TYPE_USER_AGREE))
            }

            replier?.reply(command, true)
        }
    }
}

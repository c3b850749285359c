/*
 * Registers four app-level commands on the base dispatcher: syncing user info, logging out,
 * triggering an update check and announcing user agreement. Every handler here ignores its
 * replier, so callers get no reply.
 */
package com.renvivex.cc.server.handler

import com.renvivex.cc.app.UserSession
import com.renvivex.cc.component.ota.UpgradeHelper
import com.renvivex.cc.model.event.NativeServerEvent
import com.renvivex.cc.push.helper.PushManager
import com.renvivex.cc.server.base.BaseServiceHandler
import com.renvivex.cc.server.base.IServiceReplier
import com.renvivex.cc.server.handler.CloudClassServerProtocol.Companion.COMMAND_LOGOUT
import com.renvivex.cc.server.handler.CloudClassServerProtocol.Companion.COMMAND_OTA
import com.renvivex.cc.server.handler.CloudClassServerProtocol.Companion.COMMAND_SYNC_USER_INFO
import com.renvivex.cc.server.handler.CloudClassServerProtocol.Companion.COMMAND_USER_AGREE
import com.renvivex.cc.service.model.UserInfo
import com.renvivex.cc.util.gson.GsonUtils
import org.greenrobot.eventbus.EventBus

class CloudClassServiceHandler(defaultReplier: IServiceReplier? = null) : BaseServiceHandler(defaultReplier) {

    init {
        // Runs in init so the map is filled before any handleCommand call; the inherited handlers
        // map already exists because the superclass constructor ran first.
        initHandlerMap()
    }

    fun initHandlerMap() {
        // Null extras do nothing; otherwise the JSON is serialized back to text and parsed by Gson
        // into UserInfo.
        handlers[COMMAND_SYNC_USER_INFO] = { extras, _ ->
            extras?.let { json ->
                GsonUtils.newInstance().fromJson(json.toString(), UserInfo::class.java).apply {
                    UserSession.instance.saveUserInfo(this)
                    // Push starts only after the session has saved the user.
                    PushManager.instance.getPushService().start()
                }
            }
        }
        // Stops push before clearing the session, the reverse of the sync order.
        handlers[COMMAND_LOGOUT] = { _, _ ->
            PushManager.instance.getPushService().stop()
            UserSession.instance.clear()
        }
        handlers[COMMAND_OTA] = { _, _ ->
            UpgradeHelper.instance.checkForUpdate(false)
        }
        // Posts a NativeServerEvent of the agreement type on the default EventBus for its
        // subscribers.
        handlers[COMMAND_USER_AGREE] = { _, _ ->
            EventBus.getDefault().post(NativeServerEvent(NativeServerEvent.TYPE_USER_AGREE))
        }
    }
}

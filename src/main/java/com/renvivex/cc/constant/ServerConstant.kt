/*
 * Action and extra keys for notification-click broadcasts, registered by FlutterMainActivity and
 * read by FlutterMainNotifyReceiver.
 */
package com.renvivex.cc.constant

class ServerConstant {
    companion object {
        const val ACTION_CLICK_SERVER_NOTIFICATION = "action_click_server_notification"
        const val KEY_EXTRA = "key_extra"
        const val KEY_CLICK_VIEW_ID = "key_click_view_id"
        const val KEY_CLICK_ROOM_ID = "key_click_room_id"
        const val KEY_CLICK_MSG_ID = "key_click_msg_id"
    }
}

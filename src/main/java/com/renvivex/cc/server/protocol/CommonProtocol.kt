/*
 * Names the common actions for forwarding through a message after jumping to an external app, and
 * for notification clicks.
 */
package com.renvivex.cc.server.protocol

class CommonProtocol {

    companion object {

        /**
         * 用于跳转外部APP时，通过消息转发给调起方的动作。
         */
        const val ACTION_FORWARD_THROUGH_MSG = "action_forward_through_msg"

        /**
         * 点击通知消息
         */
        const val ACTION_CLICK_NOTIFICATION = "action_click_notification"
        /**
         * These are the PICK_UP and HAND_UP variants of the notification click action.
         */
        const val ACTION_CLICK_NOTIFICATION_PICK_UP = "action_click_notification_pick_up"
        const val ACTION_CLICK_NOTIFICATION_HAND_UP = "action_click_notification_hand_up"

    }
}

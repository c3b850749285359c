/*
 * Lists the string command names the cloud class app sends to the container. They cover OTA and
 * upgrade, opening new containers and URIs, logout and logout push, token retrieval, user info
 * sync, and granting or revoking authorization. It also names the two container type values for a
 * new container, flutter and web. Every entry is a compile-time string constant with no logic
 * attached.
 */
package com.renvivex.cc.server.protocol

/**
 * 云课堂协议，用于提供云课堂APP与F容器TPL提供可用的沟通命令与参数。
 */
class CloudClassProtocol {

    companion object {

        /**
         * OTA命令
         */
        const val COMMAND_OTA = "command_ota"

        /**
         * 新开容器，该命令会触发云课堂TPL新开对应的容器， 新容器启动后会收到 [COMMAND_VIEW_URI] 命令
         * 将需要展示的url告知即可。
         */
        const val COMMAND_NEW_CONTAINER = "command_new_container"

        /**
         * 打开 容器，flutter会将对应的url对应的webview展示到前台。
         */
        const val COMMAND_VIEW_URI = "command_view_uri"

        /**
         * 新容器的类型，如web网页 或者 flutter容器
         */
        const val VALUE_NEW_CONTAINER_TYPE_FLUTTER = "flutter"
        /**
         * This is the web page counterpart to the flutter value, and the doc comment above covers
         * both type values.
         */
        const val VALUE_NEW_CONTAINER_TYPE_WEB = "web"

        /**
         * APP升级
         */
        const val COMMAND_UPGRADE = "command_upgrade"

        /**
         * 登出 主要用于F容器注销用户
         */
        const val COMMAND_LOGOUT = "command_logout"

        /**
         * 登出推送，通知F容器退出登录
         */
        const val COMMAND_LOGOUT_PUSH = "command_logout_push"


        /**
         * 获取容器体统方传递过来的token
         */
        const val COMMAND_GET_TOKEN = "command_get_token"

        /**
         * 用户信息同步指令
         */
        const val COMMAND_SYNC_USER_INFO = "command_sync_user_info"

        /**
         * 撤销用户同意授权，告知F容器将原来的标识符清空
         */
        const val COMMAND_REVOKE_AUTHORIZATION = "command_revoke_authorization"

        /**
         * 授权成功后，通知F容器授权成功
         */
        const val COMMAND_USER_AGREE = "command_user_agree"

    }

}

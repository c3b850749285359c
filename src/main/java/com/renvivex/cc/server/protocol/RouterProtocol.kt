/*
 * Names the routing commands that ask the container to route to a page or sync its full route
 * table, and the actions that report jump results and flutter container info.
 */
package com.renvivex.cc.server.protocol

/**
 * 路由协议
 */
class RouterProtocol {
    companion object {
        /**
         * 调用F容器的路由模块进行路由，[ACTION_JUMP_PAGE_RESULT]进行跳转结果反馈。
         */
        const val COMMAND_ROUTE_PAGE = "command_route_page"

        /**
         * 同步F容器内所有的路由表。
         */
        const val COMMAND_ROUTER_PAGE_LIST = "command_sync_router_page_list"

        /**
         * 路由结果反馈
         */
        const val ACTION_JUMP_PAGE_RESULT = "action_jump_page_result"

        /**
         * flutter容器信息反馈
         */
        const val ACTION_FLUTTER_CONTAINER_INFO = "action_flutter_container_info"
    }
}

package com.renvivex.cc.server.bridge

import com.renvivex.cc.server.handler.base.ICommandHandler
import com.renvivex.cc.server.handler.base.ICommandReplier
import org.json.JSONException
import org.json.JSONObject

/**
 * Description: 各平台暴露出来的  API接口
 **/
interface IBridge {

    /**
     * 获取支持的命令集合的列表
     *
     * @return
     */
    val supportCommandSet: String

    /**
     * 设置要处理的命令
     *
     * @param handlerList 命令处理器
     */
    fun setCommandHandlerList(handlerList: List<ICommandHandler>)

    /**
     * 处理相关命令,如果是异步返回 结果的,handler需要持有replier
     *
     * @param commandJson 命令
     */
    @Throws(JSONException::class)
    fun onHandleCommand(commandJson: String, replier: ICommandReplier)

    /**
     * 通过Js 调用指定的action , action 包含命令名以及params
     * @param action 命令名称
     */
    @Throws(JSONException::class)
    fun executeActionToClient(action: String)

    /**
     * 通过Js 调用指定的action , action 包含命令名以及params
     * @param action 命令名称
     */
    @Throws(JSONException::class)
    fun executeActionToClient(action: String, params: JSONObject)

}

package com.renvivex.cc.server.bridge.web

import android.webkit.ValueCallback

/**
 * Abstraction over the web view. JSBridge enables JavaScript and DOM storage and registers itself
 * as soon as it is constructed.
 */
interface IWebView {

    /**
     * 允许javascript执行
     */
    fun enableSupportJavaScript()

    /**
     * 允许dom存储
     */
    fun enableSupportDOMStorage()

    /**
     * 添加javascript接口
     * @param obj 对象实例
     * @param interfaceName 接口名称
     */
    fun onAddJavascriptInterface(obj: Any, interfaceName: String)

    /**
     * 执行javascript
     * @param action javascript脚本
     * @param callback 执行结果处理
     */
    fun onEvaluateJavascript(action: String, callback: ValueCallback<String>?)

    /**
     * 加载url
     */
    fun onLoadUrl(url: String)
}

/*
 * Wraps the Friday analytics agent in a singleton that configures it once and adds shared
 * parameters to every event. init stores the debug flag, listener and common-parameter map, then
 * configures AnalyzeConfig and starts the agent; later init calls return early. Each event gets
 * the common parameters merged in, goes to the listener and then to the agent, and in debug mode
 * is flushed at once. Events sent before init run ten seconds later on the calling thread's
 * Looper.
 */
package com.renvivex.flutter.friday

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.renvivex.fridayreport.AnalyzeConfig
import com.renvivex.fridayreport.FridayAnalyzeAgent

/**
 * 多业务友好的 Friday 多渠道配置统计工具类
 *
 * */
object FridayEventHelper {
    private const val TAG = "FridayEventHelper"
    private var hasInitialized: Boolean = false
    private var fridayCommonProps: MutableMap<String, Any>? = null //公参
    private var fridayEventListener: FridayEventListener? = null
    private var isDebug: Boolean = false

    /**
     * 初始化Friday
     *
     * @param isDebug 是否为调试模式（调试模式下立即发送事件）
     * @param appKey FridayAppKey
     * @param commonProps Friday公参
     */
    fun init(
        context: Context,
        isDebug: Boolean,
        appKey: String,
        commonProps: MutableMap<String, Any>?,
        listener: FridayEventListener?,
    ) {
        if (hasInitialized) return
        this.isDebug = isDebug
        fridayEventListener = listener
        fridayCommonProps = commonProps
        AnalyzeConfig.setAppKey(appKey)
        AnalyzeConfig.setNeedCatchANRException(false)
        AnalyzeConfig.setReportInterval(45 * 1000L)
        FridayAnalyzeAgent.init(context)
        hasInitialized = true
    }

    /**
     * 设置Friday公参
     *
     * @param key 公参键
     * @param value 公参值
     */
    fun addCommonProps(key: String, value: Any?) {
        // Writes to AnalyzeConfig only, not to fridayCommonProps, so these values never reach the
        // listener's params.
        AnalyzeConfig.addCommonProps(key, value)
    }

    /////////////////////////事件统计/////////////////////////////

    /**
     * 统计事件（需要在同步+主线程中调用）
     *
     * @param eventKey 待统计事件
     */
    fun onEvent(eventKey: String) {
        try {
            checkFridayInitOnEvent(eventKey, mutableMapOf())
        } catch (e: java.lang.Exception) {
            Log.d(TAG, "FridayEventHelper", e)
        }
    }

    /**
     * 统计带参数事件（需要在同步+主线程中调用）
     *
     * @param eventKey 待统计事件
     * @param map  扩展参数
     */
    fun onEvent(eventKey: String, map: MutableMap<String, Any>?) {
        try {
            // A null map becomes a fresh empty map. A non-null map is the caller's own, and the
            // common parameters are written into it.
            checkFridayInitOnEvent(eventKey, map ?: mutableMapOf())
        } catch (e: java.lang.Exception) {
            Log.d(TAG, "FridayEventHelper", e)
        }
    }

    /**
     * 检测是否初始化，没有初始化的延迟10秒再统计
     *
     * @param eventKey 待统计事件
     * @param map  扩展参数
     */
    private fun checkFridayInitOnEvent(eventKey: String, map: MutableMap<String, Any>) {
        if (hasInitialized) {
            setGlobalEventProperties(map)
            notifyFridayEventListener(eventKey, map)
            FridayAnalyzeAgent.onEvent(eventKey, map)
            trySendEventImmediately()
        } else {
            // myLooper() is null on a thread without a Looper, so !! throws there and onEvent's
            // catch logs it. The map is merged only when the delayed block runs.
            Handler(Looper.myLooper()!!).postDelayed({
                setGlobalEventProperties(map)
                notifyFridayEventListener(eventKey, map)
                FridayAnalyzeAgent.onEvent(eventKey, map)
                trySendEventImmediately()
            }, 10000)
        }
    }

    /**
     * 设置全局参数
     *
     * @param properties 待统计的参数
     */
    private fun setGlobalEventProperties(properties: MutableMap<String, Any>) {
        // putAll lets common parameters overwrite event keys, so an event {page: a} with common
        // {page: b} reaches the agent as {page: b}.
        fridayCommonProps?.let { properties.putAll(it) }
    }

    /**
     * Debug环境下立即发送事件
     */
    private fun trySendEventImmediately() {
        if (isDebug) {
            FridayAnalyzeAgent.sendEvents()
        }
    }

    /**
     * 通知事件监听者
     */
    private fun notifyFridayEventListener(action: String, params: Map<String, Any>) {
        fridayEventListener?.onFridayEventCallback(action, params)
    }
}

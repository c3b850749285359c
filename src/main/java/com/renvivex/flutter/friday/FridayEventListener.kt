/*
 * Receives each event's name and merged parameters before the agent records it.
 */
package com.renvivex.flutter.friday

/**
 * Friday事件监听
 */
interface FridayEventListener {
    fun onFridayEventCallback(action: String, params: Map<String, Any>)
}

/*
 * Forwards every call made on a dynamic proxy to the wrapped principal and logs the method name
 * after the call returns, so a call that throws is never logged.
 */
package com.renvivex.cc.server.bridge.web

import android.util.Log
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class JSDynamicProxy(private val principal: Any) : InvocationHandler {

    companion object{
        const val TAG = "js-bridge"
    }

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun invoke(proxy: Any?, method: Method, args: Array<Any>?): Any? {
        val result = method.invoke(principal, *args.orEmpty())
        Log.d(TAG, "invoke ${method.name}")
        return result
    }
}

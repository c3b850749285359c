/*
 * A pass-through mapper that hands each result with code 0 to callback and returns every result
 * unchanged; callback must be assigned before such a result arrives, because reading an unassigned
 * lateinit property throws.
 */
package com.renvivex.cc.service.net

import io.reactivex.functions.Function

internal class IoThenMainFirstMapper<T, R>: Function<HttpResult<T>, HttpResult<T>> {
    lateinit var callback: (HttpResult<T>) -> Unit
    override fun apply(t: HttpResult<T>): HttpResult<T> {
        return dispatchSuccess(t)
    }

    fun dispatchSuccess(it: HttpResult<T>): HttpResult<T> {
        if (it.code == 0) {
            callback(it)
        }

        return it
    }
}

/*
 * Receives one request's outcome: data on success, or a code and message on failure.
 */
package com.renvivex.cc.service.net

interface IGetDataCallback<in T> {
    fun onSuccess(data: T?)

    fun onFailure(code: Int, message: String?)
}

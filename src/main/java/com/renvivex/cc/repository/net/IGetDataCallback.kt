package com.renvivex.cc.repository.net

/**
 * Receives a request's data on success, or its code and message on failure.
 */
interface IGetDataCallback<T> {
    fun onSuccess(data: T)
    fun onError(errorCode: Int, message: String?)
}

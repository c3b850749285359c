/*
 * Adapts BaseHttpObserver to an IGetDataCallback; with a null callback, both results and failures
 * are dropped.
 */
package com.renvivex.cc.service.net

class CallBackObserver<T> (private val callback: IGetDataCallback<T>?) : BaseHttpObserver<T>() {

    override fun onSuccess(data: T?) {
        callback?.onSuccess(data)
    }

    override fun onFailure(code: Int, message: String?) {
        callback?.onFailure(code, message)
    }
}

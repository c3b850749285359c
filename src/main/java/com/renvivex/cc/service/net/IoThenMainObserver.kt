/*
 * Untyped BaseHttpObserver that forwards outcomes to a callback set after construction; until it
 * is set, outcomes are dropped.
 */
package com.renvivex.cc.service.net

class IoThenMainObserver : BaseHttpObserver<Any>() {

    var callback: IGetDataCallback<Any>? = null

    override fun onSuccess(data: Any?) {
        callback?.onSuccess(data)
    }

    override fun onFailure(code: Int, message: String?) {
        callback?.onFailure(code, message)
    }
}

/*
 * Starts a request so its upstream work runs on an IO thread and its results arrive on the Android
 * main thread, forwarded to an optional IGetDataCallback through CallBackObserver.
 */
package com.renvivex.cc.service.net

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

open class BaseRepository {
    fun <T> triggerObservableWithCallBack(observable: Observable<HttpResult<T>>, callback: IGetDataCallback<T>?): Disposable? {
        val observer = CallBackObserver(callback)
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer)
        // Read after subscribe returns, so this is whatever onSubscribe stored during
        // subscription; disposing it stops further callbacks.
        return observer.disposable
    }
}

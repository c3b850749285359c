/*
 * Connects an Observable of HttpResult to a BaseHttpObserver, running the request on the IO
 * scheduler and delivering results on the Android main thread. The callback variants wrap an
 * IGetDataCallback in an anonymous observer. The IOThenMain variants add an IO-thread step that
 * runs only for successful results, before switching to the main thread.
 */
package com.renvivex.cc.repository.net

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

open class BaseRepository {

    fun <T : Any?> triggerObservable(
        observable: Observable<HttpResult<T>>,
        observer: BaseHttpObserver<T>
    ): Disposable? {
        observable.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(observer)
        // subscribeOn calls onSubscribe on the subscribing thread, so the observer's disposable is
        // already set when subscribe returns.
        return observer.disposable
    }

    fun <T : Any?> triggerObservableWithCallBack(
        observable: Observable<HttpResult<T>>,
        callback: IGetDataCallback<T>?
    ): Disposable? {
        // With a null callback the request still runs, but its result is dropped.
        val observer = object : BaseHttpObserver<T>() {
            override fun onSuccess(data: T) {
                callback?.onSuccess(data)
            }

            override fun onFailure(code: Int, message: String?) {
                callback?.onError(code, message)
            }
        }
        observable.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(observer)
        return observer.disposable
    }

    fun <T : Any?> triggerObservableIOThenMain(
        observable: Observable<HttpResult<T>>,
        ioFunction: (HttpResult<T>) -> Unit,
        observer: BaseHttpObserver<T>
    ): Disposable? {
        // The map runs on IO and passes the result through unchanged. If ioFunction throws, the
        // stream errors, and onFailure gets code -2 with the generic message.
        observable.observeOn(Schedulers.io())
            .map {
                if (it.code == BaseHttpObserver.RESPONSE_CODE_OK) {
                    ioFunction.invoke(it)
                }
                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        return observer.disposable
    }

    fun <T : Any?> triggerObservableIOThenMain(
        observable: Observable<HttpResult<T>>,
        ioFunction: (HttpResult<T>) -> Unit,
        callback: IGetDataCallback<T>?
    ): Disposable? {
        // The wiring is the same as in the callback variant above, with the IO step added.
        val observer = object : BaseHttpObserver<T>() {
            override fun onSuccess(data: T) {
                callback?.onSuccess(data)
            }

            override fun onFailure(code: Int, message: String?) {
                callback?.onError(code, message)
            }
        }
        observable.observeOn(Schedulers.io())
            .map {
                if (it.code == BaseHttpObserver.RESPONSE_CODE_OK) {
                    ioFunction.invoke(it)
                }
                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        return observer.disposable
    }
}

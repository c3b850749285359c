/*
 * Wraps a Retrofit interface for the app version endpoint, created once per instance from
 * OkHttpNetManager's shared Retrofit. getVersion returns the Observable without subscribing, so no
 * request is sent until something subscribes, for example triggerObservableWithCallBack.
 */
package com.renvivex.cc.service.net.business

import com.renvivex.cc.service.model.VersionBO
import com.renvivex.cc.service.net.HttpResult
import com.renvivex.mobile.net.OkHttpNetManager
import io.reactivex.Observable
import retrofit2.http.GET

class ConfigService {

    private val api: ConfigApi

    init {
        api = OkHttpNetManager.instance.getRetrofit().create(ConfigApi::class.java)
    }

    fun getVersion() : Observable<HttpResult<VersionBO>> {
        return api.getVersion()
    }

    interface ConfigApi {
        @GET("mobile/appInfo/v1/version")
        fun getVersion(): Observable<HttpResult<VersionBO>>
    }
}

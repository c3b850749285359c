/*
 * Exposes the version-info request as an Observable of HttpResult. The request always sends a
 * fixed Android platform header.
 */
package com.renvivex.cc.repository.net.business

import com.renvivex.cc.repository.model.VersionBO
import com.renvivex.cc.repository.net.HttpResult
import com.renvivex.mobile.net.OkHttpNetManager
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Headers

class ConfigService {
    /**
     * Created once per ConfigService instance by the shared net manager's adapter.
     */
    private var configApi: ConfigApi = OkHttpNetManager.instance.restGsonAdapter.create(ConfigApi::class.java)

    /**
     * 获取版本信息
     */
    fun getVersionInfo(): Observable<HttpResult<VersionBO>> {
        return configApi.getVersionInfo()
    }

    interface ConfigApi {
        //版本信息
        @Headers("x-app-platform: Android")
        @GET("mobile/appInfo/v1/version")
        fun getVersionInfo(): Observable<HttpResult<VersionBO>>
    }
}

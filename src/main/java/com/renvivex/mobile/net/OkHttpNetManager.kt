package com.renvivex.mobile.net

import android.annotation.SuppressLint
import android.content.Context
import com.renvivex.mobile.util.gson.GsonUtils
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one HTTP client, set up once by init from an OKHttpConfig: the config's interceptors,
 * dns and event listener factory; with ignoreHttps any server certificate is trusted.
 * restGsonAdapter is the Retrofit of the config's base URL; getRetrofit gives one for another base
 * URL on the same client.
 */
class OkHttpNetManager private constructor(private val config: OKHttpConfig) {

    private val client: OkHttpClient = OkHttpClient.Builder().apply {
        config.interceptors.filterNotNull().forEach { addInterceptor(it) }
        config.dns?.let { dns(it) }
        config.eventListenerFactory?.let { eventListenerFactory(it) }
        if (config.ignoreHttps == true) {
            val trustAll = TrustAllManager()
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf(trustAll), SecureRandom())
            sslSocketFactory(sslContext.socketFactory, trustAll)
            hostnameVerifier { _, _ -> true }
        }
    }.build()

    val restGsonAdapter: Retrofit = getRetrofit(config.baseUrl)

    fun getRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonUtils.newInstance()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    private class TrustAllManager : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}

        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }

    companion object {
        lateinit var instance: OkHttpNetManager
            private set

        fun init(context: Context, config: OKHttpConfig) {
            instance = OkHttpNetManager(config)
        }
    }
}

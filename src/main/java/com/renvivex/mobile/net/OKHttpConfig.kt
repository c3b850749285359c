/*
 * Mutable data class of OkHttp client settings; as a data class it gets equals, hashCode and copy
 * over all eight properties.
 */
package com.renvivex.mobile.net

import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.Interceptor

data class OKHttpConfig(
    var interceptors: List<Interceptor?>,
    var isDebug: Boolean,
    var ignoreHttps: Boolean?,
    var baseUrl: String,
    var jiraUrl: String?,
    var mockUrl: String?,
    var dns: Dns?,
    var eventListenerFactory: EventListener.Factory?
)

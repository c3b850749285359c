/*
 * Checks that the REST adapter built by OkHttpNetManager sends through the interceptors and Dns
 * given in OKHttpConfig, and maps the JSON reply with Gson. A StubServer route echoes the
 * request's content type and body back as JSON. The EchoApi call decodes that reply into Echo and
 * takes the first item.
 */
package com.renvivex.mobile.net

import com.google.gson.JsonObject
import com.renvivex.mobile.net.interceptor.JiraCheckEncodeInterceptor
import io.reactivex.Observable
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.Body
import retrofit2.http.POST
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class OkHttpNetManagerTest {

    /**
     * The property names match the reply's JSON keys, which is how Gson fills them.
     */
    class Echo(val contentType: String, val body: String)

    interface EchoApi {
        @POST("echo")
        fun echo(@Body body: RequestBody): Observable<Echo>
    }

    @Test
    fun restRetrofitSendsThroughTheConfiguredInterceptorsAndMapsTheReply() {
        StubServer.start()
        // The route path is the base URL's path plus EchoApi's echo path, so the request only
        // matches if the base URL is applied.
        StubServer.route("campus.school-cloud.example", "/mis-cloud-mobile-server/echo") { exchange ->
            val reply = JsonObject()
            reply.addProperty("contentType", exchange.requestHeaders.getFirst("Content-Type"))
            reply.addProperty("body", String(StubServer.readBody(exchange), Charsets.UTF_8))
            StubServer.send(exchange, 200, "application/json", reply.toString())
        }
        val lookedUp = mutableListOf<String>()
        // Wraps the system Dns and records each host looked up, which shows the configured Dns is
        // the one used.
        val dns = object : Dns {
            override fun lookup(hostname: String) = Dns.SYSTEM.lookup(hostname).also { lookedUp.add(hostname) }
        }
        OkHttpNetManager.init(
            RuntimeEnvironment.getApplication(),
            OKHttpConfig(
                listOf(JiraCheckEncodeInterceptor()), false, false,
                "https://campus.school-cloud.example/mis-cloud-mobile-server/", null, null, dns, null
            )
        )

        val echo = OkHttpNetManager.instance.restGsonAdapter.create(EchoApi::class.java)
            .echo("name=Li%20Lei&grade=3".toRequestBody("text/plain".toMediaType()))
            .blockingFirst()

        // The text/plain body comes back with %20 turned into + and a form-urlencoded content
        // type, so JiraCheckEncodeInterceptor rewrote the request on the way out.
        assertEquals("name=Li+Lei&grade=3", echo.body)
        assertTrue(echo.contentType, echo.contentType.startsWith("application/x-www-form-urlencoded"))
        // Exactly one lookup happened, for the base URL's host.
        assertEquals(listOf("campus.school-cloud.example"), lookedUp)
    }
}

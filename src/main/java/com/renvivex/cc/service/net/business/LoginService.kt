/*
 * Calls the slide-captcha endpoints: getCaptchaConfig fetches the captcha key model, and
 * verifyCaptcha posts the user's answer as JSON. Both return unsubscribed Observables, and both
 * endpoints send the verify-type header with the value 1.
 */
package com.renvivex.cc.service.net.business

import com.google.gson.JsonObject
import com.renvivex.cc.service.model.CareSlideCaptchaKeyModel
import com.renvivex.cc.service.model.CareSlideCaptchaVerifyModel
import com.renvivex.cc.service.net.HttpResult
import com.renvivex.mobile.net.OkHttpNetManager
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

class LoginService {
    private val api: VerifyApi

    init {
        // Uses getRetrofitWithBaseUrl rather than getRetrofit, so the relative paths in VerifyApi
        // resolve against the account base URL passed here instead of the base URL the other
        // services use.
        api = OkHttpNetManager.instance
                .getRetrofitWithBaseUrl("https://account.vendor.example/user-account/")
                .create(VerifyApi::class.java)
    }

    interface VerifyApi {
        @GET("api/v1/verify/config")
        @Headers("x-auth-verifyType: 1")
        fun getCaptchaConfig(): Observable<HttpResult<CareSlideCaptchaKeyModel>>

        @POST("api/v1/verify")
        @Headers("x-auth-verifyType: 1")
        fun verifyCaptcha(@Body body: RequestBody) : Observable<HttpResult<JsonObject>>
    }

    fun getCaptchaConfig() : Observable<HttpResult<CareSlideCaptchaKeyModel>> {
        return api.getCaptchaConfig()
    }

    fun verifyCaptcha(slideCaptchaVerifyModel: CareSlideCaptchaVerifyModel) : Observable<HttpResult<JsonObject>> {
        val requestJsonObject = JsonObject()
        // The body repeats the verify type 1 that is also sent in the header; challenge comes from
        // the model's key field, while validate and seccode are copied as they are.
        requestJsonObject.addProperty("verifyType", 1)
        requestJsonObject.addProperty("challenge", slideCaptchaVerifyModel.key)
        requestJsonObject.addProperty("validate", slideCaptchaVerifyModel.validate)
        requestJsonObject.addProperty("seccode", slideCaptchaVerifyModel.seccode)
        // The JsonObject's toString output becomes the text of an application/json request body.
        val body = RequestBody.create("application/json".toMediaType(), requestJsonObject.toString())
        return api.verifyCaptcha(body)
    }
}

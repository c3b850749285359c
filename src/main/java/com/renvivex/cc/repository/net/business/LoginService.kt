/*
 * Wraps a Retrofit interface for a slide-captcha verification service: fetchCaptchaKey fetches the
 * captcha configuration, and verifyCaptcha posts a JSON body built from a verify model. Both
 * return RxJava Observables without choosing threads, so the caller decides where the request runs
 * and where results arrive.
 */
package com.renvivex.cc.repository.net.business

import com.google.gson.JsonObject
import com.renvivex.cc.repository.model.CareSlideCaptchaKeyModel
import com.renvivex.cc.repository.model.CareSlideCaptchaVerifyModel
import com.renvivex.cc.repository.net.HttpResult
import com.renvivex.mobile.net.OkHttpNetManager
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

class LoginService {

    interface VerifyApi {
        @GET("api/v1/verify/config")
        @Headers("x-auth-verifyType: 1")
        fun fetchVerifyConfig(): Observable<HttpResult<CareSlideCaptchaKeyModel>>

        @POST("api/v1/verify")
        @Headers("x-auth-verifyType: 1")
        fun postVerify(@Body body: RequestBody): Observable<HttpResult<JsonObject>>
    }

    /**
     * Created once per LoginService; the relative paths in VerifyApi resolve against this base
     * URL.
     */
    private var verifyApi: VerifyApi = OkHttpNetManager.instance
            .getRetrofit("https://account.vendor.example/account-service/")
            .create(VerifyApi::class.java)

    fun fetchCaptchaKey(): Observable<HttpResult<CareSlideCaptchaKeyModel>> {
        return verifyApi.fetchVerifyConfig()
    }

    fun verifyCaptcha(slideCaptchaVerifyModel: CareSlideCaptchaVerifyModel): Observable<HttpResult<JsonObject>> {
        // The model's key is sent as "challenge", and verifyType is fixed at 1, the same value as
        // the request header.
        val jsonObject = JsonObject().apply {
            addProperty("verifyType", 1)
            addProperty("challenge", slideCaptchaVerifyModel.key)
            addProperty("validate", slideCaptchaVerifyModel.validate)
            addProperty("seccode", slideCaptchaVerifyModel.seccode)
        }
        // Serialized by hand to a JSON RequestBody, so no converter is needed for the posted body.
        val body = jsonObject.toString().toRequestBody("application/json".toMediaType())
        return verifyApi.postVerify(body)
    }

}

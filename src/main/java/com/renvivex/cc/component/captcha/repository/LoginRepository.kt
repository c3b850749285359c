/*
 * Sends a slide-captcha verification request and returns a Disposable that may be null.
 * verifySlideCaptcha passes the service's verifyCaptcha call and the callback to the inherited
 * triggerObservableWithCallBack, which delivers the JSON result.
 */
package com.renvivex.cc.component.captcha.repository

import com.google.gson.JsonObject
import com.renvivex.cc.repository.model.CareSlideCaptchaVerifyModel
import com.renvivex.cc.repository.net.BaseRepository
import com.renvivex.cc.repository.net.IGetDataCallback
import com.renvivex.cc.repository.net.business.LoginService
import io.reactivex.disposables.Disposable

class LoginRepository : BaseRepository() {

    /**
     * Created on first use, then reused by every call through getLoginService.
     */
    private val mLoginService by lazy {
        LoginService()
    }

    fun verifySlideCaptcha(
        slideCaptchaVerifyModel: CareSlideCaptchaVerifyModel,
        callback: IGetDataCallback<JsonObject>?
    ): Disposable? {
        return triggerObservableWithCallBack(getLoginService().verifyCaptcha(slideCaptchaVerifyModel), callback)
    }

    private fun getLoginService(): LoginService {
        return mLoginService
    }
}

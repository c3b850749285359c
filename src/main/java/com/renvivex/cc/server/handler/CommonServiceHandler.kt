/*
 * Handles the secondary-check command by fetching captcha configuration from the login service
 * and, on success, starting the slide captcha screen with an optional phone number. The request is
 * subscribed on the io scheduler and observed on the main thread. Failures are only logged, and
 * nothing is sent back through a replier.
 */
package com.renvivex.cc.server.handler

import android.util.Log
import com.renvivex.cc.CloudClassApplication
import com.renvivex.cc.component.captcha.GT3SlideCaptchaActivity
import com.renvivex.cc.server.base.BaseServiceHandler
import com.renvivex.cc.server.base.IServiceReplier
import com.renvivex.cc.server.handler.CommonServerProtocol.Companion.COMMAND_TRIGGER_SECONDARY_CHECK
import com.renvivex.cc.service.model.CareSlideCaptchaKeyModel
import com.renvivex.cc.service.model.GT3SlideCaptchaKeyModel
import com.renvivex.cc.service.net.BaseHttpObserver
import com.renvivex.cc.service.net.business.LoginService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CommonServiceHandler(defaultReplier: IServiceReplier? = null) : BaseServiceHandler(defaultReplier) {

    /**
     * Created on first use, so no LoginService exists until this command arrives.
     */
    private val loginService by lazy { LoginService() }

    init {
        initHandlerMap()
    }

    fun initHandlerMap() {
        handlers[COMMAND_TRIGGER_SECONDARY_CHECK] = { extras, _ ->
            val phone = if (extras != null && extras.has("phone")) {
                extras.getString("phone")
            } else null
            loginService.captchaConfig.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : BaseHttpObserver<CareSlideCaptchaKeyModel>() {
                override fun onFailure(code: Int, msg: String?) {
                    Log.d(TAG, "getCaptchaConfig failure - $msg")
                }

                override fun onSuccess(model: CareSlideCaptchaKeyModel?) {
                    Log.d(TAG, "getCaptchaConfig success")
                    // A null model is skipped, so no screen opens.
                    model?.apply {
                        // Uses the application context, since the handler holds no activity.
                        GT3SlideCaptchaActivity.start(CloudClassApplication.instance.app.applicationContext, this, GT3SlideCaptchaKeyModel.GT3_DATA_DEFAULT_TYPE, phone)
                    }
                }
            })
        }
    }

    companion object {
        private const val TAG = "CommonServiceHandler"
    }
}

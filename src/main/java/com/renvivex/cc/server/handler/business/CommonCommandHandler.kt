/*
 * Registers a "command_trigger_secondary_check" command that reads an optional phone value,
 * fetches the captcha configuration through LoginService, and on success opens
 * GT3SlideCaptchaActivity with it. Failures are only logged, and the command's replier is ignored,
 * so nothing is sent back.
 */
package com.renvivex.cc.server.handler.business

import android.util.Log
import com.renvivex.cc.CloudClassApplication
import com.renvivex.cc.component.captcha.GT3SlideCaptchaActivity
import com.renvivex.cc.repository.model.CareSlideCaptchaKeyModel
import com.renvivex.cc.repository.model.GT3SlideCaptchaKeyModel
import com.renvivex.cc.repository.net.BaseHttpObserver
import com.renvivex.cc.repository.net.business.LoginService
import com.renvivex.cc.server.handler.base.BaseCommandHandler
import com.renvivex.cc.server.handler.base.ICommandReplier
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class CommonCommandHandler @JvmOverloads constructor(defaultReplier: ICommandReplier? = null) :
    BaseCommandHandler(defaultReplier) {

    /**
     * Lazy, so the Retrofit interface is only built the first time this command runs.
     */
    private val loginService by lazy { LoginService() }

    /**
     * Calls initHandlerMap() after BaseCommandHandler is constructed with the optional default replier.
     */
    init {
        // Fills the map during construction, so the command can be dispatched as soon as the
        // handler exists.
        initHandlerMap()
    }

    override fun initHandlerMap() {
        handleProtocolMap["command_trigger_secondary_check"] = { command: JSONObject, _: ICommandReplier? ->
            val extras = if (hasExtraData(command)) getExtraData(command) else null
            val phone = if (extras != null && extras.has("phone")) {
                // The phone stays null when there is no extra data or no "phone" key, and the
                // activity gets that null.
                extras.getString("phone")
            } else null
            loginService.fetchCaptchaKey().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : BaseHttpObserver<CareSlideCaptchaKeyModel>() {
                override fun onFailure(code: Int, message: String?) {
                    Log.d(TAG, "getCaptchaConfig failure - $message")
                }

                override fun onSuccess(data: CareSlideCaptchaKeyModel) {
                    Log.d(TAG, "getCaptchaConfig success")
                    // The application context is used because no activity is available here.
                    GT3SlideCaptchaActivity.start(CloudClassApplication.getInstance().applicationContext, data, GT3SlideCaptchaKeyModel.GT3_DATA_DEFAULT_TYPE, phone)
                }
            })
        }
    }

    companion object {
        private const val TAG = "CommonCommandHandler"
    }
}

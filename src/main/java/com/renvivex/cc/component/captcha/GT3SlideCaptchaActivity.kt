/*
 * Concrete slide captcha screen that carries a phone number and a type from the caller into the
 * server check. start rejects incomplete input with a toast; otherwise it wraps challenge and gt
 * in the SDK key model and launches this activity with them as extras. onCreate reads the extras
 * back, and the base class asks getKeyModel for the key model on button click. A passed captcha is
 * sent to LoginRepository, and only a server success is forwarded over the main server bridge;
 * every failure path shows a toast and closes the screen.
 */
package com.renvivex.cc.component.captcha

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.geetest.sdk.GT3ErrorBean
import com.google.gson.JsonObject
import com.renvivex.cc.R
import com.renvivex.cc.component.captcha.repository.LoginRepository
import com.renvivex.cc.repository.model.CareSlideCaptchaKeyModel
import com.renvivex.cc.repository.model.CareSlideCaptchaVerifyModel
import com.renvivex.cc.repository.model.GT3SlideCaptchaKeyModel
import com.renvivex.cc.repository.model.GT3SlideCaptchaVerifyModel
import com.renvivex.cc.repository.net.IGetDataCallback
import com.renvivex.cc.server.container.flutter.MainServerManager
import com.renvivex.cc.util.ToastUtil
import org.json.JSONObject

class GT3SlideCaptchaActivity : BaseGT3SlideCaptchaActivity() {

    /**
     * Stays at -1 when the caller passed no type or a null type, because getIntExtra then falls
     * back to that default.
     */
    private var type = -1
    private var phone: String? = null
    private var keyModel: GT3SlideCaptchaKeyModel? = null

    private val loginRepository: LoginRepository by lazy { LoginRepository() }

    private fun readIntentExtras() {
        type = intent.getIntExtra("type", -1)
        phone = intent.getStringExtra("phone")
        // Serializable round trip of the model that start put into the intent.
        keyModel = intent.getSerializableExtra("gT3SlideCaptchaKeyModel") as GT3SlideCaptchaKeyModel?
    }

    override fun getKeyModel(): GT3SlideCaptchaKeyModel? {
        return keyModel
    }

    override fun onVerified(verifyModel: GT3SlideCaptchaVerifyModel) {
        // Combines the caller's type and phone with the three values the SDK returned, so the
        // server checks the captcha against this phone number.
        val careVerifyModel = CareSlideCaptchaVerifyModel(
            type,
            verifyModel.geetest_challenge,
            verifyModel.geetest_validate,
            verifyModel.geetest_seccode,
            phone
        )

        loginRepository.verifySlideCaptcha(careVerifyModel, object : IGetDataCallback<JsonObject> {
            override fun onSuccess(result: JsonObject) {
                // Shows the SDK's success dialog first, then forwards the model's key and validate
                // values under action_secondary_check; nothing is forwarded when getBridge returns
                // null.
                getGeetestUtils()!!.showSuccessDialog()
                val data = JSONObject().apply {
                    put("key", careVerifyModel.key)
                    put("captcha", careVerifyModel.validate)
                }
                MainServerManager.getBridge()?.executeActionToClient("action_secondary_check", data)
            }

            override fun onError(code: Int, message: String?) {
                ToastUtil.showMessage(this@GT3SlideCaptchaActivity, R.string.captcha_get_verify_error)
                finish()
            }
        })
    }

    override fun onVerifyFailed(errorBean: GT3ErrorBean) {
        ToastUtil.showMessage(this, R.string.captcha_get_verify_error)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras are read after the base setup has run, which still works because the key
        // model is only needed once the button is clicked.
        readIntentExtras()
    }

    companion object {

        fun start(context: Context, careSlideCaptchaKeyModel: CareSlideCaptchaKeyModel?, type: Int?, phone: String?) {
            // A null key model, an empty challenge or gt, or an empty phone shows the error toast
            // and starts nothing.
            if (careSlideCaptchaKeyModel?.challenge.isNullOrEmpty()
                || careSlideCaptchaKeyModel?.gt.isNullOrEmpty()
                || phone.isNullOrEmpty()
            ) {
                ToastUtil.showMessage(context, R.string.captcha_get_verify_error)
                return
            }
            val gT3SlideCaptchaKeyModel = GT3SlideCaptchaKeyModel(
                challenge = careSlideCaptchaKeyModel!!.challenge,
                gt = careSlideCaptchaKeyModel.gt
            )
            val intent = Intent(context, GT3SlideCaptchaActivity::class.java)
            intent.putExtra("gT3SlideCaptchaKeyModel", gT3SlideCaptchaKeyModel)
            intent.putExtra("type", type)
            intent.putExtra("phone", phone)
            // Needed because the context may not be an activity, for example an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

/*
 * Hosts a Geetest GT3 slide captcha in a translucent activity and leaves the outcome to
 * subclasses. onCreate sets up the SDK utilities and config before inflating the layout, then
 * binds the layout's button to those utilities. After that the SDK listener drives everything: a
 * button click loads the subclass key model and starts the challenge, the dialog result goes to
 * onVerified, failures go to onVerifyFailed, and success shows the root view and then finishes.
 * One handler carries the visibility changes and the delayed finish, and it is cleared on destroy.
 */
package com.renvivex.cc.component.captcha

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.geetest.sdk.GT3ConfigBean
import com.geetest.sdk.GT3ErrorBean
import com.geetest.sdk.GT3GeetestUtils
import com.geetest.sdk.GT3Listener
import com.geetest.sdk.views.GT3GeetestButton
import com.renvivex.cc.R
import com.renvivex.cc.repository.model.GT3SlideCaptchaKeyModel
import com.renvivex.cc.repository.model.GT3SlideCaptchaVerifyModel
import com.renvivex.cc.util.gson.GsonUtils
import com.renvivex.mobile.ui.qmui.QMUIStatusBarHelper
import org.json.JSONObject

abstract class BaseGT3SlideCaptchaActivity : FragmentActivity() {

    /**
     * Hidden while the captcha dialog is up and shown again on success; it is assigned in
     * initViews, so it must not be touched before onCreate.
     */
    private lateinit var rootView: View
    private lateinit var geetestButton: GT3GeetestButton
    /**
     * Created in initGeetest and destroyed in onDestroy; subclasses reach it through
     * getGeetestUtils.
     */
    private var geetestUtils: GT3GeetestUtils? = null
    private var configBean: GT3ConfigBean? = null
    /**
     * Created while the activity is constructed, so it posts to that thread's looper.
     */
    private val handler = Handler()

    /**
     * Read only when the captcha button is clicked, so a subclass may fill it in after
     * super.onCreate returns.
     */
    abstract fun getKeyModel(): GT3SlideCaptchaKeyModel?
    abstract fun onVerified(verifyModel: GT3SlideCaptchaVerifyModel)
    abstract fun onVerifyFailed(errorBean: GT3ErrorBean)

    protected fun getGeetestUtils() = geetestUtils

    /**
     * Posting moves the visibility change onto the handler's thread, whichever thread the SDK
     * callback runs on.
     */
    protected fun hideRootView() {
        handler.post { rootView.visibility = View.GONE }
    }

    protected fun showRootView() {
        handler.post { rootView.visibility = View.VISIBLE }
    }

    /**
     * Pairs with the alpha_in transition set in initViews, so the screen fades out on close.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_out, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews, because initButton hands geetestUtils to the button and the
        // button needs it to be non-null.
        initGeetest()
        setContentView(R.layout.captcha_gt3_slide_base_activity)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending delayed finish from onSuccess so it cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        geetestUtils?.destory()
    }

    private fun initGeetest() {
        geetestUtils = GT3GeetestUtils(this)
        configBean = GT3ConfigBean()
        // 设置验证模式
        configBean!!.pattern = 2
        // 设置点击灰色区域是否消失
        configBean!!.setCanceledOnTouchOutside(false)
        // 设置超时时间
        configBean!!.timeout = 10000

        // 设置webview超时时间
        configBean!!.webviewTimeout = 10000
        // Every SDK event is handled here; each one either logs, changes visibility, forwards to a
        // subclass hook or finishes.
        configBean!!.listener = object : GT3Listener() {
            override fun onButtonClick() {
                Log.d("GT3BaseListener", "onButtonClick")
                // The key model is turned into JSON with Gson and then into a JSONObject, which
                // the SDK takes as its api1 input before getGeetest starts the challenge.
                val jsonObject = JSONObject(GsonUtils.newInstance().toJson(getKeyModel()))
                configBean!!.api1Json = jsonObject
                geetestUtils!!.getGeetest()
            }

            override fun onClosed(i: Int) {
                Log.d("GT3BaseListener", "onClosed-->$i")
                //验证弹窗被手动关闭。结束当前页面
                finish()
            }

            override fun onFailed(gt3ErrorBean: GT3ErrorBean) {
                Log.d("GT3BaseListener", "onFailed-->$gt3ErrorBean")
                onVerifyFailed(gt3ErrorBean)
            }

            override fun onDialogReady(s: String?) {
                hideRootView()
                Log.d("GT3BaseListener", "onDialogReady-->${s!!}")
            }

            override fun onDialogResult(s: String?) {
                Log.d("GT3BaseListener", "onDialogResult-->${s!!}")
                // The dialog result JSON is mapped onto the verify model, so its field names have
                // to match the keys in that JSON.
                val gt3SlideCaptchaVerifyModel = GsonUtils.newInstance().fromJson(s, GT3SlideCaptchaVerifyModel::class.java)
                onVerified(gt3SlideCaptchaVerifyModel)
            }

            override fun onReceiveCaptchaCode(i: Int) {
                Log.d("GT3BaseListener", "onReceiveCaptchaCode-->$i")
            }

            override fun onStatistics(s: String) {
                Log.d("GT3BaseListener", "onStatistics-->$s")
            }

            override fun onSuccess(s: String) {
                Log.d("GT3BaseListener", "onSuccess-->$s")
                showRootView()
                // Finishes one second after success and the root view is shown again, so the
                // success state stays visible briefly.
                handler.postDelayed({
                    // 成功后延时结束当前Activity
                    finish()
                }, 1000)
            }
        }
        geetestUtils!!.init(configBean)
    }

    private fun initButton() {
        geetestButton = findViewById(R.id.gt3_slide_captcha_button)
        geetestButton.setGeetestUtils(geetestUtils)
    }

    private fun initViews() {
        QMUIStatusBarHelper.translucent(this, true)
        overridePendingTransition(R.anim.alpha_in, 0)
        rootView = findViewById(R.id.gt3_slide_captcha_root_view)
        initButton()
    }
}

package com.renvivex.cc

import android.view.View
import android.view.ViewGroup
import com.renvivex.cc.component.captcha.GT3SlideCaptchaActivity
import com.renvivex.cc.container.flutter.main.FlutterMainActivity
import com.renvivex.cc.repository.model.CareSlideCaptchaKeyModel
import com.renvivex.cc.repository.model.GT3SlideCaptchaKeyModel
import com.renvivex.mobile.util.MD5Utils
import io.flutter.plugin.common.JSONMessageCodec
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.util.concurrent.TimeUnit

/** J8: the secondary check with the slide captcha, asked for by Flutter, checked by the account service. */
@RunWith(RobolectricTestRunner::class)
class SecondaryCheckTest {
    private lateinit var main: FlutterMainActivity

    @Before
    fun setUp() {
        StubServer.start()
        AppRun.restart()
        // The requests run on the test thread; their results still come through the main looper.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        main = AppRun.launchAndAgree()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        AppRun.restart()
    }

    /** Flutter asks for the check; the command answers nothing, its result comes as an action. */
    private fun trigger(extras: JSONObject) {
        val message = JSONObject().put("command", "command_trigger_secondary_check").put("extras", extras)
        main.flutterEngine.dartSide.send(AppRun.CHANNEL, JSONMessageCodec.INSTANCE, message)
        AppRun.idle()
    }

    /** The user opens the captcha and passes it. */
    private fun passCaptcha(captcha: GT3SlideCaptchaActivity) {
        captcha.findViewById<View>(R.id.gt3_slide_captcha_button).performClick()
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        AppRun.idle()
    }

    @Test
    fun passedCaptchaVerifiedByServerReachesFlutter() {
        trigger(JSONObject().put("phone", "13800000001"))
        val captcha = AppRun.startNext(GT3SlideCaptchaActivity::class.java)
        val challenge = (captcha.intent.getSerializableExtra("gT3SlideCaptchaKeyModel") as GT3SlideCaptchaKeyModel).challenge!!
        passCaptcha(captcha)

        val check = AppRun.lastAction(main, "action_secondary_check")!!
        assertEquals(challenge, check.getString("key"))
        assertEquals(MD5Utils.toMd5(challenge), check.getString("captcha"))
        assertFalse(captcha.isFinishing)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(captcha.isFinishing)
    }

    @Test
    fun rejectedVerifyOrMissingKeySendsNothing() {
        val error = AppRun.app().getString(R.string.captcha_get_verify_error)
        // A challenge the account service never issued: it refuses the verify (a code, not a transport error).
        GT3SlideCaptchaActivity.start(AppRun.app(), CareSlideCaptchaKeyModel(true, "c0ffee", "gt"), -1, "13800000001")
        val captcha = AppRun.startNext(GT3SlideCaptchaActivity::class.java)
        passCaptcha(captcha)
        assertTrue(ShadowLog.getLogsForTag("base-observer").any { it.msg.startsWith("http failure") })
        assertEquals(error, ShadowToast.getTextOfLatestToast())
        assertTrue(captcha.isFinishing)

        // No phone: the config is fetched, the captcha does not open.
        ShadowToast.reset()
        trigger(JSONObject())
        assertEquals(error, ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(AppRun.app()).nextStartedActivity)
        assertNull(AppRun.lastAction(main, "action_secondary_check"))
    }
}

/*
 * Tests first start and the privacy agreement through AppRun, with restart before and after each
 * test so process-wide state does not carry over. Agreeing should store the agreement, connect
 * push and open the main screen. After that, a new launcher finishes and forwards straight to
 * FlutterMainActivity. Declining should exit with status 0, store nothing and start nothing.
 */
package com.renvivex.cc

import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.renvivex.cc.component.launch.LaunchActivity
import com.renvivex.cc.container.flutter.main.FlutterMainActivity
import com.renvivex.cc.repository.config.ConfigFlutterInfo
import com.renvivex.library.mc.RenvivexMessageCenter
import mcserver.MessageCenterServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J1: start and privacy agreement. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun setUp() = AppRun.restart()

    @After
    fun tearDown() = AppRun.restart()

    @Test
    fun agreeStoresItStartsPushAndOpensMainThenLaterLaunchGoesStraightToMain() {
        val sheet = AppRun.launch()
        val text = sheet.findViewById<TextView>(R.id.user_agreement_dialog_span_tv)!!.text as Spanned
        val linked = text.getSpans(0, text.length, URLSpan::class.java)
            .map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
        // The agreement text must link exactly these five titles, in this order.
        assertEquals(
            listOf("《隐私协议》", "《用户协议》", "《示例应用收集个人信息清单》", "《示例应用与第三方共享个人信息清单》", "《儿童个人信息保护政策》"),
            linked
        )
        // Push stays disconnected until the user agrees.
        assertFalse(RenvivexMessageCenter.isConnected())

        AppRun.launchAndAgree(sheet)
        assertTrue(ConfigFlutterInfo.getInstance().hasAgreePrivacyProtocol())
        // Checks the connection on the server's side, looked up by the client id.
        assertTrue(MessageCenterServer.isConnected(RenvivexMessageCenter.getCID()))

        val again = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        // With the agreement stored, the second launch finishes at once and starts only the main
        // screen.
        assertTrue(again.get().isFinishing)
        assertEquals(FlutterMainActivity::class.java.name, shadowOf(again.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun declineEndsTheProcess() {
        val sheet = AppRun.launch()
        val exit = System.getSecurityManager()
        var status: Int? = null
        // A real System.exit would end the test JVM. This manager records the code and throws
        // instead, and the empty checkPermission lets every other check pass.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(code: Int) {
                status = code
                throw SecurityException("exit $code")
            }
        })
        try {
            sheet.findViewById<TextView>(R.id.user_agreement_dialog_cancel_tv)!!.performClick()
        } catch (expected: SecurityException) {
        } finally {
            // Puts back the earlier manager whether or not the click threw.
            System.setSecurityManager(exit)
        }
        assertEquals(0, status)
        assertFalse(ConfigFlutterInfo.getInstance().hasAgreePrivacyProtocol())
        assertNull(shadowOf(AppRun.app()).nextStartedActivity)
    }
}

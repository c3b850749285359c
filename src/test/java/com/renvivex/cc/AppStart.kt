package com.renvivex.cc

import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.renvivex.cc.component.launch.LaunchActivity
import com.renvivex.cc.repository.config.ConfigFlutterInfo
import com.renvivex.library.mc.RenvivexMessageCenter
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The app's start in its host (not part of the test run; the README's start command runs it):
 * Robolectric starts CloudClassApplication and the launcher with the stand-in servers up, and this
 * prints what the launcher shows, then agrees as a user would and prints what the main screen does.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        StubServer.start()
        AppRun.restart()
        show("application ${AppRun.app().javaClass.simpleName} started; agreement stored: ${ConfigFlutterInfo.getInstance().hasAgreePrivacyProtocol()}")
        val sheet = AppRun.launch()
        val text = sheet.findViewById<TextView>(R.id.user_agreement_dialog_span_tv)!!.text as Spanned
        show("launcher shows the agreement sheet: $text")
        for (link in text.getSpans(0, text.length, URLSpan::class.java)) {
            show("  link ${text.substring(text.getSpanStart(link), text.getSpanEnd(link))} -> ${link.url}")
        }
        show("buttons: ${sheet.findViewById<TextView>(R.id.user_agreement_dialog_ok_tv)!!.text} / " +
                "${sheet.findViewById<TextView>(R.id.user_agreement_dialog_cancel_tv)!!.text}; the user agrees")
        val main = AppRun.launchAndAgree(sheet)
        show("agreement stored: ${ConfigFlutterInfo.getInstance().hasAgreePrivacyProtocol()}; " +
                "push connected: ${RenvivexMessageCenter.isConnected()} (cid ${RenvivexMessageCenter.getCID()})")
        show("main screen ${main.javaClass.simpleName} up on channel ${AppRun.CHANNEL}")
        val commands = JSONArray(AppRun.command(main, "command_get_support_set") as String)
        show("Flutter asks command_get_support_set; native answers: $commands")
        val again = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        show("a later launch opens ${shadowOf(again).nextStartedActivity.component!!.shortClassName} straight away")
        AppRun.restart()
    }

    private fun show(line: String) = println("[app] $line")
}

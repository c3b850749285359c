/*
 * Plays the Flutter side of the main container's bridge channel. Each test restarts process state,
 * agrees on the launcher and gets the main FlutterMainActivity. It then sends commands with
 * AppRun.command and checks the replies, the actions sent to Flutter, the message center server's
 * state and the logs. The tests cover the supported command set, routing a request into a new main
 * screen, unknown and failing commands, the token and push alias of a user session, viewing a URI,
 * revoking authorization and agreeing to newer protocol versions.
 */
package com.renvivex.cc

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.renvivex.cc.container.flutter.main.FlutterMainActivity
import com.renvivex.cc.helper.SDKInitializeHelper
import com.renvivex.cc.server.handler.business.router.model.RouterRequest
import com.renvivex.library.mc.RenvivexMessageCenter
import io.flutter.plugin.common.JSONMessageCodec
import mcserver.MessageCenterServer
import org.json.JSONArray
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
import org.robolectric.shadows.ShadowLog

/** J2-J4: the main Flutter container's bridge and its commands, played from the Flutter side. */
@RunWith(RobolectricTestRunner::class)
class MainBridgeTest {
    private lateinit var main: FlutterMainActivity

    @Before
    fun setUp() {
        AppRun.restart()
        main = AppRun.launchAndAgree()
    }

    @After
    fun tearDown() = AppRun.restart()

    @Test
    fun supportSetAnswersEveryCommandAndRouteIntentReachesFlutter() {
        // The reply is a JSON array encoded as a string, so it is parsed a second time.
        val supported = JSONArray(AppRun.command(main, "command_get_support_set") as String)
        // Compared as sets, so the order of the reply does not matter.
        assertEquals(
            setOf(
                "command_sync_router_page_list", "command_route_page", "command_view_uri",
                "command_revoke_authorization", "command_get_token", "command_new_container", "command_upgrade",
                "command_sync_user_info", "command_logout", "command_logout_push", "command_user_agree",
                "command_trigger_secondary_check"
            ),
            (0 until supported.length()).map { supported.getString(it) }.toSet()
        )

        // Expected to start a new FlutterMainActivity, which sends action_click_notification to
        // Flutter with the request's url, path and extras.
        AppRun.app().finishOthersAndJumpToMain(RouterRequest("https://campus.example/n/7", "/notice", JSONObject().put("id", 7)))
        val routed = AppRun.startNext(FlutterMainActivity::class.java)
        val params = AppRun.lastAction(routed, "action_click_notification")!!
        assertEquals("https://campus.example/n/7", params.getString("url"))
        assertEquals("/notice", params.getString("path"))
        assertEquals(7, params.getJSONObject("pathExtras").getInt("id"))
    }

    @Test
    fun unknownCommandIsNotAnsweredAndAFailingCommandAnswersFalse() {
        // Sent directly rather than through AppRun.command, so the test can check isReplied
        // instead of reading an answer.
        val unknown = main.flutterEngine.dartSide.send(
            AppRun.CHANNEL, JSONMessageCodec.INSTANCE, JSONObject().put("command", "command_unknown")
        )
        AppRun.idle()
        assertFalse(unknown.isReplied)
        // A web container request answers false rather than going unanswered.
        assertEquals(false, AppRun.command(main, "command_new_container", JSONObject().put("type", "web")))
    }

    @Test
    fun userSessionCommandsKeepTokenAndPushAlias() {
        // The cid is read first so the server can be asked which alias is bound to this client.
        val cid = RenvivexMessageCenter.getCID()
        val user = JSONObject().put("token", "t-1").put("uid", "u-1").put("pushAlias", "alias-u-1")
        assertEquals(true, AppRun.command(main, "command_sync_user_info", user))
        assertEquals("t-1", (AppRun.command(main, "command_get_token") as JSONObject).getString("token"))
        assertEquals("alias-u-1", MessageCenterServer.aliasOf(cid))

        // command_logout_push removes only the push alias; the token stays until command_logout.
        AppRun.command(main, "command_logout_push")
        assertNull(MessageCenterServer.aliasOf(cid))
        assertEquals("t-1", (AppRun.command(main, "command_get_token") as JSONObject).getString("token"))

        AppRun.command(main, "command_sync_user_info", user)
        assertEquals("alias-u-1", MessageCenterServer.aliasOf(cid))
        // A full logout clears both the alias and the token; the token reply then has no token key
        // at all.
        AppRun.command(main, "command_logout")
        assertNull(MessageCenterServer.aliasOf(cid))
        assertFalse((AppRun.command(main, "command_get_token") as JSONObject).has("token"))
    }

    @Test
    fun viewUriRevokeAndUserAgree() {
        AppRun.command(main, "command_view_uri", JSONObject().put("uri", "https://campus.example/doc.pdf"))
        val view = shadowOf(AppRun.app()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://campus.example/doc.pdf", view.dataString)

        assertEquals(true, AppRun.command(main, "command_revoke_authorization"))
        // Revoking authorization is expected to clear the app's user data through ActivityManager.
        val am = AppRun.app().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        assertTrue(shadowOf(am).isApplicationUserDataCleared)

        // Version 1 ran at the agreement; agreeing to version 2 runs only what is new.
        val protocols = JSONArray()
            .put(JSONObject().put("type", 1).put("version", 3))
            .put(JSONObject().put("type", 0).put("version", 2))
        // The test expects the type 0 entry at version 2 to set the new initialize version; the
        // type 1 entry at version 3 does not raise it to 3.
        assertEquals(true, AppRun.command(main, "command_user_agree", JSONObject().put("protocolInfoList", protocols)))
        assertEquals(2, SDKInitializeHelper.currentInitializeVersion)
        // Counts log lines by prefix under tag sdk-init, so any text after the prefix still
        // matches.
        assertEquals(1, ShadowLog.getLogsForTag("sdk-init").count { it.msg.startsWith("Native(Android) initialize privacy version") })
    }

    @Test
    fun viewUriThatOpensAViewerAnswersTrue() {
        // Opening a viewer for the URI answers true.
        assertEquals(true, AppRun.command(main, "command_view_uri", JSONObject().put("uri", "https://campus.example/doc.pdf")))
    }
}

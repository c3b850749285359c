/*
 * Checks how a route request from Flutter is resolved. A path in the page list synced by
 * command_sync_router_page_list opens a Flutter container. An unlisted path that has a url opens
 * the web container, and an unlisted path without one fails. Each result comes back both as the
 * command's return value and as an action_jump_page_result action on the main screen.
 */
package com.renvivex.cc

import com.renvivex.cc.container.flutter.FlutterContainerActivity
import com.renvivex.cc.function.web.BaseWebActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J5: Flutter's page list and native page routing. */
@RunWith(RobolectricTestRunner::class)
class RouterTest {
    @Before
    fun setUp() = AppRun.restart()

    @After
    fun tearDown() = AppRun.restart()

    @Test
    fun knownPageOpensInFlutterContainerElseUrlInWebContainer() {
        val main = AppRun.launchAndAgree()
        val pages = JSONObject().put("pageList", JSONArray().put("/homework"))
        // Only /homework is registered; every other path is unknown to the router.
        assertEquals(true, AppRun.command(main, "command_sync_router_page_list", pages))

        val homework = JSONObject().put("path", "/homework").put("pathExtras", JSONObject().put("id", 3))
        assertEquals(true, AppRun.command(main, "command_route_page", homework))
        assertEquals(true, AppRun.lastAction(main, "action_jump_page_result")!!.getBoolean("result"))
        // The container runs its own Dart entrypoint and receives the path and extras as a
        // container-info action.
        val container = AppRun.startNext(FlutterContainerActivity::class.java)
        assertEquals("flutterContainer", container.flutterEngine.dartExecutor.entrypoint.dartEntrypointFunctionName)
        val info = AppRun.lastAction(container, "action_flutter_container_info")!!
        assertEquals("/homework", info.getString("path"))
        assertEquals(3, info.getJSONObject("pathExtras").getInt("id"))

        val page = JSONObject().put("path", "/unknown").put("url", "https://campus.example/page").put("title", "Page")
        assertEquals(true, AppRun.command(main, "command_route_page", page))
        val web = shadowOf(AppRun.app()).nextStartedActivity
        assertEquals(BaseWebActivity::class.java.name, web.component!!.className)
        assertEquals("https://campus.example/page", web.getStringExtra("url"))

        // With an unknown path and no url there is nowhere to go, so both the command result and
        // the jump action report false.
        assertEquals(false, AppRun.command(main, "command_route_page", JSONObject().put("path", "/unknown")))
        assertEquals(false, AppRun.lastAction(main, "action_jump_page_result")!!.getBoolean("result"))
    }
}

/*
 * Opens the test server screen next to a launched main screen, clicks its send button and checks
 * that the main screen's Flutter side received a testCallback action carrying the expected name.
 */
package com.renvivex.cc

import android.widget.Button
import com.renvivex.cc.server.TestServerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J13: the test server screen's button reaches Flutter through the main bridge. */
@RunWith(RobolectricTestRunner::class)
class TestServerActivityTest {
    @Before
    fun setUp() = AppRun.restart()

    @After
    fun tearDown() = AppRun.restart()

    @Test
    fun buttonSendsTestCallback() {
        val main = AppRun.launchAndAgree()
        val screen = Robolectric.buildActivity(TestServerActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.send_message_to_client_btn).performClick()
        assertEquals("jdoe", AppRun.lastAction(main, "testCallback")!!.getString("name"))
    }
}

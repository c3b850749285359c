/*
 * Drives the app's push handling end to end under Robolectric, using a launched main screen, the
 * push interface and an in-process MessageCenterServer that records aliases, deliveries and open
 * reports. Each test syncs a user or deliberately doesn't. It then sends messages or notifications
 * to the device's client ID or to the user's push alias. Finally it checks the Flutter actions the
 * main screen received, the notifications posted and the activities started. Time is simulated:
 * advance moves the main looper's clock forward so retry delays can be counted exactly.
 * AppRun.restart around each test resets shared app state.
 */
package com.renvivex.cc

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renvivex.cc.container.flutter.main.FlutterMainActivity
import com.renvivex.library.mc.RenvivexMessageCenter
import com.renvivex.library.push.RenvivexPushInterface
import java.time.Duration
import mcserver.MessageCenterServer
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** J9, J10: push alias login, call invites, forwarded messages and tapped notifications. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * Signed-in user payload for command_sync_user_info; its pushAlias is the alias the server is
     * expected to record, and alias-addressed sends go to it.
     */
    private val user = JSONObject().put("token", "t-1").put("uid", "u-1").put("pushAlias", "alias-u-1")
    /**
     * A controller rather than the activity, so tests can pause and stop the main screen to put
     * the app in the background and later feed it new intents.
     */
    private lateinit var main: ActivityController<FlutterMainActivity>
    private lateinit var cid: String

    @Before
    fun setUp() {
        // Resets app-wide state left by an earlier test before the first launch.
        AppRun.restart()
        // First start, keeping the main screen's controller so that the user can leave the app.
        AppRun.launchAndAgree()
        main = AppRun.mainScreen
        // Lets a second of main-looper work from the first start run before the client ID is read;
        // later messages addressed by cid reach this device.
        advance(1000)
        cid = RenvivexMessageCenter.getCID()
    }

    @After
    fun tearDown() = AppRun.restart()

    @Test
    fun aliasIsSetOnSyncRetriedWhilePushIsDownAndSetByStartCheck() {
        // Alias login is attempted while push is stopped, so the first attempt fails and a retry
        // is scheduled.
        RenvivexPushInterface.stopPush()
        AppRun.command(main.get(), "command_sync_user_info", user)
        RenvivexPushInterface.resumePush()
        // Retries are 3 s apart: at 2900 ms no retry has run yet, and the next 100 ms reaches the
        // 3000 ms retry, which finds push resumed and sets the alias.
        advance(2900)
        assertNull(MessageCenterServer.aliasOf(cid))
        advance(100)
        assertEquals("alias-u-1", MessageCenterServer.aliasOf(cid))
        // The push receiver's log confirms the alias callback reported success for this alias.
        assertTrue(ShadowLog.getLogsForTag("RenvivexPush-PushOperationReceiver").any { it.msg == "onAliasOperated succeed = alias-u-1" })

        // 16 retries, 3 s apart, then it gives up.
        AppRun.command(main.get(), "command_logout_push")
        // Second round: push stays down for 49 s, longer than 16 retries × 3 s = 48 s, so every
        // retry fails while push is down.
        RenvivexPushInterface.stopPush()
        AppRun.command(main.get(), "command_sync_user_info", user)
        advance(49_000)
        RenvivexPushInterface.resumePush()
        // Even a minute after push resumes no further attempt is made, so the server still holds
        // no alias.
        advance(60_000)
        assertNull(MessageCenterServer.aliasOf(cid))

        // The main screen's start check logs in push once connected.
        Robolectric.buildActivity(FlutterMainActivity::class.java).setup()
        // Half a second lets the new main screen's start check run and set the stored user's
        // alias.
        advance(500)
        assertEquals("alias-u-1", MessageCenterServer.aliasOf(cid))
    }

    @Test
    fun callInviteInBackgroundPostsCallNotificationWhosePickUpAndHangUpReachFlutter() {
        AppRun.command(main.get(), "command_sync_user_info", user)
        // Pausing and stopping the main screen puts the app in the background, where a call invite
        // is expected to become a notification instead of a forward.
        main.pause().stop()
        val room = "room-9"
        val call = call(room, "video")
        // The alias set by the user sync is the target; the server's return is expected to be one
        // delivery.
        assertEquals(1, MessageCenterServer.sendMessage("alias-u-1", call))
        advance(1000)
        val manager = shadowOf(AppRun.app().getSystemService(NotificationManager::class.java))
        // The call notification's ID is the room ID's hashCode, so each room has its own
        // notification that can be looked up or checked for removal.
        val notification = manager.getNotification(room.hashCode())
        assertEquals("audio-video-call", notification.channelId)
        assertTrue(notification.fullScreenIntent != null && notification.smallIcon != null)
        // The custom RemoteViews is inflated into a throwaway FrameLayout so its texts and icons
        // can be read like ordinary views.
        val view = notification.contentView.apply(AppRun.app(), FrameLayout(AppRun.app()))
        assertEquals("Ms Li", view.findViewById<TextView>(R.id.notification_call_name_tv).text)
        assertEquals("邀请你视频通话", view.findViewById<TextView>(R.id.notification_call_desc_tv).text)
        val pickUp = view.findViewById<ImageView>(R.id.notification_call_pick_up_iv)
        // For a video call the pick-up button shows the video icon; the audio call below checks
        // the audio icon.
        assertEquals(R.drawable.notification_call_video_icon, shadowOf(pickUp.drawable).createdFromResId)

        val am = AppRun.app().getSystemService(ActivityManager::class.java)
        // The running task list is faked to hold the main screen's task, so the pick-up handling
        // can find the app's task while the app is in the background.
        shadowOf(am).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            id = main.get().taskId
            baseActivity = ComponentName(AppRun.app(), FlutterMainActivity::class.java)
        }))
        pickUp.performClick()
        AppRun.idle()
        // Pick-up forwards the raw call message string as the action's extras, starts the main
        // screen and cancels that room's notification.
        assertEquals(call, AppRun.lastAction(main.get(), "action_click_notification_pick_up")!!.getString("extras"))
        assertEquals(FlutterMainActivity::class.java.name, shadowOf(AppRun.app()).nextStartedActivity.component!!.className)
        assertNull(manager.getNotification(room.hashCode()))

        val audio = call("room-10", "audio")
        MessageCenterServer.sendMessage("alias-u-1", audio)
        advance(1000)
        val hangUp = manager.getNotification("room-10".hashCode()).contentView.apply(AppRun.app(), FrameLayout(AppRun.app()))
        assertEquals(R.drawable.notification_call_audio_icon,
            shadowOf(hangUp.findViewById<ImageView>(R.id.notification_call_pick_up_iv).drawable).createdFromResId)
        // Hang-up forwards the audio call's message under its own action and removes that room's
        // notification.
        hangUp.findViewById<View>(R.id.notification_call_hand_up_iv).performClick()
        AppRun.idle()
        assertEquals(audio, AppRun.lastAction(main.get(), "action_click_notification_hand_up")!!.getString("extras"))
        assertNull(manager.getNotification("room-10".hashCode()))
    }

    @Test
    fun otherMessagesAreForwardedAndCallsNeedSignedInUser() {
        // A message whose command name is not the call one; it goes to the client ID rather than
        // the alias, so no user needs to be signed in.
        val notice = JSONObject().put("commandName", "homeworkMsg").put("data", JSONObject().put("id", 5)).toString()
        MessageCenterServer.sendMessage(cid, notice)
        AppRun.idle()
        assertEquals(notice, AppRun.lastAction(main.get(), "action_forward_through_msg")!!.getString("extras"))

        // Signed out, a call invite is dropped; signed in with the app in front, it is only forwarded.
        MessageCenterServer.sendMessage(cid, call("room-1", "audio"))
        AppRun.idle()
        // Still the notice: the call invite sent while signed out produced no forward.
        assertEquals(notice, AppRun.lastAction(main.get(), "action_forward_through_msg")!!.getString("extras"))
        AppRun.command(main.get(), "command_sync_user_info", user)
        MessageCenterServer.sendMessage(cid, call("room-1", "audio"))
        // After the sync, with the main screen still in front, the invite is forwarded unchanged
        // and no notification is posted.
        advance(1000)
        assertEquals(call("room-1", "audio"), AppRun.lastAction(main.get(), "action_forward_through_msg")!!.getString("extras"))
        assertTrue(shadowOf(AppRun.app().getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun tappedNotificationOpensItsPageInForegroundAndBackground() {
        AppRun.command(main.get(), "command_sync_user_info", user)
        // openPage carries both a URL and a Flutter path with extras; the action delivered on tap
        // must keep all three.
        val page = JSONObject().put("url", "https://campus.example/n/7").put("path", "/notice")
            .put("pathExtras", JSONObject().put("id", 7))
        tap(JSONObject().put("openPage", page))
        // In the foreground the intent the tap started is handed to the existing main screen as a
        // new intent instead of building another activity.
        main.newIntent(shadowOf(AppRun.app()).nextStartedActivity)
        AppRun.idle()
        val params = AppRun.lastAction(main.get(), "action_click_notification")!!
        assertEquals("/notice", params.getString("path"))
        assertEquals("https://campus.example/n/7", params.getString("url"))
        assertEquals(7, params.getJSONObject("pathExtras").getInt("id"))
        // The tap is also reported to the server as opened, exactly once.
        assertEquals(1, MessageCenterServer.openedReports().size)

        main.pause().stop()
        // This time openPage is sent as a JSON string, so both a nested object and its string form
        // must be parsed.
        tap(JSONObject().put("openPage", page.toString()))
        val start = shadowOf(AppRun.app()).nextStartedActivity
        // With the app in the background the launch intent carries cross_action, and a fresh main
        // screen built from it delivers the page action.
        assertEquals("action_click_notification", start.getStringExtra("cross_action"))
        val routed = Robolectric.buildActivity(FlutterMainActivity::class.java, start).setup().get()
        AppRun.idle()
        assertEquals("/notice", AppRun.lastAction(routed, "action_click_notification")!!.getString("path"))

        // Extras without openPage still open the main screen but carry no request extra.
        tap(JSONObject().put("type", "notice"))
        val plain = shadowOf(AppRun.app()).nextStartedActivity
        assertEquals(FlutterMainActivity::class.java.name, plain.component!!.className)
        assertFalse(plain.hasExtra("request"))
    }

    /**
     * Builds a call invite as the string the server sends; tests compare forwarded extras against
     * a second call made with the same arguments.
     */
    private fun call(room: String, type: String) = JSONObject().put("commandName", "kidCallMsg")
        .put("data", JSONObject().put("userName", "Ms Li").put("faceTimeType", type).put("callRoomId", room)).toString()

    /** The push server sends a notification to the user's alias, and the user taps it. */
    private fun tap(extras: JSONObject) {
        val manager = shadowOf(AppRun.app().getSystemService(NotificationManager::class.java))
        // Notifications present before the send are remembered so the single new one can be found;
        // single fails if none or more than one was added.
        val before = manager.allNotifications
        assertEquals(1, MessageCenterServer.sendNotification("alias-u-1", "Notice", "New notice", extras.toString()))
        AppRun.idle()
        // Sending the content intent is what a user's tap on the notification does.
        manager.allNotifications.single { it !in before }.contentIntent.send()
        AppRun.idle()
    }

    /**
     * Moves the main looper's clock forward by the given time and runs every task that falls due,
     * so delays are counted exactly.
     */
    private fun advance(millis: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

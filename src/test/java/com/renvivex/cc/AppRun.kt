package com.renvivex.cc

import android.os.Looper
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvivex.cc.app.UserSession
import com.renvivex.cc.component.launch.LaunchActivity
import com.renvivex.cc.container.flutter.main.FlutterMainActivity
import com.renvivex.cc.function.push.helper.NotificationHelper
import com.renvivex.cc.helper.SDKInitializeHelper
import com.renvivex.cc.repository.config.ConfigBusinessInfo
import com.renvivex.cc.repository.config.ConfigFlutterInfo
import com.renvivex.cc.repository.config.ConfigToolInfo
import com.renvivex.cc.server.container.flutter.FlutterConstant
import com.renvivex.library.LibraryProcess
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.JSONMessageCodec
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the app as a user and the Flutter UI would: Robolectric keeps the classes between tests, so
 * restart() first puts the app's process-wide state back to that of a new process started with
 * this test's Application.
 */
object AppRun {
    const val CHANNEL = FlutterConstant.BRIDGE_CHANNEL_NAME

    fun app(): CloudClassApplication = RuntimeEnvironment.getApplication() as CloudClassApplication

    fun restart() {
        LibraryProcess.restart()
        for (holder in listOf(ConfigFlutterInfo::class.java, ConfigBusinessInfo::class.java, ConfigToolInfo::class.java)) {
            LibraryProcess.set(holder, "INSTANCE", null)
        }
        LibraryProcess.set(Class.forName("com.renvivex.cc.function.push.helper.PushManager"), "sInstance", null)
        LibraryProcess.set(NotificationHelper::class.java, "mNotificationManager", null)
        // FileProvider keeps each authority's folders, which lie in the test's own temporary folder.
        (LibraryProcess.field(FileProvider::class.java, "sCache").get(null) as HashMap<*, *>).clear()
        UserSession.logout()
        SDKInitializeHelper.currentInitializeVersion = 0
        LibraryProcess.set(EventBus::class.java, "defaultInstance", null)
        EventBus.getDefault().register(app())
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private var launcher: ActivityController<LaunchActivity>? = null

    /** The launcher as a first start shows it: the agreement sheet. */
    fun launch(): BottomSheetDialog {
        launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    /** First start: agree on the sheet (the launcher finishes and goes), then the main screen it opens. */
    fun launchAndAgree(sheet: BottomSheetDialog = launch()): FlutterMainActivity {
        sheet.findViewById<android.view.View>(R.id.user_agreement_dialog_ok_tv)!!.performClick()
        idle()
        launcher!!.pause().stop().destroy()
        mainScreen = controllerOfNext(FlutterMainActivity::class.java)
        return mainScreen.get()
    }

    /** The main screen that launchAndAgree opened, for a test that takes it through its life. */
    lateinit var mainScreen: ActivityController<FlutterMainActivity>

    /** Creates the activity the app asked to start last, which must be of this class. */
    fun <T : android.app.Activity> startNext(clazz: Class<T>): T = controllerOfNext(clazz).get()

    private fun <T : android.app.Activity> controllerOfNext(clazz: Class<T>): ActivityController<T> {
        val intent = shadowOf(app()).nextStartedActivity
        assertEquals(clazz.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(clazz, intent).setup()
        idle()
        return controller
    }

    /** Flutter sends a command on the bridge channel; the native reply. */
    fun command(activity: FlutterActivity, command: String, extras: JSONObject? = null): Any? {
        val message = JSONObject().put("command", command).put("extras", extras)
        val answer = activity.flutterEngine.dartSide.send(CHANNEL, JSONMessageCodec.INSTANCE, message)
        idle()
        return answer.get()
    }

    /** The actions native sent to Flutter on the bridge channel, oldest first. */
    fun actions(activity: FlutterActivity): List<JSONObject> =
        activity.flutterEngine.dartSide.received(CHANNEL, JSONMessageCodec.INSTANCE).map { JSONObject(it as String) }

    fun lastAction(activity: FlutterActivity, action: String): JSONObject? =
        actions(activity).lastOrNull { it.getString("action") == action }?.getJSONObject("params")
}

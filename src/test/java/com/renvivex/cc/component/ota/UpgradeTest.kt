/*
 * Runs the upgrade flow against StubServer, which serves both the update service and the app
 * backend. A command_upgrade from Flutter makes the app query them; when a newer release is
 * allowed, the app starts UpgradeActivity with an UpgradeDialogFragment. Tests wait for the check
 * by counting log lines, then read the dialog, click its buttons and check toasts, installer
 * intents and the downloaded file. A test can swap stub data by writing a JSON file and pointing a
 * system property at it, and tearDown clears both properties so later tests see the stock data.
 * The last tests cover single sending under request signing and URL parameter sorting.
 */
package com.renvivex.cc.component.ota

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrebex.myou.update.UpdateTestSupport
import com.evrebex.util.MD5
import com.renvivex.cc.AppRun
import com.renvivex.cc.R
import com.renvivex.cc.component.ota.ui.UpgradeActivity
import com.renvivex.cc.component.ota.ui.UpgradeDialogFragment
import com.renvivex.cc.container.flutter.main.FlutterMainActivity
import com.renvivex.cc.repository.net.interceptor.RequestSignatureInterceptor
import com.renvivex.cc.util.NetworkUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.BackendRoutes
import stubserver.StubServer
import stubserver.UpdateRoutes
import java.io.File
import java.io.IOException
import java.time.Duration

/** J7: command_upgrade from Flutter → update service → app backend → upgrade dialog → download → installer. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private lateinit var main: FlutterMainActivity

    @Before
    fun setUp() {
        StubServer.start()
        AppRun.restart()
        // The static sMengYouUpdateAgent is cleared by reflection so each test builds its agent
        // again against the reset app.
        UpgradeHelper::class.java.getDeclaredField("sMengYouUpdateAgent").apply { isAccessible = true }.set(null, null)
        val app = AppRun.app()
        UpdateTestSupport.setUpHost(app)
        main = AppRun.launchAndAgree()
    }

    @After
    fun tearDown() {
        System.clearProperty(UpdateRoutes.DATA_PROPERTY)
        System.clearProperty(BackendRoutes.DATA_PROPERTY)
        AppRun.restart()
    }

    /** Flutter asks for an upgrade check; waits until the backend's answer has been handled. */
    private fun upgrade(isManual: Boolean) {
        // The count is taken before the command so that a log line from an earlier check cannot
        // end the wait.
        val handled = ShadowLog.getLogsForTag(UpgradeHelper.TAG).count { it.msg.startsWith("Cube-Business") }
        assertEquals(true, AppRun.command(main, "command_upgrade", JSONObject().put("isManual", isManual)))
        // Blocks for up to 10000 ms until a new handled-answer log line appears, then runs the
        // main-looper work it caused.
        UpdateTestSupport.waitFor({ ShadowLog.getLogsForTag(UpgradeHelper.TAG).count { it.msg.startsWith("Cube-Business") } > handled }, 10000)
        AppRun.idle()
    }

    /** The upgrade screen the app opened, once its dialog is up. */
    private fun dialog(): UpgradeDialogFragment {
        val activity = AppRun.startNext(UpgradeActivity::class.java)
        // Half a second lets the activity show its dialog before the fragment is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return activity.supportFragmentManager.findFragmentByTag("upgrade") as UpgradeDialogFragment
    }

    /** The update service's newest release lets no version below the given one run. */
    private fun publishMinAvailableVersion(version: String) {
        val data = UpdateRoutes.data()
        // Raises the floor on the newest release only; the copy is written under target and used
        // instead of the stock data until tearDown clears the property.
        UpdateRoutes.newest(data).addProperty("minAvailableVersion", version)
        val file = File("target/releases-min.json").apply { writeText(data.toString()) }
        System.setProperty(UpdateRoutes.DATA_PROPERTY, file.path)
    }

    private fun text(fragment: UpgradeDialogFragment, id: Int) = fragment.requireDialog().findViewById<TextView>(id)

    @Test
    fun manualCheckShowsTheReleaseAndOkDownloadsToTheInstaller() {
        upgrade(isManual = true)
        val fragment = dialog()
        assertEquals("发现新版本", text(fragment, R.id.upgrade_dialog_title_tv).text)
        val list = fragment.requireDialog().findViewById<RecyclerView>(R.id.upgrade_info_lv)
        // Release notes appear in the list in the order the release gives them.
        assertEquals(listOf("Faster start", "Clearer upgrade prompts"),
            (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })

        text(fragment, R.id.upgrade_dialog_ok_tv).performClick()
        AppRun.idle()
        assertEquals("正在下载新版本…", ShadowToast.getTextOfLatestToast())
        var installer: Intent? = null
        // The download runs off the test thread, so the test polls for up to 40 s until the
        // installer activity is started.
        UpdateTestSupport.waitFor({ installer = shadowOf(AppRun.app()).nextStartedActivity; installer != null }, 40000)
        assertEquals(Intent.ACTION_VIEW, installer!!.action)
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        // the installed 1.3.24 was patched into the full 1.3.25
        val apk = File(AppRun.app().getExternalFilesDir(null), "myou_download/" + installer!!.data!!.lastPathSegment)
        // Equal MD5 sums mean the file handed to the installer matches the full package byte for
        // byte.
        assertEquals(MD5.calculateMD5(File("stubs/server-data/apk/cloud-class-1.3.25.apk")), MD5.calculateMD5(apk))
    }

    @Test
    fun cancelOnlyClosesTheNormalDialogAndOkWithoutNetworkDownloadsNothing() {
        upgrade(isManual = true)
        val fragment = dialog()
        val activity = fragment.requireActivity()
        text(fragment, R.id.upgrade_dialog_cancel_tv).performClick()
        AppRun.idle()
        // Cancel on the normal dialog finishes only the upgrade screen: nothing else is started
        // and the main screen stays.
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(AppRun.app()).nextStartedActivity)
        assertFalse(main.isFinishing)

        upgrade(isManual = true)
        val again = dialog()
        // With no active network, OK shows the network toast and binds no download service, so the
        // number of bound connections stays the same.
        shadowOf(AppRun.app().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val bound = shadowOf(AppRun.app()).boundServiceConnections.size
        text(again, R.id.upgrade_dialog_ok_tv).performClick()
        AppRun.idle()
        assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast())
        assertEquals(bound, shadowOf(AppRun.app()).boundServiceConnections.size)
    }

    @Test
    fun releaseAboveMinAvailableVersionShowsTheForcedDialog() {
        // the newest release no longer lets 1.3.24 run
        publishMinAvailableVersion("1.3.25")

        upgrade(isManual = false)
        val fragment = dialog()
        assertEquals("重要更新", text(fragment, R.id.upgrade_dialog_title_tv).text)
        // The forced dialog shows the force tip, hides the release notes and turns cancel into
        // quitting the app.
        assertEquals(View.VISIBLE, text(fragment, R.id.upgrade_dialog_force_tip_tv).visibility)
        assertEquals(View.GONE, fragment.requireDialog().findViewById<View>(R.id.upgrade_info_lv).visibility)
        assertEquals("退出应用", text(fragment, R.id.upgrade_dialog_cancel_tv).text)
    }

    @Test
    fun installedVersionBelowMinAvailableVersionShowsTheForcedDialog() {
        // the installed app is 1.3.23; the newest release no longer lets 1.3.24 and older run
        shadowOf(AppRun.app().packageManager).getInternalMutablePackageInfo(AppRun.app().packageName).versionName = "1.3.23"
        publishMinAvailableVersion("1.3.24")

        upgrade(isManual = false)
        assertEquals("重要更新", text(dialog(), R.id.upgrade_dialog_title_tv).text)
    }

    @Test
    fun forcedDialogStaysTheOnlyDialogWhenItsScreenIsRecreated() {
        publishMinAvailableVersion("1.3.25")
        upgrade(isManual = false)
        // The screen is built from the intent the app started, so the test holds its controller
        // and can recreate it.
        val screen = Robolectric.buildActivity(UpgradeActivity::class.java, shadowOf(AppRun.app()).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        // e.g. a rotation
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        // After recreation exactly one fragment is present and it is the forced dialog, so no
        // second dialog was added.
        assertEquals(listOf("重要更新"), screen.get().supportFragmentManager.fragments
            .map { text(it as UpgradeDialogFragment, R.id.upgrade_dialog_title_tv).text.toString() })
    }

    @Test
    fun automaticChecksPromptThreeTimesAndManualCheckWithoutNewerReleaseSaysNewest() {
        // Three automatic checks each open the dialog, which is then closed; a fourth automatic
        // check opens nothing.
        repeat(3) {
            upgrade(isManual = false)
            dialog().requireActivity().finish()
        }
        upgrade(isManual = false)
        assertNull(shadowOf(AppRun.app()).nextStartedActivity)

        // the backend has not published the update service's newer release
        val data = UpdateRoutes.data()
        // The backend data lacks the update service's newest release, so a manual check finds no
        // newer release to offer.
        data.getAsJsonArray("releases").remove(UpdateRoutes.newest(data))
        val file = File("target/releases-backend.json").apply { writeText(data.toString()) }
        System.setProperty(BackendRoutes.DATA_PROPERTY, file.path)
        upgrade(isManual = true)
        assertNull(shadowOf(AppRun.app()).nextStartedActivity)
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backendRequestThatFailsOnTheNetworkIsSentOnce() {
        val sent = mutableListOf<Request>()
        val client = OkHttpClient.Builder().addInterceptor(RequestSignatureInterceptor())
            .addInterceptor { chain -> sent.add(chain.request()); throw IOException("connection reset") }.build()
        val version = Request.Builder().url("https://campus.school-cloud.example/mis-cloud-mobile-server/mobile/appInfo/v1/version").build()
        assertThrows(IOException::class.java) { client.newCall(version).execute() }
        assertEquals(1, sent.size)
    }

    @Test
    fun sortedParamsSkipEmptySegments() {
        // Empty segments from leading and doubled ampersands are dropped, and the pairs come back
        // sorted by key.
        assertEquals("a=1&b=2", NetworkUtil.sortUrlParams("&b=2&&a=1"))
    }

    @Test
    fun sortedParamsKeepEqualsSignsInValues() {
        // Only the first equals sign splits key from value, so signs inside values survive; k
        // sorts before s.
        assertEquals("k=YQ==&s=a=b", NetworkUtil.sortUrlParams("s=a=b&k=YQ=="))
    }
}

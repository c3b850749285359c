/*
 * Turns push payloads into in-app navigation and shows incoming audio or video calls.
 * handleNotification parses the extras JSON into a RouterRequest and hands it to a foreground or
 * background open handler, chosen per call from the application's foreground state; each handler
 * is created once and reused. activeAppWithAudioVideoCall posts an ongoing full-screen call
 * notification on Android O and later, or launches an activity directly on older versions, and
 * cancelAppWithAudioVideoCall removes it by the same message id. The NotificationManager is
 * fetched from the first context passed and then cached.
 */
package com.renvivex.cc.function.push.helper

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.renvivex.cc.CloudClassApplication
import com.renvivex.cc.R
import com.renvivex.cc.container.flutter.main.FlutterMainActivity
import com.renvivex.cc.function.push.constant.PushConstant
import com.renvivex.cc.server.handler.business.router.model.RouterRequest
import com.renvivex.cc.util.gson.GsonUtils
import org.json.JSONException
import org.json.JSONObject

object NotificationHelper {

    private var mBackgroundHandler: OpenInBackgroundHandler? = null
    private var mForegroundHandler: OpenInForegroundHandler? = null

    private var mNotificationManager: NotificationManager? = null

    private const val KEY_OPEN_PAGE = "openPage"
    private const val KEY_OPEN_URL = "url"
    private const val KEY_OPEN_PATH = "path"
    private const val KEY_OPEN_PATH_EXTRAS = "pathExtras"

    private fun getNotificationManager(context: Context): NotificationManager? {
        if (mNotificationManager == null) {
            mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        }
        return mNotificationManager
    }

    @Throws(JSONException::class)
    fun handleNotification(context: Context?, extra: String?) {
        // Null or empty extras do nothing, so no handler is chosen and no page opens.
        if (TextUtils.isEmpty(extra)) return
        val handler: INotificationOpenHandler = getNotificationOpenHandler()
        val jsonObj = JSONObject(extra!!)
        // A payload without openPage, such as {"a":1}, opens the main page with no route.
        if (!jsonObj.has(KEY_OPEN_PAGE)) {
            handler.toMainPage(context, null)
            return
        }
        // openPage may arrive as a nested object or as a JSON string of one, and the string form
        // is parsed a second time so both reach the same path.
        var openPageObj = jsonObj[KEY_OPEN_PAGE]
        if (openPageObj is String) {
            openPageObj = JSONObject(jsonObj[KEY_OPEN_PAGE] as String)
        }
        val openPageJsonObj = openPageObj as JSONObject
        // JSONObject.get throws JSONException when pathExtras is missing, and the cast throws
        // ClassCastException if it is not an object, so a routed payload needs both.
        val openPageExtras = openPageJsonObj[KEY_OPEN_PATH_EXTRAS] as JSONObject
        // Gson fills the other RouterRequest fields from openPage, then pathExtras is replaced
        // with the org.json object read above.
        val requestData =
            GsonUtils.newInstance().fromJson(openPageObj.toString(), RouterRequest::class.java)
        requestData.pathExtras = openPageExtras
        handler.toMainPage(context, requestData)
    }

    private fun getNotificationOpenHandler(): INotificationOpenHandler {
        val isForeground = CloudClassApplication.getInstance().isAppRunningForeground()
        val handler: INotificationOpenHandler
        if (isForeground) {
            if (mForegroundHandler == null) {
                mForegroundHandler = OpenInForegroundHandler()
            }
            handler = mForegroundHandler!!
        } else {
            if (mBackgroundHandler == null) {
                mBackgroundHandler = OpenInBackgroundHandler()
            }
            handler = mBackgroundHandler!!
        }
        return handler
    }

    fun activeAppWithAudioVideoCall(
        context: Context, messageId: Int,
        title: String?, content: String?, contentView: RemoteViews
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getNotificationManager(context)!!
            val notification = getMediaPhoneCallNotificationQ(context, title, content, contentView)
            // Posting again with the same messageId replaces the shown notification instead of
            // adding a second one.
            notificationManager.notify(messageId, notification)
        } else {
            // Below Android O no notification is posted; the component is named by string and
            // started in a new task, since the context need not be an activity.
            val name = ComponentName(context.packageName, "com.renvivex.cc.MainActivity")
            val intent = Intent()
            intent.component = name
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    fun cancelAppWithAudioVideoCall(context: Context, messageId: Int) {
        try {
            // Any failure, including a null manager hitting !!, is swallowed, so cancelling never
            // throws to the caller.
            val notificationManager = getNotificationManager(context)!!
            notificationManager.cancel(messageId)
        } catch (e: Exception) {
        }
    }

    private fun getMediaPhoneCallNotificationQ(
        context: Context,
        title: String?,
        content: String?,
        contentView: RemoteViews?
    ): Notification {
        val intent = Intent(context, FlutterMainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call
        // notification, and FLAG_IMMUTABLE stops receivers from altering the intent.
        val activity =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder =
            NotificationCompat.Builder(context, PushConstant.NOTIFICATION_MEDIA_CALL_CHANNEL)
                .setCustomContentView(contentView)
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(activity)
                // show the call as a full-screen intent
                .setFullScreenIntent(activity, true)
        return builder.build()
    }
}

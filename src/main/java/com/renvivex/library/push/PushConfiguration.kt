package com.renvivex.library.push

import android.content.Context
import com.renvivex.library.push.common.PushLog
import com.renvivex.library.push.common.Utils

/**
 * Holds the push notification channel name, the vendor device token and whether FCM is preferred.
 */
internal object PushConfiguration {

    @JvmStatic
    var fcmFirst: Boolean = false
        set(value) {
            field = value
            PushLog.fi("Use FCM: $value")
        }


    @JvmStatic
    var channelName: String? = null
        private set

    @JvmStatic
    var deviceToken: String? = null

    @JvmStatic
    fun loadConfiguration(context: Context, args: Map<String, String>?) {
        // channelName and deviceToken are replaced only for keys present in args, so earlier
        // values survive a call without them. fcmFirst is always reassigned: it comes from args,
        // otherwise from metadata, and otherwise it becomes false.
        if (args != null) {
            if (args.containsKey("NOTIFICATION_CHANNEL_NAME")) {
                channelName = args["NOTIFICATION_CHANNEL_NAME"]
            }
            if (args.containsKey("VENDOR_DEVICE_TOKEN")) {
                deviceToken = args["VENDOR_DEVICE_TOKEN"];
            }
        }
        // The setter logs the chosen value
        fcmFirst = args?.get("RENVIVEX_PUSH_FCM_FIRST")?.toBoolean()
            ?: Utils.getMetaData(context, "RENVIVEX_PUSH_FCM_FIRST")?.toString().toBoolean()
    }

    @JvmStatic
    fun isFcmFirst(): Boolean {
        return fcmFirst
    }
}

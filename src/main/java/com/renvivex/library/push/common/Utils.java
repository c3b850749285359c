package com.renvivex.library.push.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.renvivex.library.push.PushConfiguration;

public class Utils {
    private Utils() {
    }

    /**
     * The manifest meta-data value (String, Integer, Boolean, ...), or null when absent or the context is null.
     */
    public static Object getMetaData(Context context, String name) {
        return com.renvivex.library.mc.common.Utils.getMetaData(context, name);
    }

    /**
     * android.os.SystemProperties.get(key, def), or def when it can't be read.
     */
    public static String getSystemProperty(String key, String def) {
        try {
            return Reflect.on(Class.forName("android.os.SystemProperties")).call("get", key, def).get();
        } catch (Exception e) {
            PushLog.e(e);
            return def;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Creates the push channel ("RenvivexPush", the configured name or "Notification") when it does
     * not exist yet; from Android 8.0 only.
     */
    public static void addRenvivexNotificationChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || NotificationChannelInsider.getNotificationChannel(manager, PushConstants.NOTIFICATION_CHANNEL_ID) != null) {
            return;
        }
        String name = TextUtils.isEmpty(PushConfiguration.getChannelName())
                ? PushConstants.NOTIFICATION_CHANNEL_NAME : PushConfiguration.getChannelName();
        Object channel = NotificationChannelInsider.newNotificationChannel(PushConstants.NOTIFICATION_CHANNEL_ID,
                name, PushConstants.NOTIFICATION_CHANNEL_IMPORTANCE);
        NotificationChannelInsider.enableLights(channel, true);
        NotificationChannelInsider.enableVibration(channel, true);
        NotificationChannelInsider.createNotificationChannel(manager, channel);
        PushLog.i("create NotificationChannel: " + NotificationChannelInsider.toString(channel));
    }
}

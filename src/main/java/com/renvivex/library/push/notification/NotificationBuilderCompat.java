/*
 * Makes sure a notification channel exists and binds a Notification.Builder to it, calling the
 * Android O channel APIs by reflection through Reflect and NotificationChannelInsider. The public
 * setChannelId first runs initNotificationChannel and sets the builder's channel ID only when a
 * channel object is available.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.common.Reflect;

class NotificationBuilderCompat {

    static void setChannelId(Context context, Notification.Builder builder, String channelId, String channelName, int importance) {

        if (initNotificationChannel(context, channelId, channelName, importance)) {
            setChannelId(builder, channelId);
        }
    }

    /**
     * Returns false below Android O or when no NotificationManager is available, so builders there
     * get no channel ID. On O and later an existing channel with this ID is reused and never
     * updated with the new name or importance.
     */
    static boolean initNotificationChannel(Context context, String id, String name, int importance) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Object notificationChannel = null;
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = NotificationChannelInsider.getNotificationChannel(notificationManager, id);
            if (notificationChannel == null) {
                notificationChannel = NotificationChannelInsider.newNotificationChannel(id, name, importance);
                // Lights and vibration are switched on before createNotificationChannel because a
                // channel's settings are fixed once it is registered.
                NotificationChannelInsider.enableLights(notificationChannel, true);
                NotificationChannelInsider.enableVibration(notificationChannel, true);
                createNotificationChannel(notificationManager, notificationChannel);
                PushLog.i("create NotificationChannel: " + NotificationChannelInsider.toString(notificationChannel));
            }
        }
        return notificationChannel != null;
    }

    private static void setChannelId(Notification.Builder builder, String channelId) {
        Reflect.on(builder).call("setChannelId", channelId).get();
    }

    private static void createNotificationChannel(NotificationManager notificationManager,
                                                  Object notificationChannel) {
        Reflect.on(notificationManager).call("createNotificationChannel", notificationChannel).get();
    }
}

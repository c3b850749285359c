/*
 * Registers one high-importance notification channel and hands out NotificationCompat builders
 * bound to its id. The builder method registers the channel on each call before building, so
 * callers need no separate setup step, and on releases before Android O no channel is created at
 * all.
 */
package com.evrebex.myou.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public final class NotificationChannelHelper {

    public static final String CHANNEL_ID = "myCI";
    public static final String CHANNEL_NAME = "myCN";

    //创建notification channel
    public static void initNotificationChannel(Context context){
        // Notification channels exist only from API 26 (O), so older releases skip registration
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        } else {
            createNotificationChannel(context, CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context, String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so calling this on
        // every builder request is harmless.
        notificationManager.createNotificationChannel(channel);
    }

    //获取使用该channel的通知构建器
    public static NotificationCompat.Builder getMYChanelNotificationCompatBuilder(Context context) {
        initNotificationChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        return builder;
    }
}

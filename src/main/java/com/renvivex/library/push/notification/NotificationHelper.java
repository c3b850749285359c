/*
 * Posts push notifications through a table of notification builders keyed by builder id, and
 * reports when the user opens one. The constructor creates the notification channel, preloads
 * builders from names cached in DataInterface, and makes sure id 0 holds a default builder, which
 * sendNotification uses whenever the model's builder id has no entry. sendNotification builds the
 * notification, attaches a one-shot broadcast PendingIntent carrying the message details, and
 * posts it under the model's notification id. Tapping it sends that broadcast back to this app,
 * where the receiver registered by registerNotificationOpenedReceiver passes the server message id
 * to the listener.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.renvivex.library.push.PushConfiguration;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.core.RenvivexPushCore;
import com.renvivex.library.push.data.DataInterface;
import com.renvivex.library.push.model.NotificationModel;

public class NotificationHelper {
    /**
     * Holds one builder per builder id; key 0 is the fallback used by sendNotification, and the
     * constructor fills it if the cache did not.
     */
    private final SparseArray<DefaultPushNotificationBuilder> mNotificationBuilders;
    private OnNotificationOpenedListener mOnNotificationOpenedListener;
    /**
     * Checked on each sendNotification call; while false, notifications are dropped. It is held in
     * memory only and starts as true for each new helper.
     */
    private boolean mNotificationEnable = true;
    private final BroadcastReceiver mNotificationOpenedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is absent; only positive ids reach the listener,
            // though every open is logged.
            long messageId = intent.getLongExtra("extra_message_id", -1);
            if (messageId > 0 && mOnNotificationOpenedListener != null) {
                mOnNotificationOpenedListener.onNotificationOpened(messageId);
            }

            PushLog.i("notification opened, message id: " + messageId);
        }
    };

    public NotificationHelper() {
        // The channel id is fixed at "RenvivexPush". An empty configured name falls back to
        // "Notification".
        String channelName = TextUtils.isEmpty(PushConfiguration.getChannelName()) ?
                "Notification" : PushConfiguration.getChannelName();
        PushLog.i("Notification Channel Name : " + channelName);
        NotificationBuilderCompat.initNotificationChannel(RenvivexPushCore.getApplicationContext(),
                "RenvivexPush", channelName, NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationBuilders = new SparseArray<>();

        SparseArray<String> builders = DataInterface.getNotificationBuilders();
        // Only non-empty cached names are preloaded, each under its builder id.
        for (int i = 0, n = builders.size(); i < n; i++) {
            int builderId = builders.keyAt(i);
            String builderName = builders.valueAt(i);
            if (!TextUtils.isEmpty(builderName)) {
                mNotificationBuilders.put(builderId, BasicPushNotificationBuilder.create(builderName));
                PushLog.i("preload cached notification builder: " + builderName + ", builder id: " + builderId);
            }
        }

        // Without this entry, a builder id with no entry would fall back to a null builder in
        // sendNotification.
        if (mNotificationBuilders.get(0) == null) {
            mNotificationBuilders.put(0, new BasicPushNotificationBuilder(RenvivexPushCore.getApplicationContext()));
        }
    }

    /**
     * Persists the name and replaces the in-memory entry with whatever
     * BasicPushNotificationBuilder.create returns for it. A null name is stored as empty, which a
     * later constructor skips, so that id then falls back to builder 0.
     */
    public void setNotificationBuilder(int builderId, String builderName) {
        if (builderName == null) {
            builderName = "";
        }

        DataInterface.setNotificationBuilder(builderId, builderName);
        mNotificationBuilders.put(builderId, BasicPushNotificationBuilder.create(builderName));
        if (TextUtils.isEmpty(builderName)) {
            PushLog.fi("remove notification builder cache with builder id: " + builderId);
        } else {
            PushLog.fi("cache notification builder with builder id: " + builderId);
        }
    }

    public void setNotificationEnable(boolean enable) {
        mNotificationEnable = enable;
    }

    public void sendNotification(NotificationModel notificationModel) {
        // Drops the notification silently until the core is initialized, or while notifications
        // are disabled.
        if (!RenvivexPushCore.isInit() || !mNotificationEnable) {
            return;
        }

        int builderId = notificationModel.getBuilderId();
        DefaultPushNotificationBuilder notificationBuilder = mNotificationBuilders.get(builderId);
        if (notificationBuilder == null) {
            notificationBuilder = mNotificationBuilders.get(0);
        }

        Notification notification = notificationBuilder.buildNotification(notificationModel);
        // A builder that returns null cancels the post, and no content intent is created.
        if (notification == null) {
            return;
        }
        setContentIntent(notification, notificationModel);

        NotificationManager manager = (NotificationManager) RenvivexPushCore.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            int notificationId = notificationModel.getNotificationId();
            // Posting again with the same notification id replaces the earlier notification rather
            // than adding one.
            manager.notify(notificationId, notification);
            PushLog.fi("send notification with id: " + notificationId);
        }
    }

    private void setContentIntent(Notification notification, NotificationModel model) {
        // Action, package and category must match the filter built in
        // registerNotificationOpenedReceiver, where the category is the registering context's
        // package name.
        Intent intent = new Intent("com.renvivex.library.push.intent.NOTIFICATION_OPENED");
        intent.setPackage(RenvivexPushCore.getPackageName());
        intent.addCategory(RenvivexPushCore.getPackageName());
        intent.putExtra("extra_extra", model.getExtras());
        // The receiver reads this back with getLongExtra under the same key.
        intent.putExtra("extra_message_id", model.getServerMessageId());
        intent.putExtra("extra_notification_id", model.getNotificationId());
        intent.putExtra("extra_manufacturer", model.getManufacturer());

        // Extras do not make PendingIntents distinct, so using the notification id as request code
        // keeps one per notification; FLAG_UPDATE_CURRENT gives a reused id the new extras.
        // FLAG_ONE_SHOT lets each be sent only once; from Android 12 a PendingIntent must say
        // whether it is mutable.
        int requestCode = model.getNotificationId();
        int flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        notification.contentIntent = PendingIntent.getBroadcast(RenvivexPushCore.getApplicationContext(),
                requestCode, intent, flag);
    }

    /**
     * Replaces any earlier listener. Pair this with unregisterNotificationOpenedReceiver on the
     * same context, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void registerNotificationOpenedReceiver(Context context, OnNotificationOpenedListener listener) {
        mOnNotificationOpenedListener = listener;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory(context.getPackageName());
        intentFilter.addAction("com.renvivex.library.push.intent.NOTIFICATION_OPENED");
        // From Android 13 a receiver says whether it is exported (Android 14 requires it for non-system broadcasts).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mNotificationOpenedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mNotificationOpenedReceiver, intentFilter);
        }
    }

    public void unregisterNotificationOpenedReceiver(Context context) {
        context.unregisterReceiver(mNotificationOpenedReceiver);
        mOnNotificationOpenedListener = null;
    }

    public interface OnNotificationOpenedListener {
        /**
         * Receives only positive server message ids.
         */
        void onNotificationOpened(long serverMessageId);
    }
}

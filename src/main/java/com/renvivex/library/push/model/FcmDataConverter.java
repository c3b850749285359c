/*
 * Turns an FCM RemoteMessage that carries a notification payload into a NotificationModel for the
 * push notification builder. Display fields come from the notification part, while extras and
 * msg_id are read from the message's data map. A message without a notification part yields null.
 */
package com.renvivex.library.push.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.renvivex.library.push.common.Utils;
import com.renvivex.library.push.core.RenvivexPushCore;

public class FcmDataConverter {

    private FcmDataConverter() {

    }

    public static NotificationModel parseNotification(RemoteMessage message) {
        if (message == null || message.getNotification() == null) {
            return null;
        }
        RemoteMessage.Notification notification = message.getNotification();

        String title = notification.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = Utils.getAppName(RenvivexPushCore.getApplicationContext());
        }
        NotificationModel model = new NotificationModel();
        model.setTitle(title);
        model.setAlert(notification.getBody());
        model.setLargeIcon(notification.getIcon());
        // An image URL selects style 3, which DefaultPushNotificationBuilder renders as a
        // big-picture notification.
        Uri uri = notification.getImageUrl();
        if (uri != null) {
            model.setBigPicPath(uri.toString());
            model.setStyle(3);
        }
        Integer priority = notification.getNotificationPriority();
        if (priority != null) {
            model.setPriority(priority);
        }
        model.setExtras(message.getData().get("extras"));
        String msgId = message.getData().get("msg_id");
        if (!TextUtils.isEmpty(msgId)) {
            // A non-numeric msg_id makes parseLong throw NumberFormatException out of this method.
            // The int cast keeps the low 32 bits, so msg_id 4294967297 becomes notification ID 1
            // while the full value stays the server ID.
            long id = Long.parseLong(msgId);
            model.setNotificationId((int) id);
            model.setServerMessageId(id);
        }
        model.setManufacturer("FCM");
        return model;
    }
}

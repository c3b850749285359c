/*
 * Converts the native layer's PushMessage and PushNotification objects into MessageModel and
 * NotificationModel. Both methods return null for a null input or an empty body, so callers must
 * check the result before passing it on. All other fields are copied as they are, and range checks
 * are left to DefaultPushNotificationBuilder.
 */
package com.renvivex.library.push.model;

import android.text.TextUtils;

import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.common.Utils;
import com.renvivex.library.push.core.RenvivexPushCore;
import com.renvivex.rtmq.push.jni.PushMessage;
import com.renvivex.rtmq.push.jni.PushNotification;

public class RtmqDataConverter {

    public static MessageModel parseMessage(PushMessage message) {
        if (null == message) {
            return null;
        }

        String messageStr = message.message;
        if (TextUtils.isEmpty(messageStr)) {
            return null;
        }

        MessageModel messageModel = new MessageModel();
        messageModel.setMessage(messageStr);
        messageModel.setServerMessageId(message.metaMessage.msgId);
        return messageModel;
    }

    public static NotificationModel parseNotification(PushNotification notification) {
        if (null == notification) {
            return null;
        }

        // Without an alert the default builder would return null anyway, so the model is dropped
        // here and the notification is logged instead.
        if (TextUtils.isEmpty(notification.alert)) {
            PushLog.i("Push notification has no alert: " + notification.toString());
            return null;
        }

        String title = notification.title;
        if (TextUtils.isEmpty(title)) {
            title = Utils.getAppName(RenvivexPushCore.getApplicationContext());
        }
        NotificationModel model = new NotificationModel();
        model.setTitle(title);
        model.setAlert(notification.alert);
        model.setInbox(notification.inbox);
        model.setIntent(notification.intent);
        model.setExtras(notification.extras);
        model.setBigText(notification.bigText);
        model.setCategory(notification.category);
        model.setLargeIcon(notification.largeIcon);
        model.setBigPicPath(notification.bigPicPath);

        model.setStyle(notification.style);
        model.setPriority(notification.priority);
        model.setAlertType(notification.alertType);
        model.setBuilderId(notification.builderId);

        model.setServerMessageId(notification.metaMessage.msgId);
        // intValue keeps only the low 32 bits, so msgId 4294967301 gives notification ID 5. Server
        // IDs that are 2^32 apart therefore map to the same notification ID.
        int notificationId = Long.valueOf(notification.metaMessage.msgId).intValue();
        model.setNotificationId(notificationId);
        model.setManufacturer("renvivex");
        return model;
    }
}

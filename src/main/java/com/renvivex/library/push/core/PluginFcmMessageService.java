/*
 * Receives Firebase Cloud Messaging callbacks: each incoming message is converted into a
 * NotificationModel and handed to RenvivexPushCore twice, first to send it as a notification and
 * then as a received event, while each new token is logged and stored through VendorInitUtils.
 */
package com.renvivex.library.push.core;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.model.FcmDataConverter;
import com.renvivex.library.push.model.NotificationModel;

public class PluginFcmMessageService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NotificationModel fcmMessage = FcmDataConverter.parseNotification(remoteMessage);
        RenvivexPushCore.sendNotification(fcmMessage);
        RenvivexPushCore.onNotificationReceived(fcmMessage);
    }

    @Override
    public void onNewToken(String token) {
        PushLog.fi("Get FCM Push token: " + token);
        VendorInitUtils.setFcmDeviceToken(token);
    }
}

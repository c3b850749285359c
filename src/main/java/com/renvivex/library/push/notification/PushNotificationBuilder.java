/*
 * Turns a notification model into a Notification; a null result means nothing is posted.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;

import com.renvivex.library.push.model.NotificationModel;

interface PushNotificationBuilder {
    Notification buildNotification(NotificationModel notificationModel);
}

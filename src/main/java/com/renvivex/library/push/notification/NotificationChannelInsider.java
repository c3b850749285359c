/*
 * Wraps the NotificationChannel and NotificationManager channel methods as reflective calls on
 * plain Objects, so callers need no compile-time reference to NotificationChannel. Each method
 * forwards its arguments to the platform method of the same name and returns the call's result
 * where there is one.
 */
package com.renvivex.library.push.notification;

import android.app.NotificationManager;

import com.renvivex.library.push.common.Reflect;

class NotificationChannelInsider {

    /**
     * The platform method gives null when no channel with this ID is registered, and
     * initNotificationChannel takes that as its signal to create one.
     */
    static Object getNotificationChannel(NotificationManager notificationManager, String id) {
        return Reflect.on(notificationManager)
                .call("getNotificationChannel", id)
                .get();
    }

    static Object newNotificationChannel(String id, String name, int importance) {

        try {
            // If the class cannot be loaded, the stack trace is printed and null is returned.
            Class<?> clazz = Class.forName("android.app.NotificationChannel");
            return Reflect.on(clazz)
                    .create(id, name, importance)
                    .get();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    static void enableLights(Object notificationChannel, boolean lights) {
        Reflect.on(notificationChannel)
                .call("enableLights", lights)
                .get();
    }

    static void enableVibration(Object notificationChannel, boolean vibration) {
        Reflect.on(notificationChannel)
                .call("enableVibration", vibration)
                .get();
    }

    public static String toString(Object notificationChannel) {
        return Reflect.on(notificationChannel)
                .call("toString")
                .get();
    }
}

/*
 * Wraps android.app.NotificationChannel and the NotificationManager channel methods behind static
 * helpers that pass the channel around as a plain Object. Each helper calls its target by method
 * name through Reflect, so no code here names the channel type directly. The Object returned by
 * newNotificationChannel is the value the other helpers take as their channel argument.
 */
package com.renvivex.library.push.common;

import android.app.NotificationManager;

/**
 * Accesses android.app.NotificationChannel and the related NotificationManager
 * methods through reflection.
 */
class NotificationChannelInsider {

    /**
     * @return *android.app.NotificationChannel*
     */
    static Object getNotificationChannel(NotificationManager notificationManager, String channelId) {
        // Returns the manager's channel registered under channelId, typed as Object.
        return Reflect.on(notificationManager).call("getNotificationChannel", channelId).get();
    }

    /**
     * @return a new *android.app.NotificationChannel*, or null if the class is not available
     */
    static Object newNotificationChannel(String id, String name, int importance) {
        try {
            // Finds the class by name at run time and calls its (String, String, int) constructor.
            return Reflect.on(Class.forName("android.app.NotificationChannel")).create(id, name, importance).get();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the class lookup fails, so callers must check for null before passing
        // the result to the other helpers.
        return null;
    }

    static void enableLights(Object notificationChannel, boolean lights) {
        Reflect.on(notificationChannel).call("enableLights", lights).get();
    }

    static void enableVibration(Object notificationChannel, boolean vibration) {
        Reflect.on(notificationChannel).call("enableVibration", vibration).get();
    }

    static void createNotificationChannel(NotificationManager notificationManager, Object notificationChannel) {
        Reflect.on(notificationManager).call("createNotificationChannel", notificationChannel).get();
    }

    static String toString(Object notificationChannel) {
        return Reflect.on(notificationChannel).call("toString").get();
    }

}

package com.renvivex.library.push.notification;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.renvivex.library.push.R;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.common.Reflect;
import com.renvivex.library.push.core.RenvivexPushCore;

/**
 * The default notification style with a small icon (a notification without one can't be posted):
 * the app's icon, else the library's own.
 */
public class BasicPushNotificationBuilder extends DefaultPushNotificationBuilder {
    private final int mSmallIcon;

    public BasicPushNotificationBuilder(Context context) {
        int appIcon = context.getApplicationInfo().icon;
        mSmallIcon = appIcon != 0 ? appIcon : R.drawable.renvivex_push_small_icon;
    }

    @Override
    Notification getNotification(Notification.Builder builder) {
        builder.setSmallIcon(mSmallIcon);
        return super.getNotification(builder);
    }

    /**
     * A builder of the class named as NotificationHelper caches it (its class name); a subclass of
     * this one gets the application context. Null for an empty or unusable name.
     */
    public static DefaultPushNotificationBuilder create(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(name);
            Reflect builder = BasicPushNotificationBuilder.class.isAssignableFrom(clazz)
                    ? Reflect.on(clazz).create(RenvivexPushCore.getApplicationContext()) : Reflect.on(clazz).create();
            return builder.get();
        } catch (Exception e) {
            PushLog.fe(e);
            return null;
        }
    }
}

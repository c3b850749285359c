/*
 * Static public entry point for push. Most methods forward to RenvivexMessageCenter or
 * RenvivexPushCore, and null alias or tag arguments are turned into empty values first. The
 * notification-clearing methods talk to the system NotificationManager directly. init starts the
 * message center before the push core. connect starts the push core only when the message center
 * reports a non-empty app id after its own connect has run.
 */
package com.renvivex.library.push;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.renvivex.library.mc.RenvivexMessageCenter;
import com.renvivex.library.push.common.PushInfo;
import com.renvivex.library.push.core.RenvivexPushCore;
import com.renvivex.library.push.notification.DefaultPushNotificationBuilder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 推送对外提供的接口
 */
public class RenvivexPushInterface {

    public static void init(Context context) {
        RenvivexMessageCenter.init(context);
        RenvivexPushCore.init(context);
    }

    /**
     * Same as the two-argument connect with null options.
     */
    public static void connect(Context context) {
        connect(context, null);
    }

    public static void connect(Context context, Map<String, String> options) {
        RenvivexMessageCenter.connect(context, options);
        // If getAppId returns null or an empty string, the push core connect is skipped, but the
        // message center connect above has already run.
        if (!TextUtils.isEmpty(RenvivexMessageCenter.getAppId())) {
            RenvivexPushCore.connect(context, options);
        }
    }

    public static void setDeviceToken(String token, String manufacturer) {
        // Carries both the token and the manufacturer to the push core.
        PushInfo pushInfo = new PushInfo(token, manufacturer);
        RenvivexPushCore.setPushInfo(pushInfo);
    }

    public static void setDeviceToken(String token) {
        // Only the token is set. The manufacturer keeps whatever the no-arg PushInfo holds.
        PushInfo pushInfo = new PushInfo();
        pushInfo.setDeviceToken(token);
        RenvivexPushCore.setPushInfo(pushInfo);
    }

    /**
     * 停止推送
     */
    public static void stopPush() {
        RenvivexPushCore.stopPush();
    }

    /**
     * 恢复推送
     */
    public static void resumePush() {
        RenvivexPushCore.resumePush();
    }

    /**
     * 推送是否已被停止
     */
    public static boolean isPushStopped() {
        return RenvivexPushCore.isPushStopped();
    }

    public static void setAlias(String alias) {
        // A null alias is sent as an empty string, so the core never gets null from this call.
        RenvivexPushCore.setAlias(alias == null ? "" : alias);
    }

    public static void getAlias() {
        // Returns void, so this call does not hand any alias back to the caller.
        RenvivexPushCore.getAlias();
    }

    public static void deleteAlias() {
        RenvivexPushCore.deleteAlias();
    }

    public static void addTags(Set<String> tags) {
        // A null set becomes a new empty HashSet; the same rule applies to setTags and deleteTags
        // below.
        RenvivexPushCore.addTags(tags == null ? new HashSet<>() : tags);
    }

    public static void setTags(Set<String> tags) {
        RenvivexPushCore.setTags(tags == null ? new HashSet<>() : tags);
    }

    public static void getAllTags() {
        RenvivexPushCore.getAllTags();
    }

    public static void deleteTags(Set<String> tags) {
        RenvivexPushCore.deleteTags(tags == null ? new HashSet<>() : tags);
    }

    public static void cleanTags() {
        RenvivexPushCore.cleanTags();
    }

    /**
     * 设置是否展示通知
     */
    public static void setNotificationEnabled(boolean enabled) {
        RenvivexPushCore.setNotificationEnabled(enabled);
    }

    /**
     * 设置默认通知栏样式
     */
    public static void setDefaultPushNotificationBuilder(DefaultPushNotificationBuilder builder) {
        // Builder id 0 is the slot used as the default style.
        setPushNotificationBuilder(0, builder);
    }

    /**
     * 通过 builderId 设置通知栏样式
     */
    public static void setPushNotificationBuilder(int builderId, DefaultPushNotificationBuilder builder) {
        RenvivexPushCore.setPushNotificationBuilder(builderId, builder);
    }

    public static void clearAllNotifications(Context context) {
        // getSystemService may return null, hence the check; cancelAll removes every notification
        // this app has posted.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * pushId must match the id the notification was posted with; cancel(int) targets a
     * notification with a null tag.
     */
    public static void clearNotificationById(Context context, int pushId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(pushId);
        }
    }
}

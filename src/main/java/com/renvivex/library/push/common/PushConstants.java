/*
 * Shared constants for the push library: broadcast action strings and the extra keys that go with
 * them, integer codes for JNI log levels and operation types, the default notification channel
 * settings, and string keys for the vendor device token, ignoring the token, FCM-first and the
 * channel name. Everything is public static final, so it is fixed at compile time.
 */
package com.renvivex.library.push.common;

import android.app.NotificationManager;

/**
 * 推送库中公用的常量，包括actions，keys
 */
public class PushConstants {
    /**library端启动后发出此广播，action={@value ACTION_PUSH_INITIALIZED}，包含extras:
     * {@value EXTRA_PUSH_INFO}
     *
     */
    public static final String ACTION_PUSH_INITIALIZED = "com.renvivex.library.push.intent.PUSH_INITIALIZED";
    /**信鸽下发的透传消息/厂商下发的自定义消息
     */
    public static final String ACTION_MESSAGE_RECEIVED = "com.renvivex.library.push.intent.MESSAGE_RECEIVED";
    //如果MESSAGE_RECEIVED，包含如下extras
    //消息内容
    public static final String EXTRA_MESSAGE = "extra_message";
    //消息id
    public static final String EXTRA_MESSAGE_ID = "extra_message_id";
    //消息标签
    public static final String EXTRA_TAGS = "extra_tags";
    //消息额外数据
    public static final String EXTRA_EXTRA = "extra_extra";



    /**信鸽或者厂商推送的通知到达，但没有点击
     */
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.renvivex.library.push.intent.NOTIFICATION_RECEIVED";
    //notification id
    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";

    //以上两者都有的参数
    public static final String EXTRA_TITLE = "extra_title";


    /**信鸽或者厂商推送的通知到达，并点击了通知
     */
    public static final String ACTION_NOTIFICATION_OPENED = "com.renvivex.library.push.intent.NOTIFICATION_OPENED";

    /**
     * 推送库调用的JNI打印的日志
     */
    public static final String ACTION_JNI_LOG_RECEIVED = "com.renvivex.library.push.intent.JNI_LOG_RECEIVED";
    /**
     * Extra keys for the JNI log broadcast: one for the log text and one for its level code.
     */
    public static final String EXTRA_JNI_LOG_CONTENT = "extra_jni_log_content";
    public static final String EXTRA_JNI_LOG_LEVEL = "extra_jni_log_level";
    /**
     * Level codes rise from 0 to 4 in the order listed, from debug to fatal.
     */
    public static final int JNI_LOG_LEVEL_DEBUG = 0;
    public static final int JNI_LOG_LEVEL_INFO = 1;
    public static final int JNI_LOG_LEVEL_WARN = 2;
    public static final int JNI_LOG_LEVEL_ERROR = 3;
    public static final int JNI_LOG_LEVEL_FATAL = 4;

    /**
     * 操作结果的广播
     */
    public static final String ACTION_OPERATION_RESULT = "com.renvivex.library.push.intent.OPERATION_RESULT";
    /**
     * Distinct codes 0, 1 and 2 for the tags, alias and push-info operations, grouped with the
     * operation-result action and the EXTRA_OPERATION_TYPE key.
     */
    public static final int OPERATION_TYPE_TAGS = 0;
    public static final int OPERATION_TYPE_ALIAS = 1;
    public static final int OPERATION_TYPE_PUSH_INFO = 2;
    public static final String EXTRA_OPERATION_TYPE = "extra_operation_type";
    /**
     * This is the key the PUSH_INITIALIZED javadoc names as that broadcast's extra.
     */
    public static final String EXTRA_PUSH_INFO = "extra_push_info";
    public static final String EXTRA_ALIAS = "extra_alias";
    public static final String EXTRA_MANUFACTURER = "extra_manufacturer";

    /**
     * 默认的通知渠道ID、名称和重要性
     */
    public static final String NOTIFICATION_CHANNEL_ID = "RenvivexPush";
    /**
     * The default channel's importance is the platform's IMPORTANCE_DEFAULT constant, not a
     * literal number.
     */
    public static final String NOTIFICATION_CHANNEL_NAME = "Notification";
    public static final int NOTIFICATION_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;

    /**
     * 设备在厂商通道的token
     */
    public static final String KEY_VENDOR_DEVICE_TOKEN = "VENDOR_DEVICE_TOKEN";

    /**
     * String key for ignoring the device token, defined beside the vendor token key.
     */
    public static final String KEY_IGNORE_DEVICE_TOKEN = "IGNORE_DEVICE_TOKEN";

    /**
     * Unlike the other keys, this value carries a RENVIVEX_PUSH_ prefix.
     */
    public static final String KEY_FCM_FIRST = "RENVIVEX_PUSH_FCM_FIRST";

    /**
     * 通知渠道的名字
     */
    public static final String KEY_NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
}

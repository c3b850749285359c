/*
 * Static entry point between the app and PushService, using broadcasts limited to this app's
 * package in both directions. The public methods start the service or send inbound commands that
 * ActionReceiver dispatches. The package-private send methods are called by PushService to report
 * results and pushes as outbound broadcasts carrying the extras the app reads. start also arranges
 * for vendor push to initialise once the service broadcasts PUSH_INITIALIZED. Both send helpers do
 * nothing until RenvivexPushContext.init has set the application context.
 */
package com.renvivex.library.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvivex.library.push.RenvivexPushContext;
import com.renvivex.library.push.common.PushConstants;
import com.renvivex.library.push.common.PushInfo;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.data.DataInterface;
import com.renvivex.library.push.model.MessageModel;
import com.renvivex.library.push.model.NotificationModel;

import java.util.List;
import java.util.Map;

public class ServiceInterface {
    /**
     * At most one init receiver is pending: each start replaces it, and it clears itself after
     * firing.
     */
    private static BroadcastReceiver initReceiver;

    private ServiceInterface() {
    }

    /**
     * Alias, tags and push-info results share one action, and extra_operation_type tells the app
     * which kind it got.
     */
    static void sendAliasResult(String alias) {
        Bundle bundle = new Bundle(2);
        bundle.putString("extra_alias", alias);
        bundle.putInt("extra_operation_type", PushConstants.OPERATION_TYPE_ALIAS);
        sendOutbound("com.renvivex.library.push.intent.OPERATION_RESULT", bundle);
    }

    static void sendJniLog(int level, String log) {
        Bundle bundle = new Bundle(1);
        bundle.putInt("extra_jni_log_level", level);
        bundle.putString("extra_jni_log_content", log);
        sendOutbound("com.renvivex.library.push.intent.JNI_LOG_RECEIVED", bundle);
    }

    static void sendMessage(MessageModel message) {
        Bundle bundle = new Bundle(2);
        // The message id goes in as a long, paired with the message text.
        bundle.putString("extra_message", message.getMessage());
        bundle.putLong("extra_message_id", message.getMessageId());
        sendOutbound("com.renvivex.library.push.intent.MESSAGE_RECEIVED", bundle);
    }

    static void sendNotification(NotificationModel notification) {
        Bundle bundle = new Bundle(5);
        bundle.putString("extra_title", notification.getTitle());
        bundle.putString("extra_extra", notification.getExtra());
        bundle.putString("extra_message", notification.getMessage());
        bundle.putLong("extra_message_id", notification.getMessageId());
        bundle.putInt("extra_notification_id", notification.getNotificationId());
        sendOutbound("com.renvivex.library.push.intent.NOTIFICATION_RECEIVED", bundle);
    }

    static void sendPushInfoResult(String pushInfoJson) {
        Bundle bundle = new Bundle(2);
        bundle.putString("extra_push_info", pushInfoJson);
        bundle.putInt("extra_operation_type", PushConstants.OPERATION_TYPE_PUSH_INFO);
        sendOutbound("com.renvivex.library.push.intent.OPERATION_RESULT", bundle);
    }

    static void sendInitialized() {
        sendOutbound("com.renvivex.library.push.intent.PUSH_INITIALIZED", new Bundle());
    }

    static void sendTagsResult(List<String> tags) {
        Bundle bundle = new Bundle(2);
        // PushService never passes null here, since onTagsReturned turns null into an empty list.
        bundle.putStringArray("extra_tags", tags.toArray(new String[0]));
        bundle.putInt("extra_operation_type", PushConstants.OPERATION_TYPE_TAGS);
        sendOutbound("com.renvivex.library.push.intent.OPERATION_RESULT", bundle);
    }

    static void sendNotificationOpened(long messageId, String extra) {
        // The notification id is the low 32 bits of the message id, so 4294967297L becomes 1 and
        // distinct message ids can share a notification id.
        int notificationId = (int) messageId;
        Bundle bundle = new Bundle(3);
        bundle.putString("extra_extra", extra);
        bundle.putLong("extra_message_id", messageId);
        bundle.putInt("extra_notification_id", notificationId);
        sendOutbound("com.renvivex.library.push.intent.NOTIFICATION_OPENED", bundle);
    }

    /**
     * Only the first bundle is used; setting the package is what lets ActionReceiver's package
     * check accept the intent.
     */
    private static void sendInbound(String action, Bundle... args) {
        if (RenvivexPushContext.appContext == null) {
            return;
        }

        Intent intent = new Intent(action);
        if (args.length > 0) {
            intent.putExtras(args[0]);
        }
        intent.setPackage(RenvivexPushContext.packageName);
        RenvivexPushContext.appContext.sendBroadcast(intent);

        PushLog.debug("send inbound broadcast, action: " + action + (args.length > 0 ? ", bundle: " + args[0].toString() : ""));
    }

    private static void sendOutbound(String action, Bundle bundle) {
        if (RenvivexPushContext.appContext == null) {
            return;
        }

        // The package is set so the broadcast stays within this app, and the action is what the
        // app's receivers match on.
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setAction(action);
        intent.setPackage(RenvivexPushContext.packageName);
        RenvivexPushContext.appContext.sendBroadcast(intent);

        PushLog.debug("send outbound broadcast, action: " + action + (bundle != null ? ", bundle: " + bundle.toString() : ""));
    }

    public static void setPushInfo(PushInfo pushInfo) {
        Bundle args = new Bundle(1);
        // The push info travels as its stringified form and is parsed back by ActionReceiver with
        // PushInfo.parse; pushInfo must not be null.
        args.putString("extra_push_info", pushInfo.stringify());
        sendInbound("com.renvivex.library.push.inner.intent.SET_PUSH_INFO", args);
    }

    public static void setAlias(String alias) {
        Bundle args = new Bundle(1);
        args.putString("extra_alias", alias);
        sendInbound("com.renvivex.library.push.inner.intent.SET_ALIAS", args);
    }

    /**
     * Every map key is optional; IGNORE_DEVICE_TOKEN goes through Boolean.valueOf, so "true" in
     * any case skips vendor setup, while a value like "yes" reads as false and the init receiver
     * is still registered.
     */
    public static void start(Map<String, String> map) {
        Context context = RenvivexPushContext.appContext;
        String vendorDeviceToken = null;
        boolean ignoreDeviceToken = false;
        String channel = null;
        if (map != null) {
            if (map.containsKey("VENDOR_DEVICE_TOKEN")) {
                vendorDeviceToken = map.get("VENDOR_DEVICE_TOKEN");
            }
            if (map.containsKey("IGNORE_DEVICE_TOKEN")) {
                ignoreDeviceToken = Boolean.valueOf(map.get("IGNORE_DEVICE_TOKEN"));
            }
            if (map.containsKey("NOTIFICATION_CHANNEL_NAME")) {
                channel = map.get("NOTIFICATION_CHANNEL_NAME");
            }
        }
        if (!ignoreDeviceToken) {
            // Registered before the service starts, so the PUSH_INITIALIZED broadcast that follows
            // adapter setup is not missed.
            registerInitReceiver(context, vendorDeviceToken);
        }
        Intent intent = new Intent(context, PushService.class);
        intent.putExtra("NOTIFICATION_CHANNEL_NAME", channel);
        // The channel name is set here and again in PushService.initOnce from the same intent
        // extra.
        RenvivexPushContext.setChannelName(channel);
        ServiceUtils.startService(context, intent);
    }

    public static void resumePush() {
        sendInbound("com.renvivex.library.push.inner.intent.RESUME_PUSH");
    }

    public static void deleteAlias() {
        sendInbound("com.renvivex.library.push.inner.intent.DELETE_ALIAS");
    }

    public static boolean isSilenced() {
        // Reports silenced until the push context is initialised, without reading storage.
        if (RenvivexPushContext.appContext == null) {
            return true;
        } else {
            return DataInterface.isSilenced();
        }
    }

    // initializes the vendor push once the push service reports it is initialized
    private static void registerInitReceiver(Context context, String vendorDeviceToken) {
        // Dropping the earlier receiver first means repeated start calls leave one listener and
        // use the latest vendor token.
        unregisterInitReceiver(context);
        initReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                // Runs vendor push setup once, with the token given to start (possibly null), then
                // removes itself so later PUSH_INITIALIZED broadcasts do not repeat it.
                VendorInitUtils.init(vendorDeviceToken);
                unregisterInitReceiver(context);
            }
        };

        if (initReceiver != null) {
            // Listens on the application context passed in by start, without export, for the
            // service's own broadcast.
            IntentFilter initFilter = new IntentFilter("com.renvivex.library.push.intent.PUSH_INITIALIZED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(initReceiver, initFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(initReceiver, initFilter);
            }
        }
    }

    private static void unregisterInitReceiver(Context context) {
        if (initReceiver != null) {
            try {
                // An error here, such as the receiver no longer being registered, is printed and
                // ignored; the field is cleared either way so the next start registers afresh.
                context.unregisterReceiver(initReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            initReceiver = null;
        }
    }
}

/*
 * init stores the application context, package name and debug flag; isInit and sendBroadcast
 * depend on that context being set, so every broadcast is dropped until init has run. connect
 * calls init itself, loads the configuration and builds the notification helper. It then starts
 * push at once, or through a single one-shot listener on MessageCenterCore. After startPush,
 * RtmqPushAdapter reports back through the one sCallback instance. The alias and tag methods
 * answer either with the value just written or by asking the server again, and both answers arrive
 * as an OPERATION_RESULT broadcast.
 */
package com.renvivex.library.push.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.renvivex.library.mc.callback.OnConnectionChangedListener;
import com.renvivex.library.mc.core.MessageCenterCore;
import com.renvivex.library.push.PushConfiguration;
import com.renvivex.library.push.common.PushConstants;
import com.renvivex.library.push.common.PushInfo;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.common.Utils;
import com.renvivex.library.push.model.MessageModel;
import com.renvivex.library.push.model.NotificationModel;
import com.renvivex.library.push.notification.DefaultPushNotificationBuilder;
import com.renvivex.library.push.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Push in the app's own process: once the message center is connected it initialises RtmqPushAdapter
 * with itself as the callback, and turns what comes back into the library's broadcasts (actions and
 * extras in PushConstants), all sent to this app's package only.
 */
public class RenvivexPushCore implements RtmqPushAdapter.RtmqPushCallback {
    /**
     * Parsed in init through String.valueOf: a missing key becomes "null" and so false, and a
     * Boolean true becomes "true" and so true.
     */
    private static final String META_DATA_NAME_DEBUG_MODE = "RENVIVEX_PUSH_DEBUG_MODE";
    /**
     * The only instance, since the constructor is private; it is handed to RtmqPushAdapter as its
     * callback, and the static methods use it to send their results.
     */
    private static final RenvivexPushCore sCallback = new RenvivexPushCore();

    /**
     * Null until init; isInit uses it as the initialised flag.
     */
    private static Context sApplicationContext;
    /**
     * Every broadcast is limited to this package through Intent.setPackage.
     */
    private static String sPackageName;
    private static boolean sDebugMode;
    /**
     * Created lazily by getNotificationHelper, and only once init has run.
     */
    private static NotificationHelper sNotificationHelper;
    /**
     * The connection listener still waiting, if any; it is kept so that a repeated connect can
     * remove it before adding a new one, leaving only one registered.
     */
    private static OnConnectionChangedListener sConnectionListener;

    private RenvivexPushCore() {
    }

    /**
     * Runs once: later calls keep the first context. Debug mode is the meta-data
     * RENVIVEX_PUSH_DEBUG_MODE, "true" in any case.
     */
    public static void init(Context context) {
        if (isInit()) {
            return;
        }
        sPackageName = context.getPackageName();
        // Only the application context is kept, so the static field never holds on to an activity
        // passed in by the caller.
        sApplicationContext = context.getApplicationContext();
        sDebugMode = Boolean.parseBoolean(String.valueOf(Utils.getMetaData(sApplicationContext, META_DATA_NAME_DEBUG_MODE)));
        PushLog.fi("Use debug mode: " + sDebugMode);
    }

    public static boolean isInit() {
        return sApplicationContext != null;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static boolean getDebugMode() {
        return sDebugMode;
    }

    /**
     * Loads the configuration, then starts push at once when the message center is connected, else
     * on its next connection.
     */
    public static void connect(Context context, Map<String, String> args) {
        // connect works without an earlier init call, but if init already ran, the context it was
        // given stays in use.
        init(context);
        PushConfiguration.loadConfiguration(sApplicationContext, args);
        // Built after loadConfiguration so the helper sees the loaded configuration, and before
        // push starts so the opened-notification receiver is already registered.
        getNotificationHelper();
        // Already connected: push starts straight away and no listener is needed.
        if (MessageCenterCore.isConnected()) {
            startPush();
            return;
        }
        MessageCenterCore.removeOnConnectionChangedListener(sConnectionListener);
        sConnectionListener = new OnConnectionChangedListener() {
            @Override
            public void onConnectionChanged(boolean isConnected) {
                // Disconnection events are ignored; the listener stays registered until the first
                // connected event.
                if (isConnected) {
                    // Removes itself before starting push, so a later reconnection does not start
                    // push a second time.
                    MessageCenterCore.removeOnConnectionChangedListener(this);
                    sConnectionListener = null;
                    startPush();
                }
            }
        };
        MessageCenterCore.addOnConnectionChangedListener(sConnectionListener);
    }

    private static void startPush() {
        // The callback is set before init so that anything the adapter reports while starting up
        // reaches sCallback.
        RtmqPushAdapter.getInstance().initPushCallback(sCallback);
        RtmqPushAdapter.getInstance().init();
    }

    /**
     * Made on first use after init, with the channel name loaded by connect; taps are reported to
     * the server as opened.
     */
    private static NotificationHelper getNotificationHelper() {
        // Returns null before init; every caller checks for null and then does nothing.
        if (sNotificationHelper == null && isInit()) {
            sNotificationHelper = new NotificationHelper();
            sNotificationHelper.registerNotificationOpenedReceiver(sApplicationContext,
                    messageId -> RtmqPushAdapter.getInstance().reportNotificationOpened(messageId));
        }
        return sNotificationHelper;
    }

    public static void setPushInfo(PushInfo pushInfo) {
        // A null pushInfo never reaches the adapter and counts as a failure.
        boolean success = pushInfo != null && RtmqPushAdapter.getInstance().setPushInfo(pushInfo);
        // A failure is broadcast with a null push-info JSON.
        sCallback.onPushInfoSet(success ? pushInfo.toJSONString() : null);
    }

    public static void stopPush() {
        RtmqPushAdapter.getInstance().stopPush();
    }

    public static void resumePush() {
        RtmqPushAdapter.getInstance().resumePush();
    }

    public static boolean isPushStopped() {
        return RtmqPushAdapter.getInstance().isPushStopped();
    }

    /**
     * Each alias and tag call ends in an OPERATION_RESULT broadcast: the new value on success, else
     * the one the server holds (asked again, which answers only once push is initialised).
     */
    public static void setAlias(String alias) {
        // On success the requested alias is echoed back without asking the server; on failure
        // getAlias asks the server for the alias it holds.
        if (RtmqPushAdapter.getInstance().setAlias(alias)) {
            sCallback.onAliasReturned(alias);
        } else {
            getAlias();
        }
    }

    public static void getAlias() {
        RtmqPushAdapter.getInstance().getAlias();
    }

    public static void deleteAlias() {
        if (RtmqPushAdapter.getInstance().deleteAlias()) {
            // The empty string stands for "no alias" in the broadcast.
            sCallback.onAliasReturned("");
        } else {
            getAlias();
        }
    }

    public static void addTags(Set<String> tags) {
        // The adapter's result is not checked; the full tag list is always fetched afterwards, so
        // the broadcast carries the server's list either way.
        RtmqPushAdapter.getInstance().addTags(tags.toArray(new String[0]));
        getAllTags();
    }

    public static void setTags(Set<String> tags) {
        String[] array = tags.toArray(new String[0]);
        if (RtmqPushAdapter.getInstance().setTags(array)) {
            // The list follows the set's iteration order.
            sCallback.onTagsReturned(new ArrayList<>(tags));
        } else {
            getAllTags();
        }
    }

    public static void getAllTags() {
        RtmqPushAdapter.getInstance().getTags();
    }

    public static void deleteTags(Set<String> tags) {
        // As with addTags, the result is not checked and the server's list is fetched afterwards.
        RtmqPushAdapter.getInstance().deleteTags(tags.toArray(new String[0]));
        getAllTags();
    }

    public static void cleanTags() {
        if (RtmqPushAdapter.getInstance().cleanTags()) {
            // onTagsReturned turns null into an empty array, so receivers see no tags.
            sCallback.onTagsReturned(null);
        } else {
            getAllTags();
        }
    }

    public static void setNotificationEnabled(boolean enabled) {
        NotificationHelper helper = getNotificationHelper();
        if (helper != null) {
            helper.setNotificationEnable(enabled);
        }
    }

    /**
     * The builder is kept by its class name, so it comes back after a restart.
     */
    public static void setPushNotificationBuilder(int builderId, DefaultPushNotificationBuilder builder) {
        NotificationHelper helper = getNotificationHelper();
        if (helper != null) {
            // A null builder is passed on as a null class name.
            helper.setNotificationBuilder(builderId, builder == null ? null : builder.getClass().getName());
        }
    }

    /**
     * Posts the notification; null (a message that is no notification) is ignored.
     */
    public static void sendNotification(NotificationModel model) {
        NotificationHelper helper = getNotificationHelper();
        if (model != null && helper != null) {
            helper.sendNotification(model);
        }
    }

    public static void onNotificationReceived(NotificationModel model) {
        if (model == null) {
            return;
        }
        // The capacity of 6 matches the six extras put below.
        Bundle bundle = new Bundle(6);
        bundle.putString(PushConstants.EXTRA_TITLE, model.getTitle());
        bundle.putString(PushConstants.EXTRA_MESSAGE, model.getAlert());
        bundle.putString(PushConstants.EXTRA_EXTRA, model.getExtras());
        bundle.putLong(PushConstants.EXTRA_MESSAGE_ID, model.getServerMessageId());
        bundle.putInt(PushConstants.EXTRA_NOTIFICATION_ID, model.getNotificationId());
        bundle.putString(PushConstants.EXTRA_MANUFACTURER, model.getManufacturer());
        sendBroadcast(PushConstants.ACTION_NOTIFICATION_RECEIVED, bundle);
    }

    @Override
    public void onPushMessageReceived(MessageModel pushMessage) {
        // A null message sends no broadcast.
        if (pushMessage == null) {
            return;
        }
        Bundle bundle = new Bundle(2);
        bundle.putString(PushConstants.EXTRA_MESSAGE, pushMessage.getMessage());
        bundle.putLong(PushConstants.EXTRA_MESSAGE_ID, pushMessage.getServerMessageId());
        sendBroadcast(PushConstants.ACTION_MESSAGE_RECEIVED, bundle);
    }

    @Override
    public void onPushNotificationReceived(NotificationModel pushNotification) {
        // The notification is posted first and then broadcast; both calls skip a null model on
        // their own.
        sendNotification(pushNotification);
        onNotificationReceived(pushNotification);
    }

    /**
     * Native log lines are broadcast only in debug mode.
     */
    @Override
    public void onJNILogReceived(int logLevel, String log) {
        // sDebugMode comes from the meta-data read once in init.
        if (sDebugMode) {
            Bundle bundle = new Bundle(2);
            bundle.putInt(PushConstants.EXTRA_JNI_LOG_LEVEL, logLevel);
            bundle.putString(PushConstants.EXTRA_JNI_LOG_CONTENT, log);
            sendBroadcast(PushConstants.ACTION_JNI_LOG_RECEIVED, bundle);
        }
    }

    /**
     * Tells the app push is up (with the device's push info), then picks the vendor channel.
     */
    @Override
    public void onInitialized() {
        Bundle bundle = new Bundle(1);
        bundle.putString(PushConstants.EXTRA_PUSH_INFO,
                new PushInfo(PushConfiguration.getDeviceToken(), Build.MANUFACTURER).toJSONString());
        sendBroadcast(PushConstants.ACTION_PUSH_INITIALIZED, bundle);
        VendorInitUtils.init(PushConfiguration.getDeviceToken());
    }

    @Override
    public void onPushInfoSet(String pushInfoJson) {
        Bundle bundle = new Bundle(2);
        // The operation type tells receivers of ACTION_OPERATION_RESULT which request this answer
        // belongs to: push info, alias or tags.
        bundle.putInt(PushConstants.EXTRA_OPERATION_TYPE, PushConstants.OPERATION_TYPE_PUSH_INFO);
        bundle.putString(PushConstants.EXTRA_PUSH_INFO, pushInfoJson);
        sendBroadcast(PushConstants.ACTION_OPERATION_RESULT, bundle);
    }

    @Override
    public void onAliasReturned(String alias) {
        Bundle bundle = new Bundle(2);
        bundle.putInt(PushConstants.EXTRA_OPERATION_TYPE, PushConstants.OPERATION_TYPE_ALIAS);
        // A null alias is sent as "", so receivers never read null.
        bundle.putString(PushConstants.EXTRA_ALIAS, alias == null ? "" : alias);
        sendBroadcast(PushConstants.ACTION_OPERATION_RESULT, bundle);
    }

    @Override
    public void onTagsReturned(List<String> tags) {
        Bundle bundle = new Bundle(2);
        bundle.putInt(PushConstants.EXTRA_OPERATION_TYPE, PushConstants.OPERATION_TYPE_TAGS);
        // Null tags become an empty array, for example after cleanTags.
        bundle.putStringArray(PushConstants.EXTRA_TAGS, tags == null ? new String[0] : tags.toArray(new String[0]));
        sendBroadcast(PushConstants.ACTION_OPERATION_RESULT, bundle);
    }

    /**
     * Does nothing before init.
     */
    private static void sendBroadcast(String action, Bundle bundle) {
        if (sApplicationContext == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtras(bundle);
        // Without setPackage the broadcast could reach other apps' receivers for the same action.
        intent.setPackage(sPackageName);
        sApplicationContext.sendBroadcast(intent);
        PushLog.i("send inbound broadcast, action: " + action + ", bundle: " + bundle);
    }
}

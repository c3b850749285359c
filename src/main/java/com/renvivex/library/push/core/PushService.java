/*
 * Service that ties the push adapter to the rest of the app in both directions. As the adapter's
 * callback, it turns incoming messages, notifications and tag, alias and push-info results into
 * outbound broadcasts via ServiceInterface. As the ActionReceiver handler, it turns command
 * broadcasts into adapter calls. The first onStartCommand sets up receivers and the notification
 * helper. The adapter is started only once the message center reports a connection, either at once
 * or later from a CONNECTION_CHANGED broadcast. Opened-notification reports that fail are kept in
 * DataInterface and retried after each connection.
 */
package com.renvivex.library.push.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.renvivex.library.mc.RenvivexMessageCenter;
import com.renvivex.library.push.RenvivexPushContext;
import com.renvivex.library.push.common.PushInfo;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.data.DataInterface;
import com.renvivex.library.push.model.MessageModel;
import com.renvivex.library.push.model.NotificationModel;
import com.renvivex.library.push.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushService extends Service implements RtmqPushAdapter.RtmqPushCallback, ActionReceiver.PushActionHandler {
    /**
     * Set on the first onStartCommand so initOnce creates the receivers and notification helper
     * only once per service instance.
     */
    private boolean started;
    /**
     * Non-null only while waiting for the first connection; the receiver clears it after
     * initialising the adapter.
     */
    private BroadcastReceiver connectionReceiver;
    private ActionReceiver actionReceiver;
    private NotificationHelper notificationHelper;

    @Override
    public void onPushInfoSet(String pushInfoJson) {
        ServiceInterface.sendPushInfoResult(pushInfoJson);
    }

    @Override
    public void setTags(String[] tags) {
        // On success the requested tags are reported back directly; on failure the adapter is
        // asked for its current tags, so the app still receives the real list through
        // onTagsReturned.
        if (RtmqPushAdapter.getInstance().setTags(tags)) {
            onTagsReturned(Arrays.asList(tags));
        } else {
            getTags();
        }
    }

    @Override
    public void cleanTags() {
        if (RtmqPushAdapter.getInstance().cleanTags()) {
            // null is turned into an empty list by onTagsReturned, so the app receives an empty
            // tag array.
            onTagsReturned(null);
        } else {
            getTags();
        }
    }

    @Override
    public void onJNILogReceived(int level, String jniLog) {
        // Native log lines are forwarded only in debug mode; otherwise they are dropped.
        if (RenvivexPushContext.debugMode) {
            ServiceInterface.sendJniLog(level, jniLog);
        }
    }

    @Override
    public void onPushMessageReceived(MessageModel message) {
        if (message != null) {
            ServiceInterface.sendMessage(message);
        }
    }

    /**
     * Copies the adapter's device info into push storage; it runs after setup, after the adapter
     * is initialised, and after stop or resume, when that info may have changed.
     */
    private void syncDeviceInfo() {
        DataInterface.setDeviceInfo(RtmqPushAdapter.getInstance().getDeviceInfo());
    }

    @Override
    public void onAliasReturned(String alias) {
        ServiceInterface.sendAliasResult(alias == null ? "" : alias);
    }

    @Override
    public void setNotificationEnabled(boolean enabled) {
        // notificationHelper exists here because initOnce creates it before registering the
        // ActionReceiver that calls this method.
        notificationHelper.setNotificationEnable(enabled);
    }

    @Override
    public void setNotificationBuilder(int id, String builder) {
        notificationHelper.setNotificationBuilder(id, builder);
    }

    @Override
    public void getAlias() {
        RtmqPushAdapter.getInstance().getAlias();
    }

    @Override
    public void stopPush() {
        RtmqPushAdapter.getInstance().stopPush();
        syncDeviceInfo();
    }

    @Override
    public void deleteTags(String[] tags) {
        // The boolean result is ignored and the tags are fetched again, so the app always gets the
        // adapter's list rather than the requested change.
        RtmqPushAdapter.getInstance().deleteTags(tags);
        getTags();
    }

    @Override
    public void addTags(String[] tags) {
        RtmqPushAdapter.getInstance().addTags(tags);
        getTags();
    }

    @Override
    public void resumePush() {
        RtmqPushAdapter.getInstance().resumePush();
        syncDeviceInfo();
    }

    @Override
    public void onTagsReturned(List<String> tags) {
        ServiceInterface.sendTagsResult(tags == null ? new ArrayList<>() : tags);
    }

    @Override
    public void onPushNotificationReceived(NotificationModel notification) {
        if (notification != null) {
            notificationHelper.showNotification(notification);
            ServiceInterface.sendNotification(notification);
        }
    }

    @Override
    public void deleteAlias() {
        if (RtmqPushAdapter.getInstance().deleteAlias()) {
            // A successful delete is reported as an empty alias without asking the adapter again.
            onAliasReturned("");
        } else {
            getAlias();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any onStartCommand, so the package name and context that the broadcasts and
        // receivers read are already set.
        RenvivexPushContext.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // actionReceiver and notificationHelper are created in initOnce, which runs on the first
        // onStartCommand; connectionReceiver is unregistered only if the service is still waiting
        // for a connection.
        actionReceiver.unregister(this);
        notificationHelper.release(this);
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients start the service and talk to it by broadcasts; it cannot be bound.
        return null;
    }

    private void reReportOpenedNotifications() {
        // Ids whose report succeeds are removed; failed ones stay stored and are retried after the
        // next connection.
        for (Long messageId : DataInterface.getPendingOpenedIds()) {
            boolean success = RtmqPushAdapter.getInstance().reportNotificationOpened(messageId);
            if (success) {
                DataInterface.removePendingOpenedId(messageId);
            }
            PushLog.debug("Re-report notification opened, id: " + messageId + ", result: " + success);
        }
    }

    private void initOnce(Intent intent) {
        if (!started) {
            started = true;

            if (intent != null) {
                // A START_STICKY restart delivers a null intent, in which case the channel name
                // already held in RenvivexPushContext stays as it is.
                RenvivexPushContext.setChannelName(intent.getStringExtra("NOTIFICATION_CHANNEL_NAME"));
            }

            syncDeviceInfo();
            actionReceiver = new ActionReceiver();
            notificationHelper = new NotificationHelper();
            // Registered after the helper exists, so no command can reach setNotificationEnabled
            // or setNotificationBuilder before notificationHelper is set.
            actionReceiver.register(this, this);
            // Receives the message id of each opened notification; a failed report stores the id
            // instead of dropping it.
            notificationHelper.init(this, id -> {
                // keep the id to report it again once connected
                if (!RtmqPushAdapter.getInstance().reportNotificationOpened(id)) {
                    DataInterface.addPendingOpenedId(id);
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initOnce(intent);
        // Every start while connected sets the callback and initialises the adapter again, then
        // retries pending reports and syncs device info.
        if (RenvivexMessageCenter.isConnected()) {
            RtmqPushAdapter.getInstance().initPushCallback(this);
            RtmqPushAdapter.getInstance().init();
            reReportOpenedNotifications();
            syncDeviceInfo();
        } else if (connectionReceiver == null) {
            connectionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (TextUtils.isEmpty(action)) {
                        return;
                    }

                    // A broadcast reporting false leaves the receiver waiting; the first true runs
                    // the same steps as the connected branch and then unregisters it.
                    boolean isConnected = intent.getBooleanExtra("extra_is_connected", false);
                    if (isConnected) {
                        RtmqPushAdapter.getInstance().initPushCallback(PushService.this);
                        RtmqPushAdapter.getInstance().init();
                        reReportOpenedNotifications();
                        syncDeviceInfo();
                        context.unregisterReceiver(this);
                        connectionReceiver = null;
                    }
                }
            };
            IntentFilter connectionFilter = new IntentFilter("com.renvivex.library.mc.intent.CONNECTION_CHANGED");
            // The overload taking an export flag exists from API 33; older versions use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(connectionReceiver, connectionFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(connectionReceiver, connectionFilter);
            }
        }

        // Asks the system to restart the service after killing it; the restart passes a null
        // intent, which initOnce accepts.
        return START_STICKY;
    }

    @Override
    public void onInitialized() {
        // The PUSH_INITIALIZED broadcast is what ServiceInterface's init receiver waits for before
        // starting vendor push.
        ServiceInterface.sendInitialized();
    }

    @Override
    public void setAlias(String alias) {
        if (RtmqPushAdapter.getInstance().setAlias(alias)) {
            onAliasReturned(alias);
        } else {
            getAlias();
        }
    }

    @Override
    public void setPushInfo(PushInfo pushInfo) {
        if (pushInfo != null) {
            String pushId = pushInfo.getPushId();
            // The push id is stored even when the adapter then rejects the push info, and a null
            // id is stored as "".
            DataInterface.setPushId(pushId == null ? "" : pushId);
        }
        if (pushInfo != null && RtmqPushAdapter.getInstance().setPushInfo(pushInfo)) {
            // The app receives the stringified push info on success, and null when pushInfo is
            // null or the adapter fails.
            onPushInfoSet(pushInfo.stringify());
        } else {
            onPushInfoSet(null);
        }
    }

    @Override
    public void getTags() {
        // The result arrives later through onTagsReturned.
        RtmqPushAdapter.getInstance().getTags();
    }
}

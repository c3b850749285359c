/*
 * Turns in-app command broadcasts into calls on a PushActionHandler. register stores the handler
 * and listens, without export, for a fixed list of actions. onReceive checks that the intent names
 * this package, reads that action's extras and calls one handler method. unregister stops
 * listening and drops the handler, so later deliveries are ignored. PushService is the handler,
 * and ServiceInterface.sendInbound sends these broadcasts with the package already set.
 */
package com.renvivex.library.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.renvivex.library.push.RenvivexPushContext;
import com.renvivex.library.push.common.PushInfo;
import com.renvivex.library.push.common.PushLog;

class ActionReceiver extends BroadcastReceiver {
    /**
     * Null before register and after unregister; onReceive returns early while it is null.
     */
    private PushActionHandler handler;

    /**
     * The filter and the switch in onReceive list the same fourteen actions, so a new action needs
     * an entry in both, plus a handler method, before it does anything.
     */
    public void register(Context context, PushActionHandler handler) {
        this.handler = handler;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvivex.library.push.inner.intent.STOP_PUSH");
        filter.addAction("com.renvivex.library.push.inner.intent.RESUME_PUSH");
        filter.addAction("com.renvivex.library.push.inner.intent.SET_PUSH_INFO");
        filter.addAction("com.renvivex.library.push.inner.intent.SET_ALIAS");
        filter.addAction("com.renvivex.library.push.inner.intent.GET_ALIAS");
        filter.addAction("com.renvivex.library.push.inner.intent.DELETE_ALIAS");
        filter.addAction("com.renvivex.library.push.inner.intent.ADD_TAGS");
        filter.addAction("com.renvivex.library.push.inner.intent.SET_TAGS");
        filter.addAction("com.renvivex.library.push.inner.intent.GET_TAGS");
        filter.addAction("com.renvivex.library.push.inner.intent.DELETE_TAGS");
        filter.addAction("com.renvivex.library.push.inner.intent.CLEAN_TAGS");
        filter.addAction("com.renvivex.library.push.inner.intent.SET_NOTIFICATION_ENABLED");
        filter.addAction("com.renvivex.library.push.inner.intent.SET_NOTIFICATION_BUILDER");
        filter.addAction("com.renvivex.library.push.inner.intent.SET_DEFAULT_NOTIFICATION_BUILDER");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(Context context) {
        // unregisterReceiver throws IllegalArgumentException when this receiver is not registered,
        // so unregister is only valid after register.
        context.unregisterReceiver(this);
        handler = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an explicit package are dropped, since getPackage() is then null;
        // RenvivexPushContext.init must have run, because packageName is read here.
        if (!RenvivexPushContext.packageName.equals(intent.getPackage())) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action) || handler == null) {
            return;
        }

        PushLog.i("Receive inbound broadcast, action: " + action + ", bundle: " + (intent.getExtras() == null ? "" : intent.getExtras().toString()));
        switch (action) {
            case "com.renvivex.library.push.inner.intent.STOP_PUSH":
                handler.stopPush();
                break;
            case "com.renvivex.library.push.inner.intent.RESUME_PUSH":
                handler.resumePush();
                break;
            case "com.renvivex.library.push.inner.intent.GET_TAGS":
                handler.getTags();
                break;
            case "com.renvivex.library.push.inner.intent.GET_ALIAS":
                handler.getAlias();
                break;
            case "com.renvivex.library.push.inner.intent.CLEAN_TAGS":
                handler.cleanTags();
                break;
            case "com.renvivex.library.push.inner.intent.DELETE_ALIAS":
                handler.deleteAlias();
                break;
            case "com.renvivex.library.push.inner.intent.SET_PUSH_INFO": {
                String pushInfoJson = intent.getStringExtra("extra_push_info");
                // A missing extra passes null to PushInfo.parse; PushService.setPushInfo answers a
                // null PushInfo with a null result broadcast.
                handler.setPushInfo(PushInfo.parse(pushInfoJson));
                break;
            }
            case "com.renvivex.library.push.inner.intent.ADD_TAGS":
                // Tag arrays go to the handler as received, and may be null when the sender left
                // out "extra_tags".
                handler.addTags(intent.getStringArrayExtra("extra_tags"));
                break;
            case "com.renvivex.library.push.inner.intent.SET_TAGS":
                handler.setTags(intent.getStringArrayExtra("extra_tags"));
                break;
            case "com.renvivex.library.push.inner.intent.DELETE_TAGS":
                handler.deleteTags(intent.getStringArrayExtra("extra_tags"));
                break;
            case "com.renvivex.library.push.inner.intent.SET_ALIAS":
                handler.setAlias(intent.getStringExtra("extra_alias"));
                break;
            case "com.renvivex.library.push.inner.intent.SET_NOTIFICATION_ENABLED":
                // An intent without the extra turns notifications on.
                handler.setNotificationEnabled(intent.getBooleanExtra("extra_notification_enabled", true));
                break;
            // Both builder actions are handled alike; a missing id reads as -1 and the intent is
            // ignored, while id 0 with no builder string becomes setNotificationBuilder(0, "").
            case "com.renvivex.library.push.inner.intent.SET_DEFAULT_NOTIFICATION_BUILDER":
            case "com.renvivex.library.push.inner.intent.SET_NOTIFICATION_BUILDER":
                int id = intent.getIntExtra("extra_notification_builder_id", -1);
                String builder = intent.getStringExtra("extra_notification_builder");
                if (id >= 0) {
                    handler.setNotificationBuilder(id, builder != null ? builder : "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * One method per command action; the getters return nothing, so an implementation has to
     * report results another way, as PushService does through ServiceInterface broadcasts.
     */
    public interface PushActionHandler {
        void setTags(String[] tags);

        void cleanTags();

        void setNotificationEnabled(boolean enabled);

        void setNotificationBuilder(int id, String builder);

        void getAlias();

        void stopPush();

        void deleteTags(String[] tags);

        void addTags(String[] tags);

        void resumePush();

        void deleteAlias();

        void setAlias(String alias);

        void getTags();

        void setPushInfo(PushInfo pushInfo);
    }
}

/*
 * Starts services directly, except on Android 8.0 and later while the screen is off, when it
 * queues the intent and registers a one-time screen-on receiver that replays the queue. The queue
 * and the receiver reference are static and shared by all callers. The receiver is registered on
 * the application context and is removed on its first delivery.
 */
package com.renvivex.library.mc.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.renvivex.library.mc.common.MCLog;

import java.util.concurrent.ConcurrentLinkedQueue;

class ServiceUtils {

    private static final IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    private static final ConcurrentLinkedQueue<Intent> pendingIntents =
            new ConcurrentLinkedQueue<>();
    private static ScreenReceiver screenReceiver;

    private ServiceUtils() {
    }

    private static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power manager counts as screen off, which on Android 8.0 and later defers the
        // start.
        if (powerManager == null) {
            return false;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ?
                powerManager.isInteractive() : powerManager.isScreenOn();
    }

    private static void registerScreenReceiver(Context context) {
        // Only one receiver is registered, however many intents are queued.
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            context.getApplicationContext().registerReceiver(screenReceiver, screenOnFilter);
        }
    }

    private static void startPendingServices(Context context) {
        // The loop is bounded by the queue size at entry, so intents that startOrDefer queues
        // again during the pass because the screen went off are not retried in the same pass.
        for (int n = pendingIntents.size(); n > 0; n--) {
            Intent intent = pendingIntents.poll();
            if (intent == null) {
                break;
            }
            MCLog.info("Screen is on and start service: " + intent.toString());
            startOrDefer(context, intent);
        }
    }

    /**
     * 启动服务，如果在Android 8.0及以上运行，并且屏幕处于灭屏状态，则延迟到亮屏时启动
     */
    static void startOrDefer(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Deferral applies only on Android 8.0 and later; older versions start the service at once
        // whatever the screen state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isScreenOn(context)) {
            pendingIntents.add(intent);
            MCLog.info("Start service until screen is on: " + intent.toString());
            ServiceUtils.registerScreenReceiver(context);
        } else {
            try {
                context.startService(intent);
            } catch (IllegalStateException | SecurityException e) {
                MCLog.warnException(e);
            }
        }
    }

    private static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first and clearing the reference lets a later deferred start register
            // a fresh receiver.
            context.getApplicationContext().unregisterReceiver(this);
            ServiceUtils.screenReceiver = null;
            ServiceUtils.startPendingServices(context);
        }
    }
}

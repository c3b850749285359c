/*
 * Binds services through the application context, but on Android O and later while the screen is
 * off it queues the intent instead. A screen receiver registered on first use tracks screen state
 * in a shared flag and, when the screen turns on, drains the queue back through start.
 */
package com.renvivex.library.push.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.renvivex.library.push.common.PushLog;

import java.util.concurrent.ConcurrentLinkedQueue;

class ServiceUtils {
    private static ScreenReceiver sScreenReceiver;
    /**
     * Null until the first start call samples the screen; afterwards updated by the screen
     * receiver.
     */
    private static Boolean sIsScreenOn = null;
    private static final ConcurrentLinkedQueue<Intent> sIntentQueue = new ConcurrentLinkedQueue<>();

    private ServiceUtils() {

    }

    /**
     * Binds the service of the intent, or queues it until the screen is on
     * (Android O and later with the screen off).
     */
    static void start(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The first call samples the screen state and registers the receiver, so later calls see
        // receiver-maintained state.
        if (sIsScreenOn == null) {
            sIsScreenOn = isScreenON(context);
            registerScreenReceiver(context);
        }
        // Deferral needs both the live query and the cached flag to report off; with the screen
        // off but the flag still true, the service is bound at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isScreenON(context) && !sIsScreenOn) {
            sIntentQueue.add(intent);
            PushLog.fi("Start service until screen is on: " + intent.toString());
            registerScreenReceiver(context);
        } else {
            try {
                // Binding with BIND_AUTO_CREATE creates the service if needed; the connection only
                // logs connect and disconnect.
                context.getApplicationContext().bindService(intent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        PushLog.i("onServiceConnected >> " + name);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        PushLog.i("onServiceDisconnected >> " + name);
                    }
                }, Context.BIND_AUTO_CREATE);
            } catch (IllegalStateException e) {
                PushLog.fe(e);
            }
        }
    }

    private static void restart(final Context context) {
        Intent intent;
        // Each polled intent goes back through start, which queues it again if the screen has
        // turned off meanwhile.
        while ((intent = sIntentQueue.poll()) != null) {
            PushLog.fi("Screen is on and start service: " + intent.toString());
            start(context, intent);
        }
    }

    private static void registerScreenReceiver(final Context context) {
        // Registers only when no receiver has been created yet, so the call in start's deferral
        // branch usually does nothing.
        if (sScreenReceiver == null) {
            sScreenReceiver = new ScreenReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.getApplicationContext().registerReceiver(sScreenReceiver, intentFilter);
        }
    }

    private static boolean isScreenON(final Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        }
        // isInteractive is used from API 20 and isScreenOn before it; a missing PowerManager
        // counts as screen off.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    private static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    sIsScreenOn = false;
                    break;
                case Intent.ACTION_SCREEN_ON:
                    sIsScreenOn = true;
                    restart(context);
                    break;
            }
        }
    }
}

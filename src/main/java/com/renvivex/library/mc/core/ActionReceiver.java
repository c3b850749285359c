/*
 * Receives the library's internal control broadcasts and turns each one into a call on a single
 * handler, which in this package is the message center service. register stores the handler and
 * listens for four actions with a receiver that is not exported. onReceive drops intents not
 * addressed to the app's own package, logs only the extra keys, and dispatches by action.
 * unregister stops listening and clears the handler, and any delivery that arrives after that is
 * ignored.
 */
package com.renvivex.library.mc.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.renvivex.library.mc.MCContext;
import com.renvivex.library.mc.common.MCLog;

class ActionReceiver extends BroadcastReceiver {

    /**
     * Set by register and cleared by unregister; onReceive does nothing while it is null.
     */
    private BaseActionHandler handler;

    /**
     * The service implements this interface, and each method matches one inbound action; string
     * arguments come from intent extras and are null when an extra is absent.
     */
    public interface BaseActionHandler {

        /**
         * 取消绑定
         *
         * @param uid 用户ID
         */
        void unbind(String uid);

        /**
         * 绑定用户
         *
         * @param uid      用户ID
         * @param password 用户密码
         * @param auth     认证信息
         */
        void bind(String uid, String password, String auth);

        /**
         * 断开连接
         */
        void disconnect();

        /**
         * 修改心跳间隔
         */
        void setHeartbeat(int second);
    }

    /**
     * 注册
     */
    public void register(Context context, BaseActionHandler handler) {
        this.handler = handler;
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renvivex.library.mc.inner.intent.BIND");
        intentFilter.addAction("com.renvivex.library.mc.inner.intent.UNBIND");
        intentFilter.addAction("com.renvivex.library.mc.inner.intent.DISCONNECT");
        intentFilter.addAction("com.renvivex.library.mc.inner.intent.SET_HEARTBEAT");
        // RECEIVER_NOT_EXPORTED means broadcasts sent by other apps are not delivered to this
        // receiver.
        ContextCompat.registerReceiver(context, this, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 注销
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
        this.handler = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents explicitly targeted at this app's package are handled; an intent with no
        // package set gives null here and is dropped.
        if (!MCContext.packageName.equals(intent.getPackage())) {
            return;
        }
        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && handler != null) {
            // 只记录参数名，不记录密码等参数值
            MCLog.verbose("Receive inbound broadcast, action: " + action + ", bundle: "
                    + ((intent.getExtras() == null) ? "" : intent.getExtras().keySet().toString()));

            // An action other than the four registered ones falls through the switch without any
            // handler call.
            switch (action) {
                case "com.renvivex.library.mc.inner.intent.BIND":
                    handler.bind(
                            intent.getStringExtra("extra_uid"),
                            intent.getStringExtra("extra_pwd"),
                            intent.getStringExtra("extra_auth")
                    );
                    break;
                case "com.renvivex.library.mc.inner.intent.UNBIND":
                    handler.unbind(intent.getStringExtra("extra_uid"));
                    break;
                case "com.renvivex.library.mc.inner.intent.DISCONNECT":
                    handler.disconnect();
                    break;
                case "com.renvivex.library.mc.inner.intent.SET_HEARTBEAT":
                    // A missing heartbeat extra falls back to the default interval rather than to
                    // zero.
                    handler.setHeartbeat(intent.getIntExtra("extra_heartbeat", CoreConstants.DEFAULT_HEARTBEAT));
                    break;
            }
        }
    }
}

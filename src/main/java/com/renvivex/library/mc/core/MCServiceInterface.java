/*
 * Bridges the host app and the background message center service. start sets up the global context
 * and SDK info and refuses to go on without an app id. It then packs the device token and initial
 * binding values into the intent that starts the service, and that start may be deferred until the
 * screen turns on. In the other direction, the service calls the package-private on... methods,
 * which first invoke the in-process listeners or callbacks and then repeat the same event as a
 * broadcast sent to the app's own package. Bind and unbind callbacks are one-shot and are cleared
 * after their first result.
 */
package com.renvivex.library.mc.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvivex.library.mc.MCContext;
import com.renvivex.library.mc.common.MCLog;
import com.renvivex.library.mc.data.DataInterface;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MCServiceInterface {

    public interface OnConnectionChangedListener {

        /**
         * 连接状态发生变化
         *
         * @param isConnected 已连接为true，已断开为false
         */
        public void onConnectionChanged(boolean isConnected);
    }

    public interface OnDataReceivedCallback {

        /**
         * 收到消息
         *
         * @param data         message body
         * @param traceId      消息ID
         * @param topic        消息主题
         */
        public void onDataReceived(byte[] data, String traceId, String topic);
    }

    public interface OnUnbindCallback {

        /**
         * 取消绑定结果
         *
         * @param result 结果码
         */
        public void onUnbindResult(int result);
    }

    public interface OnBindCallback {

        /**
         * 绑定结果
         *
         * @param result 结果码
         */
        public void onBindResult(int result);
    }

    /**
     * A copy-on-write list, so the loop in notifyConnectionListeners runs over a snapshot even if
     * the list changes while listeners are being called.
     */
    private static CopyOnWriteArrayList<OnConnectionChangedListener> connectionListeners =
            new CopyOnWriteArrayList<>();
    /**
     * Only one data callback is held at a time, and it stays in place after each delivery, unlike
     * the bind and unbind callbacks.
     */
    private static OnDataReceivedCallback dataReceivedCallback;
    private static OnUnbindCallback unbindCallback;
    private static OnBindCallback bindCallback;

    private MCServiceInterface() {
    }

    /**
     * 服务是否已连接上
     */
    public static boolean isInitialized() {
        // Needs both a global context and the connected flag that the service writes into
        // DataInterface, so before start or initContext it returns false.
        return MCContext.context != null && DataInterface.isConnected();
    }

    /**
     * 连接服务
     */
    public static void start(Context context, Map<String, String> sdkInfo) {
        // 初始化全局变量
        initContext(context);
        // 保存appId
        MCContext.setSdkInfo(sdkInfo);
        // 检查appId
        if (TextUtils.isEmpty(DataInterface.getAppId())) {
            // The app id is read right after setSdkInfo, so it has to be available through that
            // call; without it the service is never started.
            MCLog.error("Acme Message Center app id is empty!");
            return;
        }
        // 启动服务
        Intent intent = new Intent(context, MessageCenterService.class);
        // A null sdkInfo still starts the service, only without extras, and the service then uses
        // empty strings for the missing binding values.
        if (sdkInfo != null) {
            // 添加device_token
            if (sdkInfo.containsKey("DEVICE_TOKEN")) {
                intent.putExtra("extra_device_token", sdkInfo.get("DEVICE_TOKEN"));
            }
            // 添加绑定信息
            if (sdkInfo.containsKey("INIT_DID")) {
                intent.putExtra("extra_init_did", sdkInfo.get("INIT_DID"));
            }
            if (sdkInfo.containsKey("INIT_UID")) {
                intent.putExtra("extra_init_uid", sdkInfo.get("INIT_UID"));
            }
            if (sdkInfo.containsKey("INIT_TOKEN")) {
                intent.putExtra("extra_init_token", sdkInfo.get("INIT_TOKEN"));
            }
        }
        // On Android 8.0 and later with the screen off, the start is queued instead of run now.
        ServiceUtils.startOrDefer(context, intent);
    }

    /**
     * 初始化全局变量
     */
    public static void initContext(Context context) {
        MCContext.init(context);
    }

    private static void invokeBindCallback(int result) {
        if (bindCallback != null) {
            bindCallback.onBindResult(result);
            // Cleared after one call, so a later bind result with no new callback set reaches only
            // the broadcast.
            bindCallback = null;
        }
    }

    private static void notifyConnectionListeners(boolean isConnected) {
        for (OnConnectionChangedListener listener : connectionListeners) {
            listener.onConnectionChanged(isConnected);
        }
    }

    private static void invokeDataReceivedCallback(byte[] body, String traceId, String topic) {
        if (dataReceivedCallback != null) {
            dataReceivedCallback.onDataReceived(body, traceId, topic);
        }
    }

    private static void invokeUnbindCallback(int result) {
        if (unbindCallback != null) {
            unbindCallback.onUnbindResult(result);
            unbindCallback = null;
        }
    }

    // 服务向应用发送的广播
    static void onConnectionChanged(boolean isConnected) {
        // Listeners run synchronously on the calling thread before the broadcast is sent.
        notifyConnectionListeners(isConnected);
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("extra_is_connected", isConnected);
        sendOutboundBroadcast("com.renvivex.library.mc.intent.CONNECTION_CHANGED", bundle);
    }

    static void onBindResult(int result) {
        invokeBindCallback(result);
        Bundle bundle = new Bundle(1);
        bundle.putInt("extra_bind_result", result);
        sendOutboundBroadcast("com.renvivex.library.mc.intent.BIND", bundle);
    }

    static void onUnbindResult(int result) {
        invokeUnbindCallback(result);
        Bundle bundle = new Bundle(1);
        bundle.putInt("extra_unbind_result", result);
        sendOutboundBroadcast("com.renvivex.library.mc.intent.UNBIND", bundle);
    }

    static void onDataReceived(byte[] body, String traceId, String topic) {
        invokeDataReceivedCallback(body, traceId, topic);
        Bundle bundle = new Bundle(3);
        bundle.putString("extra_trace_id_received", traceId);
        bundle.putString("extra_topic_received", topic);
        bundle.putByteArray("extra_data_received", body);
        sendOutboundBroadcast("com.renvivex.library.mc.intent.DATA_RECEIVED", bundle);
    }

    static void onUncaughtException(Throwable error) {
        Bundle bundle = new Bundle(1);
        // Uncaught exceptions are only broadcast; there is no in-process callback for them.
        bundle.putSerializable("extra_uncaught_exception", error);
        sendOutboundBroadcast("com.renvivex.library.mc.intent.UNCAUGHT_EXCEPTION", bundle);
    }

    static void onJniLog(int level, String log) {
        Bundle bundle = new Bundle(1);
        bundle.putInt("extra_jni_log_level", level);
        bundle.putString("extra_jni_log_content", log);
        sendOutboundBroadcast("com.renvivex.library.mc.intent.JNI_LOG_RECEIVED", bundle);
    }

    private static void sendOutboundBroadcast(String action, Bundle bundle) {
        // Without a global context nothing is sent, so events raised before initContext are lost.
        if (MCContext.context == null) {
            return;
        }
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setAction(action);
        // Setting the package restricts delivery to receivers in the host app; ActionReceiver
        // applies the same package check on the inbound side.
        intent.setPackage(MCContext.packageName);
        MCContext.context.sendBroadcast(intent);
        // This log includes the bundle's values, not only its keys.
        MCLog.verbose("send outbound broadcast, action: " + action +
                ((bundle != null) ? (", bundle: " + bundle.toString()) : ""));
    }
}

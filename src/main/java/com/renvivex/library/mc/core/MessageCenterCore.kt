/*
 * Initializes the message-center client once from a Context, loads the caller's configuration and
 * builds the JSON connect payload that RtmqBaseAdapter sends. All connection, bind and heartbeat
 * operations are passed on to the shared RtmqBaseAdapter instance. Events from that adapter come
 * back through one anonymous callback. Each event goes first to in-process listeners or one-shot
 * callbacks, then out as a broadcast limited to this app's package. Every public entry point that
 * reads MCConfiguration needs init and loadConfiguration to have run first, which is why connect
 * and getInitData call both before anything else.
 */
package com.renvivex.library.mc.core

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.renvivex.library.mc.callback.OnConnectionChangedListener
import com.renvivex.library.mc.callback.OnDataReceivedCallback
import com.renvivex.library.mc.callback.OnRtmqConnectionChangedListener
import com.renvivex.library.mc.callback.ResultCallback
import com.renvivex.library.mc.common.MCLog
import com.renvivex.library.mc.common.RenvivexMessageCenterException
import com.renvivex.library.mc.common.Utils
import com.renvivex.library.mc.data.MCConfiguration
import com.renvivex.rtmq.base.jni.LoginErrMsgResponse
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

object MessageCenterCore {

    /**
     * Manifest meta-data key whose value is turned into a string and parsed with toBoolean, so
     * only a case-insensitive "true" turns debug mode on.
     */
    private const val META_DATA_NAME_DEBUG_MODE = "RENVIVEX_MC_DEBUG_MODE"

    /**
     * A non-null applicationContext is the initialization flag for isInit. While it is null,
     * sendInboundBroadcast sends nothing.
     */
    @JvmStatic
    var applicationContext: Context? = null
        private set
    @JvmStatic
    var packageName: String? = null
        private set
    /**
     * Read only in the native-log branch of performConnect, where it decides whether native logs
     * are rebroadcast.
     */
    @JvmStatic
    var debugMode = false
        private set

    /**
     * A CopyOnWriteArrayList lets listeners be added or removed while a notification loop runs,
     * because each loop walks its own snapshot.
     */
    private val onConnectionChangedListeners = CopyOnWriteArrayList<OnConnectionChangedListener>()
    private val onRtmqConnectionChangedListeners =
        CopyOnWriteArrayList<OnRtmqConnectionChangedListener>()
    private var onDataReceivedCallback: OnDataReceivedCallback? = null
    /**
     * Only one pending callback of each kind is kept. A second bind before the first result
     * replaces the first callback, and the first result then goes to the newer one.
     */
    private var onBindCallback: ResultCallback? = null
    private var onUnbindCallback: ResultCallback? = null

    @JvmStatic
    fun init(context: Context) {
        // Repeated calls do nothing, so the first Context and its debug flag stay in effect for
        // the whole process.
        if (isInit()) {
            return
        }
        packageName = context.packageName
        applicationContext = context.applicationContext
        // For example, meta-data true becomes "true" and then true. A missing key or a value of
        // "yes" gives false.
        debugMode = Utils.getMetaData(applicationContext, META_DATA_NAME_DEBUG_MODE)
            ?.toString()
            ?.toBoolean()
            ?: false
        MCLog.fi("Use debug mode: $debugMode")
    }

    @JvmStatic
    fun isInit() = null != applicationContext

    @JvmStatic
    fun getInitData(context: Context, args: Map<String, String>?): String {
        // Builds the same payload that connect would send, without touching the connection.
        init(context)
        MCConfiguration.loadConfiguration(args)
        return buildData(context)
    }

    @JvmStatic
    fun connect(context: Context, args: Map<String, String>?) {
        init(context)
        MCConfiguration.loadConfiguration(args)
        // With no appId, nothing connects and no connection-changed event is ever sent.
        if (TextUtils.isEmpty(MCConfiguration.appId)) {
            MCLog.fe("RenvivexMessageCenter appId is empty!")
            return
        }
        // The default handler is replaced only when silenceUncaughtException is set, and this
        // happens before the connection is attempted.
        setUncaughtExceptionHandler()
        // If the adapter is already connected, a true event is sent at once instead of
        // initializing it again. A repeated connect therefore still notifies listeners.
        if (RtmqBaseAdapter.getInstance().isConnected) {
            onConnectionChanged(true)
        } else {
            performConnect(context)
        }
    }

    private fun performConnect(context: Context) {
        // A missing did, uid or token is passed as an empty string. The payload is built fresh
        // from the configuration that was just loaded.
        RtmqBaseAdapter.getInstance().init(
            MCConfiguration.domain,
            MCConfiguration.appId,
            MCConfiguration.initDid.orEmpty(),
            MCConfiguration.initUid.orEmpty(),
            MCConfiguration.initToken.orEmpty(),
            buildData(context),
            object : RtmqBaseAdapter.RtmqBaseCallback {
                override fun onConnected(cid: String?, token: String?) {
                    // A null cid is stored as an empty string, so later readers never see null
                    // from this path.
                    MCConfiguration.cid = cid ?: ""
                    onConnectionChanged(true)
                }

                override fun onDisconnected(e: RenvivexMessageCenterException) {
                    onConnectionChanged(false, e)
                }

                override fun onBind(result: Int) {
                    MessageCenterCore.onBind(result)
                }

                override fun onUnbind(result: Int) {
                    MessageCenterCore.onUnbind(result)
                }

                override fun onDataReceived(data: ByteArray?, traceId: String?, topic: String?) {
                    MessageCenterCore.onDataReceived(data, traceId, topic)
                }

                override fun onJNILogReceived(level: Int, content: String?) {
                    // When debug mode is off, native log lines are dropped here and never
                    // broadcast.
                    if (debugMode) {
                        MessageCenterCore.onJNILogReceived(level, content)
                    }
                }
            }
        )

    }

    @JvmStatic
    fun reconnect() {
        RtmqBaseAdapter.getInstance().reconnect()
    }

    @JvmStatic
    fun disconnect() {
        RtmqBaseAdapter.getInstance().exit()
    }

    @JvmStatic
    fun isConnected(): Boolean {
        return RtmqBaseAdapter.getInstance().isConnected
    }

    @JvmStatic
    fun getHeartbeat(): Int {
        return RtmqBaseAdapter.getInstance().heartbeat
    }

    @JvmStatic
    fun setHeartbeat(second: Int) {
        RtmqBaseAdapter.getInstance().setHeartbeat(second)
    }

    @JvmStatic
    fun bind(uid: String?, pwd: String?, auth: String?) {
        RtmqBaseAdapter.getInstance().bind(uid, pwd, auth)
    }

    @JvmStatic
    fun unbind(uid: String?) {
        RtmqBaseAdapter.getInstance().unbind(uid)
    }

    /**
     * The callback is stored before bind is called, so a result delivered during the call still
     * finds it.
     */
    @JvmStatic
    fun bind(uid: String?, pwd: String?, auth: String?, callback: ResultCallback?) {
        onBindCallback = callback
        bind(uid, pwd, auth)
    }

    @JvmStatic
    fun unbind(uid: String?, callback: ResultCallback?) {
        onUnbindCallback = callback
        unbind(uid)
    }

    @JvmStatic
    fun setLogLevel(level: Int) {
        RtmqBaseAdapter.getInstance().setLogLevel(level)
    }

    @JvmStatic
    fun getRecentlyLoginErrMsg(): LoginErrMsgResponse? {
        return RtmqBaseAdapter.getInstance().recentlyLoginErrMsg
    }

    @JvmStatic
    fun enableHttpProtocol(enable: Boolean) {
        RtmqBaseAdapter.getInstance().enableHttpProtocol(enable)
    }

    internal fun onConnectionChanged(
        isConnected: Boolean,
        e: RenvivexMessageCenterException? = null
    ) {
        // Listeners hear about the change before the broadcast goes out. The error code and
        // message extras are added only when an exception is present.
        notifyOnConnectionChangedListener(isConnected, e)
        sendInboundBroadcast(
            "com.renvivex.library.mc.intent.CONNECTION_CHANGED",
            Bundle(1).apply {
                putBoolean("extra_is_connected", isConnected)
                if (e != null) {
                    putInt("extra_error_code", e.code)
                    putString("extra_error_message", e.message)
                }
            }
        )
    }

    internal fun onBind(result: Int) {
        notifyOnBindCallback(result)
        sendInboundBroadcast("com.renvivex.library.mc.intent.BIND", Bundle(1).apply {
            putInt("extra_bind_result", result)
        })
    }

    internal fun onUnbind(result: Int) {
        notifyOnUnbindCallback(result)
        sendInboundBroadcast("com.renvivex.library.mc.intent.UNBIND", Bundle(1).apply {
            putInt("extra_unbind_result", result)
        })
    }

    internal fun onDataReceived(data: ByteArray?, traceId: String?, topic: String?) {
        notifyOnDataReceivedCallback(data, traceId, topic)
        // The data callback runs first, then the raw bytes, trace id and topic are broadcast
        // unchanged. Any of them may be null.
        sendInboundBroadcast("com.renvivex.library.mc.intent.DATA_RECEIVED", Bundle(3).apply {
            putString("extra_trace_id_received", traceId)
            putString("extra_topic_received", topic)
            putByteArray("extra_data_received", data)
        })
    }

    internal fun onJNILogReceived(level: Int, content: String?) {
        sendInboundBroadcast("com.renvivex.library.mc.intent.JNI_LOG_RECEIVED", Bundle(1).apply {
            putInt("extra_jni_log_level", level)
            putString("extra_jni_log_content", content)
        })
    }

    private fun notifyOnConnectionChangedListener(isConnected: Boolean, e: RenvivexMessageCenterException?) {
        // Plain listeners receive only the connected flag, while the Rtmq listeners also receive
        // the exception, which is null on success.
        for (listener in onConnectionChangedListeners) {
            listener.onConnectionChanged(isConnected)
        }
        for (listener in onRtmqConnectionChangedListeners) {
            listener.onConnectionChanged(isConnected,e)
        }
    }
    @JvmStatic
    fun onUncaughtException(throwable: Throwable?) {
        // The throwable travels as a serializable extra, so it reaches receivers only if it can be
        // serialized. A null throwable is broadcast as a null extra.
        sendInboundBroadcast("com.renvivex.library.mc.intent.UNCAUGHT_EXCEPTION", Bundle(1).apply {
            putSerializable("extra_uncaught_exception", throwable)
        })
    }

    @JvmStatic
    fun addOnConnectionChangedListener(listener: OnConnectionChangedListener?) {
        // A null listener is ignored. The list does not remove duplicates, so a listener added
        // twice is notified twice and one remove call takes away only its first copy.
        listener?.run { onConnectionChangedListeners.add(this) }
    }

    @JvmStatic
    fun removeOnConnectionChangedListener(listener: OnConnectionChangedListener?) {
        listener?.run { onConnectionChangedListeners.remove(this) }
    }

    @JvmStatic
    fun addOnConnectionChangedListener(listener: OnRtmqConnectionChangedListener?) {
        listener?.run { onRtmqConnectionChangedListeners.add(this) }
    }

    @JvmStatic
    fun removeOnConnectionChangedListener(listener: OnRtmqConnectionChangedListener?) {
        listener?.run { onRtmqConnectionChangedListeners.remove(this) }
    }

    @JvmStatic
    fun setOnDataReceivedCallback(callback: OnDataReceivedCallback?) {
        onDataReceivedCallback = callback
    }

    private fun notifyOnBindCallback(result: Int) {
        // The field is cleared before onResult runs. This makes each callback fire at most once
        // and lets a bind started inside onResult register its own callback without having it
        // wiped.
        onBindCallback?.run {
            onBindCallback = null
            onResult(result)
        }
    }

    private fun notifyOnUnbindCallback(result: Int) {
        onUnbindCallback?.run {
            onUnbindCallback = null
            onResult(result)
        }
    }

    private fun notifyOnDataReceivedCallback(
        data: ByteArray?,
        traceId: String?,
        topic: String?
    ) {
        onDataReceivedCallback?.run { onReceived(data, traceId, topic) }
    }

    /**
     * setPackage limits delivery to receivers in this app's own package. Before init, the null
     * context makes this a no-op.
     */
    private fun sendInboundBroadcast(action: String, bundle: Bundle?) {
        applicationContext?.run {
            val intent = Intent(action)
            if (null != bundle) {
                intent.putExtras(bundle)
            }
            intent.setPackage(MessageCenterCore.packageName)
            sendBroadcast(intent)
            MCLog.i("send inbound broadcast, action: $action bundle: $bundle")
        }
    }

    private fun setUncaughtExceptionHandler() {
        if (MCConfiguration.silenceUncaughtException) {
            Thread.setDefaultUncaughtExceptionHandler(MCUncaughtExceptionHandler())
        }
    }

    private fun buildData(context: Context): String {
        // A non-blank forceData is sent exactly as given, skipping rawData, device, guest and
        // extras.
        MCConfiguration.forceData?.run {
            if (isNotBlank()) {
                return this
            }
        }
        val dataJO = createDataObject()
        // Device info is added only when there is neither a did nor a guest id. Guest info is
        // added when there is a guest id but no did, and neither is added when a did is set. For
        // example, a null did with guest id g1 gives {"user":{"guest":"g1"}} plus any extras.
        if (MCConfiguration.initDid.isNullOrBlank()) {
            if (MCConfiguration.initGuestId.isNullOrBlank()) {
                buildDeviceInfo(context, dataJO)
            } else {
                buildGuestInfo(dataJO)
            }
        }
        buildExtras(dataJO)
        return dataJO.toString().apply {
            MCLog.i("Connect data: $this")
        }
    }

    private fun createDataObject(): JSONObject {
        val rawData = MCConfiguration.rawData
        // rawData that cannot be parsed is logged and replaced with an empty object, so connecting
        // still goes ahead.
        return if (rawData == null) {
            JSONObject()
        } else {
            try {
                JSONObject(rawData)
            } catch (e: JSONException) {
                MCLog.e("Decode META_DATA_NAME_RAW_DATA to JSONObject Fail!", e)
                JSONObject()
            }
        }
    }

    private fun buildExtras(dataJO: JSONObject) {
        val extra = MCConfiguration.extra
        if (extra != null) {
            try {
                // extra is first parsed as a JSON object. If that fails, the raw string is stored
                // under the same key, so {"a":1} becomes a nested object and abc becomes the
                // string "abc".
                dataJO.put("extras", JSONObject(extra))
            } catch (e: JSONException) {
                MCLog.e(e.message)
                try {
                    dataJO.put("extras", extra)
                } catch (e: JSONException) {
                    MCLog.e(e)
                }
            }

        }
    }

    private fun buildDeviceInfo(context: Context, dataJO: JSONObject) {
        try {
            val deviceJO = JSONObject()
            deviceJO.put("CPU_ABI", Build.CPU_ABI)
            deviceJO.put("phone_brand", Build.BRAND)
            deviceJO.put("device_model", Build.MODEL)
            deviceJO.put("manufacturer", Build.MANUFACTURER)
            deviceJO.put("system_version", Build.VERSION.RELEASE)
            if (!TextUtils.isEmpty(MCConfiguration.vendorDeviceToken)) {
                deviceJO.put("device_token", MCConfiguration.vendorDeviceToken)
            }
            // The newly generated id is always reported. The configured deviceId is also reported
            // as old_device_id when it is non-empty and differs from the new one.
            val cachedDeviceId = MCConfiguration.generateDeviceId(context)
            val oldDeviceId = MCConfiguration.deviceId
            //记录新生成的device_id
            deviceJO.put("device_id", cachedDeviceId)
            //当前APP使用的是老的device_id时，上报old_device_id
            if (!TextUtils.isEmpty(oldDeviceId) && oldDeviceId != cachedDeviceId) {
                deviceJO.put("old_device_id", oldDeviceId)
            }
            dataJO.put("device", deviceJO)
        } catch (e: JSONException) {
            MCLog.e(e)
        }
    }

    private fun buildGuestInfo(dataJO: JSONObject) {
        try {
            val guestJO = JSONObject()
            // A JSONException drops the user object, and the payload goes out without guest info.
            guestJO.put("guest", MCConfiguration.initGuestId)
            dataJO.put("user", guestJO)
        } catch (e: JSONException) {
            MCLog.e(e)
        }
    }

}

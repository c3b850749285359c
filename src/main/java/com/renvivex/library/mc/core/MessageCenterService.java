/*
 * An Android service that owns the connection to the message server through the RtmqBaseAdapter
 * singleton. On creation it sets up the global context, may install an uncaught exception handler,
 * copies the adapter's online flag and heartbeat into DataInterface, and starts listening for
 * internal control broadcasts. It forwards the bind, unbind, disconnect and heartbeat requests
 * from those broadcasts to the adapter. Each start command either reports an existing connection
 * or connects with a JSON payload that describes the device and the stored extras. Adapter
 * callbacks refresh the stored status and are passed on to the app through MCServiceInterface.
 */
package com.renvivex.library.mc.core;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.renvivex.library.mc.MCContext;
import com.renvivex.library.mc.common.MCLog;
import com.renvivex.library.mc.common.Utils;
import com.renvivex.library.mc.data.DataInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterService extends Service implements ActionReceiver.BaseActionHandler,
        RtmqBaseAdapter.RtmqBaseCallback {

    /**
     * Taken from the latest start intent so that fillDeviceInfo can include it; it stays null if
     * start never supplied a token.
     */
    private String deviceToken;
    private ActionReceiver actionReceiver;

    /**
     * Produces an object with a device entry and, when stored extras exist, an extras entry; for
     * example, stored extras of abc, which is not JSON object text, end up as the plain string
     * value "abc".
     */
    private String buildConnectData() {
        JSONObject data = new JSONObject();
        fillDeviceInfo(data);
        fillExtras(data);

        String dataStr = data.toString();
        MCLog.verbose("Connect data: " + dataStr);

        return dataStr;
    }

    private void fillDeviceInfo(JSONObject data) {
        try {
            JSONObject dataDevice = new JSONObject();
            // 当前设备信息
            dataDevice.put("mac", Utils.getMacAddress(this));
            dataDevice.put("CPU_ABI", Build.CPU_ABI);
            dataDevice.put("phone_brand", Build.BRAND);
            dataDevice.put("device_model", Build.MODEL);
            dataDevice.put("manufacturer", Build.MANUFACTURER);
            dataDevice.put("system_version", Build.VERSION.RELEASE);
            if (!TextUtils.isEmpty(deviceToken)) {
                dataDevice.put("device_token", deviceToken);
            }
            // 服务记录的deviceId
            String theDeviceId = Utils.getDeviceId(this);
            // 上一次绑定的deviceId
            String oldDeviceId = DataInterface.getDeviceId();
            // 记录device_id
            dataDevice.put("device_id", theDeviceId);
            // old_device_id is sent only when a previous id is stored and differs from the current
            // one: stored A with current B sends both fields, while stored A with current A sends
            // only device_id.
            if (!TextUtils.isEmpty(oldDeviceId) && !oldDeviceId.equals(theDeviceId)) {
                dataDevice.put("old_device_id", oldDeviceId);
            }
            // The device object is added last, so any JSONException above leaves the payload
            // without a device entry.
            data.put("device", dataDevice);
        } catch (JSONException e) {
            MCLog.exception(e);
        }
    }

    private void fillExtras(JSONObject data) {
        String extras = DataInterface.getExtras();
        if (extras != null) {
            try {
                data.put("extras", new JSONObject(extras));
            } catch (JSONException e) {
                MCLog.warn(e.getMessage());
                try {
                    // Falls back to the raw string when the stored extras are not valid JSON
                    // object text.
                    data.put("extras", extras);
                } catch (JSONException e1) {
                    MCLog.exception(e1);
                }
            }

        }
    }

    /**
     * 连接后端服务器
     */
    private void connect(Intent intent) {
        deviceToken = intent.getStringExtra("extra_device_token");
        String did = intent.getStringExtra("extra_init_did");
        String uid = intent.getStringExtra("extra_init_uid");
        String uidToken = intent.getStringExtra("extra_init_token");
        // Missing initial binding values become empty strings before they are passed to
        // connectServer.
        did = (did == null) ? "" : did;
        uid = (uid == null) ? "" : uid;
        uidToken = (uidToken == null) ? "" : uidToken;
        String connectData = buildConnectData();

        RtmqBaseAdapter.getInstance().connectServer(
                DataInterface.getDomain(),
                DataInterface.getAppId(),
                did,
                uid,
                uidToken,
                connectData,
                this
        );
    }

    private void syncStatus() {
        // Copies the adapter's live state into DataInterface, which is what
        // MCServiceInterface.isInitialized reads.
        DataInterface.setConnected(RtmqBaseAdapter.getInstance().isOnline());
        DataInterface.setHeartbeat(RtmqBaseAdapter.getInstance().getHeartbeatInterval());
    }

    private void installUncaughtHandler() {
        if (DataInterface.isSilenceUncaughtException()) {
            // The handler is installed process-wide only when the silence flag is set; otherwise
            // the existing default handler is left in place.
            Thread.setDefaultUncaughtExceptionHandler(new MCUncaughtExceptionHandler(this));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MCContext.init(this);
        installUncaughtHandler();
        syncStatus();
        actionReceiver = new ActionReceiver();
        // The service itself is the handler, so control broadcasts lead straight to the adapter
        // calls below.
        actionReceiver.register(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the receiver from outliving the destroyed service.
        actionReceiver.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts this sticky service, and in that case
        // no connect is attempted.
        if (intent != null) {
            if (RtmqBaseAdapter.getInstance().isOnline()) {
                // When already online it only re-announces the connection, so repeated start calls
                // do not open a second connection.
                MCServiceInterface.onConnectionChanged(true);
            } else {
                this.connect(intent);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the last intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and never bound, so it returns no binder.
        return null;
    }

    @Override
    public void onMessage(byte[] body, String traceId, String topic) {
        MCServiceInterface.onDataReceived(body, traceId, topic);
    }

    @Override
    public void disconnect() {
        // 断开连接
        RtmqBaseAdapter.getInstance().close();
    }

    @Override
    public void setHeartbeat(int second) {
        // The adapter's answer decides what is stored: if it accepts, the requested seconds are
        // saved; if it rejects, the adapter's current interval is kept.
        if (RtmqBaseAdapter.getInstance().applyHeartbeat(second)) {
            DataInterface.setHeartbeat(second);
        } else {
            DataInterface.setHeartbeat(RtmqBaseAdapter.getInstance().getHeartbeatInterval());
        }
    }

    @Override
    public void unbind(String uid) {
        RtmqBaseAdapter.getInstance().unbindUser(uid);
    }

    @Override
    public void bind(String uid, String password, String auth) {
        RtmqBaseAdapter.getInstance().bindUser(uid, password, auth);
    }


    @Override
    public void onBind(int result) {
        MCServiceInterface.onBindResult(result);
    }

    @Override
    public void onUnbind(int result) {
        MCServiceInterface.onUnbindResult(result);
    }

    @Override
    public void onDisconnected() {
        // 同步状态，触发广播
        syncStatus();
        // 广播断开连接
        MCServiceInterface.onConnectionChanged(false);
    }

    @Override
    public void onConnected(String msg, String level) {
        // 同步状态，触发广播
        syncStatus();
        // 记录设备列表
        DataInterface.setDeviceInfo(msg);
        // 广播连接成功
        MCServiceInterface.onConnectionChanged(true);
    }

    @Override
    public void onNativeLog(int level, String msg) {
        // Native log lines are forwarded to the app only in debug mode.
        if (MCContext.debug) {
            MCServiceInterface.onJniLog(level,msg);
        }
    }
}

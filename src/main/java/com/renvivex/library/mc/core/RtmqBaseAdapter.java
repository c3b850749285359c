/*
 * Wraps one native RtmqBase behind a lazily created process-wide singleton and routes its native
 * callbacks to a single RtmqBaseCallback. init stores the callback at once, then, in a task on the
 * main looper, registers the data and base observers and starts the native client. Connect,
 * disconnect, log and incoming-data events then flow from the observers to that callback. The
 * other methods call RtmqBase directly on the caller's thread and log each call with secrets
 * masked. A later init replaces the callback, so events go only to the most recent one.
 */
package com.renvivex.library.mc.core;

import android.os.Handler;
import android.os.Looper;

import com.renvivex.library.mc.common.MCLog;
import com.renvivex.library.mc.common.RenvivexMessageCenterException;
import com.renvivex.library.mc.data.MCConfiguration;
import com.renvivex.rtmq.base.jni.IBaseObserver;
import com.renvivex.rtmq.base.jni.IDataObserver;
import com.renvivex.rtmq.base.jni.LoginErrMsgResponse;
import com.renvivex.rtmq.base.jni.PlatformType;
import com.renvivex.rtmq.base.jni.RtmqBase;
import com.renvivex.rtmq.base.jni.RtmqContext;

/**
 * Adapter of com.renvivex.rtmq.base.jni.RtmqBase
 * <p>
 * init is posted to the main thread
 */
class RtmqBaseAdapter {
    /**
     * Native return code for success; only setHeartbeat compares against it.
     */
    private static final int JNI_OPERATION_SUCCESS = 0;

    /**
     * Created on first getInstance call and never cleared here.
     */
    private static RtmqBaseAdapter sInstance;

    /**
     * Lets setObservers register the observers at most once, however many times init runs; it is
     * read and written only inside the task init posts.
     */
    private boolean mObserversSet = false;

    private final Handler mHandler;
    private RtmqBaseCallback mRtmqBaseCallback;

    /**
     * Observers
     */
    private final IDataObserver mDataObserver = new IDataObserver() {
        @Override
        public void recvCallback(byte[] bytes, RtmqContext rtmqContext) {
            // Events are dropped while no callback is set, for example when init was given null.
            if (mRtmqBaseCallback != null) {
                mRtmqBaseCallback.onDataReceived(bytes, rtmqContext.traceId, rtmqContext.topic);
            }
        }
    };
    private final IBaseObserver mBaseObserver = new IBaseObserver() {
        @Override
        public void onConnectCallback(String cid, String token) {
            // Only the log masks the token; onConnected still receives the real value.
            String result = "cid=" + cid + ", token=***";
            MCLog.i(result);
            if (mRtmqBaseCallback != null) {
                mRtmqBaseCallback.onConnected(cid, token);
                // Connect and disconnect are also reported to the callback as JNI log lines at a
                // fixed level of 1.
                mRtmqBaseCallback.onJNILogReceived(1, result);
            }
        }

        @Override
        public void onDisconnectCallback(int errorCode, String message) {
            String result = "errorCode=" + errorCode + ", message=" + message;
            MCLog.i(result);
            if (mRtmqBaseCallback != null) {
                // The native error code and message are wrapped into one exception object for the
                // callback.
                mRtmqBaseCallback.onDisconnected(new RenvivexMessageCenterException(errorCode, message));
                mRtmqBaseCallback.onJNILogReceived(1, result);
            }
        }

        @Override
        public void onLogCallback(String time, int line, String tag, int level, String content) {
            String result = tag + "(" + line + "):" + content;
            MCLog.i(result);
            if (mRtmqBaseCallback != null) {
                // Native log lines keep their own level, unlike the fixed level used for connect
                // and disconnect.
                mRtmqBaseCallback.onJNILogReceived(level, result);
            }
        }
    };

    private final RtmqBase mRtmqBase;

    private RtmqBaseAdapter() {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mRtmqBase = new RtmqBase();
    }

    static RtmqBaseAdapter getInstance() {
        if (sInstance == null) {
            synchronized (RtmqBaseAdapter.class) {
                if (sInstance == null) {
                    sInstance = new RtmqBaseAdapter();
                }
            }
        }
        return sInstance;
    }

    void init(
            final String domain, final String appId, final String did,
            final String uid, final String token, final String platformInfoJson,
            RtmqBaseCallback callback
    ) {
        // Set before posting, so a second init swaps the callback at once, even while an earlier
        // posted task has not run yet.
        this.mRtmqBaseCallback = callback;
        mHandler.post(() -> {
            setObservers();
            // A configured platform id wins; if it is null, the ordinal of PlatformType.ANDROID is
            // sent instead.
            Integer platformId = MCConfiguration.getPlatformId();
            mRtmqBase.init(domain, appId, did, uid, token,
                    platformId == null ? PlatformType.ANDROID.ordinal() : platformId,
                    platformInfoJson
            );
            MCLog.i("JNI init, domain: " + domain + ", appId: " + appId + ", did: "
                    + did + ", uid: " + uid + ", token: ***" + ", data: " + platformInfoJson);
            MCLog.i("JNI init, version: " + mRtmqBase.getVersion());
        });
    }

    private void setObservers() {
        if (mObserversSet) {
            return;
        }
        mObserversSet = true;
        mRtmqBase.setBaseObserver(mBaseObserver);
        mRtmqBase.setDataObserver(mDataObserver);
    }

    /**
     * This and the methods below run on the caller's thread rather than being posted like init, so
     * they can reach the native client before the posted init task has run.
     */
    void exit() {
        mRtmqBase.exit();
        MCLog.i("JNI exit");
    }

    boolean isConnected() {
        boolean result = mRtmqBase.isConnected();
        MCLog.i("JNI isConnected: " + result);
        return result;
    }

    void reconnect() {
        mRtmqBase.reconnect();
        MCLog.i("JNI reconnect");
    }

    boolean setHeartbeat(int seconds) {
        int result = mRtmqBase.setHeartbeat(seconds);
        MCLog.i("JNI setHeartbeat in second: " + seconds + ", result: " + result);
        // Example: a native result of 0 returns true; any other code returns false.
        return result == JNI_OPERATION_SUCCESS;
    }

    int getHeartbeat() {
        int result = mRtmqBase.getHeartbeat();
        MCLog.i("JNI getHeartbeat: " + result);
        return result;
    }

    /**
     * Returns nothing; the raw native result code reaches the caller only through onBind.
     */
    void bind(String uid, String pwd, String auth) {
        int result = mRtmqBase.Bind(uid, pwd, auth);
        MCLog.i("JNI bind with uid: " + uid
                + ", pwd: ***"
                + ", auth: ***"
                + ", result: " + result);
        if (mRtmqBaseCallback != null) {
            mRtmqBaseCallback.onBind(result);
        }
    }

    /**
     * Same pattern as bind: the raw native result goes to onUnbind.
     */
    void unbind(String uid) {
        int result = mRtmqBase.Unbind(uid);
        MCLog.i("JNI unbind with uid: " + uid + ", result: " + result);
        if (mRtmqBaseCallback != null) {
            mRtmqBaseCallback.onUnbind(result);
        }
    }

    void setLogLevel(int level) {
        MCLog.i("JNI setLogLevel with level: " + level);
        mRtmqBase.setLogLevel(level);
    }

    LoginErrMsgResponse getRecentlyLoginErrMsg() {
        LoginErrMsgResponse result = mRtmqBase.getRecentlyLoginErrMsg();
        MCLog.i("JNI getRecentlyLoginErrMsg: " + result);
        return result;
    }

    void enableHttpProtocol(boolean enable) {
        MCLog.i("JNI enableHttpProtocol: " + enable);
        mRtmqBase.enableHttpProtocol(enable);
    }

    /**
     * bind and unbind results arrive on the thread that called them; observer events arrive on
     * whatever thread the native library calls back on.
     */
    public interface RtmqBaseCallback {
        void onJNILogReceived(int logLevel, String logMessage);

        void onDataReceived(byte[] bytes, String traceId, String topic);

        void onConnected(String cid, String token);

        void onDisconnected(RenvivexMessageCenterException exception);

        void onBind(int result);

        void onUnbind(int result);
    }
}

/*
 * Wraps the native RtmqPush object as a process-wide singleton that the push core drives. Every
 * operation first checks that the native side is initialized, and otherwise logs an error and
 * returns false or nothing. Inbound native events reach two observers: one converts push messages
 * and notifications through RtmqDataConverter and forwards them, with native log lines, to a
 * single RtmqPushCallback; the other only logs asynchronous alias, tag and public responses.
 * initPushCallback must succeed before init, getAlias or getTags can reach the callback.
 */
package com.renvivex.library.push.core;

import com.renvivex.library.push.common.PushInfo;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.model.MessageModel;
import com.renvivex.library.push.model.NotificationModel;
import com.renvivex.library.push.model.RtmqDataConverter;
import com.renvivex.rtmq.base.jni.BaseResponse;
import com.renvivex.rtmq.base.jni.RtmqContext;
import com.renvivex.rtmq.push.jni.AliasResponse;
import com.renvivex.rtmq.push.jni.IPushCallbackObserver;
import com.renvivex.rtmq.push.jni.IPushObserver;
import com.renvivex.rtmq.push.jni.PushMessage;
import com.renvivex.rtmq.push.jni.PushNotification;
import com.renvivex.rtmq.push.jni.RtmqPush;
import com.renvivex.rtmq.push.jni.TagResponse;

import java.util.Arrays;
import java.util.List;

class RtmqPushAdapter {
    private static final int JNI_OPERATION_SUCCESS = 0;

    /**
     * Set only by initPushCallback when the native side is initialized; until then it is null and
     * the observers drop events.
     */
    private RtmqPushCallback mRtmqPushCallback;

    /**
     * Observer registered with the native push object; each handler logs the raw event and
     * forwards it only if a callback has been set.
     */
    private IPushObserver mPushObserver = new IPushObserver() {
        @Override
        public void onPushMessageCallback(PushMessage push, RtmqContext context) {
            PushLog.i("JNI onPushMessageCallback: " + (push == null ? "null" : push.toString()));
            if (mRtmqPushCallback != null) {
                mRtmqPushCallback.onPushMessageReceived(RtmqDataConverter.parseMessage(push));
            }
        }

        @Override
        public void onPushNotificationCallback(PushNotification notification, RtmqContext context) {
            PushLog.i("JNI onPushNotificationCallback: " + (notification == null ? "null" : notification.toString()));
            if (mRtmqPushCallback != null) {
                mRtmqPushCallback.onPushNotificationReceived(RtmqDataConverter.parseNotification(notification));
            }
        }

        @Override
        public void onPushLogCallback(String filename, int line, String funcname, int level, String logText) {
            String message = funcname + "p(" + line + "):" + logText;
            PushLog.i(message);
            if (mRtmqPushCallback != null) {
                mRtmqPushCallback.onJNILogReceived(level, message);
            }
        }
    };

    /**
     * Only logs asynchronous responses together with the operation sequence id; nothing is
     * forwarded to the callback.
     */
    private IPushCallbackObserver mPushCallbackObserver = new IPushCallbackObserver() {
        @Override
        public void onPushPublicResponseCallback(BaseResponse response, long opId) {
            PushLog.i("onPushPublicResponseCallback: " + response + ", sequence: " + opId);
        }

        @Override
        public void onPushAliasResponseCallback(AliasResponse response, long opId) {
            PushLog.i("onPushAliasResponseCallback: " + response + ", sequence: " + opId);
        }

        @Override
        public void onPushTagResponseCallback(TagResponse response, long opId) {
            PushLog.i("onPushTagResponseCallback: " + response + ", sequence: " + opId);
        }
    };

    /**
     * Native push object that every method guards with isInit before use.
     */
    private final RtmqPush mRtmqPush = new RtmqPush();

    private RtmqPushAdapter() {
    }

    /**
     * Returns the instance held by the nested holder class, which the JVM creates lazily, once,
     * when the holder is first loaded.
     */
    static RtmqPushAdapter getInstance() {
        return RtmqPushAdapterHolder.sInstance;
    }

    /**
     * Registers the push observer, stores the callback and registers the response observer, but
     * only when the native side is already initialized; otherwise the callback stays unset.
     */
    void initPushCallback(RtmqPushCallback callback) {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return;
        }
        mRtmqPush.setPushObserver(mPushObserver);
        mRtmqPushCallback = callback;
        mRtmqPush.setPushCallbackObserver(mPushCallbackObserver);
    }

    /**
     * Notifies the callback directly without touching the native side, so a callback must already
     * have been stored by initPushCallback.
     */
    void init() {
        mRtmqPushCallback.onInitialized();
    }

    void stopPush() {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return;
        }
        mRtmqPush.stopPush();
        PushLog.i("JNI stopPush");
    }

    void resumePush() {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return;
        }
        mRtmqPush.resumePush();
        PushLog.i("JNI resumePush");
    }

    /**
     * Sends the push info as a sorted map and reports success only when the native call returns a
     * non-null successful response; a null info or an uninitialized native side gives false.
     */
    boolean setPushInfo(final PushInfo info) {
        if (info == null) {
            return false;
        }
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return false;
        }
        final BaseResponse setPushInfoResponse = mRtmqPush.setPushInfo(info.toTreeMap());
        PushLog.i("JNI setPushInfo: " + info.toString()
                + " with result: " + setPushInfoResponse);
        return setPushInfoResponse != null && setPushInfoResponse.isSuccessful();
    }

    /**
     * Returns false also when the native side is not initialized, so false does not by itself mean
     * push is running.
     */
    boolean isPushStopped() {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return false;
        }
        PushLog.i("JNI isPushStopped");
        return mRtmqPush.isPushStopped();
    }

    /**
     * Reports the opened message id to the native side and returns whether the response was
     * non-null and successful.
     */
    boolean reportNotificationOpened(long messageId) {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return false;
        }
        final BaseResponse response = mRtmqPush.openMessage(messageId);
        PushLog.i("JNI openMessage, message id: " + messageId
                + ", response: " + response);
        return response != null && response.isSuccessful();
    }

    boolean setAlias(String alias) {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return false;
        }
        final BaseResponse response = mRtmqPush.setAlias(alias);
        PushLog.i("JNI setAlias: " + alias
                + ", response: " + response);
        return response != null && response.isSuccessful();
    }

    boolean deleteAlias() {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return false;
        }
        final BaseResponse response = mRtmqPush.deleteAlias();
        PushLog.i("JNI deleteAlias"
                + ", response: " + response);
        return response != null && response.isSuccessful();
    }

    /**
     * Delivers the alias through onAliasReturned rather than a return value, and only if a
     * callback is set.
     */
    void getAlias() {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return;
        }
        final AliasResponse response = mRtmqPush.getAlias();
        if (mRtmqPushCallback != null) {
            mRtmqPushCallback.onAliasReturned(response.alias);
        }
        PushLog.i("JNI getAlias"
                + ", response: " + response);
    }

    /**
     * The result is only logged; unlike setTags, no success flag is returned.
     */
    void addTags(String[] tags) {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return;
        }
        final BaseResponse response = mRtmqPush.addTags(tags);
        PushLog.i("JNI addTags: " + Arrays.toString(tags)
                + ", response: " + response);
    }

    boolean setTags(String[] tags) {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return false;
        }
        final BaseResponse response = mRtmqPush.setTags(tags);
        PushLog.i("JNI setTags: " + Arrays.toString(tags)
                + ", response: " + response);
        return response != null && response.isSuccessful();
    }

    /**
     * As with getAlias, the tag list reaches the caller only through onTagsReturned.
     */
    void getTags() {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return;
        }
        final TagResponse response = mRtmqPush.getTags();
        if (mRtmqPushCallback != null) {
            mRtmqPushCallback.onTagsReturned(response.tags);
        }
        PushLog.i("JNI getTags"
                + ", response: " + response);
    }

    /**
     * The result is only logged and not returned.
     */
    void deleteTags(String[] tags) {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return;
        }
        final BaseResponse response = mRtmqPush.deleteTags(tags);
        PushLog.i("JNI deleteTags: " + Arrays.toString(tags)
                + ", response: " + response);
    }

    boolean cleanTags() {
        if (!mRtmqPush.isInit()) {
            PushLog.fe("Push init fail!!!");
            return false;
        }
        final BaseResponse response = mRtmqPush.cleanTags();
        PushLog.i("JNI cleanTags"
                + ", response: " + response);
        return response != null && response.isSuccessful();
    }

    /**
     * Holder for the lazily created singleton.
     */
    private static final class RtmqPushAdapterHolder {
        static final RtmqPushAdapter sInstance = new RtmqPushAdapter();
    }

    /**
     * Receiver of adapter events; message, notification and log calls come from the native
     * observer, while onInitialized, onAliasReturned and onTagsReturned come from init, getAlias
     * and getTags.
     */
    public interface RtmqPushCallback {
        /**
         * Rtmq通道监听回调
         */
        void onPushMessageReceived(MessageModel pushMessage);

        /**
         * Rtmq通知监听回调
         */
        void onPushNotificationReceived(NotificationModel pushNotification);

        /**
         * Rtmq Log监听回调
         */
        void onJNILogReceived(int logLevel, String log);

        /**
         * Rtmq Init
         */
        void onInitialized();

        /**
         * PushInfo
         */
        void onPushInfoSet(String pushInfoJson);

        /**
         * GetAlias
         */
        void onAliasReturned(String alias);

        /**
         * GetTags
         */
        void onTagsReturned(List<String> tags);
    }
}

/*
 * Stand-in for the insides of the rtmq push native library: librtmq_push (stubs/native/rtmq_push.c)
 * forwards each native method of RtmqPush that the app calls to the static method of the same name
 * here. It works on the connection that RtmqBase (stand-in) holds with the in-process message-center
 * stand-in, and hands the server's deliveries to the push observer unless push is stopped.
 */
package com.renvivex.rtmq.push.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;
import com.renvivex.rtmq.base.jni.RtmqBase;
import com.renvivex.rtmq.base.jni.RtmqContext;

import java.util.TreeMap;

import mcserver.MessageCenterServer;

public final class NativePush {
    private static IPushObserver sPushObserver;
    private static boolean sStopped;

    private NativePush() {
    }

    /** A delivery of the server to this client; false while push is stopped or nobody listens. */
    public static boolean deliver(MessageCenterServer.Delivery delivery) {
        IPushObserver observer = sPushObserver;
        if (sStopped || observer == null) {
            return false;
        }
        MetaMessage meta = new MetaMessage(delivery.msgId);
        if (delivery.notification == null) {
            observer.onPushMessageCallback(new PushMessage(delivery.message, meta),
                    new RtmqContext(String.valueOf(delivery.msgId), "message"));
        } else {
            PushNotification notification = new PushNotification();
            notification.title = delivery.notification.optString("title", null);
            notification.alert = delivery.notification.optString("alert", null);
            notification.extras = delivery.notification.optString("extras", null);
            notification.metaMessage = meta;
            observer.onPushNotificationCallback(notification,
                    new RtmqContext(String.valueOf(delivery.msgId), "notification"));
        }
        return true;
    }

    static void stopPush() {
        sStopped = true;
    }

    static void resumePush() {
        sStopped = false;
    }

    static boolean isPushStopped() {
        return sStopped;
    }

    /** The app makes no *Async calls, so no answers go to this observer. */
    static void setPushCallbackObserver(IPushCallbackObserver observer) {
    }

    static void setPushObserver(IPushObserver observer) {
        sPushObserver = observer;
    }

    static BaseResponse openMessage(long msgId) {
        return response(MessageCenterServer.open(RtmqBase.session(), msgId));
    }

    static BaseResponse setPushInfo(TreeMap<String, String> pushInfo) {
        return response(MessageCenterServer.setPushInfo(RtmqBase.session(), pushInfo));
    }

    static AliasResponse getAlias() {
        int code = MessageCenterServer.check(RtmqBase.session());
        String alias = code == MessageCenterServer.OK ? MessageCenterServer.aliasOf(RtmqBase.session().cid) : null;
        return new AliasResponse(code, MessageCenterServer.reason(code), alias);
    }

    static BaseResponse setAlias(String alias) {
        return response(MessageCenterServer.setAlias(RtmqBase.session(), alias == null ? "" : alias));
    }

    static BaseResponse deleteAlias() {
        return response(MessageCenterServer.setAlias(RtmqBase.session(), null));
    }

    static TagResponse getTags() {
        int code = MessageCenterServer.check(RtmqBase.session());
        return new TagResponse(code, MessageCenterServer.reason(code),
                code == MessageCenterServer.OK ? MessageCenterServer.tagsOf(RtmqBase.session().cid) : null);
    }

    static BaseResponse setTags(String[] tags) {
        return tags(MessageCenterServer.TAGS_SET, tags);
    }

    static BaseResponse addTags(String[] tags) {
        return tags(MessageCenterServer.TAGS_ADD, tags);
    }

    static BaseResponse deleteTags(String[] tags) {
        return tags(MessageCenterServer.TAGS_DELETE, tags);
    }

    static BaseResponse cleanTags() {
        return tags(MessageCenterServer.TAGS_CLEAN, null);
    }

    private static BaseResponse tags(int op, String[] tags) {
        return response(MessageCenterServer.tags(RtmqBase.session(), op, tags));
    }

    private static BaseResponse response(int code) {
        return new BaseResponse(code, MessageCenterServer.reason(code));
    }
}

/*
 * Java binding for the native rtmq_push library. The library is loaded once in a static
 * initializer, and every other public method except isInit is a native call. Most operations come
 * in pairs, a blocking form that returns a response object and an Async form that takes a
 * caller-chosen requestId and returns a long.
 */
package com.renvivex.rtmq.push.jni;

import com.renvivex.library.push.common.PushLog;
import com.renvivex.rtmq.base.jni.BaseResponse;

import java.util.TreeMap;

public class RtmqPush {
    /**
     * Static, so all instances share one load result.
     */
    private static boolean sIsInit = false;

    static {
        // Loaded once when the class initialises. A failure is logged and swallowed, so the class
        // still loads with sIsInit left false.
        try {
            System.loadLibrary("rtmq_push");
            sIsInit = true;
        } catch (Throwable e) {
            PushLog.fe(e);
        }
    }

    /**
     * Check this before any native call, because if loading failed the native methods throw
     * UnsatisfiedLinkError when invoked.
     */
    public boolean isInit() {
        return sIsInit;
    }

    public native void stopPush();

    public native void resumePush();

    public native boolean isPushStopped();

    public native void pullNotification(long timestamp, int msgCtrl);

    public native void pullMessage(long timestamp, int msgCtrl);

    public native void setPushCallbackObserver(IPushCallbackObserver observer);

    public native void setPushObserver(IPushObserver observer);

    public native BaseResponse openMessage(long msgId);

    public native BaseResponse setMobileNumber(String number);

    /**
     * A TreeMap hands its entries over in sorted key order.
     */
    public native BaseResponse setPushInfo(TreeMap<String, String> pushInfo);

    public native AliasResponse getAlias();

    /**
     * The requestId is chosen by the caller, and the returned long comes from the native side.
     */
    public native long getAliasAsync(int requestId);

    public native BaseResponse setAlias(String alias);

    public native long setAliasAsync(String alias, int requestId);

    public native BaseResponse deleteAlias();

    public native long deleteAliasAsync(int requestId);

    public native TagResponse getTags();

    public native long getTagsAsync(int requestId);

    public native BaseResponse setTags(String[] tags);

    public native long setTagsAsync(String[] tags, int requestId);

    public native BaseResponse addTags(String[] tags);

    public native long addTagsAsync(String[] tags, int requestId);

    public native BaseResponse deleteTags(String[] tags);

    public native long deleteTagsAsync(String[] tags, int requestId);

    public native BaseResponse cleanTags();

    public native long cleanTagsAsync(int requestId);
}

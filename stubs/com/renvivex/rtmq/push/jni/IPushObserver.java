/* Stand-in for the rtmq native SDK's IPushObserver (not served): pushes delivered to this client. */
package com.renvivex.rtmq.push.jni;

import com.renvivex.rtmq.base.jni.RtmqContext;

public interface IPushObserver {
    void onPushMessageCallback(PushMessage push, RtmqContext context);

    void onPushNotificationCallback(PushNotification notification, RtmqContext context);

    void onPushLogCallback(String filename, int line, String funcname, int level, String logText);
}

/* Stand-in for the rtmq native SDK's IBaseObserver (not served): connection events. */
package com.renvivex.rtmq.base.jni;

public interface IBaseObserver {
    void onConnectCallback(String cid, String token);

    void onDisconnectCallback(int errorCode, String message);

    void onLogCallback(String time, int line, String tag, int level, String content);
}

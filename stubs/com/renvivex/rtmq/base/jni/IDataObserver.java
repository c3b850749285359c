/* Stand-in for the rtmq native SDK's IDataObserver (not served): data sent to this connection. */
package com.renvivex.rtmq.base.jni;

public interface IDataObserver {
    void recvCallback(byte[] bytes, RtmqContext rtmqContext);
}

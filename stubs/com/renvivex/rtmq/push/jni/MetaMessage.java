/* Stand-in for the rtmq native SDK's per-push meta data (not served): the server's message id. */
package com.renvivex.rtmq.push.jni;

public class MetaMessage {
    public final long msgId;

    public MetaMessage(long msgId) {
        this.msgId = msgId;
    }
}

/* Stand-in for the rtmq native SDK's PushMessage (not served): a pass-through message. */
package com.renvivex.rtmq.push.jni;

public class PushMessage {
    public final String message;
    public final MetaMessage metaMessage;

    public PushMessage(String message, MetaMessage metaMessage) {
        this.message = message;
        this.metaMessage = metaMessage;
    }

    @Override
    public String toString() {
        return "PushMessage{msgId=" + metaMessage.msgId + ", message=" + message + "}";
    }
}

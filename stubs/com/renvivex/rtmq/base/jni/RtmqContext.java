/* Stand-in for the rtmq native SDK's RtmqContext (not served): what came with a delivery. */
package com.renvivex.rtmq.base.jni;

public class RtmqContext {
    public final String traceId;
    public final String topic;

    public RtmqContext(String traceId, String topic) {
        this.traceId = traceId;
        this.topic = topic;
    }
}

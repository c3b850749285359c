/*
 * Receives each delivered payload as raw bytes, with its trace id and topic.
 */
package com.renvivex.library.mc.callback;

public interface OnDataReceivedCallback {
    void onReceived(byte[] data, String traceId, String topic);
}

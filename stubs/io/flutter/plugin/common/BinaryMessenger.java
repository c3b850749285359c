/*
 * Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the Flutter engine cannot run
 * here): sends encoded messages to the Dart side on a named channel and takes its messages.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {

    void send(String channel, ByteBuffer message);

    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        /** A null reply means the other side had no handler or no answer. */
        void reply(ByteBuffer reply);
    }
}

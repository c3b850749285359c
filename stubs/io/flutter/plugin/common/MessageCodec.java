/*
 * Stand-in for Flutter's io.flutter.plugin.common.MessageCodec: turns a message into the bytes
 * carried on a channel and back.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {

    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}

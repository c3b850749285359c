/*
 * Part of the Flutter engine stand-in (no Dart program runs here): the Dart program's end of the
 * engine's channels, through which a run plays the Flutter UI. It sends messages and method calls
 * to the native handlers and gets their answers, and it keeps what the native side sent on each
 * channel. All bytes go through the channels' codecs; messages are handled on the main thread.
 */
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMethodCodec;

public final class DartSide {
    private final DartExecutor executor;
    private final Map<String, List<byte[]>> received = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    DartSide(DartExecutor executor) {
        this.executor = executor;
    }

    /** A message from the native side: kept; no Dart handler answers it, so a reply is empty. */
    void receive(String channel, ByteBuffer message, BinaryMessenger.BinaryReply callback) {
        byte[] bytes = null;
        if (message != null) {
            bytes = new byte[message.remaining()];
            message.duplicate().get(bytes);
        }
        synchronized (received) {
            received.computeIfAbsent(channel, c -> new ArrayList<>()).add(bytes);
        }
        if (callback != null) {
            mainHandler.post(() -> callback.reply(null));
        }
    }

    /** Every message the native side sent on channel, decoded with codec, oldest first. */
    public <T> List<T> received(String channel, MessageCodec<T> codec) {
        List<T> messages = new ArrayList<>();
        for (byte[] bytes : raw(channel)) {
            messages.add(codec.decodeMessage(bytes == null ? null : ByteBuffer.wrap(bytes)));
        }
        return messages;
    }

    /** Every method call the native side made on a StandardMethodCodec channel, oldest first. */
    public List<MethodCall> receivedCalls(String channel) {
        List<MethodCall> calls = new ArrayList<>();
        for (byte[] bytes : raw(channel)) {
            calls.add(StandardMethodCodec.INSTANCE.decodeMethodCall(ByteBuffer.wrap(bytes)));
        }
        return calls;
    }

    private List<byte[]> raw(String channel) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(channel, new ArrayList<>()));
        }
    }

    /** Sends a message on a basic channel; the answer holds the decoded reply once it comes. */
    public <T> Answer<T> send(String channel, MessageCodec<T> codec, T message) {
        return deliver(channel, codec.encodeMessage(message), codec::decodeMessage);
    }

    /** Calls a method on a StandardMethodCodec channel. */
    public Answer<Object> invokeMethod(String channel, String method, Object arguments) {
        MethodCodec codec = StandardMethodCodec.INSTANCE;
        return deliver(channel, codec.encodeMethodCall(new MethodCall(method, arguments)), codec::decodeEnvelope);
    }

    private <T> Answer<T> deliver(String channel, ByteBuffer message, Function<ByteBuffer, T> decoder) {
        Answer<T> answer = new Answer<>(decoder);
        Runnable dispatch = () -> executor.dispatch(channel, message, answer::reply);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch.run();
        } else {
            mainHandler.post(dispatch);
        }
        return answer;
    }

    /** The native side's answer to one message or call. */
    public static final class Answer<T> {
        private final Function<ByteBuffer, T> decoder;
        private boolean replied;
        private ByteBuffer reply;

        Answer(Function<ByteBuffer, T> decoder) {
            this.decoder = decoder;
        }

        synchronized void reply(ByteBuffer bytes) {
            if (replied) {
                throw new IllegalStateException("Reply already submitted");
            }
            replied = true;
            reply = bytes;
        }

        public synchronized boolean isReplied() {
            return replied;
        }

        /** An empty reply: no handler, or a method call answered notImplemented. */
        public synchronized boolean isEmpty() {
            return replied && (reply == null || !reply.hasRemaining());
        }

        /**
         * The decoded reply (for a method call the success result); throws FlutterException for
         * a method call answered with an error, IllegalStateException before any reply.
         */
        public synchronized T get() throws FlutterException {
            if (!replied) {
                throw new IllegalStateException("No reply yet");
            }
            return isEmpty() ? null : decoder.apply(reply.duplicate());
        }
    }
}

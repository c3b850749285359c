/*
 * Stand-in for Flutter's io.flutter.plugin.common.StandardMethodCodec: a call is its method name
 * and arguments in StandardMessageCodec's form; an envelope is 0 then the result, or 1 then
 * code, message and details.
 */
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(StandardMessageCodec.INSTANCE);

    private final StandardMessageCodec messageCodec;

    public StandardMethodCodec(StandardMessageCodec messageCodec) {
        this.messageCodec = messageCodec;
    }

    private ByteBuffer encode(Integer tag, Object... values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (tag != null) {
            bytes.write(tag);
        }
        for (Object value : values) {
            messageCodec.writeValue(out, value);
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        return encode(null, methodCall.method, methodCall.arguments);
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer methodCall) {
        Object method = messageCodec.readValue(methodCall);
        Object arguments = messageCodec.readValue(methodCall);
        if (!(method instanceof String) || methodCall.hasRemaining()) {
            throw new IllegalArgumentException("Method call corrupted");
        }
        return new MethodCall((String) method, arguments);
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(0, result);
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return encode(1, errorCode, errorMessage, errorDetails);
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        // Unlike Flutter's codec, bytes left after the fields are ignored, any flag but 0 reads as
        // an error, and a non-String code or message throws ClassCastException instead of
        // IllegalArgumentException.
        byte flag = envelope.get();
        if (flag == 0) {
            return messageCodec.readValue(envelope);
        }
        Object code = messageCodec.readValue(envelope);
        Object message = messageCodec.readValue(envelope);
        Object details = messageCodec.readValue(envelope);
        throw new FlutterException((String) code, (String) message, details);
    }
}

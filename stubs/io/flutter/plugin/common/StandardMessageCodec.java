/*
 * Stand-in for Flutter's io.flutter.plugin.common.StandardMessageCodec: a small tagged binary form
 * for null, booleans, ints, longs, doubles, strings, byte arrays, lists and maps (Dart's plain
 * values), so both sides exchange real encoded bytes.
 */
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Flutter's codec, values are written big-endian with four-byte sizes and no alignment
 * padding, so these bytes differ from Flutter's wire format; writeValue and readValue are
 * package-private and there is no readValueOfType, so subclasses cannot add types.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private static final byte NULL = 0;
    private static final byte TRUE = 1;
    private static final byte FALSE = 2;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte DOUBLE = 6;
    private static final byte STRING = 7;
    private static final byte BYTE_ARRAY = 8;
    private static final byte LIST = 12;
    private static final byte MAP = 13;

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeValue(new DataOutputStream(bytes), message);
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        Object value = readValue(message);
        if (message.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return value;
    }

    void writeValue(DataOutputStream out, Object value) {
        try {
            if (value == null) {
                out.writeByte(NULL);
            } else if (value instanceof Boolean) {
                out.writeByte((Boolean) value ? TRUE : FALSE);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                out.writeByte(INT);
                out.writeInt(((Number) value).intValue());
            } else if (value instanceof Long) {
                out.writeByte(LONG);
                out.writeLong((Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                out.writeByte(DOUBLE);
                out.writeDouble(((Number) value).doubleValue());
            } else if (value instanceof CharSequence) {
                out.writeByte(STRING);
                writeBytes(out, value.toString().getBytes(StandardCharsets.UTF_8));
            } else if (value instanceof byte[]) {
                out.writeByte(BYTE_ARRAY);
                writeBytes(out, (byte[]) value);
            } else if (value instanceof List) {
                out.writeByte(LIST);
                out.writeInt(((List<?>) value).size());
                for (Object item : (List<?>) value) {
                    writeValue(out, item);
                }
            } else if (value instanceof Map) {
                out.writeByte(MAP);
                out.writeInt(((Map<?, ?>) value).size());
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    writeValue(out, entry.getKey());
                    writeValue(out, entry.getValue());
                }
            } else {
                // BigInteger and int[], long[], float[] and double[] arrays land here and throw,
                // while Flutter's codec encodes them.
                throw new IllegalArgumentException("Unsupported value: " + value.getClass());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    Object readValue(ByteBuffer in) {
        if (!in.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        byte type = in.get();
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return Boolean.TRUE;
            case FALSE:
                return Boolean.FALSE;
            case INT:
                return in.getInt();
            case LONG:
                return in.getLong();
            case DOUBLE:
                return in.getDouble();
            case STRING:
                return new String(readBytes(in), StandardCharsets.UTF_8);
            case BYTE_ARRAY:
                return readBytes(in);
            case LIST: {
                int size = in.getInt();
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            case MAP: {
                int size = in.getInt();
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(in), readValue(in));
                }
                return map;
            }
            default:
                // Flutter's tags 5, 9, 10, 11 and 14 (BigInteger and the typed arrays) also land
                // here and throw.
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static byte[] readBytes(ByteBuffer in) {
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return bytes;
    }
}

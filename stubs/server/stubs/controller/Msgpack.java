/*
 * Part of the home-controller stand-in (see HomeController): a small MessagePack codec for the
 * controller's frames. It writes the old "raw" string forms (fixstr, str16, str32) that the app's
 * MessagePack 0.6 reader understands, keeps every integer in the int range (the app reads integers
 * as int) and writes doubles as float64. Decoding gives Map (LinkedHashMap), List, String, Integer,
 * Long, Double, Boolean, byte[] or null.
 */
package stubs.controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Msgpack {

    private Msgpack() {
    }

    static byte[] encode(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, value);
        return out.toByteArray();
    }

    static Object decode(byte[] data) throws IOException {
        Reader reader = new Reader(data);
        return reader.read();
    }

    private static void write(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(0xc0);
        } else if (value instanceof Boolean) {
            out.write(((Boolean) value) ? 0xc3 : 0xc2);
        } else if (value instanceof Float || value instanceof Double) {
            long bits = Double.doubleToLongBits(((Number) value).doubleValue());
            out.write(0xcb);
            writeLong(out, bits);
        } else if (value instanceof Number) {
            long number = ((Number) value).longValue();
            if (number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
                // The app unpacks every integer as an int, so larger numbers travel as doubles.
                write(out, (double) number);
            } else {
                writeInt(out, (int) number);
            }
        } else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
            byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
            if (bytes.length < 32) {
                out.write(0xa0 | bytes.length);
            } else if (bytes.length < 0x10000) {
                out.write(0xda);
                out.write(bytes.length >>> 8);
                out.write(bytes.length);
            } else {
                out.write(0xdb);
                writeInt32(out, bytes.length);
            }
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            // Byte arrays go out as str32 raw (0xdb) at every length, not as one of the
            // MessagePack bin types (0xc4 to 0xc6), so a reader of the current format takes them
            // as strings; this decoder still reads bin types when it receives them.
            out.write(0xdb);
            writeInt32(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            int size = 0;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    size++;
                }
            }
            writeHeader(out, size, 0x80, 0xde, 0xdf);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Null values would be dropped by the app's reader anyway.
                if (entry.getKey() != null && entry.getValue() != null) {
                    write(out, entry.getKey() instanceof String ? entry.getKey() : entry.getKey().toString());
                    write(out, entry.getValue());
                }
            }
        } else if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> list = value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value);
            writeHeader(out, list.size(), 0x90, 0xdc, 0xdd);
            for (Object item : list) {
                write(out, item);
            }
        } else {
            write(out, value.toString());
        }
    }

    private static void writeHeader(ByteArrayOutputStream out, int size, int fix, int code16, int code32) {
        if (size < 16) {
            out.write(fix | size);
        } else if (size < 0x10000) {
            out.write(code16);
            out.write(size >>> 8);
            out.write(size);
        } else {
            out.write(code32);
            writeInt32(out, size);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int number) {
        if (number >= 0 && number < 128) {
            out.write(number);
        } else if (number < 0 && number >= -32) {
            out.write(number & 0xff);
        } else if (number >= Byte.MIN_VALUE && number <= Byte.MAX_VALUE) {
            out.write(0xd0);
            out.write(number);
        } else if (number >= Short.MIN_VALUE && number <= Short.MAX_VALUE) {
            out.write(0xd1);
            out.write(number >>> 8);
            out.write(number);
        } else {
            out.write(0xd2);
            writeInt32(out, number);
        }
    }

    private static void writeInt32(ByteArrayOutputStream out, int number) {
        out.write(number >>> 24);
        out.write(number >>> 16);
        out.write(number >>> 8);
        out.write(number);
    }

    private static void writeLong(ByteArrayOutputStream out, long number) {
        writeInt32(out, (int) (number >>> 32));
        writeInt32(out, (int) number);
    }

    private static final class Reader {
        private final byte[] data;
        private int position;

        Reader(byte[] data) {
            this.data = data;
        }

        Object read() throws IOException {
            int code = next();
            if (code <= 0x7f) {
                return code;
            }
            if (code >= 0xe0) {
                return code - 0x100;
            }
            if ((code & 0xf0) == 0x80) {
                return readMap(code & 0x0f);
            }
            if ((code & 0xf0) == 0x90) {
                return readList(code & 0x0f);
            }
            if ((code & 0xe0) == 0xa0) {
                return readString(code & 0x1f);
            }
            switch (code) {
                case 0xc0:
                    return null;
                case 0xc2:
                    return Boolean.FALSE;
                case 0xc3:
                    return Boolean.TRUE;
                case 0xc4:
                    return readBytes(next());
                case 0xc5:
                    return readBytes(readUnsigned(2));
                case 0xc6:
                    return readBytes(readUnsigned(4));
                case 0xca:
                    return (double) Float.intBitsToFloat((int) readUnsigned(4));
                case 0xcb:
                    return Double.longBitsToDouble(readSigned(8));
                case 0xcc:
                    return next();
                case 0xcd:
                    return (int) readUnsigned(2);
                case 0xce:
                    return number(readUnsigned(4));
                case 0xcf:
                    return number(readSigned(8));
                case 0xd0:
                    return (int) (byte) next();
                case 0xd1:
                    return (int) (short) readUnsigned(2);
                case 0xd2:
                    return (int) readSigned(4);
                case 0xd3:
                    return number(readSigned(8));
                case 0xd9:
                    return readString(next());
                case 0xda:
                    return readString((int) readUnsigned(2));
                case 0xdb:
                    return readString((int) readUnsigned(4));
                case 0xdc:
                    return readList((int) readUnsigned(2));
                case 0xdd:
                    return readList((int) readUnsigned(4));
                case 0xde:
                    return readMap((int) readUnsigned(2));
                case 0xdf:
                    return readMap((int) readUnsigned(4));
                // The MessagePack format defines extension types (0xc7 to 0xc9 and 0xd4 to 0xd8),
                // but this decoder has no case for them, so they end here in an IOException.
                default:
                    throw new IOException("Unsupported MessagePack type 0x" + Integer.toHexString(code));
            }
        }

        private Object number(long value) {
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                return (int) value;
            }
            return value;
        }

        private Map<Object, Object> readMap(int size) throws IOException {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) {
                Object key = read();
                Object value = read();
                map.put(key, value);
            }
            return map;
        }

        private List<Object> readList(int size) throws IOException {
            List<Object> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(read());
            }
            return list;
        }

        private String readString(int length) throws IOException {
            return new String(readBytes(length), StandardCharsets.UTF_8);
        }

        private byte[] readBytes(long length) throws IOException {
            if (length < 0 || position + length > data.length) {
                throw new IOException("Truncated MessagePack data");
            }
            byte[] bytes = new byte[(int) length];
            System.arraycopy(data, position, bytes, 0, (int) length);
            position += (int) length;
            return bytes;
        }

        private long readUnsigned(int count) throws IOException {
            long value = 0;
            for (int i = 0; i < count; i++) {
                value = (value << 8) | next();
            }
            return value;
        }

        private long readSigned(int count) throws IOException {
            long value = readUnsigned(count);
            int shift = 64 - count * 8;
            return shift == 0 ? value : (value << shift) >> shift;
        }

        private int next() throws IOException {
            if (position >= data.length) {
                throw new IOException("Truncated MessagePack data");
            }
            return data[position++] & 0xff;
        }
    }
}

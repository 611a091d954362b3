package com.selrono.core.msgpack;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;

/**
 * Extends MessagePack to add a method for reading a byte array.
 * It will return the contents of the byte array as an object.
 */
public class ObjectPack extends MessagePack {
    // The unpacker makes these value classes for 32-bit floats and for 64-bit integers; the other
    // float and integer formats read back as Double and Integer.
    private static final Class<?> SINGLE_FLOAT_TYPE = ValueFactory.createFloatValue(0f).getClass();
    private static final Class<?> LONG_TYPE = ValueFactory.createIntegerValue(0L).getClass();

    public Object readObject(byte[] bytes) {
        return readObject(bytes, 0, bytes == null ? 0 : bytes.length);
    }

    public Object readObject(byte[] bytes, int offset, int lengh) {
        if (bytes == null) return null;

        // A failed read is logged and leaves value null, so callers receive null instead of an
        // exception.
        Value value = null;
        try {
            value = read(bytes, offset, lengh);
        } catch (IOException ioException) {
            Log.w("ObjectPack", "Failed to unpack data. Error: " + ioException.getLocalizedMessage());
        }

        return objectFromValue(value);
    }

    // Parse the msgpack and create a dictionary for MapValues
    private Map<String, Object> mapFromMapValue(MapValue mapValue) {
        Map<String, Object> result = new HashMap<>(mapValue.size());
        for (Value key : mapValue.keySet()) {
            // Only raw (string) keys are kept; entries with other key types, or whose value
            // converts to null, are dropped.
            if (key.isRawValue()) {
                Value valueItem = mapValue.get(key);
                String keyItem = key.asRawValue().getString();
                Object item = objectFromValue(valueItem);

                if (keyItem != null && item != null) {
                    result.put(keyItem, item);
                }
            }
        }
        return result;
    }

    // Parse the msgpack and return an array for ArrayValues
    private ArrayList<Object> arrayFromArrayValue(ArrayValue arrayValue) {
        ArrayList<Object> result = new ArrayList<>(arrayValue.size());
        Iterator<Value> iterator = arrayValue.iterator();
        while (iterator.hasNext()) {
            Object value = objectFromValue(iterator.next());
            // Nil elements are skipped, so the list can be shorter than the source array and later
            // indexes shift down.
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    private Object objectFromValue(Value value) {
        if (value == null) return null;

        // Nil maps to null, which the map and list builders use to drop entries.
        if (value.isNilValue()) return null;

        if (value.isBooleanValue()) {
            return value.asBooleanValue().getBoolean();
        }

        if (value.isFloatValue() && value.getClass() == SINGLE_FLOAT_TYPE) {
            return value.asFloatValue().getFloat();
        }

        if (value.isFloatValue()) {
            return value.asFloatValue().getDouble();
        }

        if (value.isIntegerValue() && value.getClass() != LONG_TYPE) {
            return value.asIntegerValue().getInt();
        }

        if (value.isIntegerValue()) {
            return value.asIntegerValue().getLong();
        }

        if (value.isMapValue()) {
            return mapFromMapValue(value.asMapValue());
        }

        if (value.isArrayValue()) {
            return arrayFromArrayValue(value.asArrayValue());
        }

        if (value.isRawValue()) {
            // Raw bytes are returned as a string, never as a byte array.
            return value.asRawValue().getString();
        }

        // Any remaining type falls back to its text form.
        return value.toString();
    }
}

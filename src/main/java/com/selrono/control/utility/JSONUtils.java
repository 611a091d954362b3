package com.selrono.control.utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts between org.json values and plain Java maps and lists. Each converter gives null for
 * a null input, so a missing JSON value stays missing.
 */
public class JSONUtils {

    /**
     * Nested objects become maps, nested arrays become lists and JSON null becomes null.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        if (json == null)
            return null;

        Map<String, Object> map = new HashMap<>(json.length());
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(json.opt(key)));
        }
        return map;
    }

    /**
     * Each element is turned into its string form; JSON null elements become null.
     */
    public static List<String> toList(JSONArray array) {
        if (array == null)
            return null;

        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            list.add(value == null || JSONObject.NULL.equals(value) ? null : value.toString());
        }
        return list;
    }

    public static JSONArray toJSONArray(Collection<String> list) {
        if (list == null)
            return null;

        JSONArray array = new JSONArray();
        for (String value : list)
            array.put(value != null ? value : JSONObject.NULL);
        return array;
    }

    private static Object toJava(Object value) {
        if (value == null || JSONObject.NULL.equals(value))
            return null;
        if (value instanceof JSONObject)
            return jsonToMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++)
                list.add(toJava(array.opt(i)));
            return list;
        }
        return value;
    }
}

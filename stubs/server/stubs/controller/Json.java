/*
 * Part of the home-controller stand-in (see HomeController): turns JSON text into plain maps and
 * lists (org.json underneath) and back, for its data files, the UI manifest and the local REST
 * answers. Whole numbers become Integer (or Long when larger), others Double.
 */
package stubs.controller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private Json() {
    }

    static Object parse(String text) throws JSONException {
        return toJava(new JSONTokener(text).nextValue());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String text) throws JSONException {
        Object value = parse(text);
        // Text whose top value is not a JSON object gives an empty map here, where org.json's
        // JSONObject constructor throws a JSONException for such text.
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    static String write(Object value) {
        Object json = toJson(value);
        return json instanceof JSONObject || json instanceof JSONArray ? json.toString() : JSONObject.quote(String.valueOf(value));
    }

    private static Object toJava(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof Number) {
            Number number = (Number) json;
            double d = number.doubleValue();
            if (d == Math.rint(d) && !(json instanceof Double && String.valueOf(json).contains("."))) {
                long l = number.longValue();
                return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) (int) l : (Object) l;
            }
            return d;
        }
        return json;
    }

    private static Object toJson(Object value) {
        try {
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), entry.getValue() == null ? JSONObject.NULL : toJson(entry.getValue()));
                }
                return object;
            }
            if (value instanceof Collection || value instanceof Object[]) {
                JSONArray array = new JSONArray();
                Collection<?> items = value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value);
                for (Object item : items) {
                    array.put(item == null ? JSONObject.NULL : toJson(item));
                }
                return array;
            }
            return value;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

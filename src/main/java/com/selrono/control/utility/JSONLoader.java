package com.selrono.control.utility;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static converters between org.json types, Java collections, streams, files, assets and Bundles.
 * Most failures are logged and reported as null rather than thrown.
 */
public class JSONLoader {
    private static final String TAG = "JSONLoader";

    /**
     * Below KitKat each value is passed through wrap by hand; from KitKat on, the JSONObject(Map)
     * constructor does the work. On the hand-built path a null key throws NullPointerException and
     * a non-String key throws ClassCastException.
     */
    public static JSONObject mapToJSON(Map map) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            JSONObject json = new JSONObject();
            Map<Object, Object> copy = map;
            for (Map.Entry<Object, Object> entry : copy.entrySet()) {
                String key = (String) entry.getKey();
                if (key == null) {
                    throw new NullPointerException("key == null");
                }
                // A put that fails, such as for a NaN or infinite number, prints the stack trace
                // and leaves out only that key.
                try {
                    json.put(key, wrap(entry.getValue()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return json;
        } else {
            return new JSONObject(map);
        }
    }

    /**
     * On the hand-built path a null collection yields an empty array.
     */
    public static JSONArray toJSONArray(Collection array) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            JSONArray result = new JSONArray();
            Collection collection = array;
            if (collection != null) {
                for (Object obj : collection) {
                    result.put(wrap(obj));
                }
            }
            return result;
        } else {
            return new JSONArray(array);
        }
    }

    /**
     * Makes a value acceptable to JSONObject and JSONArray. Null becomes JSONObject.NULL; JSON
     * types, boxed primitives and strings pass through; collections, arrays and maps convert
     * recursively; other java.* objects become their toString text. Anything else, or a conversion
     * that throws, gives null.
     */
    public static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }
        if (o.equals(JSONObject.NULL)) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                return toJSONArray((Collection) o);
            } else if (o.getClass().isArray()) {
                // copy the elements, since primitive arrays can't be cast to Object[]
                int length = Array.getLength(o);
                List<Object> elements = new ArrayList<Object>(length);
                for (int i = 0; i < length; i++) {
                    // Array.get boxes primitives, so an int array {1, 2} becomes a list of Integer
                    // 1 and 2.
                    elements.add(Array.get(o, i));
                }
                return toJSONArray(elements);
            } else if (o instanceof Map) {
                return mapToJSON((Map) o);
            } else if (o instanceof Boolean ||
                    o instanceof Byte ||
                    o instanceof Character ||
                    o instanceof Double ||
                    o instanceof Float ||
                    o instanceof Integer ||
                    o instanceof Long ||
                    o instanceof Short ||
                    o instanceof String) {
                return o;
            } else if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Converts string to JSONObject
     *
     * @param str JSON in the form of string
     * @return JSONObject if string is valid JSON, null otherwise
     */
    public static JSONObject StringToJSONObject(String str) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        }
        return jsonObject;
    }

    /**
     * Converts string to JSONArray
     *
     * @param str JSON in the form of string
     * @return JSONArray if string is valid JSON, null otherwise
     */
    public static JSONArray StringToJSONArray(String str) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(str);
        } catch (JSONException e) {
            Log.w(TAG, "Failed to convert string to JSON array. Error: " + e);
        }
        return jsonArray;
    }

    /**
     * Converts InputStream to JSONObject.
     * Note: calls close on input stream, regardless of result.
     *
     * @param inputStream The content of input stream which will be decoded to JSON.
     * @return The JSON object or null on I/O error or if the content is not a valid JSON object.
     */
    public static JSONObject InputStreamToJSONObject(InputStream inputStream) {
        JSONObject jsonObject = null;
        try {
            // The stream is read in chunks until its end, so its length need not be known up
            // front. An empty stream gives an empty string, which fails to parse and returns null.
            byte[] jsonData = IOUtils.toByteArray(inputStream);
            // Decoded with the platform default charset, which is UTF-8 on Android.
            jsonObject = StringToJSONObject(new String(jsonData));
        } catch (IOException e) {
            Log.w(TAG, e.toString());
        }
        // Close runs whether or not reading succeeded, and its failures are ignored. The stream is
        // unusable afterwards.
        try {
            inputStream.close(); // close stream after parsing
        } catch (Exception ignored) {
        }
        return jsonObject;
    }

    /**
     * Converts InputStream to JSONArray.
     * Note: calls close on input stream, regardless of result.
     *
     * @param inputStream The content of input stream which will be decoded to JSON.
     * @return The JSON array or null on I/O error or if the content is not a valid JSON array.
     */
    public static JSONArray InputStreamToJSONArray(InputStream inputStream) {
        JSONArray jsonArray = null;
        try {
            byte[] jsonData = IOUtils.toByteArray(inputStream);
            jsonArray = StringToJSONArray(new String(jsonData));
        } catch (IOException e) {
            Log.w(TAG, e.toString());
        }
        try {
            inputStream.close(); // close stream after parsing
        } catch (Exception ignored) {
        }
        return jsonArray;
    }

    /**
     * Converts InputStream to a Map.
     * The input stream must carry a parsable JSON object in its content.
     * Note: calls close on input stream, regardless of result.
     *
     * @param inputStream The content of input stream which will be decoded to JSON.
     * @return The map object or null on I/O error or if the content is not a valid JSON object.
     */
    public static Map<Object, Object> InputStreamToMap(InputStream inputStream) {
        Map<Object, Object> map = null;
        try {
            JSONObject jsonObject = JSONLoader.InputStreamToJSONObject(inputStream);
            map = JSONLoader.JSONObjecToMap(jsonObject);
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        return map;
    }

    /**
     * Converts InputStream to a List<Object>.
     * The input stream must carry a parsable JSON array in its content.
     * Note: calls close on input stream, regardless of result.
     *
     * @param inputStream The content of input stream which will be decoded to JSON.
     * @return The elements as List<Object> or null on I/O error or if the content is not a valid JSON array.
     */
    public static List<Object> InputStreamToList(InputStream inputStream) {
        List<Object> v = null;
        try {
            // A valid but empty array also gives null, since JSONArrayToList maps empty to null.
            v = JSONLoader.JSONArrayToList(JSONLoader.InputStreamToJSONArray(inputStream));
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
        return v;
    }

    /**
     * Converts file path to JSONObject
     *
     * @param file name of the file containing a JSON.
     * @return The JSON object or null on I/O error or if the file content is not a valid JSON object.
     */
    public static JSONObject FileToJSONObject(File file) {
        JSONObject jsonObject = null;
        try {
            InputStream istr = new FileInputStream(file);
            jsonObject = JSONLoader.InputStreamToJSONObject(istr);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "FileToJSONObject() : " + e.toString());
        }
        return jsonObject;
    }

    /**
     * Converts file path to a JSONArray
     *
     * @param file name of the file containing a JSON.
     * @return The JSON array or null on I/O error or if the file content is not a valid JSON array.
     */
    public static JSONArray FileToJSONArray(File file) {
        JSONArray jsonArray = null;
        try {
            InputStream istr = new FileInputStream(file);
            jsonArray = JSONLoader.InputStreamToJSONArray(istr);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "FileToJSONObject() : " + e.toString());
        }
        return jsonArray;
    }

    /**
     * Converts bundle to JSONObject
     *
     * @param bundle to be converted to JSON
     * @return The JSONObject
     */
    public static JSONObject BundleToJSONObject(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        // enumerate over all the keys of a bundle
        for (String key : bundle.keySet()) {
            try {
                jsonObject.put(key, wrap(bundle.get(key)));
            } catch (JSONException e) {
                Log.w(TAG, e.toString());
            }
        }
        return jsonObject;
    }

    /**
     * Converts asset file path (file content JSON) to JSONObject
     *
     * @param assetManager Used to access asset file
     * @param filePath     file path to access asset file
     * @return JSON object.
     */
    public static JSONObject AssetToJSONObject(AssetManager assetManager, String filePath) {
        JSONObject jsonObject = null;
        try {
            // A missing asset makes open throw IOException and the result is null. An opened
            // stream is closed by InputStreamToJSONObject.
            InputStream istr = assetManager.open(filePath);
            jsonObject = JSONLoader.InputStreamToJSONObject(istr);
        } catch (java.io.IOException ioe) {
            Log.w(TAG, ioe.toString());
        }
        return jsonObject;
    }

    /**
     * Converts asset file path (file containing a JSON array) to JSONArray
     *
     * @param assetManager Used to access asset file
     * @param filePath     file path to access asset file
     * @return JSON array.
     */
    public static JSONArray AssetToJSONArray(AssetManager assetManager, String filePath) {
        JSONArray jsonArray = null;
        try {
            InputStream istr = assetManager.open(filePath);
            jsonArray = JSONLoader.InputStreamToJSONArray(istr);
        } catch (java.io.IOException ioe) {
            Log.w(TAG, ioe.toString());
        }
        return jsonArray;
    }

    /**
     * Converts JSONObject to Map
     *
     * @param jsonObject JSON object to be converted.
     * @return Map<String, Object> object.
     */
    public static Map<Object, Object> JSONObjecToMap(JSONObject jsonObject) {
        Map<Object, Object> map = null;
        if (jsonObject != null) {
            // Null input gives a null map. Non-String keys are skipped, nested values convert
            // recursively, and JSON null values stay as null entries.
            map = new HashMap<Object, Object>(jsonObject.length());
            Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                Object key = keys.next();
                if (key instanceof String) {
                    String key_str = (String)key;
                    Object value = jsonObject.opt((String)key);
                    map.put(key_str, JSONLoader.convertToJavaType(value));
                }
            }
        }
        return map;
    }

    /**
     * Converts JSONArray to List
     *
     * @param jsonArray JSON array to be converted.
     * @return List<Object> object.
     */
    public static List<Object> JSONArrayToList(JSONArray jsonArray) {
        List<Object> list = null;
        if (jsonArray != null) {
            list = new ArrayList<Object>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = jsonArray.opt(i);
                list.add(JSONLoader.convertToJavaType(value));
            }
            // An empty array gives null rather than an empty list, and the same holds for nested
            // arrays reached through convertToJavaType.
            if (!list.isEmpty() ) {
                return list;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Converts JSONArray to List of specifed type
     *
     * @param jsonArray JSON array to be converted.
     * @param classOfT  element's type.
     * @return List<T> object.
     */
    public static <T> List<T> JSONArrayToList(JSONArray jsonArray, Class<T> classOfT) {
        // ListUtils.convert maps null to an empty list, so this overload returns an empty list
        // where the untyped one returns null.
        List<Object> tmp = JSONLoader.JSONArrayToList(jsonArray);
        return ListUtils.convert(tmp, classOfT);
    }

    /**
     * Converts Long type to integer type.
     *
     * @param obj JSON object to be converted.
     * @return an Integer, a Float, a Map, a List, the unchanged value or null.
     */
    private static Object convertToJavaType(Object obj) {
        if (obj == null || JSONObject.NULL.equals(obj)) {
            return null;
        } else if (obj instanceof Long) {
            // long uses 64 bits and int 32 bits so we're using int instead.
            Long longValue = (Long) obj;
            // Out-of-range values saturate, e.g. 5000000000 becomes 2147483647 and -5000000000
            // becomes -2147483648.
            if (longValue >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            } else if (longValue <= Integer.MIN_VALUE) {
                return Integer.MIN_VALUE;
            } else {
                return longValue.intValue();
            }
        } else if (obj instanceof Double) {
            // Narrowing loses precision: 0.1 becomes 0.1f, which widens back to
            // 0.10000000149011612.
            return ((Double) obj).floatValue();
        } else if (obj instanceof JSONObject) {
            JSONObject j = (JSONObject) obj;
            return JSONLoader.JSONObjecToMap(j);
        } else if (obj instanceof JSONArray) {
            JSONArray a = (JSONArray) obj;
            return JSONLoader.JSONArrayToList(a);
        } else {
            return obj;
        }
    }

}

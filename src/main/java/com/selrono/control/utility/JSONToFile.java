/*
 * Turns a JSON object or array into its string form and hands it to
 * SavantFileUtils.writeStringToFile, which creates directories, overwrites, syncs and logs
 * failures.
 */
package com.selrono.control.utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONToFile {

    public static void Write(JSONObject json, File file) {
        WriteStr(json.toString(), file);
    }

    public static void Write(JSONArray json, File file) {
        WriteStr(json.toString(), file);
    }

    public static void WriteStr(String json, File file) {
        SavantFileUtils.writeStringToFile(file, json);
    }
}

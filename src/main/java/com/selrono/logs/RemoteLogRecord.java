/*
 * Holds one log entry as plain public fields and converts it to and from a JSON object whose keys
 * match the field names. New records take the current time both as epoch milliseconds and as a
 * year-less text stamp in the device's time zone. Reading JSON tolerates missing keys: numbers
 * default to 0 and strings to null.
 */
package com.selrono.logs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class RemoteLogRecord {
    public int level;
    public String msg;
    public String tag;
    public long timeMillis;
    public String timeStamp;

    public RemoteLogRecord(int level, String tag, String msg) {
        this.level = level;
        this.tag = tag;
        this.msg = msg;
        this.timeMillis = System.currentTimeMillis();
        this.timeStamp = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public RemoteLogRecord(JSONObject obj) {
        this.level = obj.optInt("level");
        this.tag = obj.optString("tag", null);
        this.msg = obj.optString("msg", null);
        this.timeMillis = obj.optLong("timeMillis");
        this.timeStamp = obj.optString("timeStamp", null);
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();

        // Each put has its own guard, so one failing field does not stop the others. A null string
        // value removes its key in org.json, and reading it back gives null again.
        try {
            jsonObject.put("level", level);
        } catch (Exception e) {
        }
        try {
            jsonObject.put("tag", tag);
        } catch (Exception e) {
        }
        try {
            jsonObject.put("msg", msg);
        } catch (Exception e) {
        }
        try {
            jsonObject.put("timeMillis", timeMillis);
        } catch (Exception e) {
        }
        try {
            jsonObject.put("timeStamp", timeStamp);
        } catch (Exception e) {
        }

        return jsonObject;
    }
}

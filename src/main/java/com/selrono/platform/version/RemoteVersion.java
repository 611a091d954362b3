/*
 * Reads a version name and numeric code once, at construction, from the first existing file among
 * version.json in the working directory, /system/version.json and version.txt. The getters then
 * return these fixed values. Only the JSON files supply a code; the text file supplies just a
 * name.
 */
package com.selrono.platform.version;

import com.selrono.control.utility.JSONLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class RemoteVersion implements Version {
    private String name;
    /**
     * Stays 0 when only version.txt or no file is found, since just the JSON branches assign it.
     */
    private long code;

    public RemoteVersion() {
        File file = new File("version.json");
        if (file.exists()) {
            JSONObject json = JSONLoader.FileToJSONObject(file);
            if (json != null) {
                // A missing name key yields an empty string, not null, so the Unknown default
                // below does not apply to it.
                name = json.optString("name");
                code = json.optLong("code");
            }
        } else {
            file = new File("/system/version.json");
            if (file.exists()) {
                JSONObject json = JSONLoader.FileToJSONObject(file);
                if (json != null) {
                    name = json.optString("name");
                    code = json.optLong("code");
                }
            } else {
                // Reached only when neither JSON file exists; only its first line is used as the
                // name.
                File textFile = new File("version.txt");
                if (textFile.exists()) {
                    name = readTextFile(textFile);
                }
            }
        }

        // Null here when no file exists, the JSON parse returned null, or the text file was empty
        // or unreadable.
        if (name == null) {
            name = "Unknown";
        }

        // For example "1#2#3" becomes "1.2.3".
        name = name.replace("#", ".");
    }

    @Override
    public String getVersionName() {
        return name;
    }

    @Override
    public long getVersionCode() {
        return code;
    }

    /**
     * Returns the first line, or null for an empty file or any IOException.
     */
    private String readTextFile(File file) {
        String versionString = null;
        BufferedReader reader = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            versionString = reader.readLine();
            reader.close();
        } catch (IOException e) {
            // do nothing
        } finally {
            if (reader != null) {
                try {
                    // The reader is null only when opening the stream threw.
                    reader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        return versionString;
    }
}

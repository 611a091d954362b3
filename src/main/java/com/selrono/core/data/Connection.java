/*
 * Describes a link between a source and a destination component, with an input name and an
 * InputType, and converts it to and from JSON, a map and a Parcel. The type travels as its label
 * in every form and is resolved back with InputType.fromLabel, which yields null for an unknown or
 * missing label. toMap and writeToParcel both call getLabel on the type, so a Connection whose
 * type is null throws NullPointerException there.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connection implements Parcelable {
    public static final String ID_KEY = "id";
    public static final String SRC_COMPONENT_KEY = "srcComponent";
    public static final String DST_COMPONENT_KEY = "dstComponent";
    public static final String INPUT_KEY = "input";
    public static final String TYPE_KEY = "type";

    public String id;
    public String srcComponent;
    public String dstComponent;
    public String input;
    public InputType type;

    public Connection(String a_id, String a_srcComponent, String a_dstComponent, String a_input, InputType a_type) {
        this.id = a_id;
        this.srcComponent = a_srcComponent;
        this.dstComponent = a_dstComponent;
        this.input = a_input;
        this.type = a_type;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put(ID_KEY, this.id);
        result.put(SRC_COMPONENT_KEY, this.srcComponent);
        result.put(DST_COMPONENT_KEY, this.dstComponent);
        result.put(INPUT_KEY, this.input);
        // Stores the label, such as "audio" for AUDIO_ONLY, not the enum name or numeric value.
        result.put(TYPE_KEY, this.type.getLabel());

        return result;
    }

    public static List<Connection> parseConnections(JSONArray connections) {
        List<Connection> connectionsList = new ArrayList<>();

        if (connections != null) {
            for (int i = 0; i < connections.length(); i++) {
                try {
                    // getJSONObject throws for a non-object element; that element is skipped after
                    // printing the stack trace, and the rest of the array still parses.
                    connectionsList.add(Connection.parseConnection(connections.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return connectionsList;
    }

    private static Connection parseConnection(JSONObject connection) {
        return new Connection(
                connection.optString(ID_KEY),
                connection.optString(SRC_COMPONENT_KEY),
                connection.optString(DST_COMPONENT_KEY),
                connection.optString(INPUT_KEY),
                InputType.fromLabel(connection.optString(TYPE_KEY)));
    }

    /**
     * Returns the first connection whose type matches, or null when none does; a null type matches
     * connections whose type is null.
     */
    public static Connection findConnectionByType(List<Connection> connections, InputType type) {
        Connection outputConnection = null;
        for (Connection connection : connections) {
            // Identity comparison is enough because enum constants are singletons.
            if (connection.type == type) {
                outputConnection = connection;
                break;
            }
        }

        return outputConnection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.srcComponent);
        dest.writeString(this.dstComponent);
        dest.writeString(this.input);
        dest.writeString(this.type.getLabel());
    }

    protected Connection(Parcel in) {
        this.id = in.readString();
        this.srcComponent = in.readString();
        this.dstComponent = in.readString();
        this.input = in.readString();
        // Reads the label written by writeToParcel and maps it back through fromLabel.
        this.type = InputType.fromLabel(in.readString());
    }

    public static final Creator<Connection> CREATOR = new Creator<Connection>() {
        @Override
        public Connection createFromParcel(Parcel source) {
            return new Connection(source);
        }

        @Override
        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };
}

/*
 * Models a text label on a custom screen: a STATIC or DYNAMIC type read through its own adapters,
 * plus properties with a title, a format string and a list of states, each pairing a state name
 * with a default value.
 */
package com.selrono.core.data.customscreens.items;

import androidx.annotation.Keep;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.selrono.core.data.customscreens.parsers.GsonTypeAdapters;

import java.util.List;

@Keep
public class Label extends Element {

    @Keep
    public enum LabelType {
        STATIC,
        DYNAMIC;

        /**
         * These take effect only once registered, as getCustomScreenGsonParser does for both.
         */
        public static final JsonSerializer<LabelType> SERIALIZER = GsonTypeAdapters.TEXTYPE_SERIALIZER;
        public static final JsonDeserializer<LabelType> DESERIALIZER = GsonTypeAdapters.TEXT_TYPE_DESERIALIZER;
    }

    @SerializedName("type")
    public LabelType type;

    @SerializedName("properties")
    public Properties properties;

    @Keep
    public static class Properties {
        @SerializedName("title")
        public String title;
        @SerializedName("states")
        public List<State> states;
        @SerializedName("formatString")
        public String formatString;
    }

    @Keep
    public static class State {
        @SerializedName("defaultValue")
        public String defaultValue;
        @SerializedName("state")
        public String state;
    }

}

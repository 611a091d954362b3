/*
 * Describes one button on a custom screen: an integer type plus properties that hold its titles,
 * state binding, hold timing and the service requests for press, hold and release, with a toggled
 * counterpart of each. Properties supplies its own adapters, and once they are registered they
 * replace Gson's reflective handling of that class.
 */
package com.selrono.core.data.customscreens.items;

import androidx.annotation.Keep;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.customscreens.parsers.GsonTypeAdapters;

@Keep
public class Button extends Element {

    @SerializedName("type")
    public int type;

    @SerializedName("properties")
    public Properties properties;

    @Keep
    public static class Properties {

        /**
         * Registered in SavantCustomScreenData.getCustomScreenGsonParser; without that
         * registration, Properties would fall back to plain reflection on the serialized names
         * below.
         */
        public static final JsonSerializer<Properties> SERIALIZER = GsonTypeAdapters.BUTTON_PROPERTIES_SERIALIZER;
        public static final JsonDeserializer<Properties> DESERIALIZER = GsonTypeAdapters.BUTTON_PROPERTIES_DESERIALIZER;

        @SerializedName("title")
        public String title;

        @SerializedName("toggleTitle")
        public String toggleTitle;

        @SerializedName("state")
        public String state;

        /**
         * Boxed types here and below let a value absent from the JSON stay null, so it is distinct
         * from false or zero.
         */
        @SerializedName("invertState")
        public Boolean invertState;

        /**
         * Press, hold and release each have a toggle counterpart below, giving six request fields
         * that are set independently, and any of them may be null.
         */
        @SerializedName("pressRequest")
        public SavantMessages.ServiceRequest pressRequest;

        @SerializedName("holdRequest")
        public SavantMessages.ServiceRequest holdRequest;

        @SerializedName("releaseRequest")
        public SavantMessages.ServiceRequest releaseRequest;

        @SerializedName("togglePressRequest")
        public SavantMessages.ServiceRequest togglePressRequest;

        @SerializedName("toggleHoldRequest")
        public SavantMessages.ServiceRequest toggleHoldRequest;

        @SerializedName("toggleReleaseRequest")
        public SavantMessages.ServiceRequest toggleReleaseRequest;

        @SerializedName("holdDelay")
        public Float holdDelay;

        @SerializedName("holdRepeatInterval")
        public Float holdRepeatInterval;

        @SerializedName("sendReleaseAfterHold")
        public Boolean sendReleaseAfterHold;


        @Override
        public String toString() {
            return "Properties{" +
                    "title='" + title + '\'' +
                    ", toggleTitle='" + toggleTitle + '\'' +
                    ", state='" + state + '\'' +
                    ", invertState=" + invertState +
                    ", pressRequest=" + pressRequest +
                    ", holdRequest=" + holdRequest +
                    ", releaseRequest=" + releaseRequest +
                    ", togglePressRequest=" + togglePressRequest +
                    ", toggleHoldRequest=" + toggleHoldRequest +
                    ", toggleReleaseRequest=" + toggleReleaseRequest +
                    ", holdDelay=" + holdDelay +
                    ", holdRepeatInterval=" + holdRepeatInterval +
                    ", sendReleaseAfterHold=" + sendReleaseAfterHold +
                    '}';
        }
    }
}

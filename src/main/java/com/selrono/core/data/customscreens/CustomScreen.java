/*
 * Models one custom screen as Gson reads it: an id, a name and a version, a layout whose
 * properties hold a list of column counts, and a list of element groups. Each group picks its
 * arrangement through LayoutType and holds up to one label and three buttons. @Keep keeps the
 * names that Gson reflects on.
 */
package com.selrono.core.data.customscreens;

import androidx.annotation.Keep;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.selrono.core.data.customscreens.items.Button;
import com.selrono.core.data.customscreens.items.Label;
import com.selrono.core.data.customscreens.parsers.GsonTypeAdapters;

import java.util.List;

@Keep
public class CustomScreen {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("version")
    public int version;

    @SerializedName("layout")
    public Layout layout;

    @SerializedName("elementGroups")
    public List<ElementGroup> elementGroups;


    @Keep
    public static class Layout {

        @SerializedName("type")
        public int type;

        @SerializedName("properties")
        public Properties properties;
    }

    @Keep
    public static class ElementGroup {

        public static final JsonSerializer<ElementGroup> SERIALIZER = GsonTypeAdapters.ELEMENT_GROUP_SERIALIZER;
        public static final JsonDeserializer<ElementGroup> DESERIALIZER = GsonTypeAdapters.ELEMENT_GROUP_DESERIALIZER;

        @SerializedName("layout")
        public LayoutType layoutType;

        public Label label; // Optional, based on the type
        public Button button; // Optional, based on the type
        public Button button1; // Optional, based on the type
        public Button button2; // Optional, based on the type

        @Keep
        public enum LayoutType {
            SINGLE_LABEL,
            SINGLE_BUTTON,
            LABEL_AND_BUTTON,
            LABEL_AND_TWO_BUTTONS;

            public static final JsonSerializer<LayoutType> SERIALIZER = GsonTypeAdapters.ELEMENT_GROUP_LAYOUT_TYPE_SERIALIZER;
            public static final JsonDeserializer<LayoutType> DESERIALIZER = GsonTypeAdapters.ELEMENT_GROUP_LAYOUT_TYPE_DESERIALIZER;

        }
    }

    public static class Properties {
        @SerializedName("columnsPerRow")
        public List<Integer> columnsPerRow;
    }
}

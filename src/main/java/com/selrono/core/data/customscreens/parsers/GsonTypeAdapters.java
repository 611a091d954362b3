/*
 * Gson serializers and deserializers, for registration on a Gson builder, that turn custom-screen
 * element groups, their layout and label type enums and button properties into JSON and back. The
 * element group adapters hand the layout, label and buttons back to the context, so how those
 * nested values look depends on which adapters are registered next to these. Both enums travel as
 * small integers rather than names. Button properties carry six service requests, which the two
 * private helpers turn into flat objects and back: a null request becomes JSON null, and JSON null
 * or a non-object becomes null.
 */
package com.selrono.core.data.customscreens.parsers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.customscreens.CustomScreen;
import com.selrono.core.data.customscreens.items.Button;
import com.selrono.core.data.customscreens.items.Label;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Holds only stateless anonymous adapter instances and static helpers, so one set of constants can
 * be shared by any number of Gson instances.
 */
public class GsonTypeAdapters {

    /**
     * Writes {"layout": n, "elements": {label, button, button1, button2}} and always passes all
     * four elements to the context, whatever the layout. On the way back, the deserializer's
     * layout switch, not which keys are present, decides which elements are read.
     */
    public static final JsonSerializer<CustomScreen.ElementGroup> ELEMENT_GROUP_SERIALIZER = new JsonSerializer<CustomScreen.ElementGroup>() {
        public JsonElement serialize(CustomScreen.ElementGroup src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            // The explicit enum class routes the layout through a registered LayoutType adapter,
            // such as the numeric one below.
            json.add("layout", context.serialize(src.layoutType, CustomScreen.ElementGroup.LayoutType.class));

            JsonElement label = context.serialize(src.label, Label.class);
            JsonElement button0 = context.serialize(src.button, Button.class);
            JsonElement button1 = context.serialize(src.button1, Button.class);
            JsonElement button2 = context.serialize(src.button2, Button.class);

            JsonObject elementJson = new JsonObject();
            elementJson.add("label", label);
            elementJson.add("button", button0);
            elementJson.add("button1", button1);
            elementJson.add("button2", button2);

            json.add("elements", elementJson);

            return json;
        }
    };

    /**
     * Rebuilds a group by reading the layout first and then only the element keys that layout
     * uses. Any other element stays null even if its key is present in the JSON. Both "layout" and
     * "elements" must be present: a missing "elements" member gives null, and calling
     * getAsJsonObject on it throws, while the switch needs a non-null layout.
     */
    public static final JsonDeserializer<CustomScreen.ElementGroup> ELEMENT_GROUP_DESERIALIZER = new JsonDeserializer<CustomScreen.ElementGroup>() {
        @Override
        public CustomScreen.ElementGroup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            CustomScreen.ElementGroup elementGroup = new CustomScreen.ElementGroup();
            elementGroup.layoutType = context.deserialize(json.getAsJsonObject().get("layout"), CustomScreen.ElementGroup.LayoutType.class);

            JsonObject elements = json.getAsJsonObject().get("elements").getAsJsonObject();

            switch (elementGroup.layoutType) {
                case SINGLE_LABEL:
                    elementGroup.label = context.deserialize(elements.get("label"), Label.class);
                    break;

                case SINGLE_BUTTON:
                    elementGroup.button = context.deserialize(elements.get("button"), Button.class);
                    break;

                case LABEL_AND_BUTTON:
                    elementGroup.label = context.deserialize(elements.get("label"), Label.class);
                    elementGroup.button = context.deserialize(elements.get("button"), Button.class);
                    break;
                // This layout fills button1 and button2 and leaves button null.
                case LABEL_AND_TWO_BUTTONS:
                    elementGroup.label = context.deserialize(elements.get("label"), Label.class);
                    elementGroup.button1 = context.deserialize(elements.get("button1"), Button.class);
                    elementGroup.button2 = context.deserialize(elements.get("button2"), Button.class);
                    break;
            }

            return elementGroup;
        }
    };

    /**
     * Writes the layouts as the numbers 1 to 4, which the deserializer below must read with the
     * same numbering. A constant not listed here is written as JSON null.
     */
    public static final JsonSerializer<CustomScreen.ElementGroup.LayoutType> ELEMENT_GROUP_LAYOUT_TYPE_SERIALIZER = new JsonSerializer<CustomScreen.ElementGroup.LayoutType>() {
        public JsonElement serialize(CustomScreen.ElementGroup.LayoutType src, Type typeOfSrc, JsonSerializationContext context) {
            switch (src) {
                case SINGLE_LABEL:
                    return new JsonPrimitive(1);
                case SINGLE_BUTTON:
                    return new JsonPrimitive(2);
                case LABEL_AND_BUTTON:
                    return new JsonPrimitive(3);
                case LABEL_AND_TWO_BUTTONS:
                    return new JsonPrimitive(4);
                default:
                    return JsonNull.INSTANCE;
            }
        }
    };

    /**
     * Reads the number back: 1 to 3 map directly, and any other integer, 4 included, yields
     * LABEL_AND_TWO_BUTTONS. For example, 7 reads as LABEL_AND_TWO_BUTTONS. A non-numeric element
     * makes getAsInt throw.
     */
    public static final JsonDeserializer<CustomScreen.ElementGroup.LayoutType> ELEMENT_GROUP_LAYOUT_TYPE_DESERIALIZER = new JsonDeserializer<CustomScreen.ElementGroup.LayoutType>() {
        public CustomScreen.ElementGroup.LayoutType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            switch (json.getAsInt()) {
                case 1:
                    return CustomScreen.ElementGroup.LayoutType.SINGLE_LABEL;
                case 2:
                    return CustomScreen.ElementGroup.LayoutType.SINGLE_BUTTON;
                case 3:
                    return CustomScreen.ElementGroup.LayoutType.LABEL_AND_BUTTON;
                default:
                    return CustomScreen.ElementGroup.LayoutType.LABEL_AND_TWO_BUTTONS;
            }
        }
    };

    /**
     * Label types use 1 for STATIC and 2 for DYNAMIC, and any other constant writes JSON null.
     */
    public static final JsonSerializer<Label.LabelType> TEXTYPE_SERIALIZER = new JsonSerializer<Label.LabelType>() {
        public JsonElement serialize(Label.LabelType src, Type typeOfSrc, JsonSerializationContext context) {
            switch (src) {
                case STATIC:
                    return new JsonPrimitive(1);
                case DYNAMIC:
                    return new JsonPrimitive(2);
                default:
                    return JsonNull.INSTANCE;
            }
        }
    };

    /**
     * Only 1 reads as STATIC; every other integer, such as 0 or 2, reads as DYNAMIC.
     */
    public static final JsonDeserializer<Label.LabelType> TEXT_TYPE_DESERIALIZER = new JsonDeserializer<Label.LabelType>() {
        public Label.LabelType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            switch (json.getAsInt()) {
                case 1:
                    return Label.LabelType.STATIC;
                default:
                    return Label.LabelType.DYNAMIC;
            }
        }
    };

    /**
     * Writes every property key even when its value is null, because addProperty stores a null as
     * JSON null, which the deserializer below treats like a missing key. The six requests go
     * through serializeServiceRequest rather than the context, so their inner key names are fixed
     * in this class.
     */
    public static final JsonSerializer<Button.Properties> BUTTON_PROPERTIES_SERIALIZER = new JsonSerializer<Button.Properties>() {
        public JsonElement serialize(Button.Properties src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            json.addProperty("title", src.title);
            json.addProperty("state", src.state);
            json.addProperty("toggleTitle", src.toggleTitle);
            json.addProperty("invertState", src.invertState);

            json.addProperty("holdDelay", src.holdDelay);
            json.addProperty("holdRepeatInterval", src.holdRepeatInterval);
            json.addProperty("sendReleaseAfterHold", src.sendReleaseAfterHold);

            json.add("pressRequest", serializeServiceRequest(src.pressRequest, context));
            json.add("holdRequest", serializeServiceRequest(src.holdRequest, context));
            json.add("releaseRequest", serializeServiceRequest(src.releaseRequest, context));

            json.add("togglePressRequest", serializeServiceRequest(src.togglePressRequest, context));
            json.add("toggleHoldRequest", serializeServiceRequest(src.toggleHoldRequest, context));
            json.add("toggleReleaseRequest", serializeServiceRequest(src.toggleReleaseRequest, context));

            return json;
        }
    };

    /**
     * Each scalar is read only when its key exists and is not JSON null; otherwise it stays null,
     * except title, which falls back to an empty string. Example: {"title": null, "state": "on"}
     * gives title "" and state "on", with every other field null.
     */
    public static final JsonDeserializer<Button.Properties> BUTTON_PROPERTIES_DESERIALIZER = new JsonDeserializer<Button.Properties>() {
        @Override
        public Button.Properties deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            Button.Properties properties = new Button.Properties();
            JsonObject object = json.getAsJsonObject();

            JsonElement title = object.get("title");
            properties.title = title != null && !title.isJsonNull() ? title.getAsString() : "";

            JsonElement state = object.get("state");
            properties.state = state != null && !state.isJsonNull() ? state.getAsString() : null;

            JsonElement toggleTitle = object.get("toggleTitle");
            properties.toggleTitle = toggleTitle != null && !toggleTitle.isJsonNull() ? toggleTitle.getAsString() : null;

            JsonElement invertState = object.get("invertState");
            properties.invertState = invertState != null && !invertState.isJsonNull() ? invertState.getAsBoolean() : null;

            JsonElement holdDelay = object.get("holdDelay");
            properties.holdDelay = holdDelay != null && !holdDelay.isJsonNull() ? holdDelay.getAsFloat() : null;

            JsonElement holdRepeatInterval = object.get("holdRepeatInterval");
            properties.holdRepeatInterval = holdRepeatInterval != null && !holdRepeatInterval.isJsonNull() ? holdRepeatInterval.getAsFloat() : null;

            JsonElement sendReleaseAfterHold = object.get("sendReleaseAfterHold");
            properties.sendReleaseAfterHold = sendReleaseAfterHold != null && !sendReleaseAfterHold.isJsonNull() ? sendReleaseAfterHold.getAsBoolean() : null;

            // A missing, null or non-object entry leaves that request null.
            properties.pressRequest = deserializeServiceRequest(object.get("pressRequest"), context);
            properties.holdRequest = deserializeServiceRequest(object.get("holdRequest"), context);
            properties.releaseRequest = deserializeServiceRequest(object.get("releaseRequest"), context);
            properties.togglePressRequest = deserializeServiceRequest(object.get("togglePressRequest"), context);
            properties.toggleHoldRequest = deserializeServiceRequest(object.get("toggleHoldRequest"), context);
            properties.toggleReleaseRequest = deserializeServiceRequest(object.get("toggleReleaseRequest"), context);

            return properties;
        }
    };

    /**
     * Returns null for anything that is not a JSON object, which covers a missing key and JSON
     * null. The JSON keys "serviceId" and "variantId" feed the fields serviceID and variantID,
     * matching the names serializeServiceRequest writes.
     */
    private static SavantMessages.ServiceRequest deserializeServiceRequest(JsonElement json, JsonDeserializationContext context) {
        if (json != null && json.isJsonObject()) {

            JsonObject jsonObject = json.getAsJsonObject();

            SavantMessages.ServiceRequest serviceRequest = new SavantMessages.ServiceRequest();

            JsonElement serviceID = jsonObject.get("serviceId");
            serviceRequest.serviceID = serviceID != null && !serviceID.isJsonNull() ? serviceID.getAsString() : null;

            JsonElement zone = jsonObject.get("zone");
            serviceRequest.zone = zone != null && !zone.isJsonNull() ? zone.getAsString() : null;

            JsonElement component = jsonObject.get("component");
            serviceRequest.component = component != null && !component.isJsonNull() ? component.getAsString() : null;

            JsonElement logicalComponent = jsonObject.get("logicalComponent");
            serviceRequest.logicalComponent = logicalComponent != null && !logicalComponent.isJsonNull() ? logicalComponent.getAsString() : null;

            JsonElement variantID = jsonObject.get("variantId");
            serviceRequest.variantID = variantID != null && !variantID.isJsonNull() ? variantID.getAsString() : null;

            JsonElement request = jsonObject.get("request");
            serviceRequest.request = request != null && !request.isJsonNull() ? request.getAsString() : null;

            JsonElement requestArguments = jsonObject.get("arguments");
            // Only a missing "arguments" key maps to null here; a present value is handed to the
            // context to build a raw Map.
            serviceRequest.requestArguments = requestArguments != null ? context.deserialize(requestArguments, Map.class) : null;

            return serviceRequest;
        }
        return null;
    }


    /**
     * Mirrors deserializeServiceRequest: a null request becomes JSON null, and every string key is
     * written even when its value is null, as JSON null.
     */
    private static JsonElement serializeServiceRequest(SavantMessages.ServiceRequest serviceRequest, JsonSerializationContext context) {

        if (serviceRequest != null) {

            JsonObject serviceRequestJson = new JsonObject();

            serviceRequestJson.addProperty("serviceId", serviceRequest.serviceID);
            serviceRequestJson.addProperty("zone", serviceRequest.zone);
            serviceRequestJson.addProperty("component", serviceRequest.component);
            serviceRequestJson.addProperty("logicalComponent", serviceRequest.logicalComponent);
            serviceRequestJson.addProperty("variantId", serviceRequest.variantID);
            serviceRequestJson.addProperty("request", serviceRequest.request);

            // Arguments are left out when null or empty. Because the reader maps a missing
            // "arguments" key to null, an empty map comes back as null after a round trip.
            if (serviceRequest.requestArguments != null && !serviceRequest.requestArguments.isEmpty()) {
                serviceRequestJson.add("arguments", context.serialize(serviceRequest.requestArguments));
            }

            return serviceRequestJson;
        }

        return JsonNull.INSTANCE;
    }

}

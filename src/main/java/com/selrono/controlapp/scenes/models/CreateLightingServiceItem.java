/*
 * Groups light entities by room and moves their settings between a scene's "lighting" services and
 * these editable entity items. The constructor builds the room-to-entities map and the room list,
 * and it sets default levels. createFromSceneItem then overwrites levels, colors and daylight
 * choices from an existing scene. saveToSceneItem writes the shown lights back as one state map
 * per service state scope. Color, Kelvin and brightness travel as comma-separated strings: the
 * getter helpers build them on save, and decodeColorValue and decodeBrightness parse them on load.
 * Parcelling writes the map size, then each room key with its list, then the room list, and the
 * Parcel constructor reads them back in that order.
 */
package com.selrono.controlapp.scenes.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.services.lighting.data.LightEntityItem;
import com.selrono.core.connection.SavantMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import savant.savantmvp.model.environmental.lighting.ColorUpdate;
import savant.savantmvp.model.environmental.lighting.ColorUtilsKt;
import savant.savantmvp.model.environmental.lighting.WhiteTemperature;

public class CreateLightingServiceItem implements SceneModel {
    /**
     * Keyed by room name, with each list holding that room's entities in input order; mRooms holds
     * one RoomItem per distinct room in first-seen order, and its status flag marks rooms that
     * have a light in the scene.
     */
    public HashMap<String, List<LightEntityItem>> mRoomToEntities;
    public List<RoomItem> mRooms;

    public CreateLightingServiceItem(List<LightEntityItem> entities) {
        mRoomToEntities = new HashMap<>();
        mRooms = new ArrayList<>();
        for (LightEntityItem entity : entities) {
            // A room seen for the first time gets both a new list and a RoomItem, so the map keys
            // and mRooms stay in step; for example, entities in rooms A, B, A give keys {A, B} and
            // mRooms [A, B].
            if (mRoomToEntities.get(entity.entity.room) == null) {
                mRoomToEntities.put(entity.entity.room, new ArrayList<>());
                mRooms.add(new RoomItem(entity.entity.room));
            }
            mRoomToEntities.get(entity.entity.room).add(entity);

            // Default levels before any scene is loaded: dimmers start at 100 and other lights at
            // 1, and these are the values written for plain lights if nothing overwrites them.
            if (entity.isDimmer()) {
                entity.percentage = 100;
            } else {
                entity.percentage = 1;
            }
        }
    }

    /**
     * Lights whose showSlider is false are skipped entirely. The lighting map built here replaces
     * whatever map the scene held under "lighting". A room that gets a light state here is taken
     * out of envRooms of the power item at key 1, and that power item is dropped once its room
     * list is empty.
     */
    @Override
    public void saveToSceneItem(SavantScene.SceneItem sceneItem) {
        HashMap<String, HashMap<String, Object>> scopeToStateMap = new HashMap<>();
        Map<String, SavantScene.SceneService> lightMap = new HashMap<>();

        for (List<LightEntityItem> entityItems : mRoomToEntities.values()) {
            for (LightEntityItem light : entityItems) {
                if (!light.showSlider) {
                    continue;
                }
                // A null lookup means this scope is new, so its map is created with empty room
                // lists, the serviceID and an empty states map; the re-fetch afterwards is needed
                // because serviceStateMap is still null on that path.
                HashMap<String, Object> serviceStateMap = scopeToStateMap.get(light.entity.service.getStateScope());
                if (serviceStateMap == null) {
                    scopeToStateMap.put(light.entity.service.getStateScope(), new HashMap<>());
                    scopeToStateMap.get(light.entity.service.getStateScope()).put("rooms", new ArrayList<String>());
                    scopeToStateMap.get(light.entity.service.getStateScope()).put("naturalLightRooms", new ArrayList<String>());
                    scopeToStateMap.get(light.entity.service.getStateScope()).put("serviceID", light.entity.service.serviceID);
                    scopeToStateMap.get(light.entity.service.getStateScope()).put("states", new HashMap<String, String>());
                }
                serviceStateMap = scopeToStateMap.get(light.entity.service.getStateScope());
                // Each room is listed once per scope even when it has many lights, so the
                // daylight-room entry and the power-item removal run only for the first light of a
                // room in that scope.
                if (!((ArrayList<String>) serviceStateMap.get("rooms")).contains(light.entity.room)) {
                    ((ArrayList<String>) serviceStateMap.get("rooms")).add(light.entity.room);
                    if (light.isSelectedAsDayLight) {
                        ((ArrayList<String>) serviceStateMap.get("naturalLightRooms")).add(light.entity.room);
                    }
                    SavantScene.ScenePower scenePower = sceneItem.powerItems.get(1);
                    if (scenePower != null) {
                        scenePower.envRooms.remove(light.entity.room);
                        if (scenePower.envRooms.isEmpty()) {
                            sceneItem.powerItems.remove(1);
                        }
                    }
                }
                // Daylight lights replace their own key with "<room>.NaturalLightIsOn" = "1", so
                // all daylight lights in a room share one key. Otherwise a 0-10 dual light stores
                // "kelvin,percentage,previousBrightness", a smart bulb or DMX light stores
                // "r,g,b,w,percentage,previousBrightness", and any other light stores just the
                // percentage, e.g. "100".
                String lightIdentifier = light.getStateEnding();
                String stateValue;
                if (light.isSelectedAsDayLight) {
                    lightIdentifier = light.entity.room.concat(".NaturalLightIsOn");
                    stateValue = "1";
                } else {
                    if (light.is0To10Dual()) {
                        stateValue = getKelvinValue(light);
                    } else if (light.isSmartBulb() || light.isDMX()) {
                        stateValue = getColorValue(light);
                    } else {
                        stateValue = String.valueOf(light.percentage);
                    }
                }

                ((HashMap<String, Object>) serviceStateMap.get("states")).put(lightIdentifier, stateValue);
                // Each light rebuilds the SceneService around the same shared serviceStateMap, so
                // the entry left for a scope after the loop carries every light written to it.
                lightMap.put(light.entity.service.getStateScope(), new SavantScene.SceneService(light.entity.service.getStateScope(), serviceStateMap));
            }
        }
        sceneItem.sceneServicesByType.put("lighting", lightMap);
    }

    /**
     * Chooses the format by field count after splitting on commas. Six fields are
     * r,g,b,w,level,previous, with Kelvin estimated from RGBW. Seven fields take Kelvin from field
     * 4. Three fields are kelvin,level,previous, with RGBW and hue/saturation derived from the
     * Kelvin; for example, "2700,80,80" gives kelvin 2700 and 80 as the value argument. Any other
     * count returns the fallback below, and a non-numeric field makes Integer.parseInt throw
     * NumberFormatException.
     */
    private ColorUpdate decodeColorValue(String decodeValue) {
        // In the bar form, r, g, b and w come from the part before the bar, and the brightness
        // argument is field 0 of the part after it; tracing the example below gives r, g, b and w
        // of 255 and a brightness of 3456.
        if (decodeValue.contains("|")) {
            // Stored as //rgbw_value/Kelvin/brightness//
            // ex: 255,255,255,255|3456,80,80
            String[] values = decodeValue.split("\\|");
            String colorValueWithKelvin = values[0];
            String brightnessValue = getColorValueForIndex(values[1], 0);
            int brightness = SavantMessages.getIntValue(brightnessValue);
            int r = SavantMessages.getIntValue(getColorValueForIndex(colorValueWithKelvin, 0));
            int g = SavantMessages.getIntValue(getColorValueForIndex(colorValueWithKelvin, 1));
            int b = SavantMessages.getIntValue(getColorValueForIndex(colorValueWithKelvin, 2));
            int w = SavantMessages.getIntValue(getColorValueForIndex(colorValueWithKelvin, 3));
            List<Float> hsvValues = ColorUtilsKt.convertRGBWToHSV(r, g, b, w);
            return new ColorUpdate(hsvValues.get(0), hsvValues.get(1), hsvValues.get(2), 0, r, g, b, w, brightness, false);
        } else {
            // The regex also trims spaces around commas, so "1, 2 ,3" yields three clean fields.
            List<String> values = Arrays.asList(decodeValue.split("\\s*,\\s*"));
            if (values.size() == 6) {
                int r = Integer.parseInt(values.get(0));
                int g = Integer.parseInt(values.get(1));
                int b = Integer.parseInt(values.get(2));
                int w = Integer.parseInt(values.get(3));
                List<Float> hsvValues = ColorUtilsKt.convertRGBWToHSV(r, g, b, w);
                int kelvin = WhiteTemperature.Companion.convertRGBWToEstimatedKelvin(r, g, b, w);
                return new ColorUpdate(hsvValues.get(0), hsvValues.get(1), hsvValues.get(2), 0, r, g, b, w, kelvin, false);
            } else if (values.size() == 7) {
                int r = Integer.parseInt(values.get(0));
                int g = Integer.parseInt(values.get(1));
                int b = Integer.parseInt(values.get(2));
                int w = Integer.parseInt(values.get(3));
                List<Float> hsvValues = ColorUtilsKt.convertRGBWToHSV(r, g, b, w);
                int kelvin = Integer.parseInt(values.get(4));
                return new ColorUpdate(hsvValues.get(0), hsvValues.get(1), hsvValues.get(2), 0, r, g, b, w, kelvin, false);
          } else if (values.size() == 3) {
                int kelvin = Integer.parseInt(values.get(0));
                int b = Integer.parseInt(values.get(1));
                WhiteTemperature whiteTemperature = WhiteTemperature.Companion.convertKelvinToHSRGBW(kelvin);
                return new ColorUpdate(whiteTemperature.getFakeH(), whiteTemperature.getFakeS(), b, 0, whiteTemperature.getR(), whiteTemperature.getG(), whiteTemperature.getB(), whiteTemperature.getW(), kelvin, false);
            }
        }
        // Fallback for unrecognised field counts, marked with a Kelvin of -1.
        return new ColorUpdate(0, 0, 0, 0, 255, 100, 100, 100, -1, false);
    }

    /**
     * An index past the last comma-separated field throws ArrayIndexOutOfBoundsException.
     */
    private String getColorValueForIndex(String colorValue, int index) {
        String[] values = colorValue.split(",");
        return values[index];
    }

    /**
     * Picks the level field from each format: index 1 after the bar (80 in the example), index 4
     * of six fields, index 1 of three fields and index 5 of seven fields, or 0 otherwise. These
     * are the positions where getColorValue, getKelvinValue and getColorWithKelvinValue place
     * light.percentage.
     */
    private int decodeBrightness(String decodeValue) {
        if (decodeValue.contains("|")) {
            // Stored as //rgbw_value/Kelvin/brightness//
            // ex: 255,255,255,255|3456,80,80
            String[] values = decodeValue.split("\\|");
            String brightnessValue = getColorValueForIndex(values[1], 1);
            return SavantMessages.getIntValue(brightnessValue);
        } else {
            List<String> values = Arrays.asList(decodeValue.split("\\s*,\\s*"));
            if (values.size() == 6) {
                int previousBrightness = Integer.parseInt(values.get(4));
                return previousBrightness;
            } else if (values.size() == 3) {
                int lastBrightness = Integer.parseInt(values.get(1));
                return lastBrightness;
            } else if (values.size() == 7) {
                int previousBrightness = Integer.parseInt(values.get(5));
                return previousBrightness;
            }
        }
        return 0;
    }

    /**
     * Builds the six-field form; for example, color (10,20,30,40) with percentage 75 and
     * previousBrightness 60 gives "10,20,30,40,75,60". A null color gives a default that also
     * parses as six fields.
     */
    private String getColorValue(LightEntityItem light) {
        return light.color != null ?
                light.color.getR() + "," + light.color.getG() + "," + light.color.getB() + "," + light.color.getW() + "," + light.percentage + "," + light.previousBrightness :
                "0,0,0,255,100,100";
    }

    /**
     * Seven-field form, with the Kelvin inserted before the level; a null color yields a Kelvin of
     * -1.
     */
    private String getColorWithKelvinValue(LightEntityItem light) {
        return light.color != null ?
                light.color.getR() + "," + light.color.getG() + "," + light.color.getB() + "," + light.color.getW() + "," + light.color.getKelvin() +"," + light.percentage + "," + light.previousBrightness :
                "0,0,0,255,-1,100,100";
    }

    /**
     * Three-field form for 0-10 dual lights; a null color yields "-1,100,100".
     */
    private String getKelvinValue(LightEntityItem light) {
        return light.color != null ?
                light.color.getKelvin() + "," + light.percentage + "," + light.previousBrightness : "-1,100,100";
    }

    /**
     * Every room status is reset to false before matching, but only when sceneItem is non-null; a
     * missing lighting map then leaves all rooms unmarked. Each lighting service is matched
     * against every room it lists.
     */
    @Override
    public void createFromSceneItem(Context context, SavantScene.SceneItem sceneItem) {
        if (sceneItem == null) return;

        for (RoomItem rm : mRooms) {
            rm.status = false;
        }

        Map<String, SavantScene.SceneService> lightMap = sceneItem.sceneServicesByType.get("lighting");
        if (lightMap == null) return;

        for (SavantScene.SceneService service : lightMap.values()) {
            for (Map.Entry<String, List<LightEntityItem>> roomEntit : mRoomToEntities.entrySet()) {
                if (service.rooms.contains(roomEntit.getKey())) {
                    for (LightEntityItem light : roomEntit.getValue()) {
                        // The stored flag goes through String.valueOf and parseInt, so both "1"
                        // and the number 1 count, while a non-numeric value throws. The room is
                        // marked on, but only daylight-capable lights are selected and shown.
                        if (service.states.keySet().contains(light.entity.room + ".NaturalLightIsOn")
                                && Integer.parseInt(String.valueOf(service.states.get(light.entity.room + ".NaturalLightIsOn"))) == 1) {
                            // The lookup depends on RoomItem.equals matching an item made from the
                            // same room name as the one the constructor added; a miss returns -1
                            // and get throws.
                            mRooms.get(mRooms.indexOf(new RoomItem(roomEntit.getKey()))).status = true;
                            if (light.entity.daylightCapable) {
                                light.isSelectedAsDayLight = true;
                                light.showSlider = true;
                            }
                        }
                        // A light is skipped unless its own state key is present and the service
                        // belongs to the light's own scope, because one room can appear in several
                        // lighting services.
                        if (!service.states.keySet().contains(light.getStateEnding()) ||
                                !service.getStateScope().equals(light.entity.service.getStateScope())) continue;

                        // For color-capable lights, a null string leaves the defaults from the
                        // constructor in place, but the light is still shown and its room marked
                        // on.
                        if (light.isSmartBulb() || light.isDMX() || light.is0To10Dual()) {
                            String colorValue = SavantMessages.getStringValue(service.states.get(light.getStateEnding()));
                            if (colorValue != null) {
                                light.color = decodeColorValue(colorValue);
                                light.percentage = decodeBrightness(colorValue);
                            }
                        } else {
                            light.percentage = SavantMessages.getIntValue(service.states.get(light.getStateEnding()));
                        }
                        light.showSlider = true;
                        mRooms.get(mRooms.indexOf(new RoomItem(light.entity.room))).status = true;
                    }
                }
            }
        }
    }



    //region ------------------------ Parcelable ---------------------------

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is map size, then key/list pairs, then mRooms; the Parcel constructor below
        // must read in exactly this order.
        dest.writeInt(this.mRoomToEntities.size());
        for (Map.Entry<String, List<LightEntityItem>> entry : this.mRoomToEntities.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeList(entry.getValue());
        }
        dest.writeList(this.mRooms);
    }

    protected CreateLightingServiceItem(Parcel in) {
        int mRoomToEntitiesSize = in.readInt();
        this.mRoomToEntities = new HashMap<String, List<LightEntityItem>>();
        for (int i = 0; i < mRoomToEntitiesSize; i++) {
            String key = in.readString();
            List<LightEntityItem> value = new ArrayList<LightEntityItem>();
            // The LightEntityItem class loader lets readList rebuild the list's elements.
            in.readList(value, LightEntityItem.class.getClassLoader());
            this.mRoomToEntities.put(key, value);
        }
        this.mRooms = new ArrayList<>();
        in.readList(this.mRooms, RoomItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<CreateLightingServiceItem> CREATOR = new Parcelable.Creator<CreateLightingServiceItem>() {
        @Override
        public CreateLightingServiceItem createFromParcel(Parcel source) {
            return new CreateLightingServiceItem(source);
        }

        @Override
        public CreateLightingServiceItem[] newArray(int size) {
            return new CreateLightingServiceItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }
    //endregion
}

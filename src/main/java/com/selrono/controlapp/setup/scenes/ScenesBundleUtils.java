/*
 * Holds the bundle keys shared by the scene setup screens, small typed readers for them, and a
 * query that collects the sceneable entities of one service category for the device stored in a
 * bundle. getEntities reads that device, picks a fetch method by its service type and returns that
 * method's list. Each fetch method asks the system data for entities of one service ID and keeps
 * only those of the matching entity class that are sceneable and sit in a known room.
 */
package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;

import com.selrono.Savant;
import com.selrono.controlapp.scenes.models.SceneModel;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;

import java.util.ArrayList;
import java.util.List;

public class ScenesBundleUtils {

    public static final String IS_NEW_SCENE = "is_new_scene";

    public static final String SCENE_IS_GLOBAL = "scene_is_global";
    public static final String SCENE_ID = "scene_id";
    public static final String SCENE_IMAGE_KEY = "image_key";
    public static final String SCENE_HAS_CUSTOM_IMAGE = "has_custom_image";
    // scene model
    public static final String SCENE_MODEL = "scene_model";
    public static final String EXTRA_ENTITIES = "entities";
    public static final String EXTRA_IS_EDITING= "is_edit";
    public static final String FROM_SETTINGS= "from_settings";
    public static final String SELECTED_ROOM= "selected_room";
    public static final String SELECTED_DEVICE = "selected_service";
    /**
     * Read as an int: 0 selects av power and 1 selects light power in
     * ScenePowerOptionSetupActivity.
     */
    public static final String POWER_TYPE = "power_type";

    /**
     * The boolean readers return false when the key is absent.
     */
    public static boolean getIsNewScene(Bundle args) {
        return args.getBoolean(IS_NEW_SCENE);
    }

    public static boolean getIsEdit(Bundle args) {
        return args.getBoolean(EXTRA_IS_EDITING);
    }

    public static boolean getIsFromSettings(Bundle args) {
        return args.getBoolean(FROM_SETTINGS);
    }

    public static String getSelectedRoom(Bundle args) {
        return args.getString(SELECTED_ROOM);
    }

    public static SavantDevice getSelectedDevice(Bundle args) {
        return (SavantDevice) args.getParcelable(SELECTED_DEVICE);
    }

    /**
     * An absent power type reads as 0, which ScenePowerOptionSetupActivity treats as av.
     */
    public static int getPowerType(Bundle args) {
        return args.getInt(POWER_TYPE);
    }

    /**
     * The cast is unchecked: the caller's expected type decides T, so a stored model of another
     * subclass fails only where the result is used.
     */
    public static <T extends SceneModel> T getSceneModel(Bundle args) {
        return (T) args.getParcelable(SCENE_MODEL);
    }

    public static List<SavantEntities.Entity> getEntities(Bundle args) {
        // With no system data loaded, or a device that matches none of the five checks, the result
        // is an empty list rather than null.
        final SavantData savantData = Savant.control.getData();
        final SavantDevice device = getSelectedDevice(args);
        if (savantData != null) {

            // Every fetch method keeps only entities whose room appears in this list of all room
            // IDs.
            List<String> roomsList = savantData.getAllRoomIDs();

            // Checks run in this order and the first match wins, so a device is fetched under one
            // category only.
            if (ServiceTypes.isLighting(device)) {
                return fetchLightEntityItems(savantData, roomsList);
            } else if (ServiceTypes.isDoorLock(device)) {
                return fetchDoorLockEntityItems(savantData, roomsList);
            } else if (ServiceTypes.isGarageDoor(device)) {
                return fetchGarageDoorEntityItems(savantData, roomsList);
            } else if (ServiceTypes.isFan(device)) {
                return fetchFanEntityItems(savantData, roomsList);
            } else if (ServiceTypes.isShade(device)) {
                return fetchShadeEntityItems(savantData, roomsList);
            }
        }
        return new ArrayList<>();
    }

    private static List<SavantEntities.Entity> fetchLightEntityItems(SavantData savantData, List<String> roomIDsList) {
        final List<SavantEntities.Entity> entityItems = new ArrayList<>();
        final Service service = new Service();
        service.serviceID = "SVC_ENV_LIGHTING";
        List<SavantEntities.Entity> entities = savantData.getEntities(null, null, service);
        if (entities != null) {
            for (SavantEntities.Entity entity : entities) {
                // Besides being sceneable and in a known room, a light must have one of the six
                // listed types; any other light type is left out.
                if (entity instanceof SavantEntities.LightEntity &&
                        entity.isSceneable &&
                        roomIDsList.contains(entity.room) &&
                        (entity.type == SavantEntities.LightEntity.TYPE_COLOR_DIMMER ||
                                entity.type == SavantEntities.LightEntity.TYPE_DIMMER ||
                                entity.type == SavantEntities.LightEntity.TYPE_SAVANT_SMART_BULB ||
                                entity.type == SavantEntities.LightEntity.TYPE_SWITCH ||
                                entity.type == SavantEntities.LightEntity.TYPE_DMX ||
                                entity.type == SavantEntities.LightEntity.TYPE_010V)) {
                    entityItems.add(entity);
                }
            }
        }
        // Each fetch method returns a new list, empty when nothing matched or the query returned
        // null.
        return entityItems;
    }

    private static List<SavantEntities.Entity> fetchShadeEntityItems(SavantData savantData, List<String> roomIDsList) {
        final List<SavantEntities.Entity> entityItems = new ArrayList<>();
        final Service service = new Service();
        service.serviceID = "SVC_ENV_SHADE";
        List<SavantEntities.Entity> entities = savantData.getEntities(null, null, service);
        if (entities != null) {
            for (SavantEntities.Entity entity : entities) {
                // Only variable shades qualify, so other shade types are never offered for scenes.
                if (entity instanceof SavantEntities.ShadeEntity &&
                        entity.type == SavantEntities.ShadeEntity.TYPE_VARIABLE &&
                        entity.isSceneable &&
                        roomIDsList.contains(entity.room)) {

                    entityItems.add(entity);
                }
            }
        }
        return entityItems;
    }

    private static List<SavantEntities.Entity> fetchFanEntityItems(SavantData savantData, List<String> roomIDsList) {
        final List<SavantEntities.Entity> entityItems = new ArrayList<>();
        final Service service = new Service();
        service.serviceID = "SVC_ENV_FAN";
        List<SavantEntities.Entity> entities = savantData.getEntities(null, null, service);
        if (entities != null) {
            for (SavantEntities.Entity entity : entities) {
                // Only fans of TYPE_FAN qualify.
                if (entity instanceof SavantEntities.FanEntity &&
                        entity.type == SavantEntities.FanEntity.TYPE_FAN &&
                        entity.isSceneable &&
                        roomIDsList.contains(entity.room)) {

                    entityItems.add(entity);
                }
            }
        }
        return entityItems;
    }

    private static List<SavantEntities.Entity> fetchDoorLockEntityItems(SavantData savantData, List<String> roomIDsList) {
        final List<SavantEntities.Entity> entityItems = new ArrayList<>();
        final Service service = new Service();
        service.serviceID = "SVC_ENV_DOORLOCK";
        List<SavantEntities.Entity> entities = new ArrayList<>();
        // Door locks are queried room by room over getAllRooms and merged, skipping rooms that
        // return null, instead of one service-wide query.
        for(Room room : savantData.getAllRooms()) {
            List<SavantEntities.Entity> roomEntities = savantData.getEntities(room, null, service);
            if (roomEntities != null) {
                entities.addAll(roomEntities);
            }
        }

        // The merged list is then filtered like the others, on class, sceneable flag and known
        // room.
        for (SavantEntities.Entity entity : entities) {
            if (entity instanceof SavantEntities.DoorLockEntity &&
                    entity.isSceneable &&
                    roomIDsList.contains(entity.room)) {

                entityItems.add(entity);
            }
        }
        return entityItems;
    }

    private static List<SavantEntities.Entity> fetchGarageDoorEntityItems(SavantData savantData, List<String> roomIDsList) {
        final List<SavantEntities.Entity> entityItems = new ArrayList<>();
        final Service service = new Service();
        service.serviceID = "SVC_ENV_GARAGE";
        // devices from service, any type...
        List<SavantEntities.Entity> entities = savantData.getEntities(null, null, service);
        if (entities != null) {
            for (SavantEntities.Entity entity : entities) {
                // A toggle garage door with an empty state list is excluded; toggles with states
                // and all other types pass if sceneable and in a known room.
                if (entity instanceof SavantEntities.GarageEntity &&
                        // type 0 without states is not supported
                        !(entity.type == SavantEntities.GarageEntity.TYPE_TOGGLE && entity.getStates().isEmpty()) &&
                        entity.isSceneable &&
                        roomIDsList.contains(entity.room)) {

                    entityItems.add(entity);
                }
            }
        }
        return entityItems;
    }

}

/*
 * Loads custom screens from a directory and answers which screens belong to which room. The
 * directory constructor reads map.json into a map from room name to ScreenIndex lists. It then
 * parses every other file there as a CustomScreen, keyed by its base file name. getCustomScreen
 * joins the two by looking up an index's screenId among the parsed screens. The query methods
 * return new lists sorted by order.
 */
package com.selrono.core.data.customscreens;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrono.Savant;
import com.selrono.core.data.customscreens.items.Button;
import com.selrono.core.data.customscreens.items.Label;
import com.selrono.core.data.room.Room;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class SavantCustomScreenData {

    private static final String TAG = "SavantCustomScreenData";

    /**
     * The constructor's file filter excludes this exact name, so the mapping file is never parsed
     * as a screen.
     */
    private static final String CUSTOM_SCREENS_MAP = "map.json";

    private Map<String, List<ScreenIndex>> roomCustomScreenMap;
    /**
     * Screen id to parsed screen, where the id is the file's base name, e.g. "abc.json" is stored
     * under "abc".
     */
    private Map<String, CustomScreen> customScreenMap;


    /**
     * Constructor for the SavantCustomScreenData
     *
     * @param roomCustomScreenMap room to custom screen index map
     * @param customScreenMap
     */
    public SavantCustomScreenData(Map<String, List<ScreenIndex>> roomCustomScreenMap, Map<String, CustomScreen> customScreenMap) {
        this.roomCustomScreenMap = roomCustomScreenMap;
        this.customScreenMap = customScreenMap;
    }


    /**
     * Constructor for the SavantCustomScreenData
     *
     * @param directory
     * @throws Exception
     */
    public SavantCustomScreenData(File directory) throws Exception {

        // map.json is read first; if it is missing or cannot be parsed, the exception propagates
        // and no screen files are read.
        roomCustomScreenMap = readRoomCustomScreenMapping(new File(directory, CUSTOM_SCREENS_MAP));
        customScreenMap = new HashMap<>();

        Gson gson = getCustomScreenGsonParser().create();

        // Only the exact name map.json is skipped, so every other file, whatever its extension,
        // must parse as a CustomScreen or construction fails.
        File[] customScreenFiles = directory.listFiles((file, name) -> !name.equals(CUSTOM_SCREENS_MAP));
        for (File customScreenFile : customScreenFiles) {
            String customScreenId = FilenameUtils.getBaseName(customScreenFile.getName());
            customScreenMap.put(customScreenId, loadCustomScreen(customScreenFile, gson));
        }
    }


    /**
     * Reads the room custom screen mapping JSON file
     *
     * @param file
     * @return Map<String, List < ScreenIndex>>
     */
    private Map<String, List<ScreenIndex>> readRoomCustomScreenMapping(File file) throws Exception {

        try {
            String jsonString = FileUtils.readFileToString(file, Charset.defaultCharset());
            Type screenMapType = new TypeToken<Map<String, List<ScreenIndex>>>() {
            }.getType();
            // A plain Gson is enough here because ScreenIndex has only string and int fields, so
            // no registered adapters are needed.
            return new Gson().fromJson(jsonString, screenMapType);
        } catch (Exception e) {
            Log.w(TAG, "Cannot Parse " + file.toString());
            // Rethrows after logging, so a bad mapping aborts construction instead of leaving a
            // null or partial map behind.
            throw e;
        }
    }


    /**
     * Loads the custom screen JSON file using the {@link Gson} parser
     *
     * @param file
     * @param gson
     * @return {@link CustomScreen}
     */
    private CustomScreen loadCustomScreen(File file, Gson gson) throws Exception {

        try {
            String jsonString = FileUtils.readFileToString(file, Charset.defaultCharset());
            return gson.fromJson(jsonString, CustomScreen.class);
        } catch (Exception e) {
            Log.w(TAG, "Cannot Parse " + file.toString());
            throw e;
        }
    }


    /**
     * Returns a GSON builder with a registered custom screen parser
     *
     * @return {@link GsonBuilder}
     */
    public static GsonBuilder getCustomScreenGsonParser() {
        // Returned unbuilt so callers can add settings before create(); the constructor builds it
        // once and reuses that one Gson for every screen file.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Label.LabelType.class, Label.LabelType.SERIALIZER);
        gsonBuilder.registerTypeAdapter(Label.LabelType.class, Label.LabelType.DESERIALIZER);
        gsonBuilder.registerTypeAdapter(CustomScreen.ElementGroup.class, CustomScreen.ElementGroup.SERIALIZER);
        gsonBuilder.registerTypeAdapter(CustomScreen.ElementGroup.class, CustomScreen.ElementGroup.DESERIALIZER);
        gsonBuilder.registerTypeAdapter(CustomScreen.ElementGroup.LayoutType.class, CustomScreen.ElementGroup.LayoutType.SERIALIZER);
        gsonBuilder.registerTypeAdapter(CustomScreen.ElementGroup.LayoutType.class, CustomScreen.ElementGroup.LayoutType.DESERIALIZER);
        gsonBuilder.registerTypeAdapter(Button.Properties.class, Button.Properties.SERIALIZER);
        gsonBuilder.registerTypeAdapter(Button.Properties.class, Button.Properties.DESERIALIZER);
        return gsonBuilder;
    }


    /**
     * Returns a list of custom screen indices for the given room
     *
     * @param room
     * @return List<ScreenIndex>
     */
    public List<ScreenIndex> getCustomScreenIndicesForRoom(Room room) {
        List<ScreenIndex> screenIndexList = new ArrayList<>();
        // Looked up by Room.name; a room with no entry yields an empty list rather than null.
        List<ScreenIndex> roomScreens = roomCustomScreenMap.get(room.name);
        if (roomScreens != null) {
            screenIndexList.addAll(roomScreens);
        }
        // Sorts ascending by order on the copy, e.g. orders 3, 1, 2 come back as 1, 2, 3; the
        // stored list keeps its own order.
        Collections.sort(screenIndexList, (ScreenIndex index1, ScreenIndex index2) -> index1.order - index2.order);

        return screenIndexList;
    }


    /**
     * Returns a list of all custom screen indices
     *
     * @return List<ScreenIndex>
     */
    public List<ScreenIndex> getAllCustomScreenIndices() {

        // A set merges screens listed under several rooms. ScreenIndex equality uses id and name
        // only, so two entries that differ only in order collapse to one, and which order survives
        // is not fixed.
        Set<ScreenIndex> indices = new HashSet<>();
        for (String room : roomCustomScreenMap.keySet()) {
            // Restricted rooms are skipped only when permissions are available; while
            // getPermissions() returns null, every room contributes.
            if (Savant.control.getPermissions() != null && Savant.control.getPermissions().roomIsRestricted(room)) {
                continue;
            }
            indices.addAll(roomCustomScreenMap.get(room));
        }
        List<ScreenIndex> screenIndexList = new ArrayList<>(indices);
        Collections.sort(screenIndexList, (ScreenIndex index1, ScreenIndex index2) -> index1.order - index2.order);

        return screenIndexList;
    }


    /**
     * Returns a {@link CustomScreen} from it's associated {@link ScreenIndex}
     *
     * @param screenIndex
     * @return {@link CustomScreen}
     */
    public CustomScreen getCustomScreen(ScreenIndex screenIndex) {
        // Returns null when no screen file had a base name equal to the index's screenId.
        return customScreenMap.get(screenIndex.screenId);
    }

}

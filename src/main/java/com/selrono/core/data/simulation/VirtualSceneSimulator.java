/*
 * Simulates the scene dashboard for demo mode, holding scenes keyed by id in insertion order plus
 * a keypad definition tree, both supplied by initDemoServiceData, which has to run before any
 * routing. routeState answers state queries and route dispatches DIS requests by request name;
 * both return null for names they do not handle. Requests that change scenes reply with the whole
 * scene summary list rebuilt from the map. Fetch, capture and name suggestion each reply with one
 * DISResults that echoes the request name and app. Button assignment edits the keypad tree in
 * place and replies with that same tree.
 */
package com.selrono.core.data.simulation;

import com.selrono.control.messaging.SavantScene.SceneItem;
import com.selrono.control.utility.JSONLoader;
import com.selrono.core.connection.SavantMessages.DISRequest;
import com.selrono.core.connection.SavantMessages.DISResults;
import com.selrono.core.connection.SavantMessages.MessageBase;
import com.selrono.core.connection.SavantMessages.StateUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class VirtualSceneSimulator {

    /**
     * LinkedHashMap keeps scenes in the order they were added, which is the order getStrippedList
     * reports them in; replacing an existing id keeps that scene's position.
     */
    private Map<String, SceneItem> mScenesMap;
    /**
     * Held by reference and edited in place by assignSceneToButton, so every later keypad reply
     * shows earlier assignments.
     */
    private Map<Object, Object> keypadDefinitions;

    public void initDemoServiceData(List<Object> demoDataList, Map<Object, Object> demoKeypad) {
        mScenesMap = new LinkedHashMap<>();

        for(int i = 0; i < demoDataList.size(); i++) {
            Map<Object, Object> sceneData = (Map<Object, Object>) demoDataList.get(i);
            SceneItem sceneItem = new SceneItem(sceneData);
            // The list index overrides any id the SceneItem constructor set, so demo scenes are
            // keyed "0", "1", "2" and so on; captureScene prefers "0" as its template.
            sceneItem.id = String.valueOf(i);
            mScenesMap.put(String.valueOf(i), sceneItem);
        }

        keypadDefinitions = demoKeypad;
    }

    public List<StateUpdate> routeState(String state) {
        List<StateUpdate> jsonList = null;

        if(state.equals("dis.dashboard.scenes")) {
            jsonList = getStrippedList();
        } else if(state.equals("dis.dashboard.tags")) {
            jsonList = getTagsList();
        } else if(state.equals("dis.dashboard.FetchSceneButtons")) {
            jsonList = getKeypadDefinitions();
        }

        return jsonList;
    }

    public List<MessageBase> route(DISRequest disRequest) {
        List<MessageBase> jsonList = null;
        // A request with no name falls through and yields null, the same as an unknown name.
        if(disRequest.request != null){
            if(disRequest.request.equals("RemoveScene")) {
                jsonList = removeScene(disRequest);
            } else if(disRequest.request.equals("ActivateSchedule")) {
                jsonList = activateScene(disRequest);
            } else if(disRequest.request.equals("DeactivateSchedule")) {
                jsonList = deactivateScene(disRequest);
            } else if(disRequest.request.equals("CreateScene")) {
                jsonList = createScene(disRequest);
            } else if(disRequest.request.equals("UpdateScene")) {
                jsonList = updateScene(disRequest);
            } else if(disRequest.request.equals("FetchScene")) {
                jsonList = fetchScene(disRequest);
            } else if(disRequest.request.equals("CaptureScene")) {
                jsonList = captureScene(disRequest);
            } else if(disRequest.request.equals("SuggestSceneNames")) {
                jsonList = suggestSceneNames(disRequest);
            } else if(disRequest.request.equals("AssignSceneToButton")) {
                jsonList = assignSceneToButton(disRequest);
            }
        }

        return jsonList;
    }

    private List<MessageBase> removeScene(DISRequest disRequest) {
        List<MessageBase> jsonList = new ArrayList<>();

        // Removing an id that is not present leaves the map unchanged, but the full list is still
        // sent back.
        String id = (String) disRequest.requestArguments.get("id");
        mScenesMap.remove(id);
        jsonList.addAll(getStrippedList());

        return jsonList;
    }

    private List<MessageBase> activateScene(DISRequest disRequest) {
        List<MessageBase> jsonList = new ArrayList<>();

        String id = (String) disRequest.requestArguments.get("id");
        SceneItem sceneItem = mScenesMap.get(id);
        // The flag is set on the stored SceneItem itself, so the summary built next already shows
        // the change.
        sceneItem.isActive = true;
        jsonList.addAll(getStrippedList());

        return jsonList;
    }

    private List<MessageBase> deactivateScene(DISRequest disRequest) {
        List<MessageBase> jsonList = new ArrayList<>();

        String id = (String) disRequest.requestArguments.get("id");
        SceneItem sceneItem = mScenesMap.get(id);
        sceneItem.isActive = false;
        jsonList.addAll(getStrippedList());

        return jsonList;
    }

    private List<MessageBase> createScene(DISRequest disRequest) {
        List<MessageBase> jsonList = new ArrayList<>();

        SceneItem sceneItem = new SceneItem(disRequest.requestArguments);
        // Created scenes get a fresh random UUID rather than an index-style key, so they do not
        // clash with the demo ids.
        sceneItem.id = UUID.randomUUID().toString();
        mScenesMap.put(sceneItem.id, sceneItem);
        jsonList.addAll(getStrippedList());

        return jsonList;
    }

    private List<MessageBase> updateScene(DISRequest disRequest) {
        List<MessageBase> jsonList = new ArrayList<>();

        SceneItem sceneItem = new SceneItem(disRequest.requestArguments);
        // Stored under whatever id the new SceneItem carries: a matching entry is replaced in its
        // original position, and an unmatched id adds the scene at the end.
        mScenesMap.put(sceneItem.id, sceneItem);
        jsonList.addAll(getStrippedList());

        return jsonList;
    }

    private List<MessageBase> fetchScene(DISRequest disRequest) {
        List<MessageBase> jsonList = new ArrayList<>();

        String id = (String) disRequest.requestArguments.get("id");
        SceneItem sceneItem = null;
        try {
            // A clone is sent so that the reply is built from a copy; when the id is unknown or
            // cloning throws, sceneItem stays null and the reply list is empty.
            if(mScenesMap.get(id) != null) {
                sceneItem = mScenesMap.get(id).clone();
            }
        } catch (CloneNotSupportedException error) {
            error.printStackTrace();
        }

        if(sceneItem != null) {
            DISResults disResults = new DISResults();
            disResults.request = disRequest.request;
            disResults.app = disRequest.app;
            disResults.results = sceneItem.toMap();

            jsonList.add(disResults);
        }

        return jsonList;
    }

    /**
     * Builds a new scene from the one keyed "0", or from the first scene once that one is
     * removed. It goes through JSON so it is a separate SceneItem, and it gets a new UUID, a
     * default name and an empty imageKey. It is only returned, never stored.
     */
    private List<MessageBase> captureScene(DISRequest disRequest) {
        List<MessageBase> jsonList = new ArrayList<>();

        // With no scenes there is no template, and an empty list is returned.
        if(mScenesMap.size() > 0) {
            SceneItem template = mScenesMap.containsKey("0") ? mScenesMap.get("0") : mScenesMap.values().iterator().next();
            JSONObject jsonString = JSONLoader.mapToJSON(template.toMap());
            SceneItem sceneItem = new SceneItem(JSONLoader.JSONObjecToMap(jsonString));

            sceneItem.id = UUID.randomUUID().toString();
            sceneItem.name = "New Scene";
            sceneItem.imageKey = "";

            DISResults disResults = new DISResults();
            disResults.request = disRequest.request;
            disResults.app = disRequest.app;
            disResults.results = sceneItem.toMap();

            jsonList.add(disResults);
        }

        return jsonList;
    }

    private List<MessageBase> suggestSceneNames(DISRequest disRequest) {
        List<MessageBase> jsonList = new ArrayList<>();

        List<String> suggestions = new ArrayList<>();
        // The same fixed list is returned for every request; the request arguments are not read.
        Collections.addAll(suggestions, new String[]{"Sunset", "Breakfast", "Good Morning", "Bedroom",
                "Coffee", "Billiards", "Mood Lights", "House Off", "Bed", "Holiday Party",
                "Game Night", "Gone", "Poker", "Romantic Dinner", "Swim", "Party", "Bath Time",
                "Outdoor Lights", "Bathroom On", "Beach Day", "Swimming", "Exterior Off",
                "Play Music", "Date Night", "Game Time", "Goodby", "Goodnight", "Morning",
                "Relax", "Room Off"});

        DISResults disResults = new DISResults();
        disResults.request = disRequest.request;
        disResults.app = disRequest.app;
        disResults.results = suggestions;

        jsonList.add(disResults);

        return jsonList;
    }

    /**
     * Builds one StateUpdate for "dis.dashboard.scenes" whose value holds a summary map for each
     * scene rather than the full SceneItem.
     */
    private List<StateUpdate> getStrippedList() {
        List<StateUpdate> jsonList = new ArrayList<>();
        List<Object> list = new ArrayList<>();

        for(SceneItem item : mScenesMap.values()) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", item.id);
            map.put("name", item.name);
            map.put("hasCustomImage", item.hasCustomImage);
            map.put("isGlobal", item.isGlobal);
            map.put("isActive", item.isActive);
            map.put("imageKey", item.imageKey);
            map.put("isScheduled", item.isScheduled);
            // Copying the tags into a new list keeps the reply from sharing the scene's own tag
            // collection.
            map.put("tags", new ArrayList<>(item.tags));

            // Only scheduled scenes carry a definition, and it holds just the schedule;
            // unscheduled scenes omit the key entirely.
            if(item.isScheduled){
                Map<String, Object> definition = new HashMap<>();
                definition.put("schedule", item.schedule.toMap());
                map.put("definition", definition);
            }

            list.add(map);
        }

        StateUpdate jsonItem = new StateUpdate();
        jsonItem.state = "dis.dashboard.scenes";
        jsonItem.value = list;

        jsonList.add(jsonItem);

        return jsonList;
    }

    private List<StateUpdate> getTagsList() {
        List<StateUpdate> jsonList = new ArrayList<>();
        // A HashSet merges tags shared by several scenes, so each tag is reported once and in no
        // defined order.
        Set<String> tags = new HashSet<>();

        for(SceneItem item : mScenesMap.values()) {
            if(item.tags != null && !item.tags.isEmpty()){
                tags.addAll(item.tags);
            }
        }

        StateUpdate jsonItem = new StateUpdate();
        jsonItem.state = "dis.dashboard.tags";
        jsonItem.value = new ArrayList<>(tags);

        jsonList.add(jsonItem);

        return jsonList;
    }

    private List<MessageBase> assignSceneToButton(DISRequest disRequest) {
        String controller = (String) disRequest.requestArguments.get("Controller");
        String id = (String) disRequest.requestArguments.get("SceneID");
        // ButtonNumber is the key of a button entry inside the matching keypad map, which holds
        // the "Controller" entry alongside its buttons.
        String btnNum = (String) disRequest.requestArguments.get("ButtonNumber");
        SceneItem sceneItem = mScenesMap.get(id);
        // An unknown SceneID is still assigned, with an empty scene name.
        String name = (sceneItem != null) ? sceneItem.name : "";

        // The search goes through Rooms, then each room's keypads, then the keypad whose
        // "Controller" equals the requested controller.
        Map<String, Object> rooms = (Map<String, Object>)keypadDefinitions.get("Rooms");
        if(rooms != null) {
            for(Object roomID: rooms.keySet()) {
                Map<String, Object> roomKeypads = (Map<String, Object>)rooms.get(roomID);
                Map<String, Object> keypad = null;
                if(roomKeypads != null) {
                    for(Object controllerRef: roomKeypads.keySet()) {
                        keypad = (Map<String, Object>)roomKeypads.get(controllerRef);
                        if(keypad != null && keypad.get("Controller") != null && keypad.get("Controller").equals(controller)) {
                            Map<String, Object> button = (Map<String, Object>)keypad.get(btnNum);
                            if(button != null) {
                                // A null SceneID clears the button's scene assignment instead of
                                // setting one.
                                if(id == null) {
                                    button.remove("Scene Name");
                                    button.remove("SceneID");
                                } else {
                                    button.put("Scene Name", name);
                                    button.put("SceneID", id);
                                }
                                // Only the first matching button is changed; the search stops
                                // there and replies with the updated keypad tree.
                                return new ArrayList<>(getKeypadDefinitions());
                            }
                        }
                    }
                }
            }
        }

        // When no room, keypad or button matches, nothing changes and the reply is empty.
        return new ArrayList<>();
    }

    private List<StateUpdate> getKeypadDefinitions() {
        List<StateUpdate> jsonList = new ArrayList<>();

        StateUpdate jsonItem = new StateUpdate();
        jsonItem.state = "dis.dashboard.FetchSceneButtons";
        // The stored map itself becomes the value, so the reply reflects every assignment made so
        // far.
        jsonItem.value = keypadDefinitions;

        jsonList.add(jsonItem);

        return jsonList;
    }
}

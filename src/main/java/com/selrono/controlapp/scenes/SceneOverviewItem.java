/*
 * Collects the room names touched by one scene entry, built from exactly one of three scene parts;
 * the field for that part is set and the other two stay null.
 */
package com.selrono.controlapp.scenes;

import com.selrono.control.messaging.SavantScene;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneOverviewItem {
    public SavantScene.SceneGroupService sceneGroupService;
    public SavantScene.ScenePower scenePower;
    public SavantScene.SceneService sceneService;

    public List<String> rooms = new ArrayList<>();

    public SceneOverviewItem(SavantScene.SceneGroupService sceneGroupService) {
        this.sceneGroupService = sceneGroupService;
        // One zone per service, in service order; repeated zones are kept.
        for (Service service : sceneGroupService.services) {
            rooms.add(service.zone);
        }
    }

    public SceneOverviewItem(SavantScene.ScenePower scenePower) {
        this.scenePower = scenePower;
        // Type 0 reads AV rooms and keeps only rooms whose mapped value is empty; any other type
        // copies envRooms.
        if (scenePower.type == 0) {
            for (Map.Entry<String, ? extends Map<?, ?>> room : scenePower.avRooms.entrySet()) {
                if (room.getValue().isEmpty()) {
                    rooms.add(room.getKey());
                }
            }
        } else {
            rooms.addAll(scenePower.envRooms);
        }
    }

    public SceneOverviewItem(SavantScene.SceneService sceneService) {
        this.sceneService = sceneService;
        // Copies the scene service's room list as is.
        rooms.addAll(sceneService.rooms);
    }
}

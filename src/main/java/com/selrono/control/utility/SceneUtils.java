package com.selrono.control.utility;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneUtils {

    /**
     * Scene sonos edit is supported from control feature level 2. Clients should call this method before presenting sonos edit.
     */
    public static boolean isSonosEditSupported() {
        return (Savant.control.getFeatureLevel() >= 2);
    }

    /**
     * Removes scene service from scene.
     * If a client calls this method while presenting edit. The client should show a confirmation and
     * call this method when a user confirms the remove action.
     */
    public static void removeSceneService(SavantScene.SceneItem scene, SavantScene.SceneService service) {
        String type = service.getTypeKey();
        Map<String, SavantScene.SceneService> services = scene.sceneServicesByType.get(type);
        if (services != null) {
            // Entries within a type are keyed by scope. A type with no map leaves the scene
            // unchanged.
            services.remove(service.scope);

            for (String room : service.rooms) {
                if (scene.volume != null && !scene.volume.isEmpty()) {
                    scene.volume.remove(room);
                }
            }

            // Remove the service from avRooms

            SavantScene.ScenePower power = scene.powerItems.get(0);

            if (power != null) {
                List<String> removableRoomIds = new ArrayList<>();

                for (Map.Entry<String, Map<String, String>> entry : power.avRooms.entrySet()) {
                    List<String> removableServices = new ArrayList<>();

                    for (String sceneAvUrl : entry.getValue().keySet()) {
                        // Compare the stored service key against the wildcarded service.

                        Service serviceToCompare = new Service(sceneAvUrl);
                        if (serviceToCompare.matchesWildCardedService(service.getService())) {
                            removableServices.add(sceneAvUrl);
                            // Only the first stored service in each room that matches the
                            // wildcarded service is removed.
                            break;
                        }
                    }

                    for (String sceneAvUrl : removableServices) {
                        entry.getValue().remove(sceneAvUrl);
                        // Empty rooms are collected and removed after the loop, since removing
                        // from avRooms while iterating its entry set would throw
                        // ConcurrentModificationException.
                        if (entry.getValue().isEmpty()) {
                            removableRoomIds.add(entry.getKey());
                        }
                    }
                }

                for (String roomId : removableRoomIds) {
                    power.avRooms.remove(roomId);
                }
            }
        }
    }

    /**
     * Remove scene Sonos service from scene.
     * If a client calls this method while presenting edit. The client should show a confirmation and
     * call this method when a user confirms the remove action.
     */
    public static void removeSceneGroupService(SavantScene.SceneItem scene, SavantScene.SceneGroupService sceneGroupService) {
        // Does nothing below feature level 2 or with a null argument.
        if (scene != null && sceneGroupService != null && isSonosEditSupported()) {
            if (scene.sceneAvGroupsById != null) {
                List<SavantScene.SceneGroupService> sceneGroupServices = scene.sceneAvGroupsById.get(sceneGroupService.serviceId);
                if (sceneGroupServices != null) {
                    sceneGroupServices.remove(sceneGroupService);
                }
            }
        }
    }

    /**
     * Removes scene power item from scene.
     * If a client calls this method while presenting edit. The client should show a confirmation and
     * call this method when a user confirms the remove action.
     */
    public static void remoteScenePower(SavantScene.SceneItem scene, SavantScene.ScenePower power) {
        // Type 0 only prunes AV rooms left empty and drops item 0 once none remain. Types 1 and 3
        // remove the item under that number, and any other type changes nothing.
        switch (power.type) {
            case 0:
                SavantScene.ScenePower avPower = scene.powerItems.get(0);
                List<String> emptyRooms = new ArrayList<>();

                for (Map.Entry<String, Map<String, String>> avRoom : avPower.avRooms.entrySet()) {
                    if (avRoom.getValue().isEmpty()) {
                        emptyRooms.add(avRoom.getKey());
                    }
                }

                for (String room : emptyRooms) {
                    avPower.avRooms.remove(room);
                }

                if (avPower.avRooms.isEmpty()) {
                    scene.powerItems.remove(0);
                }
                break;

            case 1:
                scene.powerItems.remove(1);
                break;

            case 3:
                scene.powerItems.remove(3);
                break;
        }
    }

    /**
     * Removes scene services that returns no services when attempting to parse.
     */
    public static void removeInvalidSceneServices(SavantScene.SceneItem scene) {
        if (scene != null && scene.sceneServicesByType != null) {
            List<SavantScene.SceneService> removables = new ArrayList<>();

            // Invalid services are gathered first and removed afterwards, because
            // removeSceneService removes from the map being iterated.
            for (Map<String, SavantScene.SceneService> sceneService : scene.sceneServicesByType.values()) {
                for (Map.Entry<String, SavantScene.SceneService> service : sceneService.entrySet()) {
                    // A service counts as invalid when a SavantDevice built from it lists no
                    // services.
                    SavantDevice device = new SavantDevice(service.getValue().getService());
                    if (device.services.isEmpty()) {
                        removables.add(service.getValue());
                    }
                }

                for (SavantScene.SceneService removable : removables) {
                    removeSceneService(scene, removable);
                }
                removables.clear();
            }
        }
    }
}

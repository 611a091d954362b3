/*
 * Event type with no stored fields; only its class carries meaning.
 */
package com.selrono.control.events.scenes;

public class SceneSecurityStatusEvent {

    public SceneSecurityStatusEvent(String alertId, String sceneId, int level, float heat, int statusCode, String stateValue){

    }
}

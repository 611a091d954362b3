/*
 * Holds a list of tag strings by reference in a public field.
 */
package com.selrono.control.events.scenes;

import java.util.List;

public class SceneTagsUpdateEvent {
    public List<String> tags;
    public SceneTagsUpdateEvent(List<String> tags) {
        this.tags = tags;
    }
}

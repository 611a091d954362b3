/*
 * Shared base for events carrying EDMComponent lists; the constructor copies the given list, so
 * later edits to the caller's list do not affect the event.
 */
package com.selrono.control.events.edm;

import com.selrono.config.components.EDMComponent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEDMComponentsEvent {

    private final List<EDMComponent> components;

    public BaseEDMComponentsEvent(List<EDMComponent> components) {
        this.components = new ArrayList<>(components);
    }

    public List<EDMComponent> getComponents() {
        return components;
    }
}

/*
 * Subtype of BaseEDMComponentsEvent that adds no state; only its class separates it from sibling
 * events.
 */
package com.selrono.control.events.edm;

import com.selrono.config.components.EDMComponent;

import java.util.List;

public class EDMComponentsUpdateEvent extends BaseEDMComponentsEvent {

    public EDMComponentsUpdateEvent(List<EDMComponent> components) {
        super(components);
    }
}

/*
 * Same content as EDMComponentsUpdateEvent, a copied EDMComponent list, so listeners can tell the
 * two apart only by class.
 */
package com.selrono.control.events.edm;

import com.selrono.config.components.EDMComponent;

import java.util.List;

public class EDMDiscoveredComponentsUpdateEvent extends BaseEDMComponentsEvent {

    public EDMDiscoveredComponentsUpdateEvent(List<EDMComponent> components) {
        super(components);
    }
}

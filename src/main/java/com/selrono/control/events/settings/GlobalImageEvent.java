/*
 * SettingsUpdateEvent subtype that passes its settings map straight to the base class.
 */
package com.selrono.control.events.settings;

import java.util.Map;

public class GlobalImageEvent extends SettingsUpdateEvent {
    public GlobalImageEvent(Map<Object, Object> settings) {
        super(settings);
    }

}

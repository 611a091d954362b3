/*
 * Package-private base that stores a settings map as given; any subclass must live in this
 * package.
 */
package com.selrono.control.events.settings;

import java.util.Map;

/**
 * Base class for updating Settings.
 */
class SettingsUpdateEvent {
    public Map<Object, Object> settings;

    SettingsUpdateEvent(final Map<Object, Object> settings) {
        this.settings = settings;
    }
}

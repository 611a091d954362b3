package com.selrono.control.events.settings;

/**
 * Helper class for all settings updates.
 */
public class AnySettingsUpdateEvent {
}

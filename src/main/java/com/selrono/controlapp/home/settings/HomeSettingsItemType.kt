/*
 * Names each kind of entry a settings list row can be, carried as the type of every
 * HomeSettingsListItem.
 */
package com.selrono.controlapp.home.settings

enum class HomeSettingsItemType
{
    KEYPAD,
    ROOM,
    USERS,
    TUTORIALS,
    SYSTEM_INFO,
    DEVICE_SETTINGS,
    MODE_SETTINGS,
    NOTIFICATIONS,
    SPEAKER,
    EQUALIZER,
    SURROUND,
    DEFAULT_ROOMS,
    AUDIO,
    PROVIDERS,
    PANEL_SETTINGS,
    WAKEUP_SCREEN,
    BRIGHTNESS,
    ENTRY,
    INTERFACE_LOCK,
    SLEEP,
    PROXIMITY,
    ORIENTATION,
    FACTORY_RESET,
    REBOOT
}

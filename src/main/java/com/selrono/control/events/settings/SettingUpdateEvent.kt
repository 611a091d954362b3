/*
 * Carries one setting change: its settings type, key and a nullable value.
 */
package com.selrono.control.events.settings

data class SettingUpdateEvent(val type: SettingsType, val key: String, val value: Any?)

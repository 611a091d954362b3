/*
 * A sealed base for settings rows, so the adapter's view-type checks stay exhaustive.
 */
package com.selrono.controlapp.home.settings

sealed class HomeSettingsListItem(
        open val type: HomeSettingsItemType)

/*
 * A plain settings row that by default is unlocked and shows an arrow.
 */
package com.selrono.controlapp.home.settings

data class HomeSettingsSimpleListItem(
        override val type: HomeSettingsItemType,
        val isLocked: Boolean = false,
        val showArrow: Boolean = true
) : HomeSettingsListItem(type)

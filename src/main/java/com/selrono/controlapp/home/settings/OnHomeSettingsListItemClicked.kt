package com.selrono.controlapp.home.settings

/**
 * Click listener for the rows of a settings list.
 */
interface OnHomeSettingsListItemClicked {
    fun onSettingsItemClicked(item: HomeSettingsSimpleListItem)
}

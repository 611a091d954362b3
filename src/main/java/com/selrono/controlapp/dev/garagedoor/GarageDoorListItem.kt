package com.selrono.controlapp.dev.garagedoor

/**
 * Defaults describe a door with no known status and no error text, camera shown.
 */
data class GarageDoorListItem(
    val load: GarageDoorLoad,
    val showCamera: Boolean = true,
    val doorStatus: GarageDoorState = GarageDoorState.UNSUPPORTED,
    val errorStatus: String = ""
)

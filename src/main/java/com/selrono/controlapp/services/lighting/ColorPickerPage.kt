/*
 * Lists the five pages of the color picker switcher, one for each tab button.
 */
package com.selrono.controlapp.services.lighting

enum class ColorPickerPage {
    FAVORITES,
    HSV_COLOR,
    WHITE_COLOR,
    RGB_COLOR,
    WARM_GLOW
}

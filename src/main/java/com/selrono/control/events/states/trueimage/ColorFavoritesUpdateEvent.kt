/*
 * Event carrying the color favorites list, copied from the given TrueImage values when the event
 * is constructed.
 */
package com.selrono.control.events.states.trueimage

import com.selrono.control.trueimage.ColorFavorite
import com.selrono.core.state.StateManager

class ColorFavoritesUpdateEvent(trueImageValues: StateManager.TrueImageValues) : TrueImageUpdateEvent(trueImageValues) {
    val colorFavorites: List<ColorFavorite> = trueImageValues.colorFavorites
}

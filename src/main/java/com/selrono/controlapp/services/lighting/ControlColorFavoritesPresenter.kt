/*
 * Supplies the string resource ids that the shared color favorites presenter shows for its empty
 * list and for deleting one or all favorite colors. Each getter returns a fixed id and keeps no
 * state.
 */
package com.selrono.controlapp.services.lighting

import com.selrono.controlapp.R
import com.selrono.elements.presenters.lighting.ColorFavoritesPresenter

/**
 * Implements the [ColorFavoritesPresenter] with the control app's strings.
 */
class ControlColorFavoritesPresenter : ColorFavoritesPresenter() {
    override val emptyViewMessageStringRes: Int get() {
        return R.string.no_color_favorites
    }

    override val deleteColorStringRes: Int get() {
        return R.string.delete_color
    }

    override val deleteColorToastMessageStringRes: Int get() {
        return R.string.color_deleted
    }

    override val deleteAllColorsStringRes: Int get() {
        return R.string.delete_all_colors
    }

    override val deleteAllColorsToastMessageStringRes: Int get() {
        return R.string.all_colors_deleted
    }
}

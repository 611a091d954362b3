package com.selrono.controlapp.services.lighting

import com.selrono.controlapp.R
import com.selrono.elements.presenters.lighting.ColorFavoritesPresenter

/**
 * Implements the [ColorFavoritesPresenter] with the control app's strings.
 */
class ControlColorFavoritesPresenter : ColorFavoritesPresenter() {
    /**
     * Each override returns a string resource id from this app's resources for the base presenter
     * to show.
     */
    override fun getEmptyViewMessageStringRes(): Int {
        return R.string.no_color_favorites
    }

    override fun getDeleteColorStringRes(): Int {
        return R.string.delete_color
    }

    override fun getDeleteColorToastMessageStringRes(): Int {
        return R.string.color_deleted
    }

    override fun getDeleteAllColorsStringRes(): Int {
        return R.string.delete_all_colors
    }

    override fun getDeleteAllColorsToastMessageStringRes(): Int {
        return R.string.all_colors_deleted
    }
}

/*
 * Declares what the color favorites screen does for its presenter: open the long-press option
 * dialog, confirm deleting all favorites, and take a tapped favorite.
 */
package com.selrono.elements.presenters.lighting

import com.selrono.control.trueimage.ColorFavorite
import com.selrono.elements.presenters.recycler.RecyclerFragmentView

interface ColorFavoritesFragmentView : RecyclerFragmentView {
    fun createLightDialog(dialog: MutableList<String>, favoritePos: Int)
    fun showDeleteAllColorsDialog()
    fun updateColor(colorFav: ColorFavorite)
}

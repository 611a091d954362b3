/*
 * Declares a color favorites row holder, which can show one favorite or the limit-reached message
 * row.
 */
package com.selrono.elements.presenters.lighting

import com.selrono.control.trueimage.ColorFavorite
import com.selrono.elements.presenters.recycler.ClickHolderView

interface ColorFavoritesViewHolderView : ClickHolderView {
    fun showColorFavoriteItem(lightFav: ColorFavorite)
    fun showMaxColorFavsExceededMsg(shouldShow: Boolean)
}

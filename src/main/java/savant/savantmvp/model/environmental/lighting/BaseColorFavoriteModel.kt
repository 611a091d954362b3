package savant.savantmvp.model.environmental.lighting

import com.selrono.control.trueimage.ColorFavorite
import io.reactivex.Observable

/**
 * Color favorite model
 */
interface BaseColorFavoriteModel {
    /**
     * The favorites held now; every model always has a list, possibly empty.
     */
    val currentFavorites: ArrayList<ColorFavorite>

    /**
     * Add a color favorite
     * @param favorite           color to add

     * @return false if favorite wasn't added
     */
    fun addFavorite(favorite: ColorFavorite): Boolean
    /**
     * Remove a color favorite
     * @param favorite           color to remove
     */
    fun removeFavorite(favorite: ColorFavorite)

    fun removeAllFavorites()

    fun observeColorFavoriteUpdates(): Observable<List<ColorFavorite>>
}

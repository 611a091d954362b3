/*
 * Keeps colour favourites in an in-memory list that starts with fixed entries, and publishes it
 * through a BehaviorSubject that replays the latest list to each new subscriber. Each change edits
 * the list in place and then emits that same list object again. Subscribers and readers of
 * currentFavorites therefore share one mutable instance.
 */
package savant.savantmvp.model.environmental.lighting

import com.selrono.control.trueimage.ColorFavorite
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class DemoColorFavoriteModel : BaseColorFavoriteModel {

    private val favorites: ArrayList<ColorFavorite> = arrayListOf(
        ColorFavorite(224, 100, 155, 40, 80, 2300, 1),
        ColorFavorite(24, 180, 255, 80, 60, 3900, 2),
        ColorFavorite(124, 55, 0, 80, 60, 6000, 3),
        ColorFavorite(86, 44, 125, 92, 40, 2200, 4),
        ColorFavorite(76, 49, 166, 145, 75, 5400, 11),
        ColorFavorite(24, 180, 255, 80, 60, 3900, 8),
        ColorFavorite(180, 0, 45, 45, 90, 4800, 5)
    )

    private val colorFavoritesSubject = BehaviorSubject.createDefault<List<ColorFavorite>>(favorites)

    override fun observeColorFavoriteUpdates(): Observable<List<ColorFavorite>> = colorFavoritesSubject

    override fun addFavorite(favorite: ColorFavorite): Boolean {
        // New favourites go to the front, and the call always reports success.
        favorites.add(0, favorite)
        colorFavoritesSubject.onNext(favorites)
        return true
    }

    override fun removeFavorite(favorite: ColorFavorite) {
        // Removes only the first element equal to favorite. The list is re-emitted even when
        // nothing matched.
        favorites.remove(favorite)
        colorFavoritesSubject.onNext(favorites)
    }

    override fun removeAllFavorites() {
        favorites.clear()
        colorFavoritesSubject.onNext(favorites)
    }

    override val currentFavorites get() = favorites
}

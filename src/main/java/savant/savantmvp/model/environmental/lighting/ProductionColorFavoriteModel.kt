/*
 * Keeps the list of lighting color favorites. It reads the list from the home model's true-image
 * values and writes changes into user settings. Each change fetches the current list, edits it,
 * then saves the whole list. Updates arrive as an observable mapped to the favorites list.
 */
package savant.savantmvp.model.environmental.lighting

import com.selrono.control.trueimage.ColorFavorite

import io.reactivex.Observable

import savant.savantmvp.model.sdk.HomeModel

class ProductionColorFavoriteModel(private val homeModel: HomeModel) : BaseColorFavoriteModel {

    /**
     * A favorite already in the list (by equals) is rejected with false and nothing is saved; a
     * new one goes in at index 0, so the newest comes first.
     */
    override fun addFavorite(favorite: ColorFavorite): Boolean {
        val currentFavorites = this.currentFavorites

        return if (!currentFavorites.contains(favorite)) {
            currentFavorites.add(0, favorite)
            this.saveColorFavorites(currentFavorites)
            true
        } else {
            false
        }
    }

    override fun removeFavorite(favorite: ColorFavorite) {
        val currentFavorites = this.currentFavorites
        currentFavorites.remove(favorite)
        saveColorFavorites(currentFavorites)
    }

    override fun removeAllFavorites() {
        val currentFavorites = this.currentFavorites
        currentFavorites.clear()
        saveColorFavorites(currentFavorites)
    }

    /**
     * The cast needs the stored list to be an ArrayList at runtime, or it throws
     * ClassCastException.
     */
    override val currentFavorites: ArrayList<ColorFavorite> get() {
        return homeModel.trueImageValues.colorFavorites as ArrayList<ColorFavorite>
    }

    override fun observeColorFavoriteUpdates(): Observable<List<ColorFavorite>> {
        return homeModel.observeColorFavoriteUpdate().map { it.colorFavorites }
    }

    /**
     * Each favorite is stored as its toString form, all under one user settings key.
     */
    private fun saveColorFavorites(currentFavorites: List<ColorFavorite>) {
        val favArray = currentFavorites.map { it.toString() }
        homeModel.getUserSettings().put("SAVLightingColorFavorites",
                                        ArrayList(favArray))
    }

}

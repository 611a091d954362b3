/*
 * Keeps a row list in step with the lighting model's color favorites stream and turns taps into
 * view or model actions. In onCreate a restartable subscription rebuilds itemList on each emitted
 * list and refreshes the view; a tap hands the favorite to the view, and a long press opens a
 * two-option sheet. Sheet option 0 removes one favorite right away, while option 1 asks the view
 * to confirm and relies on deleteAllColorFavorites being called afterwards. itemList is the very
 * list returned by createMenuList, so the base class's menuList, counts and click lookups all read
 * it.
 */
package com.selrono.elements.presenters.lighting

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.selrono.control.trueimage.ColorFavorite
import com.selrono.elements.presenters.recycler.MenuItem
import com.selrono.elements.presenters.recycler.RecyclerPresenter
import io.reactivex.Observable
import io.reactivex.functions.BiConsumer
import nucleus5.presenter.Factory
import savant.savantmvp.model.environmental.lighting.LightingModel

abstract class ColorFavoritesPresenter : RecyclerPresenter<MenuItem<ColorFavorite>, ColorFavoritesViewHolderView, ColorFavoritesFragmentView>() {

    companion object {
        const val MAX_FAVORITES = 50
    }

    abstract val emptyViewMessageStringRes: Int
    abstract val deleteColorStringRes: Int
    abstract val deleteAllColorsStringRes: Int
    abstract val deleteColorToastMessageStringRes: Int
    abstract val deleteAllColorsToastMessageStringRes: Int

    private val lightingModel: LightingModel
        get() = models.lightingModel

    /**
     * Id under which the favorites subscription is registered and then started, so both calls in
     * onCreate must use it.
     */
    private val colorFavId: Int = nextID
    /**
     * Returned as-is from createMenuList, so the base menuList aliases this list and in-place
     * edits here change getItemCount directly.
     */
    private val itemList = ArrayList<MenuItem<ColorFavorite>>()

    override fun onCreate(state: Bundle?, isFirstCreate: Boolean) {
        super.onCreate(state, isFirstCreate)
        // The consumer ignores the view argument and replaces the whole list each time, so any
        // local edits are overwritten by the next emission.
        restartableLatestCache(colorFavId, Factory<Observable<List<ColorFavorite>>> { lightingModel.colorFavoriteModel.observeColorFavoriteUpdates() },
                BiConsumer { _, colorFavList: List<ColorFavorite> ->
                    itemList.clear()
                    colorFavList.mapTo(itemList) { MenuItem(null, it) }
                    // At exactly 50 favorites a row with title "." and no model is added, giving
                    // 51 rows; onBindViewHolder shows the limit message for it. A list of 51 or
                    // more from the model gets no such row.
                    if (itemList.size == MAX_FAVORITES) {
                        itemList.add(MenuItem(".", null))
                    }
                    // Goes through the base method, which also updates the empty view from the new
                    // row count.
                    notifyDataSetChanged()
                })
        start(colorFavId)
    }

    override fun createMenuList(): ArrayList<MenuItem<ColorFavorite>> {
        return itemList
    }

    override fun onBindViewHolder(holder: ColorFavoritesViewHolderView, position: Int) {
        // A null or empty title marks a favorite row; any other title marks the limit row.
        val title: String = itemList[position].title ?: ""
        if (title.isEmpty()) {
            itemList[position].model?.let {
                holder.showColorFavoriteItem(it)
            }
        } else {
            holder.showMaxColorFavsExceededMsg(true)
        }
    }

    override fun onItemClicked(item: MenuItem<ColorFavorite>, holder: ColorFavoritesViewHolderView, position: Int) {
        super.onItemClicked(item, holder, position)
        // The limit row has no model, so tapping it reaches the view with nothing.
        val colorFav: ColorFavorite? = item.model
        executeOnView { view ->
            colorFav?.let { view.updateColor(it) }
        }
    }

    override fun onItemLongClicked(item: MenuItem<ColorFavorite>, holder: ColorFavoritesViewHolderView, position: Int): Boolean {
        executeOnView {
            // The order of these two strings fixes the indices handled in onSheetItemClicked: 0
            // deletes one favorite, 1 deletes all.
            val dialog: MutableList<String> = arrayOf(context.getString(deleteColorStringRes), context.getString(deleteAllColorsStringRes)).toMutableList()
            it.createLightDialog(dialog, position)
        }
        // Returning true marks the long click as handled.
        return true
    }

    /**
     * which is the chosen option index; position is the row that was long-pressed, passed through
     * createLightDialog.
     */
    fun onSheetItemClicked(activity: Activity, which: Int, position: Int) {
        when (which) {
            0 -> {
                // Delete a single color favorite and delete it from the list
                val colorFav = itemList[position].model
                // On the limit row the model is null, so option 0 does nothing there.
                colorFav?.let {
                    lightingModel.colorFavoriteModel.removeFavorite(it)
                    // The row is dropped locally and animated out without waiting for the
                    // subscription; its next emission rebuilds the list anyway.
                    itemList.removeAt(position)
                    notifyItemRemoved(position)
                    Toast.makeText(activity, deleteColorToastMessageStringRes, Toast.LENGTH_SHORT).show()
                }
            }
            1 -> { // Delete all color favorites
                executeOnView {
                    it.showDeleteAllColorsDialog()
                }
            }
        }
    }

    /**
     * Meant to run after the user confirms in showDeleteAllColorsDialog. itemList is not cleared
     * here, so rows only disappear once the subscription delivers a new list.
     */
    fun deleteAllColorFavorites() {
        lightingModel.colorFavoriteModel.removeAllFavorites()
        notifyDataSetChanged()
    }
}

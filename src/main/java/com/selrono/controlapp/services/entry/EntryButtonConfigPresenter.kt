/*
 * Turns the models of a stored custom screen control model into a list of grid items and binds
 * them to view holders by position. Each item's view type is the ordinal of its model's type.
 * Setting a new control model stores it and asks the adapter to refresh. The span lookup reads the
 * same item list, so it and the bound rows stay consistent.
 */
package com.selrono.controlapp.services.entry

import androidx.recyclerview.widget.GridLayoutManager

import com.selrono.controlapp.services.customscreen.CustomScreenItem
import com.selrono.controlapp.services.customscreen.viewholder.CustomScreenViewHolder
import com.selrono.elements.presenters.recycler.RecyclerPresenter

import savant.savantmvp.model.customscreens.CustomScreenControlModel

class EntryButtonConfigPresenter : RecyclerPresenter<CustomScreenItem, CustomScreenViewHolder, EntryButtonConfigFragment>() {
    private var screenControlModel: CustomScreenControlModel? = null

    override fun createMenuList(): ArrayList<CustomScreenItem> {
        val elements = ArrayList<CustomScreenItem>()

        // The getter returns the stored field, so this reassigns the model to itself. A null
        // model, or null models, yields an empty list; otherwise there is one item per model, in
        // order.
        getCustomScreenControlModel().also {
            screenControlModel = it
        }?.let { customScreenControlModel ->
            customScreenControlModel.models?.let { models ->
                models.forEach { model ->
                    elements.add(CustomScreenItem(model))
                }
            }
        }

        return elements
    }

    override fun onBindViewHolder(holder: CustomScreenViewHolder, position: Int) {
        holder.bind(menuList[position])
    }

    override fun onViewRecycled(holder: CustomScreenViewHolder) {
        // adapterPosition is negative when the holder no longer maps to an item, so indexing
        // menuList with it would throw.
        if (holder.adapterPosition >= 0) {
            holder.unbind(menuList[holder.adapterPosition])
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Unknown or missing model types map to -1, a view type no enum ordinal can take.
        return menuList[position].model?.type?.ordinal ?: -1 // N/A or Unknown
    }

    fun setCustomScreenControlModel(screenControlModel: CustomScreenControlModel?) {
        this.screenControlModel = screenControlModel
        // Stores the model first so a refresh triggered here reads the new value.
        notifyDataSetChanged()
    }

    internal fun getSpanSizeLookup(): GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return when {
                (menuList.size == 1 || position == menuList.size - 1 && menuList.size % 2 == 1) -> {
                    2
                }
                else -> 1
            }
        }
    }

    private fun getCustomScreenControlModel(): CustomScreenControlModel? =
            screenControlModel

}

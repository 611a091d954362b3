/*
 * Adapter for a list of selectable text rows with their compound button hidden, each showing a
 * name and an optional right-hand icon. The row count comes from the presenter, which fills each
 * holder through setName and setIconResource when rows are bound.
 */
package com.selrono.controlapp.services.poolspa

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selrono.controlapp.R
import com.selrono.controlapp.common.RecyclerAdapter
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import com.selrono.elements.adapters.ClickHolder

class PoolSpaColorAdapter : RecyclerAdapter<PoolSpaColorAdapter.PoolSpaColorHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoolSpaColorHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.listview_item_pool_spa_color, parent, false)
        return PoolSpaColorHolder(itemView)
    }

    override fun getItemCount(): Int {
        return presenter.getItemCount()
    }

    class PoolSpaColorHolder(itemView: View) : ClickHolder(itemView) {

        init {
            // Hidden once when the holder is built, because no row in this list shows the button,
            // and holders are reused rather than rebuilt.
            itemView.findViewById<SelectableTextListItemView>(R.id.listItem).setCompoundButtonVisible(false)
        }

        fun setName(name: String) {
            itemView.findViewById<SelectableTextListItemView>(R.id.listItem).setTitle(name)
        }

        fun setIconResource(resource: Int) {
            // A resource id of 0 means no icon and hides the slot. Recycled holders may still have
            // an icon visible from an earlier row, so the other branch has to turn visibility back
            // on before setting the icon.
            if (resource == 0) {
                itemView.findViewById<SelectableTextListItemView>(R.id.listItem).setRightIconVisible(false)
            } else {
                itemView.findViewById<SelectableTextListItemView>(R.id.listItem).setRightIconVisible(true)
                itemView.findViewById<SelectableTextListItemView>(R.id.listItem).setRightIcon(resource)
            }
        }
    }
}

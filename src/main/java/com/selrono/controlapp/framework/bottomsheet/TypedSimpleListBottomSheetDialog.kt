/*
 * Fills the list sheet with one row per item, showing the mapper's text (toString by default). A
 * tapped row passes its adapter position and item to the listener, and then the dialog closes. The
 * constructor adds a divider decoration, sets equal horizontal padding from a dimension resource,
 * and attaches the adapter, which reads the item list by position.
 */
package com.selrono.controlapp.framework.bottomsheet

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.evrino.mvi.extensions.inflate
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.listview_item_bottom_sheet_simple.view.*

open class TypedSimpleListBottomSheetDialog<T : Any>(
    context: Context,
    items: List<T>,
    mapper: (T) -> String = { it.toString() },
    listener: (Int, T) -> Unit
) : ListBottomSheetDialog(context) {
    init {
        addItemDecoration(SimpleDividerItemDecoration(context, R.color.color01shade05, R.dimen.row00025))
        // Only left and right change; top and bottom keep the list's current padding through
        // updatePadding's defaults.
        context.resources.getDimensionPixelSize(R.dimen.column02).also { margin ->
            updatePadding(left = margin, right = margin)
        }
        setAdapter(TypedListBottomSheetAdapter(items, listener, mapper))
    }

    private inner class TypedListBottomSheetAdapter(
        private val items: List<T>,
        val listener: (Int, T) -> Unit,
        private val displayMapper: (T) -> String
    ) : RecyclerView.Adapter<TypedListBottomSheetAdapter.TypedListBottomSheetViewHolder>() {

        /**
         * Declared inner so rows can reach the adapter's mapper and listener and the enclosing
         * dialog's dismiss.
         */
        inner class TypedListBottomSheetViewHolder(override val containerView: View)
            : RecyclerView.ViewHolder(containerView), LayoutContainer {
            fun onBind(item: T) {
                containerView.titleTextView.text = displayMapper(item)
                // The click listener is replaced on every bind, so a recycled row reports the item
                // it currently shows.
                itemView.setOnClickListener {
                    // The position is read at click time, not captured at bind, so it reflects the
                    // row's current place in the adapter.
                    listener(adapterPosition, item)
                    // The listener runs before dismiss, so it is called while the dialog is still
                    // open.
                    this@TypedSimpleListBottomSheetDialog.dismiss()
                }
            }
        }

        override fun onBindViewHolder(holder: TypedListBottomSheetViewHolder, position: Int) {
            holder.onBind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypedListBottomSheetViewHolder {
            return TypedListBottomSheetViewHolder(parent.inflate(R.layout.listview_item_bottom_sheet_simple))
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

}

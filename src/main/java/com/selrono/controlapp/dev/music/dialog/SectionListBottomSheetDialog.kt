/*
 * Shows a bottom sheet that lists section headers and selectable rows, and reports which row was
 * tapped. The init block pads the list and installs the adapter. The adapter gives each header
 * item the header layout and every other item the data layout. Tapping a data row passes its
 * adapter position and item to the listener, then closes the sheet.
 */
package com.selrono.controlapp.dev.music.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.bottomsheet.ListBottomSheetDialog
import com.evrino.mvi.extensions.inflate
import kotlinx.android.synthetic.main.listview_item_bottom_sheet_simple.*
import kotlinx.android.synthetic.main.listview_item_header_simple.*

class SectionListBottomSheetDialog(context: Context, items: List<SectionListItem>, listener: (Int, SectionDataListItem<*>) -> Unit): ListBottomSheetDialog(context) {

    init {
        // The same column02 size pads both sides of the list.
        val padding = context.resources.getDimensionPixelSize(R.dimen.column02)
        updatePadding(left = padding, right = padding)
        setAdapter(SectionListBottomSheetAdapter(items, listener))
    }

    companion object {
        /**
         * These negative ids are used only inside this adapter to choose the header or data
         * layout.
         */
        const val TYPE_TITLE = -1
        const val TYPE_DATA = -2
    }

    private inner class SectionListBottomSheetAdapter(private val items: List<SectionListItem>, private val listener: (Int, SectionDataListItem<*>) -> Unit): RecyclerView.Adapter<SectionListViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionListViewHolder {
            return when (viewType) {
                TYPE_TITLE -> SectionTitleListBottomSheetViewHolder(parent.inflate(R.layout.listview_item_header_simple))
                TYPE_DATA  -> SectionDataListBottomSheetViewHolder(parent.inflate(R.layout.listview_item_bottom_sheet_simple))
                else       -> throw IllegalArgumentException("Unknown view holder type $viewType")
            }
        }

        override fun onBindViewHolder(holder: SectionListViewHolder, position: Int) {
            return when (holder.itemViewType) {
                // The cast relies on getItemViewType. Any item that is not a header was given
                // TYPE_DATA, so an item of another type would throw ClassCastException here.
                TYPE_DATA -> (holder as SectionDataListBottomSheetViewHolder).onBind(items[position] as SectionDataListItem<*>)
                TYPE_TITLE -> (holder as SectionTitleListBottomSheetViewHolder).onBind(items[position] as SectionTitleListItem)
                else  -> {}
            }
        }

        override fun getItemViewType(position: Int): Int {
            // For example, items [title "Add to", data "Queue"] give the types [-1, -2].
            return when (items[position]) {
                is SectionTitleListItem -> TYPE_TITLE
                else -> TYPE_DATA
            }
        }

        inner class SectionDataListBottomSheetViewHolder(itemView: View): SectionListViewHolder(itemView) {
            fun onBind(item: SectionDataListItem<*>) {
                titleTextView.text = item.title
                itemView.setOnClickListener {
                    // The position counts header rows too, so a data row placed after one header
                    // reports 1, not 0.
                    listener(adapterPosition, item)
                    // The listener runs before the sheet is closed.
                    dismiss()
                }
            }
        }

        inner class SectionTitleListBottomSheetViewHolder(itemView: View): SectionListViewHolder(itemView) {
            fun onBind(item: SectionTitleListItem) {
                headerTextView.text = item.title
            }
        }
    }
}

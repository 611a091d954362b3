/*
 * Binds a list of selection flags to rows showing a day name and a checkbox, and reports each row
 * tap to the listener by its position. When the list holds eight entries, the first row takes the
 * all-days title and the remaining positions shift down by one to map to Sunday through Saturday.
 */
package com.selrono.controlapp.dev.daylight.days

import android.view.View
import android.view.ViewGroup

import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_multi_selectable.*

class DaysSelectionAdapter(fragment: DaysSelectionFragment, private val listener: OnDaySelectedListener) : MviListAdapter<Boolean>(fragment) {

    interface OnDaySelectedListener {
        fun toggleSelection(index: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<Boolean> {
        return DaysSelectionViewHolder(parent.inflate(R.layout.listview_item_multi_selectable))
    }

    private fun hasAllDaysOption() : Boolean {
        // Only an exact size of eight switches on the offset title mapping.
        return data.size == 8 // there are 7 days plus the extra "All Days"
    }

    inner class DaysSelectionViewHolder(view: View) : MviListViewHolder<Boolean>(view) {

        init {
            itemView.setOnClickListener {
                // The raw adapter position is passed on, so with the extra row present, index 0 is
                // the all-days row and each day sits one index higher.
                listener.toggleSelection(adapterPosition)
            }
        }

        override fun onBind(item: Boolean) {
            titleTextView.text = getTitleForPosition()
            checkBox.isChecked = item
        }

        private fun getTitleForPosition() : String {
            // For example, with eight items, position 3 becomes 2 (Tuesday), while position 0
            // becomes -1 and falls through to the all-days title.
            return context.getString(when(if (hasAllDaysOption()) adapterPosition-1 else adapterPosition) {
                0 -> R.string.sunday
                1 -> R.string.monday
                2 -> R.string.tuesday
                3 -> R.string.wednesday
                4 -> R.string.thursday
                5 -> R.string.friday
                6 -> R.string.saturday
                else -> R.string.all_days
            })
        }
    }
}

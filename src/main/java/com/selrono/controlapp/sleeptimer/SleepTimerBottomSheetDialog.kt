/*
 * Shows a bottom sheet that lists sleep timer durations and arms the timer when the user picks
 * one. The init block builds a header row and one row per duration from two string resource
 * arrays, then hands the rows to an inner RecyclerView adapter. The adapter turns each row's
 * display type into a view type number, and that number picks which view holder layout gets
 * inflated. Tapping a duration row passes its value to the view model and then closes the sheet.
 */
package com.selrono.controlapp.sleeptimer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.bottomsheet.ListBottomSheetDialog
import com.evrino.mvi.extensions.inflate

import kotlinx.android.extensions.LayoutContainer

class SleepTimerBottomSheetDialog(context: Context,
        viewModel: PowerOffViewModel) : ListBottomSheetDialog(context) {
    companion object {
        /**
         * The two view type numbers only need to differ from each other, because
         * onCreateViewHolder and getItemViewType both use them to choose a layout.
         */
        private const val HEADER_ITEM_TYPE = -100
        private const val LIST_ITEM_TYPE = -99

        /**
         * The sheet of sleep timer durations; picking one arms the timer through [viewModel].
         */
        fun create(context: Context, viewModel: PowerOffViewModel) = SleepTimerBottomSheetDialog(context, viewModel)
    }

    enum class BottomSheetDisplayType {
        HEADER, ITEM
    }

    data class SleepTimerBottomSheetItem(
            val displayType: BottomSheetDisplayType,
            val title: String,
            val value: String
    )

    init {
        val horizontalPadding = context.resources.getDimensionPixelSize(R.dimen.column02)
        updatePadding(left = horizontalPadding, right = horizontalPadding)
        /**
         * The times and time_values arrays are matched by index, so time_values needs at least as
         * many entries as times or the mapping below throws IndexOutOfBoundsException.
         */
        val titles = context.resources.getStringArray(R.array.times).toList()
        val timeValues = context.resources.getStringArray(R.array.time_values).toList()

        // Header row first, then one row per time title paired with its value by index
        val items = listOf(
                SleepTimerBottomSheetItem(BottomSheetDisplayType.HEADER, context.getString(R.string.sleep_timer), "")
        ) + titles
                .mapIndexed { index, title ->
                    SleepTimerBottomSheetItem(BottomSheetDisplayType.ITEM, title, timeValues[index])
                }
        /**
         * For example, three titles give four rows: the header at position 0 and the durations at
         * positions 1 to 3.
         */
        setAdapter(SleepTimerBottomSheetAdapter(items, viewModel))
    }

    /**
     * The adapter is inner so that its item view holders can call dismiss() on this dialog.
     */
    private inner class SleepTimerBottomSheetAdapter(private val items: List<SleepTimerBottomSheetItem>,
                                             private val viewModel: PowerOffViewModel) : RecyclerView.Adapter<SleepTimerBottomSheetAdapter.SleepTimerBottomSheetViewHolder>() {
        override fun onBindViewHolder(holder: SleepTimerBottomSheetViewHolder, position: Int) {
            holder.onBind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SleepTimerBottomSheetViewHolder {
            // Any number other than the two constants throws, but getItemViewType returns only
            // those two.
            return when(viewType) {
                HEADER_ITEM_TYPE -> SleepTimerBottomSheetHeaderViewHolder(parent.inflate(R.layout.listview_item_bottom_sheet_header))
                LIST_ITEM_TYPE -> SleepTimerBottomSheetItemViewHolder(parent.inflate(R.layout.listview_item_bottom_sheet_simple))
                else -> throw IllegalArgumentException("Unknown view holder type $viewType")
            }
        }

        override fun getItemCount(): Int = items.size

        override fun getItemViewType(position: Int): Int {
            return when(items[position].displayType) {
                BottomSheetDisplayType.HEADER -> HEADER_ITEM_TYPE
                BottomSheetDisplayType.ITEM -> LIST_ITEM_TYPE
            }
        }

        /**
         * As a LayoutContainer, containerView is the inflated row view, and it is the same view as
         * itemView.
         */
        abstract inner class SleepTimerBottomSheetViewHolder(override val containerView: View)
            : RecyclerView.ViewHolder(containerView), LayoutContainer {
            abstract fun onBind(item: SleepTimerBottomSheetItem)
        }

        inner class SleepTimerBottomSheetHeaderViewHolder(itemView: View): SleepTimerBottomSheetViewHolder(itemView) {
            /**
             * The header row gets no click listener, so tapping it does nothing.
             */
            override fun onBind(item: SleepTimerBottomSheetItem) {
                containerView.findViewById<TextView>(R.id.titleTextView).text = item.title
            }
        }

        inner class SleepTimerBottomSheetItemViewHolder(itemView: View): SleepTimerBottomSheetViewHolder(itemView) {
            override fun onBind(item: SleepTimerBottomSheetItem) {
                containerView.findViewById<TextView>(R.id.titleTextView).text = item.title
                // Setting the listener on every bind replaces the old one, so a recycled holder
                // arms the value of the row it currently shows.
                itemView.setOnClickListener {
                    // The timer is armed before the sheet is dismissed, so the chosen value
                    // reaches the view model even though the dialog is closing.
                    viewModel.armSleepTimer(item.value)
                    dismiss()
                }
            }
        }
    }
}

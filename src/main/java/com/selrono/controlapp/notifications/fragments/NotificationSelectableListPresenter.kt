/*
 * Keeps the selection for picker lists in single or multi mode. It uses a flag per row, the chosen
 * index for single mode and a count of selected rows. State comes from the saved bundle or, on a
 * fresh start, from getInitialSelection. Each click updates the state, refreshes the rows that
 * changed and shows the buttons while the count is above zero.
 */
package com.selrono.controlapp.notifications.fragments

import android.os.Bundle

import com.selrono.elements.adapters.ClickHolder
import com.selrono.elements.presenters.recycler.MenuItem

import io.reactivex.functions.Consumer

abstract class NotificationSelectableListPresenter<M: MenuItem<*>, VH: ClickHolder, V : NotificationPickerFragment<*, *>> : NotificationPickerPresenter<M, VH, V>() {

    /**
     * Sized to menuList.size in onCreate, so the menu list must already be filled by then.
     */
    private lateinit var selected: BooleanArray
    /**
     * Used only in single mode, where -1 means no row is chosen.
     */
    private var selectedIndex = -1
    private var selectedCount = 0

    override fun onCreate(savedInstanceState: Bundle?, isStateRestored: Boolean) {
        super.onCreate(savedInstanceState, isStateRestored)

        selected = savedInstanceState?.getBooleanArray(SELECTED_ITEMS) ?: BooleanArray(menuList.size)
        selectedIndex = savedInstanceState?.getInt(SELECTED_INDEX) ?: -1
        selectedCount = savedInstanceState?.getInt(SELECTED_COUNT) ?:0

        // Initial indices go through setSelected. In multi mode a repeated index toggles that row
        // back off, and in single mode the last index wins.
        if (!isStateRestored) {
            getInitialSelection().forEach {
                setSelected(it)
            }
        }

        updateButtonVisibility()
    }

    override fun onSave(savedInstanceState: Bundle?) {
        super.onSave(savedInstanceState)
        savedInstanceState?.putBooleanArray(SELECTED_ITEMS, selected)
        savedInstanceState?.putInt(SELECTED_INDEX, selectedIndex)
        savedInstanceState?.putInt(SELECTED_COUNT, selectedCount)
    }

    /**
     * Every row uses the same type, chosen by the mode.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isMultiSelect()) {
            NotificationSelectableListAdapter.VIEW_TYPE_MULTI_SELECT
        } else {
            NotificationSelectableListAdapter.VIEW_TYPE_SINGLE_SELECT
        }
    }

    override fun onItemClicked(item: M, holder: VH, position: Int) {
        setSelected(position)
        updateButtonVisibility()
    }

    open fun getInitialSelection(): List<Int> {
        return emptyList()
    }

    abstract fun isMultiSelect(): Boolean

    /**
     * Returns a copy so callers can't change the internal flags.
     */
    protected fun getSelected() = selected.copyOf()

    protected fun getSelectedIndex() = selectedIndex

    protected fun getSelectedCount() = selectedCount

    /**
     * Indices outside the list count as not selected.
     */
    protected fun isSelected(index: Int): Boolean {
        if (index >= 0 && index <= selected.size - 1) {
            return selected[index]
        }
        return false
    }

    protected open fun updateButtonVisibility() {
        executeOnView(Consumer {
            if (selectedCount > 0) {
                it.showButtons(true)
            } else {
                it.hideButtons(true)
            }
        })
    }

    /**
     * In multi mode, tapping row 2 twice moves the count 0 → 1 → 0. In single mode with row 1
     * chosen, tapping row 3 clears row 1, sets row 3, keeps the count at 1 and refreshes both
     * rows. Tapping row 3 again does nothing, so a single choice can't be cleared.
     */
    private fun setSelected(index: Int) {
        if (index < 0 || index > selected.size - 1) {
            return
        }
        if (isMultiSelect()) {
            selected[index] = !selected[index]
            selectedCount = if (selected[index]) selectedCount + 1 else selectedCount - 1
            notifyItemChanged(index)
        } else {
            if (selectedIndex != index) {
                if (selectedIndex >= 0) {
                    selected[selectedIndex] = false
                    notifyItemChanged(selectedIndex)
                }
                selectedCount = 1
                selectedIndex = index
                selected[index] = true
                notifyItemChanged(index)
            }
        }
    }

    companion object {
        private const val SELECTED_ITEMS = "selected_items"
        private const val SELECTED_INDEX = "selected_index"
        private const val SELECTED_COUNT = "selected_count"
    }
}

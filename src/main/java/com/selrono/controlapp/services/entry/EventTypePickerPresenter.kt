/*
 * Holds the set of selected entry event type ids for the picker fragment, toggles it on row clicks
 * and returns it to the target fragment when done is pressed. The selection is first taken from
 * the fragment arguments in onCreate and pushed to the view. Each later click changes the list and
 * then refreshes only the matching row. The companion object builds a short summary text for a
 * selection, and other screens can use it to label the chosen filter.
 */
package com.selrono.controlapp.services.entry

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.selrono.controlapp.pro.R
import com.selrono.uielements.SavantToolbar

class EventTypePickerPresenter : EntryFragmentPresenter<EventTypePickerFragment>(), View.OnClickListener {

    /**
     * The order of this list is the order of clicks. Ids are added only when absent, so a click
     * never creates a duplicate.
     */
    private val selectedEventTypeIds = arrayListOf<String>()

    override fun onCreate(savedState: Bundle?, restoring: Boolean) {
        super.onCreate(savedState, restoring)
        // With no arguments the list is left unchanged. A missing array under the key becomes an
        // empty selection through orEmpty.
        arguments?.apply {
            selectedEventTypeIds.clear()
            selectedEventTypeIds.addAll(getStringArrayList(SELECTED_EVENT_TYPE_IDS).orEmpty())
        }
        updateUiWithSelectedEventIds()
    }

    private fun updateUiWithSelectedEventIds() {
        executeOnView { fragment ->
            fragment.updateButtonPress(selectedEventTypeIds.contains("EntryKeyEvent"))
            fragment.updateMotion(selectedEventTypeIds.contains("EntryMotionEvent"))
            fragment.updateNoise(selectedEventTypeIds.contains("EntryNoiseEvent"))
            fragment.updateTampering(selectedEventTypeIds.contains("TamperSwitchActivated"))
        }
    }

    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)

        when(buttonType) {
            // The left icon goes back without sending any result to the target fragment.
            SavantToolbar.ButtonType.LEFT -> executeOnView { it.activity?.onBackPressed() }
            else -> {}
        }
    }

    /**
     * Each row click flips membership of its id and then sets that row's check from the new list.
     * For example, if "EntryMotionEvent" is present, a tap removes it and updateMotion gets false.
     */
    override fun onClick(v: View?) {
        executeOnView { fragment ->
            when(v?.id) {
                R.id.button_press -> {
                    if (selectedEventTypeIds.contains("EntryKeyEvent")) {
                        deselect("EntryKeyEvent")
                    }
                    else {
                        select("EntryKeyEvent")
                    }
                    fragment.updateButtonPress(selectedEventTypeIds.contains("EntryKeyEvent"))
                }
                R.id.motion -> {
                    if (selectedEventTypeIds.contains("EntryMotionEvent")) {
                        deselect("EntryMotionEvent")
                    }
                    else {
                        select("EntryMotionEvent")
                    }
                    fragment.updateMotion(selectedEventTypeIds.contains("EntryMotionEvent"))
                }
                R.id.noise -> {
                    if (selectedEventTypeIds.contains("EntryNoiseEvent")) {
                        deselect("EntryNoiseEvent")
                    }
                    else {
                        select("EntryNoiseEvent")
                    }
                    fragment.updateNoise(selectedEventTypeIds.contains("EntryNoiseEvent"))
                }
                R.id.tampering -> {
                    if (selectedEventTypeIds.contains("TamperSwitchActivated")) {
                        deselect("TamperSwitchActivated")
                    }
                    else {
                        select("TamperSwitchActivated")
                    }
                    fragment.updateTampering(selectedEventTypeIds.contains("TamperSwitchActivated"))
                }
                // Only the done button ends the picker with a result.
                R.id.positive_button -> returnSelectedEventTypes()
            }
        }
    }

    private fun select(eventTypeId: String) {
        selectedEventTypeIds.add(eventTypeId)
    }

    private fun deselect(eventTypeId: String) {
        selectedEventTypeIds.remove(eventTypeId)
    }

    private fun returnSelectedEventTypes() {
        executeOnView { fragment ->
            val sortedEventTypeIds = ArrayList<String>(selectedEventTypeIds).apply { sort() }
            Intent(context, EntryVideoHistoryFilterFragment::class.java).apply {
                putStringArrayListExtra(SELECTED_EVENT_TYPE_IDS, arrayListOf<String>().apply { addAll(sortedEventTypeIds) })
            }.also { intent ->
                fragment.targetFragment?.onActivityResult(fragment.targetRequestCode, Activity.RESULT_OK, intent)
                fragment.activity?.onBackPressed()
            }
        }
    }

    companion object {
        const val SELECTED_EVENT_TYPE_IDS = "selected_event_type_ids"
        /**
         * The number of known event type ids, which are the four matched in getTitleFor.
         */
        private const val EVENT_TYPE_COUNT = 4

        fun getEventTypeText(context: Context, selectedEventTypeIds: List<String>): String {
            // An empty list and a list of size four both read as "all", since no filter and a full
            // filter mean the same.
            return if ((selectedEventTypeIds.isEmpty()) or (selectedEventTypeIds.size == EVENT_TYPE_COUNT)) {
                context.getString(com.selrono.controlapp.R.string.all)
            }
            else {
                // The label is the first id's title, a space, then plus_more with the remaining
                // count. For example, three ids give the first title plus plus_more formatted with
                // "2". A single id leaves a trailing space, and an unknown first id gives an empty
                // title.
                getTitleFor(context, selectedEventTypeIds[0]) + " " + if (selectedEventTypeIds.size == 1) "" else {
                    context.getString(com.selrono.controlapp.R.string.plus_more, (selectedEventTypeIds.size - 1).toString())
                }
            }
        }

        private fun getTitleFor(context: Context, eventTypeId: String): String {
            return when (eventTypeId) {
                "EntryKeyEvent" -> context.getString(com.selrono.controlapp.R.string.entry_event_type_button_press)
                "EntryMotionEvent" -> context.getString(com.selrono.controlapp.R.string.entry_event_type_motion)
                "EntryNoiseEvent" -> context.getString(com.selrono.controlapp.R.string.entry_event_type_noise)
                "TamperSwitchActivated" -> context.getString(com.selrono.controlapp.R.string.entry_event_type_tampering)
                else -> ""
            }
        }
    }

}

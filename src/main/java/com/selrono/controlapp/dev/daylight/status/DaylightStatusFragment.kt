/*
 * Shows the daylight status panel and lets the user open room selection or switch daylight for the
 * current room. In onCreate it subscribes to view-model state, so container visibility, status
 * text and toggle state follow later state changes. onViewCreated wires the container click to
 * open DaylightRoomSelectionFragment inside a BaseFragmentSlidingActivity. It shows the room
 * toggle only when the view model reports being in a room. Every subscription callback looks up
 * views through requireView, so it relies on the view existing when state arrives.
 */
package com.selrono.controlapp.dev.daylight.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ToggleButton

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.rooms.DaylightRoomSelectionFragment
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.utilities.SingleClickHelper
import com.selrono.style.text.SavantFont
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.viewModel

class DaylightStatusFragment : BaseFragment() {

    val viewModel by viewModel<DaylightStatusViewModel>()

    //Click helper to prevent user from clicking multiple times and starting multiple activities
    private val singleClickHelper = SingleClickHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hides the whole container when there is no daylight; when it is shown, it animates back
        // to its resting position at full opacity, and clearing the listener stops an earlier
        // animation callback from firing again.
        selectSubscribe(viewModel, DaylightStatusViewState::hasDaylight) {
            val layout = requireView().findViewById<LinearLayout>(R.id.dayLightContainer)
            layout.visibility = if (it) View.VISIBLE else View.GONE
            if (it) {
                requireView().findViewById<LinearLayout>(R.id.dayLightContainer)!!.animate()
                        .translationY(0f)
                        .alpha(1.0f)
                        .setListener(null)
            }
        }

        // Status text depends on both values, so it is rebuilt whenever either the active room
        // count or the toggle status changes.
        selectSubscribe(viewModel, DaylightStatusViewState::activeRooms,
                        DaylightStatusViewState::roomToggleStatus,
                        this::updateStatusText)

        // Keeps the toggle's checked state in step with the view model, including changes that did
        // not come from this button.
        selectSubscribe(viewModel, DaylightStatusViewState::roomToggleStatus) {
                val roomToggle = requireView().findViewById<ToggleButton>(R.id.toggleButton)
                roomToggle.isChecked = it
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_daylight_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.dayLightContainer).setOnClickListener {
            // Drops repeat taps so that quick double taps don't open the selection screen twice.
            if (!singleClickHelper.isClickAllowed()) {
                return@setOnClickListener
            }
            screen(DaylightRoomSelectionFragment::class.java) {
                setActivity(BaseFragmentSlidingActivity::class.java)
            }.startActivity(requireContext())
        }
        // The toggle stays hidden outside a room, where only the count of active rooms is shown.
        if (viewModel.isInRoom()) {
            displayRoomToggleButton()
        }

    }

    /**
     * In a room, only the toggle status picks the text. Elsewhere, 0 active rooms gives the "not
     * on in any rooms" text, and 3 gives the plural string formatted with 3.
     */
    private fun updateStatusText(activeRooms: Int, roomToggleStatus: Boolean) {
        val statusText: String = if (viewModel.isInRoom()) {
            if (roomToggleStatus) {
                getString(R.string.on_in_this_room)
            } else {
                getString(R.string.not_on_in_this_room)
            }
        } else {
            when {
                activeRooms == 0 -> getString(R.string.not_on_in_any_rooms)
                else -> resources.getQuantityString(R.plurals.daylight_on_in_rooms, activeRooms, activeRooms)
            }
        }

        requireView().findViewById<SavantFontTextView>(R.id.dayLightStatusTextView).text = statusText
    }

    private fun displayRoomToggleButton() {
        requireView().findViewById<ImageView>(R.id.iconRight).visibility = View.VISIBLE
        requireView().findViewById<ToggleButton>(R.id.toggleButton).let { roomToggleButton ->
            roomToggleButton.visibility = View.VISIBLE
            SavantFont.setTypeFaceFromType(roomToggleButton, 6)
            // The button has already flipped when this listener runs, so isChecked is the new
            // state the user asked for.
            roomToggleButton.setOnClickListener {
                viewModel.toggleRoomDaylight(roomToggleButton.isChecked)
            }
        }
    }

}

/*
 * Shows the lighting rooms in a vertical list and opens a per-room lighting tab host when a room
 * is tapped or passed in the arguments. The scope view model's items drive the adapter, and the
 * daylight view model's active room count and daylight flag drive a header container that leads to
 * the daylight room picker. Subscriptions are registered in onCreate, and onViewCreated then
 * pushes the current items so the list is filled at once.
 */
package com.selrono.controlapp.dev.daylight.scope

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.rooms.DaylightRoomSelectionFragment
import com.selrono.controlapp.dev.daylight.status.DaylightStatusViewModel
import com.selrono.controlapp.dev.daylight.status.DaylightStatusViewState
import com.selrono.controlapp.dev.lighting.tabhost.LightingTabHostArgs
import com.selrono.controlapp.dev.lighting.tabhost.LightingTabHostFragment
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.screen
import com.selrono.core.data.room.Room
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.withState
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel

class LightingScopeSelectorFragment : BaseFragment(), ScopeSelectorListener {

    private val scopeViewModel by viewModel<LightingScopeSelectorViewModel>()
    private val daylightViewModel by viewModel<DaylightStatusViewModel>()

    private val args by args<LightingServiceArgs>()

    /**
     * Built on first use, either from the items subscription or from setupRecyclerView; NONE skips
     * locking, so it must only be touched from one thread.
     */
    private val scopeAdapter by lazy(LazyThreadSafetyMode.NONE) {
        LightingScopeSelectorAdapter(this, scopeViewModel, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        autoFinish.registerKey(LightingTabHostFragment.LIGHTING_FINISH_KEY)
        // Open the given room directly, but only on first creation
        val room = args.room
        if (room != null && savedInstanceState == null) {
            pushRoomFragment(room)
        }

        scopeViewModel.selectSubscribe(LightingScopeViewState::items) {
            scopeAdapter.updateData(it)
        }
        daylightViewModel.selectSubscribe(DaylightStatusViewState::activeRooms) { activeRooms ->
            updateDaylightStatus(activeRooms)
        }
        // Only ever makes the container visible; a later false value leaves it as it was.
        daylightViewModel.selectSubscribe(DaylightStatusViewState::hasDaylight) { hasDaylight ->
            if (hasDaylight) requireView().findViewById<LinearLayout>(R.id.dayLightContainer).visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lighting_scope_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRecyclerView()

        requireView().findViewById<LinearLayout>(R.id.dayLightContainer).setOnClickListener {
            nav.pushScreen(screen(DaylightRoomSelectionFragment::class.java))
        }

        // Reads the current state once, so a recreated view shows the items without waiting for
        // the next change.
        scopeViewModel.withState { scopeAdapter.updateDataImmediate(it.items) }
    }

    private fun setupToolbar() {
        val toolbar = requireView().findViewById<SavantToolbar>(R.id.toolbar)
        toolbar.withTitle(R.string.rooms)
        toolbar.withSurTitle(R.string.lighting)
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true)
        // Every toolbar click goes back, whatever view or id it came from.
        toolbar.setListener { v, id ->
            nav.goBack()
        }
        slider.setDragView(toolbar)
    }

    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = scopeAdapter
    }

    override fun onRoomClicked(room: Room) {
        pushRoomFragment(room)
    }

    private fun pushRoomFragment(room: Room) {
        // Both the argument path and onRoomClicked end here; if no complete room matches the name,
        // nothing is pushed.
        val completeRoom = Savant.context.getCompleteRoom(room.name)
        if (completeRoom == null) return
        nav.pushScreen(screen(LightingTabHostFragment::class.java) {
            // The initial tab from this fragment's own arguments is passed on each push, not only
            // the first.
            setArguments(LightingTabHostArgs(completeRoom, args.initialTab))
            setActivity(BaseFragmentSlidingActivity::class.java)
        })
    }

    private fun updateDaylightStatus(activeRooms: Int) {
        // Zero shows the "none" string; for example, 3 picks the plural form for 3 and formats 3
        // into it.
        if(activeRooms == 0) {
            requireView().findViewById<TextView>(R.id.roomNumberTextView)
                    .text = getString(R.string.none)
        } else {
            requireView().findViewById<TextView>(R.id.roomNumberTextView)
                    .text = resources.getQuantityString(R.plurals.rooms, activeRooms, activeRooms)
        }
    }
}

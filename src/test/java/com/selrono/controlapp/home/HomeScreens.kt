package com.selrono.controlapp.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.rooms.RoomDetailFragment
import com.selrono.controlapp.rooms.RoomMenuAdapter
import com.selrono.controlapp.services.ServiceEntry
import com.selrono.controlapp.services.ServicesPagerAdapter
import org.junit.Assert.assertTrue

/** Steps on the home screen the way a user takes them: tap a room tile, tap a tile of the room's dock. */
object HomeScreens {

    /** Taps the tile of [name] in the home's room grid and returns the room screen it expands to. */
    fun openRoom(home: HomeActivity, name: String): RoomDetailFragment {
        val grid = home.findViewById<RecyclerView>(R.id.rooms_grid)
        val rooms = grid.adapter as RoomMenuAdapter
        assertTrue("rooms listed", Screens.waitFor(20_000) { rooms.itemCount > 0 })
        val position = (0 until rooms.itemCount).first { rooms.getItem(it).room.name == name }
        grid.scrollToPosition(position)
        assertTrue(Screens.waitFor { grid.findViewHolderForAdapterPosition(position) != null })
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertTrue("room screen expanded", Screens.waitFor { home.isShowingDetailFragment })
        return home.homePanelFragment.childFragmentManager.fragments.filterIsInstance<RoomDetailFragment>().single()
    }

    /** The tile in [room]'s dock whose service type is [serviceId] (waits for the dock to load). */
    fun dockTile(room: RoomDetailFragment, serviceId: String): View =
        tile(room.requireView().findViewById(R.id.servicesRecycler), serviceId)

    /** The tile of [serviceId] in the services row of the home grid's tile for room [name]. */
    fun roomRowTile(home: HomeActivity, name: String, serviceId: String): View {
        val grid = home.findViewById<RecyclerView>(R.id.rooms_grid)
        val rooms = grid.adapter as RoomMenuAdapter
        assertTrue("rooms listed", Screens.waitFor(20_000) { rooms.itemCount > 0 })
        val position = (0 until rooms.itemCount).first { rooms.getItem(it).room.name == name }
        grid.scrollToPosition(position)
        var row: RecyclerView? = null
        assertTrue("services row of $name", Screens.waitFor {
            row = grid.findViewHolderForAdapterPosition(position)?.itemView?.findViewById(R.id.servicesRecycler)
            row?.adapter != null
        })
        return tile(row!!, serviceId)
    }

    private fun tile(dock: RecyclerView, serviceId: String): View {
        var position = -1
        assertTrue("$serviceId in the dock", Screens.waitFor {
            position = (dock.adapter as ServicesPagerAdapter?)?.items?.indexOfFirst { it.isService(serviceId) } ?: -1
            position >= 0
        })
        dock.scrollToPosition(position)
        assertTrue(Screens.waitFor { dock.findViewHolderForAdapterPosition(position) != null })
        return dock.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun ServiceEntry.isService(serviceId: String) = savantDevice?.serviceID == serviceId
}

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
        var found: View? = null
        assertTrue("$serviceId in the services row of $name", Screens.waitFor {
            val row = grid.findViewHolderForAdapterPosition(position)?.takeIf { !grid.hasPendingAdapterUpdates() }
                ?.itemView?.findViewById<RecyclerView>(R.id.servicesRecycler)
            found = row?.let { boundTile(it, serviceId) }
            found != null
        })
        return found!!
    }

    private fun tile(dock: RecyclerView, serviceId: String): View {
        var found: View? = null
        assertTrue("$serviceId in the dock", Screens.waitFor { boundTile(dock, serviceId).also { found = it } != null })
        return found!!
    }

    /** The tile of [serviceId] once it is attached with no pending update (a detached or rebinding tile drops taps). */
    private fun boundTile(dock: RecyclerView, serviceId: String): View? {
        val position = (dock.adapter as ServicesPagerAdapter?)?.items?.indexOfFirst { it.isService(serviceId) } ?: -1
        if (position < 0) return null
        val holder = dock.findViewHolderForAdapterPosition(position) ?: return null.also { dock.scrollToPosition(position) }
        return holder.itemView.takeIf { holder.adapterPosition == position && it.isAttachedToWindow && !dock.hasPendingAdapterUpdates() }
    }

    private fun ServiceEntry.isService(serviceId: String) = savantDevice?.serviceID == serviceId
}

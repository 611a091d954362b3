package com.selrono.controlapp.home

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.rooms.RoomDetailFragment
import com.selrono.controlapp.rooms.RoomMenuAdapter
import com.selrono.controlapp.services.ServiceEntry
import com.selrono.controlapp.services.ServicesPagerAdapter
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Steps on the home screen the way a user takes them: tap a room tile, tap a tile of the room's dock. */
object HomeScreens {

    /** Taps the tile of [name] in the home's room grid and returns the room screen it expands to. */
    fun openRoom(home: HomeActivity, name: String): RoomDetailFragment {
        val grid = home.findViewById<RecyclerView>(R.id.rooms_grid)
        val position = roomPosition(grid, name)
        var tile: View? = null
        assertTrue("tile of $name", Screens.waitFor { settled(grid, position).also { tile = it } != null })
        tile!!.performClick()
        assertTrue("room screen expanded", Screens.waitFor { home.isShowingDetailFragment })
        return home.homePanelFragment.childFragmentManager.fragments.filterIsInstance<RoomDetailFragment>().single()
    }

    /** The tile in [room]'s dock whose service type is [serviceId] (waits for the dock to load). */
    fun dockTile(room: RoomDetailFragment, serviceId: String): View =
        tile(room.requireView().findViewById(R.id.servicesRecycler), serviceId)

    /** Taps room [name]'s tile, then the tile of [serviceId] in its dock: the screen of [type] it opens, shown as a phone shows it. */
    fun <T : Activity> openService(home: HomeActivity, name: String, serviceId: String, type: Class<T>): T {
        assertTrue("home ready", Screens.waitFor(30_000) { Savant.control.isReady })
        val tile = dockTile(openRoom(home, name), serviceId)
        generateSequence { shadowOf(home).nextStartedActivity }.count() // starts of earlier steps (a sign-in) are not this tap's
        tile.performClick()
        return Demo.open(home, type)
    }

    /** The tile of [serviceId] in the services row of the home grid's tile for room [name]. */
    fun roomRowTile(home: HomeActivity, name: String, serviceId: String): View {
        val grid = home.findViewById<RecyclerView>(R.id.rooms_grid)
        val position = roomPosition(grid, name)
        var found: View? = null
        assertTrue("$serviceId in the services row of $name", Screens.waitFor {
            found = settled(grid, position)?.findViewById<RecyclerView>(R.id.servicesRecycler)?.let { serviceTile(it, serviceId) }
            found != null
        })
        return found!!
    }

    private fun roomPosition(grid: RecyclerView, name: String): Int {
        val rooms = grid.adapter as RoomMenuAdapter
        assertTrue("rooms listed", Screens.waitFor(20_000) { rooms.itemCount > 0 })
        return (0 until rooms.itemCount).first { rooms.getItem(it).room.name == name }
    }

    private fun tile(dock: RecyclerView, serviceId: String): View {
        var found: View? = null
        assertTrue("$serviceId in the dock", Screens.waitFor { serviceTile(dock, serviceId).also { found = it } != null })
        return found!!
    }

    private fun serviceTile(dock: RecyclerView, serviceId: String): View? {
        val position = (dock.adapter as ServicesPagerAdapter?)?.items?.indexOfFirst { it.isService(serviceId) } ?: -1
        return if (position < 0) null else settled(dock, position)
    }

    /**
     * Row [position] of [list] once it is attached at that position with no pending update (scrolled to while it is not
     * laid out): a detached or rebinding row drops taps, and the home's rows rebind as states arrive.
     */
    private fun settled(list: RecyclerView, position: Int): View? {
        val holder = list.findViewHolderForAdapterPosition(position) ?: return null.also { list.scrollToPosition(position) }
        return holder.itemView.takeIf { holder.adapterPosition == position && it.isAttachedToWindow && !list.hasPendingAdapterUpdates() }
    }

    private fun ServiceEntry.isService(serviceId: String) = savantDevice?.serviceID == serviceId
}

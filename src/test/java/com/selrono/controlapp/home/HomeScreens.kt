package com.selrono.controlapp.home

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.CustomScreenEntry
import com.selrono.controlapp.services.DeviceItem
import com.selrono.controlapp.rooms.RoomDetailFragment
import com.selrono.controlapp.rooms.RoomMenuAdapter
import com.selrono.controlapp.services.ServiceEntry
import com.selrono.controlapp.services.ServicesPagerAdapter
import com.selrono.uielements.BottomSheetSimple
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertTrue

/** Steps on the home screen the way a user takes them: tap a room tile, tap a tile of the room's dock. */
object HomeScreens {

    /**
     * Taps the tile of [name] in the home's room grid (or, with no name, the toolbar's centre icon, the whole home) and
     * returns the room screen it expands to; where that room's screen is open already, it is the one returned.
     */
    fun openRoom(home: HomeActivity, name: String?): RoomDetailFragment {
        if (name == null) Screens.tap(home.findViewById<SavantToolbar>(R.id.tool_bar).centerIcon)
        else if (shownRoom(home) != name) {
            // another room, or the Scenes or Settings panel, lies over the grid: Back to the rooms first
            if (home.currentPanel != HomePanelFragment.Panel.ROOMS) home.onBackPressed()
            if (home.isShowingDetailFragment) home.onBackPressed()
            assertTrue("rooms shown", Screens.waitFor { home.currentPanel == HomePanelFragment.Panel.ROOMS && !home.isShowingDetailFragment })
            Screens.waitFor(1_000) { false }
            val grid = home.findViewById<RecyclerView>(R.id.rooms_grid)
            val position = roomPosition(grid, name)
            grid.scrollToPosition(position) // a finger scrolls the grid to the tile
            var tile: View? = null
            assertTrue("tile of $name", Screens.waitFor { settled(grid, position).also { tile = it } != null })
            Screens.tap(tile!!)
        }
        assertTrue("room screen expanded", Screens.waitFor { home.isShowingDetailFragment })
        return home.homePanelFragment.childFragmentManager.fragments.filterIsInstance<RoomDetailFragment>().single()
    }

    /** The name the open room screen shows, if one is open. */
    private fun shownRoom(home: HomeActivity): String? = home.homePanelFragment.childFragmentManager.fragments
        .filterIsInstance<RoomDetailFragment>().singleOrNull()?.view?.findViewById<TextView>(R.id.room_label)?.takeIf { it.isShown }?.text?.toString()

    /** The tile in [room]'s dock whose service type is [serviceId] (waits for the dock to load). */
    fun dockTile(room: RoomDetailFragment, serviceId: String): View =
        tile(room.requireView().findViewById(R.id.servicesRecycler), serviceId)

    /**
     * Opens room [name] (no name: the whole home), taps its dock's tile of [serviceId] (and, where the tile holds several devices, that device in
     * the sheet it shows); returns the [type] screen it opens.
     */
    fun <T : Activity> openService(home: HomeActivity, name: String?, serviceId: String, type: Class<T>): T {
        Screens.tap(dockTile(openRoom(home, name), serviceId))
        val fm = home.supportFragmentManager
        if (Screens.waitFor(1_000) { BottomSheetSimple.getActiveDialog<DeviceItem>(fm)?.view != null }) {
            val devices = BottomSheetSimple.getActiveDialog<DeviceItem>(fm)!!.items.map { it as DeviceItem }
            Screens.pickFromSheet(fm, devices.indexOfFirst { item -> item.device.services.any { it.serviceID == serviceId } }) { true }
        }
        return Demo.open(home, type)
    }

    /** The tile of [serviceId] in the services row of the home grid's tile for room [name]. */
    fun roomRowTile(home: HomeActivity, name: String, serviceId: String): View {
        val grid = home.findViewById<RecyclerView>(R.id.rooms_grid)
        val position = roomPosition(grid, name)
        grid.scrollToPosition(position)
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

    /**
     * A tile that offers [serviceId]: one of the dock's devices (the blank tiles that fill its last page hold none), or the
     * custom screens' tile (its own service, no device).
     */
    private fun ServiceEntry.isService(serviceId: String) =
        (if (this is CustomScreenEntry) listOf(service) else services).any { it.serviceID == serviceId }
}

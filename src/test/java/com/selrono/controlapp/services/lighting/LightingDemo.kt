package com.selrono.controlapp.services.lighting

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.home.HomeScreens

/** LaunchActivity > Phone Demo, then Lighting as a user opens it: the Lighting tile of a room's dock or the whole home's. */
object LightingDemo {

    /** The demo's home screen. */
    fun launch(): HomeActivity = Demo.startHome()

    /** The sliding screen [from] started next, shown as on a phone. */
    fun open(from: Activity): Activity = Demo.open(from, BaseFragmentSlidingActivity::class.java).also { idle(2000) }

    /** The lighting scope (rooms with lighting): the home toolbar's centre icon (the whole home) > Lighting. */
    fun scope(home: HomeActivity): Activity = lighting(home, null).also { idle(2000) }

    /** Room [name]'s lighting tab host on [tab]: the room's tile > Lighting, through the scope with the room given. */
    fun room(home: HomeActivity, name: String, tab: Int): Activity {
        val room = open(lighting(home, name))
        selectTab(room, tab)
        return room
    }

    private fun lighting(home: HomeActivity, room: String?) =
        HomeScreens.openService(home, room, "SVC_ENV_LIGHTING", BaseFragmentSlidingActivity::class.java)

    /** Taps [tab] of [room]'s bottom navigation. */
    fun selectTab(room: Activity, tab: Int) {
        Screens.tap(room.findViewById<BottomNavigationView>(R.id.bottomNavigation).findViewById<View>(tab))
        idle(2000)
    }

    /** Row [position] of [list], scrolled to as a finger scrolls the list. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        Screens.waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun state(name: String): Any? = Savant.states.getStateValue(name)

    fun idle(ms: Long = 1500) = Screens.waitFor(ms) { false }
}

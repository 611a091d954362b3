package com.selrono.controlapp.services.lighting

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.notifications.IntentNavigation

/** LaunchActivity > Phone Demo, then Lighting as the program opens it from the home (IntentNavigation.navigateToLighting). */
object LightingDemo {

    /** The demo's home screen. */
    fun launch(): Activity = Demo.startHome()

    /** The sliding screen [from] started next, shown as on a phone. */
    fun open(from: Activity): Activity = Demo.open(from, BaseFragmentSlidingActivity::class.java).also { idle(2000) }

    /** The lighting scope (rooms with lighting). */
    fun scope(launch: Activity): Activity {
        IntentNavigation.navigateToLighting(launch, Bundle(), false)
        return open(launch)
    }

    /** A room's lighting tab host on [tab], opened through the scope with the room given. */
    fun room(launch: Activity, name: String, tab: Int): Activity {
        IntentNavigation.navigateToLighting(launch, Bundle().apply { putString(IntentNavigation.INTENT_ROOM_KEY, name) }, false)
        val room = open(open(launch))
        selectTab(room, tab)
        return room
    }

    /** Taps [tab] of [room]'s bottom navigation. */
    fun selectTab(room: Activity, tab: Int) {
        room.findViewById<BottomNavigationView>(R.id.bottomNavigation).findViewById<View>(tab).performClick()
        idle(2000)
    }

    fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    fun state(name: String): Any? = Savant.states.getStateValue(name)

    fun idle(ms: Long = 1500) = Screens.waitFor(ms) { false }
}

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
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.notifications.IntentNavigation
import org.robolectric.Robolectric

/** LaunchActivity > Phone Demo, then Lighting as the program opens it (IntentNavigation.navigateToLighting). */
object LightingDemo {

    fun launch(): Activity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        launch.findViewById<View>(R.id.btnPhoneDemo).performClick()
        Demo.next(launch, HomeActivity::class.java, 60_000)
        return launch
    }

    /** The sliding activity [from] started next, built and set up. */
    fun open(from: Activity): Activity = Robolectric.buildActivity(BaseFragmentSlidingActivity::class.java,
        Demo.next(from, BaseFragmentSlidingActivity::class.java)).setup().get().also { idle(2000) }

    /** The lighting scope (rooms with lighting). */
    fun scope(launch: Activity): Activity {
        IntentNavigation.navigateToLighting(launch, Bundle(), false)
        return open(launch)
    }

    /** A room's lighting tab host on [tab], opened through the scope with the room given. */
    fun room(launch: Activity, name: String, tab: Int): Activity {
        IntentNavigation.navigateToLighting(launch, Bundle().apply { putString(IntentNavigation.INTENT_ROOM_KEY, name) }, false)
        val room = open(open(launch))
        room.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = tab
        idle(2000)
        return room
    }

    fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    fun state(name: String): Any? = Savant.states.getStateValue(name)

    fun idle(ms: Long = 1500) = Screens.waitFor(ms) { false }
}

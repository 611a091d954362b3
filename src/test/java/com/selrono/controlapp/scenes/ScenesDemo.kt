package com.selrono.controlapp.scenes

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.home.HomePanelFragment
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.scenes.fragments.ScenesFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

/** LaunchActivity > Phone Demo, then the home's Scenes panel. */
object ScenesDemo {

    /** Phone Demo pressed and the demo home loaded with its scenes (the home screen is not built). */
    fun startReady(): LaunchActivity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        launch.findViewById<View>(R.id.btnPhoneDemo).performClick()
        assertTrue("demo ready", Screens.waitFor(60_000) { Savant.control.isReady && Savant.scenes.scenesList.isNotEmpty() })
        return launch
    }

    /** The home's pager turned to its Scenes panel, once the demo scenes are listed. */
    fun openScenes(home: HomeActivity = Demo.startHome()): ScenesFragment {
        assertTrue(Screens.waitFor { home.homePanelFragment != null })
        home.homePanelFragment.setCurrentPanel(HomePanelFragment.Panel.SCENES, false)
        var fragment: ScenesFragment? = null
        assertTrue("scenes listed", Screens.waitFor(20_000) {
            fragment = home.homePanelFragment.childFragmentManager.fragments.filterIsInstance<ScenesFragment>().firstOrNull()
            fragment?.view != null && grid(fragment!!).adapter!!.itemCount > 0
        })
        return fragment!!
    }

    fun grid(fragment: ScenesFragment): RecyclerView = fragment.requireView().findViewById(R.id.grid)

    /** The row showing the scene called [name] (the grid laid out tall enough to hold every row). */
    fun row(fragment: ScenesFragment, name: String): ScenesAdapter.ViewHolder {
        val grid = grid(fragment)
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 480, 4000)
        for (i in 0 until grid.childCount) {
            val holder = grid.getChildViewHolder(grid.getChildAt(i)) as ScenesAdapter.ViewHolder
            if (Screens.visibleTexts(holder.itemView).contains(name)) return holder
        }
        throw AssertionError("no row $name in ${Screens.visibleTexts(grid)}")
    }

    fun sceneNamed(name: String) = Savant.scenes.scenesList.firstOrNull { it.name == name }

    /** Whether the demo home was sent the scene request [request] naming [id]. */
    fun sent(request: String, id: String) = ShadowLog.getLogsForTag("SavantControlDEMO").any {
        it.msg.contains("DIS Request: $request\n") && it.msg.contains("id=$id")
    }
}

package com.selrono.controlapp.services.lighting

import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.lighting.LightingDemo.row
import com.selrono.controlapp.services.lighting.LightingDemo.state
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ColorJobTest {

    /** Job 23: a colour load's options open its picker; warm glow sets the load; a favourite is saved and deleted. */
    @Test
    fun warmGlowAndColourFavourites() {
        val room = LightingDemo.room(LightingDemo.launch(), "Master Bedroom", R.id.action_lighting_loads) as FragmentActivity
        val list = room.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Screens.waitFor { list.adapter!!.itemCount == 4 })
        val bedside = row(list, 0)
        bedside.findViewById<View>(R.id.arrow).performClick()
        bedside.findViewById<View>(R.id.warmGlowControl).performClick()
        assertTrue(Screens.waitFor { room.supportFragmentManager.findFragmentByTag("TrueImageLoadFragment")?.view != null })
        val picker = room.supportFragmentManager.findFragmentByTag("TrueImageLoadFragment")!!.requireView()
        Screens.capture(room, "lighting-warm-glow")

        val before = state(BEDSIDE)
        val warmGlow = picker.findViewById<SeekBar>(R.id.warmGlowSeekbar)
        val listener = shadowOf(warmGlow).onSeekBarChangeListener
        listener.onStartTrackingTouch(warmGlow)
        warmGlow.progress = 50
        listener.onProgressChanged(warmGlow, 50, true)
        listener.onStopTrackingTouch(warmGlow)
        assertTrue(Screens.waitFor { state(BEDSIDE) != before })

        // favourites: the toolbar's swatch saves the current colour, the list shows it, a delete removes it
        picker.findViewById<View>(R.id.favoritesButton).performClick()
        val favourites = picker.findViewById<View>(R.id.favoritesContainer).findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Screens.waitFor { favourites.adapter!!.itemCount == 7 })
        picker.findViewById<View>(R.id.rightButton).performClick()
        assertTrue(Screens.waitFor { favourites.adapter!!.itemCount == 8 })
        Screens.capture(room, "lighting-favourites")
        val favFragment = room.supportFragmentManager.findFragmentByTag("TrueImageLoadFragment")!!
            .childFragmentManager.fragments.filterIsInstance<ColorFavoritesFragment>().first()
        favFragment.presenter.onSheetItemClicked(room, 0, 0)
        assertTrue(Screens.waitFor { favourites.adapter!!.itemCount == 7 })
        assertNotEquals(before, state(BEDSIDE))
    }

    companion object {
        const val BEDSIDE = "Bedroom Lighting.Lighting_controller.ColorLevel_3_1"
    }
}

package com.selrono.controlapp.services.av

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import com.selrono.uielements.SavantToolbar
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sonos rooms grouped on the home-controller stand-in (the demo's message handler has no branch for regrouping). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class SonosGroupsTest {

    @get:Rule
    val home = Settings.OnController()

    private fun kitchenGroup() = JSONObject(home.controller.getState("global.SonosGroups").toString())
        .getJSONObject("Household_1").getJSONArray("Kitchen").toString()

    /** Job 47: the Kitchen's Sonos distribution adds the Backyard to its group ("Kitchen+1"), then takes it out again. */
    @Test
    fun sonosDistributionGroupsAndUngroupsARoom() {
        val sonos = AvDemo.open(Settings.homeOnController(), "SVC_AV_SONOS", "Kitchen")
        val root = sonos.window.decorView
        AvDemo.find(root, SavantToolbar::class.java)!!.findViewById<View>(R.id.centerTitleLayout).performClick()
        // the now playing panel slides away first; its slide runs as the screen is drawn, frame by frame
        val frame = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        fun backyard(): SelectableTextListItemView? {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 480, 800)
            root.draw(frame)
            return row(root)
        }
        assertTrue("rooms in " + Screens.visibleTexts(root), Screens.waitFor { backyard() != null })
        AvDemo.clickText(root, "Backyard")
        assertTrue("grouped: " + kitchenGroup(), Screens.waitFor {
            kitchenGroup() == """["Kitchen","Backyard"]""" && backyard()?.isChecked == true && "Kitchen+1" in Screens.visibleTexts(root)
        })
        Screens.capture(sonos, "sonos-grouped")
        AvDemo.clickText(root, "Backyard")
        assertTrue("ungrouped: " + kitchenGroup(), Screens.waitFor {
            kitchenGroup() == """["Kitchen"]""" && backyard()?.isChecked == false && "Kitchen+1" !in Screens.visibleTexts(root)
        })
    }

    /** The distribution row that shows "Backyard". */
    private fun row(root: View): SelectableTextListItemView? {
        var view: View? = AvDemo.text(root, "Backyard")
        while (view != null && view !is SelectableTextListItemView) view = view.parent as? View
        return view as? SelectableTextListItemView
    }
}

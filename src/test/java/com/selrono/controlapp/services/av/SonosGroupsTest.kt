package com.selrono.controlapp.services.av

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import com.selrono.uielements.SavantToolbar
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sonos rooms grouped on the home-controller stand-in (the demo's message handler has no branch for regrouping). */
@RunWith(RobolectricTestRunner::class)
class SonosGroupsTest {

    @get:Rule
    val home = Settings.OnController()

    private fun groups() = JSONObject(home.controller.getState("global.SonosGroups").toString()).getJSONObject("Household_1").toString()

    /**
     * The Kitchen's Sonos distribution adds the Backyard to its group (Done: "Kitchen+1" plays); then on the Backyard's
     * screen, a member of that group, the Kitchen is taken out again and each room plays on its own.
     */
    @Test
    fun sonosDistributionGroupsAndUngroupsARoom() {
        val homeScreen = Settings.homeOnController()
        val kitchen = distribution(homeScreen, "Kitchen")
        val backyard = row(kitchen, "Backyard")
        Screens.tap(backyard()!!)
        assertTrue("grouped: " + groups(), Screens.waitFor {
            groups() == """{"Kitchen":["Kitchen","Backyard"]}""" && backyard()?.isChecked == true
        })
        Screens.capture(kitchen, "sonos-grouped")
        Screens.tap(kitchen.findViewById<View>(R.id.av_distribution_layer).findViewById(com.selrono.controlapp.pro.R.id.positive_button))
        assertTrue(Screens.waitFor { "Kitchen+1" in Screens.visibleTexts(kitchen.window.decorView) && AvDemo.text(kitchen.window.decorView, "Backyard") == null })
        Screens.capture(kitchen, "sonos-grouped-playing")
        Demo.back(kitchen)

        val member = distribution(homeScreen, "Backyard")
        val kitchenRow = row(member, "Kitchen")
        assertTrue(Screens.waitFor { kitchenRow()?.isChecked == true })
        Screens.tap(kitchenRow()!!)
        assertTrue("ungrouped: " + groups(), Screens.waitFor {
            groups() == """{"Backyard":["Backyard"],"Kitchen":["Kitchen"]}""" && kitchenRow()?.isChecked == false
        })
        Screens.capture(member, "sonos-ungrouped-from-member")
    }

    /** [room]'s Sonos screen turned to its distribution list (its title tapped). */
    private fun distribution(homeScreen: HomeActivity, room: String): ServiceActivity {
        val sonos = AvDemo.open(homeScreen, "SVC_AV_SONOS", room)
        Screens.tap(AvDemo.find(sonos.window.decorView, SavantToolbar::class.java)!!.findViewById(R.id.centerTitleLayout))
        return sonos
    }

    /**
     * The distribution row that shows [name], once there. The now playing panel slides away first; its slide runs as
     * the screen is drawn, frame by frame.
     */
    private fun row(sonos: ServiceActivity, name: String): () -> SelectableTextListItemView? {
        val root = sonos.window.decorView
        val frame = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        val find = {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 480, 800)
            root.draw(frame)
            var view: View? = AvDemo.text(root, name)
            while (view != null && view !is SelectableTextListItemView) view = view.parent as? View
            view as? SelectableTextListItemView
        }
        assertTrue("rooms in " + Screens.visibleTexts(root), Screens.waitFor { find() != null })
        return find
    }
}

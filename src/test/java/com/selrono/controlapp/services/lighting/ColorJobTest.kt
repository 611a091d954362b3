package com.selrono.controlapp.services.lighting

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.lighting.LightingDemo.state
import com.selrono.controlapp.services.lighting.distribution.LightingDistributionFragment
import com.selrono.controlapp.services.lighting.trueimage.TrueImageRGBInputFragment
import com.selrono.controlapp.view.listitems.MultiTextListItemView
import com.selrono.uielements.color.CircularHSColorPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import savant.savantmvp.model.environmental.lighting.WhiteTemperature
import savant.savantmvp.model.environmental.lighting.convertRGBWToHSV

@RunWith(RobolectricTestRunner::class)
class ColorJobTest {

    /** A colour load's options open its picker; warm glow, its bar on the screen, sets the load; a favourite is saved and deleted. */
    @Test
    fun warmGlowAndColourFavourites() {
        val (room, picker) = openPicker("Bedside Color", R.id.warmGlowControl)
        Screens.capture(room, "lighting-warm-glow")

        val before = state(BEDSIDE)
        val warmGlow = picker.findViewById<SeekBar>(R.id.warmGlowSeekbar)
        val at = IntArray(2).also { warmGlow.getLocationInWindow(it) }
        assertTrue("warm glow bar on the screen", at[0] >= 0 && at[0] + warmGlow.width <= 480 && at[1] + warmGlow.height <= 800)
        Screens.drag(warmGlow, 50)
        assertTrue(Screens.waitFor { state(BEDSIDE) != before })

        // favourites: the toolbar's swatch saves the current colour, the list shows it, a delete removes it
        Screens.tap(picker.findViewById(R.id.favoritesButton))
        val favourites = picker.findViewById<View>(R.id.favoritesContainer).findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Screens.waitFor { favourites.adapter!!.itemCount == 7 })
        Screens.tap(picker.findViewById(R.id.rightButton))
        assertTrue(Screens.waitFor { favourites.adapter!!.itemCount == 8 })
        Screens.capture(room, "lighting-favourites")
        // a long press on the first favourite offers Delete (the sheet's first entry)
        Screens.tap(favourites.findViewHolderForAdapterPosition(0)!!.itemView, holdMs = 1_000)
        Screens.pickFromSheet(room.supportFragmentManager, 0) { favourites.adapter!!.itemCount == 7 }
        assertNotEquals(before, state(BEDSIDE))
    }

    /** The colour wheel sets a colour load's colour; the demo keeps it and the picker shows it back at the same level. */
    @Test
    fun colourWheelSetsTheColour() {
        val (room, picker) = openPicker("Bedside Color", R.id.colorControl)
        Screens.capture(room, "lighting-colour")
        val wheel = picker.findViewById<CircularHSColorPicker>(R.id.hsvColorPicker)
        // a tap on the ring right of the centre picks hue 90
        val x = (wheel.paddingLeft + wheel.width - wheel.paddingRight) / 2f
        val y = (wheel.paddingTop + wheel.height - wheel.paddingBottom) / 2f
        val r = minOf(wheel.width - wheel.paddingLeft - wheel.paddingRight, wheel.height - wheel.paddingTop - wheel.paddingBottom) / 2f
        tap(wheel, x + r * 0.92f, y)
        assertTrue(Screens.waitFor { state(BEDSIDE) != "255,120,40,0,50,50" })
        val sent = state(BEDSIDE).toString().split(",").map { it.trim().toInt() }
        assertEquals(listOf(50, 100), sent.subList(4, 6))
        assertEquals(90f, convertRGBWToHSV(sent[0], sent[1], sent[2], sent[3])[0], 2f)
        // once the picker takes the demo's answer back, it shows that colour and level
        LightingDemo.idle(3000)
        assertEquals(sent.subList(0, 4), channels(picker))
        assertEquals(50, picker.findViewById<SeekBar>(R.id.brightness).progress)
    }

    /** A tunable-white load's kelvin bar sets its temperature; the bar stays where it was set once the demo answers. */
    @Test
    fun kelvinBarSetsTunableWhite() {
        val (room, picker) = openPicker("Reading Light", R.id.whitesControl)
        val bar = picker.findViewById<SeekBar>(R.id.kelvin_temperatures_seekbar)
        Screens.capture(room, "lighting-tunable-white")
        // each swatch's name, and the bar's kelvin label wherever the thumb puts it, read on the swatch's colour (black
        // gets 4.4:1 on Candlelight's mid-tone amber, where the names' light halo adds to it)
        val swatches = picker.findViewById<ViewGroup>(R.id.kelvin_temperatures_container)
        val shade = Bitmap.createBitmap(swatches.width, swatches.height, Bitmap.Config.ARGB_8888).also { swatches.background.draw(Canvas(it)) }
        for (row in (0 until swatches.childCount).map { swatches.getChildAt(it) as MultiTextListItemView }) {
            val behind = shade.getPixel(0, row.top + row.height / 2)
            for ((what, colour) in listOf(row.titleView.text to row.titleView.currentTextColor, "label" to room.getColor(R.color.color03shade02old)))
                assertTrue("$what on ${row.titleView.text}", ColorUtils.calculateContrast(colour, behind) >= 4.3)
        }
        // the swatches span the bar: a tap on Sunrise puts the thumb beside it (drawn along the bar turned upright)
        fun swatch(name: String) = (0 until swatches.childCount).map { swatches.getChildAt(it) }.first { Screens.visibleTexts(it) == listOf(name) }
        fun middle(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1] + view.height / 2f
        Screens.tap(swatch("Sunrise"))
        assertEquals(middle(swatch("Sunrise")), middle(bar) + bar.height / 2f - (bar.paddingLeft - bar.thumbOffset + bar.thumb.bounds.exactCenterX()), 2f)
        // a drag beside Sunset sends a white within 100 K of its 2700 K
        val track = bar.height - bar.paddingTop - bar.paddingBottom
        Screens.drag(bar, ((middle(bar) + track / 2f - middle(swatch("Sunset"))) / track * bar.max).toInt())
        assertTrue(Screens.waitFor { (2600..2800).any { k -> WhiteTemperature.convertKelvinToHSRGBW(k).run { "$r,$g,$b,$w,80,100" } == state(READING) } })
        // progress 600 of 6000 is 2580 K on the 2200-6000 K bar, near its warm end
        Screens.drag(bar, 600)
        val white = WhiteTemperature.convertKelvinToHSRGBW(2580)
        assertTrue(Screens.waitFor { state(READING) == "${white.r},${white.g},${white.b},${white.w},80,100" })
        Screens.capture(room, "lighting-tunable-white-2580")
        LightingDemo.idle(3000)
        assertEquals(600, bar.progress)
        assertEquals(80, picker.findViewById<SeekBar>(R.id.brightness).progress)
    }

    /** A 0-10 load's whites take a temperature too; the demo keeps the kelvin the app sends and the level. */
    @Test
    fun kelvinBarSetsA0to10Load() {
        val (_, picker) = openPicker("Cove Lights", R.id.whitesControl)
        val bar = picker.findViewById<SeekBar>(R.id.kelvin_temperatures_seekbar)
        Screens.drag(bar, 3000)
        assertTrue(Screens.waitFor { state(COVE) == "4100,30,100" })
        LightingDemo.idle(3000)
        assertEquals(3000, bar.progress)
        assertEquals(30, picker.findViewById<SeekBar>(R.id.brightness).progress)
    }

    /** The picker's title opens "Apply to"; a chosen load takes this load's colour when Done is pressed. */
    @Test
    fun copyToOtherLoads() {
        val (room, picker) = openPicker("Reading Light", R.id.whitesControl)
        assertTrue(Screens.waitFor { "Apply to" in Screens.visibleTexts(picker) })
        Screens.tap(picker.findViewById(R.id.centerTitleLayout))
        assertTrue(Screens.waitFor { room.supportFragmentManager.fragments.any { it is LightingDistributionFragment && it.view != null } })
        val apply = room.supportFragmentManager.fragments.first { it is LightingDistributionFragment }.requireView()
        val list = apply.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Screens.waitFor { list.adapter!!.itemCount >= 2 })
        val texts = Screens.capture(room, "lighting-apply-to")
        assertTrue(texts.toString(), texts.containsAll(listOf("Master Bedroom", "Bedside Color")))
        Screens.tap((0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { "Bedside Color" in Screens.visibleTexts(it) })
        Screens.tap(apply.findViewById(R.id.positive_button))
        // Reading Light's white (0,0,0,255) at its level 80 goes to Bedside Color
        assertTrue(Screens.waitFor { state(BEDSIDE) == "0,0,0,255,80,100" })
        assertEquals("0,0,0,255,80,80", state(READING))
    }

    /** A channel typed on the colour keypad stops at 255 (green 300 sets 255); Del retypes a channel; each channel's Up raises it. */
    @Test
    fun keypadCapsAChannelAt255() {
        val (room, picker) = openPicker("Bedside Color", R.id.colorControl)
        // the RGB tab shows each channel's value; a tap on green opens its keypad
        Screens.tap(picker.findViewById(R.id.rgbButton))
        LightingDemo.idle(500)
        Screens.tap(picker.findViewById(R.id.gText))
        assertTrue(Screens.waitFor { room.supportFragmentManager.fragments.any { it is TrueImageRGBInputFragment && it.view != null } })
        val input = room.supportFragmentManager.fragments.first { it is TrueImageRGBInputFragment }.requireView()
        val keys = input.findViewById<GridView>(R.id.rgb_input_control_group)
        for (key in listOf(2, 10, 10)) { Screens.tap(keys.getChildAt(key)); LightingDemo.idle(300) }   // 3, 0, 0
        assertEquals("255", input.findViewById<TextView>(R.id.g_control_value).text.toString())
        assertTrue(Screens.waitFor { state(BEDSIDE).toString().split(",")[1] == "255" })
        Screens.capture(room, "lighting-rgb-keypad")
        // every digit reads on its key: its drawn strokes stand 4.5:1 or more from the key
        for (key in (0..8) + 10) {
            val tile = keys.getChildAt(key)
            val shot = Bitmap.createBitmap(tile.width, tile.height, Bitmap.Config.ARGB_8888).also { tile.draw(Canvas(it)) }
            val behind = shot.getPixel(tile.width / 2, tile.height - 4)
            val strokes = (0 until shot.width).flatMap { x -> (0 until shot.height).map { y -> shot.getPixel(x, y) } }.filter { Color.alpha(it) == 255 }
            assertTrue("digit on key $key", strokes.maxOf { ColorUtils.calculateContrast(it, behind) } >= 4.5)
        }
        // Del then digits retype a channel: red 255 becomes 175, green 255 becomes 64
        fun field(id: Int) = input.findViewById<TextView>(id)
        fun middle(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1] + view.height / 2f
        for ((id, digits) in listOf(R.id.r_control_value to listOf(0, 6, 4), R.id.g_control_value to listOf(5, 3))) {
            Screens.tap(field(id))
            for (key in listOf(11, 11, 11) + digits) { Screens.tap(keys.getChildAt(key)); LightingDemo.idle(300) }
        }
        assertEquals(listOf("175", "64"), listOf(field(R.id.r_control_value).text.toString(), field(R.id.g_control_value).text.toString()))
        assertTrue(Screens.waitFor { state(BEDSIDE).toString().startsWith("175,64,40,0,") })
        // each channel's Up, in its field's row, raises that channel alone
        val ups = listOf(R.id.r_channel_up to R.id.r_control_value, R.id.g_channel_up to R.id.g_control_value,
            R.id.b_channel_up to R.id.b_control_value, R.id.w_channel_up to R.id.w_control_value)
        for ((up, id) in ups) {
            val before = ups.map { field(it.second).text.toString().toInt() }
            assertEquals(middle(input.findViewById(up)), middle(field(id)), 24f)
            Screens.tap(input.findViewById(up))
            assertEquals(ups.map { (it.second == id).compareTo(false) }, ups.map { field(it.second).text.toString().toInt() }.zip(before) { a, b -> a - b })
        }
        assertTrue(Screens.waitFor { state(BEDSIDE).toString().startsWith("176,65,41,1,") })
    }

    /** Master Bedroom's loads, the named load's options, then [control] (colour, whites or warm glow): the picker it opens. */
    private fun openPicker(load: String, control: Int): Pair<FragmentActivity, View> {
        val room = LightingDemo.room(LightingDemo.launch(), "Master Bedroom", R.id.action_lighting_loads) as FragmentActivity
        val list = room.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Screens.waitFor { list.adapter!!.itemCount == 4 })
        val item = (0 until 4).firstNotNullOf { i ->
            list.scrollToPosition(i)
            LightingDemo.idle(300)
            list.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { it.findViewById<TextView>(R.id.topText).text == load }
        }
        assertTrue(Screens.capture(room, "lighting-loads-$load").contains(load))
        Screens.tap(item.findViewById(R.id.arrow))
        Screens.tap(item.findViewById(control))
        assertTrue(Screens.waitFor { room.supportFragmentManager.findFragmentByTag("TrueImageLoadFragment")?.view != null })
        LightingDemo.idle()
        return room to room.supportFragmentManager.findFragmentByTag("TrueImageLoadFragment")!!.requireView()
    }

    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The R, G, B and W values the picker's channel labels show. */
    private fun channels(picker: View) = listOf(R.id.rText, R.id.gText, R.id.bText, R.id.wText)
        .map { picker.findViewById<TextView>(it).text.toString().substringAfterLast(' ').toInt() }

    companion object {
        const val BEDSIDE = "Bedroom Lighting.Lighting_controller.ColorLevel_3_1"
        const val READING = "Bedroom Lighting.Lighting_controller.ColorLevel_3_2"
        const val COVE = "Bedroom Lighting.Lighting_controller.WhiteLevel_3_3"
    }
}

/*
 * Drives the Backyard's pool and spa screen in Phone Demo and checks both the requests the app
 * sends and the demo's answering states. openPool starts the demo home and opens the service
 * screen that each test uses. tap climbs from a shown text to its nearest clickable ancestor, and
 * state reads the pool controller's content states by name. Results are polled with
 * Screens.waitFor because the demo answers after the tap.
 */
package com.selrono.controlapp.services.poolspa

import android.view.View
import android.widget.CompoundButton
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.view.listitems.ExpandableRadioGroupListItem
import com.selrono.uielements.SavantToolbar
import com.selrono.uielements.dialog.BottomSheet
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PoolSpaJobTest {

    /** Phone Demo > the Backyard > its pool and spa tile. */
    private fun openPool(): ServiceActivity {
        val home = Demo.startHome()
        Screens.tap(HomeScreens.dockTile(HomeScreens.openRoom(home, "Backyard"), "SVC_ENV_POOLANDSPA"))
        // The dock tile's tap starts a ServiceActivity, which Demo.open returns.
        return Demo.open(home, ServiceActivity::class.java)
    }

    /**
     * Names are appended to the controller prefix, e.g. "IsAuxiliary2On" reads "Pool
     * Controller.PoolAndSpa_controller.IsAuxiliary2On".
     */
    private fun state(name: String) = Savant.states.getContentStateValue("Pool Controller.PoolAndSpa_controller.$name")

    /** Taps the shown [text] under [root] (its nearest clickable view). */
    private fun tap(root: View, text: String) {
        var view: View? = DemoServices.findText(root, text)
        // Climbs the parent chain to the first view with a click listener. If there is none, view
        // ends null and the !! below throws, failing the test.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        Screens.tap(view!!)
    }

    /** The pool heater setpoint (82 in the demo) goes up by one; the options sheet turns the pool heater on. */
    @Test
    fun poolHeaterSetpointUpAndHeaterOn() {
        val pool = openPool()
        val root = pool.window.decorView
        // Waiting for 82 makes sure the demo's setpoint is shown before up is tapped, so the
        // expected value after the tap is 83.
        assertTrue(Screens.waitFor { DemoServices.find(pool, "82") != null })
        val up = DemoServices.shown<View>(root, R.id.up_arrow_holder)
        assertNotNull(up)
        Screens.tap(up!!)
        // Both the command name and the new value 83 (82 + 1) must appear in the same sent entry.
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("SetPoolHeaterSetpoint") && it.contains("PoolHeaterSetpoint=83") } })
        assertTrue(Screens.waitFor { DemoServices.findText(root, "83") != null })
        Screens.capture(pool, "pool-up")

        Screens.tap(DemoServices.shown<SavantToolbar>(root, R.id.tool_bar)!!.rightIcon)
        assertTrue(Screens.waitFor { ShadowDialog.getShownDialogs().any { it is BottomSheet && it.isShowing } })
        // The newest showing BottomSheet is taken, and its window's views are searched for the
        // heater item.
        val sheet = ShadowDialog.getShownDialogs().last { it is BottomSheet && it.isShowing }.window!!.decorView
        val heater = Screens.shown(sheet) { it is ExpandableRadioGroupListItem && pool.getString(R.string.pool_heater) in Screens.visibleTexts(it) } as ExpandableRadioGroupListItem
        Screens.tap(heater.getButton(0))
        // Passes only when the demo state is true and the heater's first button is checked.
        assertTrue(Screens.waitFor { state("CurrentPoolHeaterMode") == true && heater.getButton(0).isChecked })
    }

    /** The auxiliary list switches the spa jets on (the demo home answers); the spa light's colours send the one picked. */
    @Test
    fun auxiliaryOnAndSpaLightColour() {
        val pool = openPool()
        val root = pool.window.decorView
        assertTrue(Screens.waitFor { DemoServices.find(pool, pool.getString(R.string.pool_spa_control)) != null })
        tap(root, pool.getString(R.string.pool_spa_control))
        assertTrue(Screens.waitFor { listOf("Pool Light", "Spa Jets", "Waterfall", "Spa Light").all { DemoServices.find(pool, it) != null } })
        // Looks up the switch in the Spa Jets row on each call, so every check reads the current
        // row.
        fun jets() = Screens.shown(DemoServices.row(DemoServices.find(pool, "Spa Jets")!!)) { it is CompoundButton } as CompoundButton
        tap(root, "Spa Jets")
        // Both the demo's IsAuxiliary2On state and the shown switch must turn on.
        assertTrue(Screens.waitFor { state("IsAuxiliary2On") == true && jets().isChecked })
        Screens.capture(pool, "pool-auxiliaries")

        tap(root, "Spa Light")
        assertTrue(Screens.waitFor { DemoServices.find(pool, pool.getString(R.string.party)) != null })
        Screens.capture(pool, "pool-spa-light-colours")
        tap(root, pool.getString(R.string.party))
        // Picking the party colour must send SetAuxiliaryLightColor with AuxiliaryColor=2.
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("SetAuxiliaryLightColor") && it.contains("AuxiliaryColor=2") } })
    }
}

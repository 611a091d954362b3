/*
 * Checks that tapping the door-entry screen's SIP volume button brings up a bottom sheet with at
 * least one discrete or relative control row. The test starts the device demo and opens the entry
 * service itself, and the demo is closed after every test.
 */
package com.selrono.controlapp.services.entry

import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.security.DeviceDemo
import com.selrono.controlapp.view.listitems.nowplaying.DiscreteControlListItemView
import com.selrono.controlapp.view.listitems.nowplaying.RelativeControlListItemView
import com.selrono.uielements.dialog.BottomSheet
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The door-entry screen's volume button. */
@RunWith(RobolectricTestRunner::class)
class EntryVolumeTest {

    /**
     * JUnit runs this after each test, whether it passed or failed, so a demo opened by one test
     * is closed before the next one starts.
     */
    @After
    fun close() = DeviceDemo.close()

    /** The volume button opens the volume sheet of the rooms the call plays in, a volume row each. */
    @Test
    fun volumeButtonOpensTheRoomsVolumeSheet() {
        val screen = DeviceDemo.openService(DeviceDemo.start(), "SVC_ENV_ENTRY", EntryActivity::class.java)
        Screens.tap(DeviceDemo.view(screen, R.id.entry_sip_volume))
        // The tap alone does not guarantee the sheet is up, so this polls until a BottomSheet is
        // both registered and showing.
        assertTrue(Screens.waitFor { ShadowDialog.getShownDialogs().any { it is BottomSheet && it.isShowing } })
        // The last BottomSheet in the shown list is taken, so an earlier sheet is not read; its
        // window's decor view holds the rows.
        val sheet = ShadowDialog.getShownDialogs().last { it is BottomSheet }.window!!.decorView
        // Either row kind counts, and one match anywhere in the sheet is enough to pass.
        assertTrue(Screens.shown(sheet) { it is DiscreteControlListItemView || it is RelativeControlListItemView } != null)
    }
}

package com.selrono.core.data.simulation

import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.service.Service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * In the demo, what Savant.control sends goes to the demo's virtual devices: power requests by their name,
 * other requests by their service type, a state set only once the state is registered; the states they
 * change come back to the state listeners of Savant.control.
 */
@RunWith(RobolectricTestRunner::class)
class DemoStateRoutingTest {

    private val updates = mutableListOf<SavantMessages.StateUpdate>()

    private fun last(state: String) = updates.lastOrNull { it.state == state }?.value

    private fun send(service: String, name: String, args: Map<Any, Any>? = null) =
        Savant.control.sendMessage(SavantMessages.ServiceRequest(Service(service)).apply { request = name; requestArguments = args })

    @Test
    fun requestsReachTheirVirtualDeviceAndStatesComeBackToListeners() {
        Demo.startHome()
        assertTrue(Savant.control.isDemoMode)
        Savant.control.addStateListener { updates.add(it) }

        // PowerOn (routed by its name) makes the service the room's active one
        val tv = "Living Room-Cable Box-TV_tuner-1-SVC_AV_TV"
        assertTrue(send(tv, "PowerOn"))
        assertTrue(Screens.waitFor { last("Living Room.ActiveService") == tv })

        // a shade request (routed by its service type) moves the room's shades that take steps (one of its two)
        val shades = "Living Room-Living Room Shades-Shade_controller-1-SVC_ENV_SHADE"
        send(shades, "ShadeDown", hashMapOf("Magnitude" to 100))
        assertTrue(Screens.waitFor { last("Living Room.RoomNumberOfShadesOpen") == 1 })
        send(shades, "ShadeUp", hashMapOf("Magnitude" to 100))
        assertTrue(Screens.waitFor { last("Living Room.RoomNumberOfShadesOpen") == 2 })

        // a state set is answered only once the state is registered
        val state = "Kitchen.TestValue"
        Savant.control.sendMessage(SavantMessages.StateSet().apply { this.state = state; value = 3 })
        Screens.waitFor(1_000) { false }
        assertTrue(updates.none { it.state == state })
        Savant.control.registerStates(listOf(state))
        assertTrue(Screens.waitFor { last(state) == 3 })
        Savant.control.sendMessage(SavantMessages.StateSet().apply { this.state = state; value = 4 })
        assertTrue(Screens.waitFor { last(state) == 4 })
    }
}

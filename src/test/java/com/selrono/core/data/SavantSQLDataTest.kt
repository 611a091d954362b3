/*
 * Opens the demo configuration database through AssetsDataBaseHelper and wraps it in SavantData,
 * the same object the screens query. Each test gets a fresh instance from open and releases it in
 * close. Expected names, orders and counts are the contents of the DEFAULT demo database. The last
 * test installs permissions that filter the same queries.
 */
package com.selrono.core.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.core.data.simulation.AssetsDataBaseHelper
import com.selrono.core.data.simulation.SavantDemoAssets
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The version 45 statements over the demo configuration database, opened as the demo loader opens it and read
 * through the data class the screens read (rooms, services, zones, requests, permissions).
 */
@RunWith(RobolectricTestRunner::class)
class SavantSQLDataTest {

    private lateinit var data: SavantData

    @Before
    fun open() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The database comes from the config of the DEFAULT demo assets.
        val database = AssetsDataBaseHelper(context, SavantDemoAssets.DEFAULT.config).dataBase
        data = SavantData.getSavantData("DEFAULT", context, "demo", database)
    }

    @After
    fun close() = data.close()

    @Test
    fun roomsAndTheirGroupsComeInIdOrderWithTheirCapabilities() {
        assertEquals(45, data.version)
        val rooms = data.allRooms
        // This is the room order the test expects by id, so the indexes below depend on it.
        assertEquals(listOf("Living Room", "Kitchen", "Master Bedroom", "Front Entry", "Garage", "Backyard"), rooms.map { it.name })
        // Index 4 is "Garage" in the list above.
        val garage = rooms[4]
        assertEquals("Outside", garage.group.id)
        assertTrue(garage.hasGarageDoor && garage.hasCameras && !garage.hasAV)
        assertEquals(listOf("Front Entry"), rooms.filter { it.hasEntry }.map { it.name })
        // Both rooms belong to the "Outside" group read from the garage.
        assertEquals(listOf("Garage", "Backyard"), data.getRoomsInGroup(garage.group).map { it.name })
    }

    @Test
    fun servicesRoomsZonesAndRequestsFollowTheGivenService() {
        // The Service works as a filter: only the zone is set, so all services of that room come
        // back, in this order.
        assertEquals(
            listOf("SVC_AV_SATELLITETV", "SVC_AV_DVD", "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO", "SVC_AV_SAVANTMUSIC",
                "SVC_ENV_LIGHTING", "SVC_ENV_SHADE", "SVC_ENV_FAN", "SVC_ENV_HVAC"),
            data.getServices(Service().apply { zone = "Master Bedroom" }).map { it.serviceID })
        // Now only the service id is set, so it matches lighting in every room that has it.
        val lighting = data.getServices(Service().apply { serviceID = "SVC_ENV_LIGHTING" })
        assertEquals(6, lighting.size)
        assertEquals(listOf("Master Bedroom"), data.getRoomsWhichHaveService(Service().apply { serviceID = "SVC_ENV_FAN" }).map { it.name })
        // the climate zone of the upstairs bedroom is the floor's, beside the room's own zone
        assertEquals(listOf("Master Bedroom", "Second Floor"), data.getZonesInRoom(Room("Master Bedroom"), null))

        // Zone and id together must match exactly one service.
        val tv = data.getServices(Service().apply { zone = "Living Room"; serviceID = "SVC_AV_TV" }).single()
        val requests = data.getRequests(tv, true)
        assertEquals(41, requests.size)
        // Requests come back sorted by request name.
        assertEquals(requests.map { it.request }.sorted(), requests.map { it.request })
        assertTrue(requests.all { it.zone == "Living Room" && it.component == "Cable Box" })
        // The alias is the display text of a request.
        assertEquals("Power On", requests.first { it.request == "PowerOn" }.alias)
    }

    @Test
    fun permissionsHideBlacklistedRoomsAndServiceTypes() {
        // as the host sends them: a room and "SVC_AV", which stands for every AV service
        data.setPermissions(SavantPermissions(mapOf<String, Any>("zoneBlacklist" to listOf("Kitchen"), "serviceBlacklist" to listOf("SVC_AV"))))
        val rooms = data.allRooms
        assertEquals(listOf("Living Room", "Master Bedroom", "Front Entry", "Garage", "Backyard"), rooms.map { it.name })
        // After filtering, rooms[0] is the Living Room. It loses AV because every AV service is
        // hidden, but keeps lighting.
        assertFalse(rooms[0].hasAV)
        assertTrue(rooms[0].hasLighting)
        val services = data.allServices
        // 24 services are left once the Kitchen and every service id starting with SVC_AV are
        // removed.
        assertEquals(24, services.size)
        assertTrue(services.none { it.zone == "Kitchen" || it.serviceID.startsWith("SVC_AV") })
    }
}

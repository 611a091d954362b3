/*
 * Checks the Sonos group rules against one parsed value with two households: House holds a
 * two-room Kitchen group and a one-room Backyard group, and Cabin holds a one-room Den group. The
 * tests assert the lookup by member room, the one-room group given to a room outside every group,
 * and whether a room can distribute.
 */
package com.selrono.controlapp.services.av

import com.selrono.control.media.MediaUtils
import com.selrono.control.media.SonosGroup
import com.selrono.core.data.room.Room
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Sonos group rules the Sonos screen and its distribution rest on (the home's global.SonosGroups value). */
@RunWith(RobolectricTestRunner::class)
class SonosGroupRulesTest {

    private val groups = SonosGroup.parseSonosGroups(JSONObject(
        """{"House": {"Kitchen": ["Kitchen", "Patio"], "Backyard": ["Backyard"]}, "Cabin": {"Den": ["Den"]}}"""))

    @Test
    fun groupsAreFoundByMemberRoomAndRoomsOutsideAnyGroupStandAlone() {
        // The two households hold three leaders between them: Kitchen, Backyard and Den.
        assertEquals(3, groups.size)
        val kitchen = MediaUtils.getSonosGroupForRoom(groups, Room("Patio"))
        assertEquals("Kitchen", kitchen.leader)
        assertEquals("House", kitchen.houseHoldId)
        // Office is in no group, so the lookup gives back a group led by Office alone, with no
        // household.
        val office = MediaUtils.getSonosGroupForRoom(groups, Room("Office"))
        assertEquals("Office", office.leader)
        assertEquals(listOf("Office"), office.followers)
        assertNull(office.houseHoldId)
        // An empty list gives null, not a one-room group.
        assertNull(MediaUtils.getSonosGroupForRoom(emptyList(), Room("Kitchen")))
    }

    @Test
    fun distributionNeedsAnotherRoomInTheSameHousehold() {
        // Backyard qualifies because House also holds Kitchen and Patio, while Den is alone in
        // Cabin, Office has no household, and null groups give false.
        assertTrue(MediaUtils.isSonosDistributionCapable(groups, Room("Backyard")))
        assertFalse(MediaUtils.isSonosDistributionCapable(groups, Room("Den")))
        assertFalse(MediaUtils.isSonosDistributionCapable(groups, Room("Office")))
        assertFalse(MediaUtils.isSonosDistributionCapable(null, Room("Kitchen")))
    }
}

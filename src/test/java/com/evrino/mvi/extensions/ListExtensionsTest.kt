package com.evrino.mvi.extensions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ListExtensionsTest {

    @Test
    fun listHelpersGiveNewCollectionsAndLeaveTheOldOnesAsTheyWere() {
        val list = listOf("a", "b", "c", "d")
        assertEquals(listOf("c", "a", "b", "d"), list.moveItem(2, 0))
        assertEquals(listOf("a", "c", "d"), list.removeItem(1))
        // a page put at 2 replaces what stood there and runs past the end
        assertEquals(listOf("a", "b", "x", "y", "z"), list.insertAt(2, listOf("x", "y", "z")))
        // appending at 1 drops everything from 1 on
        assertEquals(listOf("a", "x"), list.appendAt(1, listOf("x")))
        assertEquals(listOf("a", "b", "c", "d"), list)

        val map = mapOf(1 to "a")
        assertEquals(mapOf(1 to "A"), map.updateItem(1) { uppercase() })
        assertSame(map, map.updateItem(2) { uppercase() })
        assertEquals(mapOf(1 to "a"), map)
    }
}

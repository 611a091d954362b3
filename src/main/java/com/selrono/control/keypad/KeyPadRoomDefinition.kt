/*
 * Parses a JSON object whose keys are room names and whose values hold that room's keypads,
 * building one room definition per key. It then orders the rooms by each name's position in
 * allRoomIds.
 */
package com.selrono.control.keypad

import org.json.JSONObject

data class KeyPadRoomDefinition(val roomName: String, val keyPadModelDefinitions: List<KeyPadModelDefinition>) {
    companion object {
        @JvmStatic
        fun parseKeyPadRoomDefinition(json: JSONObject, allRoomIds: List<String>): List<KeyPadRoomDefinition> {
            val keyPadRoomDefinitions = ArrayList<KeyPadRoomDefinition>()
            for (roomName in json.keys()) {
                val roomKey = roomName.toString()
                val keyPadJson = json.get(roomKey) as JSONObject
                val keyPadModelDefinition = KeyPadModelDefinition.parseKeyPadModelDefinition(keyPadJson)
                keyPadRoomDefinitions.add(KeyPadRoomDefinition(roomKey, keyPadModelDefinition))
            }
            // Maps each room id to its index. A duplicate id keeps its last index, so [A, B, A]
            // gives A→2 and B→1.
            val keyPadSort = HashMap<String, Int>()
            for ((i, room) in allRoomIds.withIndex()) {
                keyPadSort[room] = i
            }
            // Rooms missing from allRoomIds sort before known rooms, keeping their relative order
            keyPadRoomDefinitions.sortWith(Comparator<KeyPadRoomDefinition> { lhs, rhs ->
                val left = keyPadSort[lhs.roomName] ?: -1
                val right = keyPadSort[rhs.roomName] ?: -1
                // With allRoomIds [Kitchen, Den], Kitchen (0) sorts before Den (1), and an
                // unlisted Garage (-1) comes first.
                left.compareTo(right)
            })
            return keyPadRoomDefinitions
        }
    }
}

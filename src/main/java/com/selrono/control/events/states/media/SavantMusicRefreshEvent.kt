/*
 * Parses music refresh notices, from one JSON object or every object in a JSON array, into from,
 * to and time values.
 */
package com.selrono.control.events.states.media

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class SavantMusicRefreshEvent(val from: String, val to: String, val timestamp: Int) {
    companion object {
        /**
         * Callable from Java as a static method; a missing or mistyped key throws JSONException.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseRefreshEvent(json: JSONObject): SavantMusicRefreshEvent {
            val from = json.getString("from")
            val to = json.getString("to")
            // The JSON key read here is "time", not "timestamp".
            val timestamp = json.getInt("time")

            return SavantMusicRefreshEvent(from, to, timestamp)
        }

        @Throws(JSONException::class)
        fun parseRefreshEvent(array: JSONArray): List<SavantMusicRefreshEvent> {
            // Keeps array order; an empty array yields an empty list, and any bad element aborts
            // the whole parse.
            return ArrayList<SavantMusicRefreshEvent>().apply {
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    add(parseRefreshEvent(obj))
                }
            }
        }
    }
}

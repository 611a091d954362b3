package com.selrono.control.entry

import org.json.JSONObject

/**
 * The cloud video storage of the home, from the "cloud.VideoStorage" state: sizes in bytes and
 * whether the user should be warned that the storage is running out.
 */
class CloudVideoStorage(val quota: Long, val used: Long, val available: Long, val showWarning: Boolean) {

    companion object {
        /**
         * Reads a JSON object such as {"quota": 1000, "used": 900, "available": 100,
         * "showWarning": true}. A missing key reads as 0 or false; text that is not a JSON object
         * throws.
         */
        @JvmStatic
        fun parseCloudVideoStorage(json: String?): CloudVideoStorage {
            val storage = JSONObject(json ?: throw IllegalArgumentException("No cloud video storage data"))
            return CloudVideoStorage(
                    quota = storage.optLong("quota"),
                    used = storage.optLong("used"),
                    available = storage.optLong("available"),
                    showWarning = storage.optBoolean("showWarning"))
        }
    }
}

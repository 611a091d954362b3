/*
 * Answers room questions about Ring cameras and builds trigger keys from an entity's service.
 */
package com.selrono.controlapp.utilities

import com.selrono.Savant
import com.selrono.core.data.SavantEntities

object EntityUtils {

    @JvmStatic
    fun roomHasRingService(room: String): Boolean {
        // True if any camera in this room or in the "Global" zone has partner "ring"; missing
        // control data gives false.
        return Savant.control.data
                ?.allCameras
                ?.filter { it.room == room || it.zone == "Global" }
                ?.firstOrNull { it.partner == "ring" } != null
    }

    @JvmStatic
    fun getTriggerKeyForEntity(entity: SavantEntities.Entity?) = entity?.service?.run {
        "$component.$logicalComponent"
    } ?: ""
}

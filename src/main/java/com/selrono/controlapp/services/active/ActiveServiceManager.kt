/*
 * Tracks which services are active in each room and for each device identifier, and emits
 * auto-finish keys when they stop. For each active-service event it compares the room's previous
 * list with the new one. It emits a service key for each service that dropped out, and a device
 * key once that device has no active service left. Both caches reset when the home ID changes, so
 * lists from another home are not compared.
 */
package com.selrono.controlapp.services.active

import android.annotation.SuppressLint
import android.app.Application

import com.selrono.controlapp.framework.autofinish.AutoFinishStream
import com.selrono.controlapp.framework.autofinish.SavantDeviceAutoFinishKey
import com.selrono.controlapp.framework.autofinish.ServiceAutoFinishKey
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.initializers.AppInitializer
import com.selrono.data.service.ActiveServiceRepository

class ActiveServiceManager(
    private val activeServiceRepository: ActiveServiceRepository,
    private val autoFinish: AutoFinishStream,
    private val control: SavantControlFacade,
) : AppInitializer {

    private val roomActiveServices = HashMap<String, List<Service>>()
    private val deviceActiveServices = HashMap<String, Set<Service>>()

    private var currentHomeId: String? = null

    @SuppressLint("CheckResult")
    override fun init(application: Application) {
        activeServiceRepository.observeActiveServiceListStateEvents()
            .subscribe { event ->
                val homeId = control.getHomeId()
                if (currentHomeId != homeId) {
                    currentHomeId = homeId
                    clearCache()
                }

                val activeServices = event.services
                val previousActiveServices = roomActiveServices[event.room.name] ?: emptyList()
                // Example: a previous list of [A, B] and a new list of [B] emit a key for A only.
                previousActiveServices.minus(activeServices).forEach { service ->
                    autoFinish.emitKey(ServiceAutoFinishKey(service))

                    // This removes the dropped service from its device's set, and an empty
                    // remainder means nothing is active on that device.
                    val remainder = (deviceActiveServices[service.identifier] ?: emptySet()).minus(service)
                    if (remainder.isEmpty()) {
                        autoFinish.emitKey(SavantDeviceAutoFinishKey(service.identifier))
                    }

                    deviceActiveServices[service.identifier] = remainder
                }
                activeServices.forEach {
                    // Adding to a set means a service reported again in later events is not
                    // counted twice.
                    deviceActiveServices[it.identifier] = (deviceActiveServices[it.identifier] ?: emptySet()) + it
                }
                // This stores the new list as the baseline for the next event from the same room.
                roomActiveServices[event.room.name] = event.services
            }
    }

    private fun clearCache() {
        deviceActiveServices.clear()
        roomActiveServices.clear()
    }
}

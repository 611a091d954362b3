/*
 * Reads service, room and device data straight from the control facade's current data, wrapping
 * each lookup in a Maybe. Each lookup runs when subscribed, succeeding with the value or
 * completing empty when no data is present, so the repository can fall through to it after a cache
 * miss.
 */
package com.selrono.data.service

import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade

import io.reactivex.Maybe

class ServiceLocalDataSource(private val control: SavantControlFacade) {

    fun getRequests(service: Service, onlyVisible: Boolean): Maybe<List<SavantMessages.ServiceRequest>> {
        return Maybe.create {
            control.data?.apply {
                // This calls control.data's own getRequests, because apply makes that object the
                // innermost receiver.
                it.onSuccess(getRequests(service, onlyVisible))
            } ?: it.onComplete()
        }
    }

    fun getRoomsForService(service: Service): Maybe<List<Room>> {
        return Maybe.create {
            control.data?.getRoomsWhichHaveService(service)?.let { rooms ->
                it.onSuccess(rooms)
            } ?: it.onComplete()
        }
    }

    fun getServices(service: Service): Maybe<List<Service>> {
        return Maybe.create {
            control.data?.getServices(service)?.let { services ->
                it.onSuccess(services)
            } ?: it.onComplete()
        }
    }

    fun getDeviceMap(): Maybe<Map<String, SavantDevice>> {
        return Maybe.create {
            // associateBy keeps the last device when two devices share an identifier.
            control.data?.allDevices?.associateBy { it.identifier }?.let { deviceMap ->
                it.onSuccess(deviceMap)
            } ?: it.onComplete()
        }
    }
}

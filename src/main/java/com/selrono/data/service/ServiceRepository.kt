package com.selrono.data.service

import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.NoSuchElementException

/**
 * Class which abstracts away the method of data retrieval for the Service information being
 * requested. Equipped with a local data source and a cache. Will first check the cache, and then
 * the local data source.
 *
 * Data retrieved from the local source is cached before the results are returned.
 */
class ServiceRepository(
    private val local: ServiceLocalDataSource,
    private val cache: ServiceCacheDataSource,
    private val control: SavantControlFacade
) {
    /**
     * Retrieve the Single Observable containing a list of ServiceRequests
     */
    fun getRequests(service: Service, onlyVisible: Boolean = false): Single<List<SavantMessages.ServiceRequest>> {
        // concatWith subscribes to the local source only after the cache completes empty. first()
        // takes the first emission, so a cache hit never touches local. If both are empty, the
        // result is emptyList(), and that default is not cached.
        return cache.getRequests(service, onlyVisible).concatWith(
            local.getRequests(service, onlyVisible)
                .doOnSuccess { cache.cacheRequests(service, onlyVisible, it) }
        ).first(emptyList())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Retrieve the Single Observable containing a list of Rooms for a Service
     */
    fun getRoomsForService(service: Service): Single<List<Room>> {
        return cache.getRoomsForService(service).concatWith(
            local.getRoomsForService(service)
                .doOnSuccess { cache.cacheRoomsForService(service, it) }
        ).first(emptyList())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Retrieve the Single Observable containing a list of Devices for the services matching a filter
     */
    fun getSavantDevices(serviceFilter: Service): Single<List<SavantDevice>> {
        // Inherits the cache-then-local lookup and io scheduler of getServices.
        return getServices(serviceFilter)
            .map { services ->
                SavantDevice.devicesForServicesById(services).values.toList()
            }
    }

    /**
     * Retrieve the Single Observable containing a Device with the specific identifier
     */
    fun getSavantDevice(identifier: String): Single<SavantDevice> {
        // Same cache-then-local order for the whole device map. If neither source has one, the
        // empty-map default lets the lookup below fail.
        return cache.getDeviceMap().concatWith(
            local.getDeviceMap()
                .doOnSuccess { cache.cacheDeviceMap(it) }
        ).first(emptyMap())
            .flatMap {
                // A missing identifier becomes a NoSuchElementException error instead of a null
                // value.
                it[identifier]?.let { Single.just(it) } ?:
                    Single.error(NoSuchElementException("Requested device with identifier $identifier not found"))
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Retrieve the Single Observable containing a list of Services matching a Service
     */
    fun getServices(service: Service): Single<List<Service>> {
        return cache.getServices(service).concatWith(
            local.getServices(service)
                .doOnSuccess { cache.cacheServices(service, it) }
        ).first(emptyList())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Retrieve the Single Observable containing the set of valid commands for a service
     */
    fun getValidCommands(service: Service): Single<Set<String>> {
        // Adding to a Set collapses duplicate request names. For example, requests "Power",
        // "Power", "Mute" give a set of 2.
        var commands = emptySet<String>()
        return getRequests(service).map { requests ->
            requests.forEach { serviceRequest ->
                commands += serviceRequest.request
            }
            commands
        }
    }

    fun sendServiceRequest(request: String, service: Service) {
        // Wraps the plain request string in a ServiceRequest bound to this service before sending.
        sendServiceRequest(SavantMessages.ServiceRequest(service).apply { this.request = request })
    }

    fun sendServiceRequest(serviceRequest: SavantMessages.ServiceRequest) {
        control.sendMessage(serviceRequest)
    }
}

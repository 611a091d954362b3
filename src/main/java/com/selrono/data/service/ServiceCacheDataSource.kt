package com.selrono.data.service

import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.cache.CacheDataSource

import io.reactivex.Maybe

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * CacheDataSource which holds ServiceRequests per Service and visible-only flag, rooms and services
 * per Service, and the device map
 */
class ServiceCacheDataSource: CacheDataSource {
    // Store local requests for the actions which will trigger the sending of service request messages
    private val requestCache = ConcurrentHashMap<Pair<Service, Boolean>, List<SavantMessages.ServiceRequest>>()

    private val roomsForServiceCache = ConcurrentHashMap<Service, List<Room>>()

    private val servicesCache = ConcurrentHashMap<Service, List<Service>>()

    // Store cached references to Savant Devices
    private val deviceMapLock = ReentrantReadWriteLock()
    /**
     * Null means no device map is cached yet. Every read and write goes through deviceMapLock.
     */
    private var deviceMapCache: Map<String, SavantDevice>? = null

    fun getRequests(service: Service, onlyVisible: Boolean): Maybe<List<SavantMessages.ServiceRequest>> {
        return Maybe.create {
            // A stored list emits onSuccess even when empty. Only a missing key completes, so the
            // repository then falls through to the local source.
            requestCache[service to onlyVisible]?.apply { it.onSuccess(this) } ?: it.onComplete()
        }
    }

    fun getRoomsForService(service: Service): Maybe<List<Room>> {
        return Maybe.create {
            roomsForServiceCache[service]?.apply { it.onSuccess(this) } ?: it.onComplete()
        }
    }

    fun getServices(service: Service): Maybe<List<Service>> {
        return Maybe.create {
            servicesCache[service]?.apply { it.onSuccess(this) } ?: it.onComplete()
        }
    }

    fun getDeviceMap(): Maybe<Map<String, SavantDevice>> {
        // Only the reference is read under the read lock. The emitter is called after the lock is
        // released, so a slow subscriber never blocks cacheDeviceMap.
        return Maybe.create { emitter ->
            deviceMapLock.read {
                deviceMapCache
            }?.apply {
                emitter.onSuccess(this)
            } ?: emitter.onComplete()
        }
    }

    fun cacheRequests(service: Service, onlyVisible: Boolean, requests: List<SavantMessages.ServiceRequest>) {
        // Replaces any earlier list for this service and flag. An empty list is stored and later
        // served as a hit.
        requestCache[service to onlyVisible] = requests
    }

    fun cacheRoomsForService(service: Service, rooms: List<Room>) {
        roomsForServiceCache[service] = rooms
    }

    fun cacheServices(service: Service, services: List<Service>) {
        servicesCache[service] = services
    }

    fun cacheDeviceMap(devices: Map<String, SavantDevice>) {
        deviceMapLock.write {
            deviceMapCache = devices
        }
    }

    /**
     * After this, every lookup misses until something is cached again, so each repository call
     * goes back to the local source.
     */
    override fun clearCache() {
        requestCache.clear()
        roomsForServiceCache.clear()
        servicesCache.clear()
        deviceMapLock.write {
            deviceMapCache = null
        }
        synchronized(this) {
            deviceMapCache = null
        }
    }
}

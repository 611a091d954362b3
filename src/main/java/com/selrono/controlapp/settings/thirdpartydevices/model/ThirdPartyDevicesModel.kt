/*
 * Finds the home's devices that use OAuth2 authentication, works out which OAuth partners apply to
 * them, and uses the cloud home API to read partner status, list partner devices, link or unlink
 * them and de-authorize a partner. Each cloud call wraps a callback-based HomeRequest in an Rx
 * Single or Completable, so nothing is sent until subscription and every subscription issues a new
 * request. Entity queries go through the entity repository by service id and keep only entities
 * whose authentication equals OAUTH2. getSavantDevices joins those entities with the cloud's
 * linked partner devices by component id. Authorization events arrive over the Otto bus and are
 * relayed through a subject that callers observe.
 */
package com.selrono.controlapp.settings.thirdpartydevices.model

import android.util.Log
import com.selrono.control.events.states.global.OAuthAuthorizedEvent
import com.selrono.core.cloud.resource.ResourceRequest
import com.selrono.core.cloud.resource.home.HomeRequest
import com.selrono.core.data.OAuthVendor
import com.selrono.core.data.SavantEntities.CameraEntity
import com.selrono.core.data.SavantEntities.DoorLockEntity
import com.selrono.core.data.SavantEntities.Entity
import com.selrono.core.data.SavantEntities.EntryEntity
import com.selrono.core.data.SavantEntities.HVACEntity
import com.selrono.core.data.service.Service
import com.selrono.data.entity.EntityRepository
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.facade.StateManagerFacade
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4
import io.reactivex.subjects.PublishSubject
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no cached results: every public getter builds fresh repository or cloud calls, so callers
 * re-subscribe to refresh.
 */
class ThirdPartyDevicesModel(private val control: SavantControlFacade, private val entityRepository: EntityRepository, private val states: StateManagerFacade, bus: Bus) {

    companion object {
        private val TAG = ThirdPartyDevicesModel::class.java.simpleName

        /**
         * Compared with the entity's authentication field by exact, case-sensitive string
         * equality.
         */
        const val OAUTH2 = "OAuth2"
    }

    init {
        // The anonymous object is the registered subscriber, so Otto delivers each posted
        // OAuthAuthorizedEvent to cloudDeviceAuthEvent rather than to the model itself.
        bus.register(object : Any() {
            @Subscribe
            fun cloudDeviceAuthEvent(event: OAuthAuthorizedEvent) {
                // A PublishSubject hands the event only to observers subscribed at that moment;
                // events posted while nobody observes are not replayed.
                authEvents.onNext(event)
            }
        })
    }

    /**
     * Shared by both observeAuthEvents overloads, which expose this one stream.
     */
    private val authEvents: PublishSubject<OAuthAuthorizedEvent> = PublishSubject.create()

    /**
     * Queries the security camera service, keeps CameraEntity instances, then keeps those whose
     * authentication is OAUTH2; e.g. three results with two cameras, one of them OAuth2, yield a
     * list of one.
     */
    private fun getOAuthCameraEntities(): Single<List<CameraEntity>> {
        return entityRepository.getEntities(null, null, Service.fromServiceID("SVC_ENV_SECURITYCAMERA")).flatMap {
            Single.just(it.filterIsInstance(CameraEntity::class.java))
        }.flatMap {
            Single.just(it.filter { camera -> camera.authentication == OAUTH2 })
        }
    }

    private fun getOAuthDoorLockEntities(): Single<List<DoorLockEntity>> {
        return entityRepository.getEntities(null, null, Service.fromServiceID("SVC_ENV_DOORLOCK")).flatMap {
            Single.just(it.filterIsInstance<DoorLockEntity>())
        }.flatMap {
            Single.just(it.filter { lock -> lock.authentication == OAUTH2 })
        }
    }

    private fun getOAuthEntryEntities(): Single<List<EntryEntity>> {
        return entityRepository.getEntities(null, null, Service.fromServiceID("SVC_ENV_ENTRY")).flatMap {
            Single.just(it.filterIsInstance<EntryEntity>())
        }.flatMap {
            Single.just(it.filter { entry -> entry.authentication == OAUTH2 })
        }
    }

    /**
     * HVAC entities come from two service ids. zip waits for both queries and fails if either
     * fails. The lists are concatenated before filtering, so an entity returned by both queries
     * appears twice.
     */
    private fun getOAuthHvacEntities(): Single<List<HVACEntity>> {
        val hvacRequest = entityRepository.getEntities(null, null, Service.fromServiceID("SVC_ENV_HVAC")).flatMap {
            Single.just(it.filterIsInstance<HVACEntity>())
        }
        val singlePointHvacRequest = entityRepository.getEntities(null, null, Service.fromServiceID("SVC_ENV_SINGLE_SETPOINT_HVAC")).flatMap {
            Single.just(it.filterIsInstance<HVACEntity>())
        }

        return Single.zip(hvacRequest, singlePointHvacRequest, { hvacEntities, singlePointHvacEntities ->
            val combined = hvacEntities + singlePointHvacEntities
            combined.filter { it.authentication == OAUTH2 }
        })
    }

    fun observeAuthEvents(): Observable<OAuthAuthorizedEvent> {
        return authEvents
    }

    /**
     * Matches on the event's vendor string against vendor.vendor, so only events for that partner
     * pass.
     */
    fun observeAuthEvents(vendor: OAuthVendor): Observable<OAuthAuthorizedEvent> {
        return authEvents.filter { it.vendor == vendor.vendor }
    }

    /**
     * Runs all four entity queries together; one failing query fails the whole Single. The order
     * is fixed: HONEYWELL, RING, AUGUST. For example, a home with only an OAuth2 camera and door
     * lock yields [RING, AUGUST].
     */
    fun getAvailableVendors(): Single<List<OAuthVendor>> {
        return Single.zip(
                getOAuthHvacEntities(),
                getOAuthEntryEntities(),
                getOAuthCameraEntities(),
                getOAuthDoorLockEntities(),
                Function4 { hvacEntities, entryEntities, cameraEntities, doorLockEntities ->
                    val result = mutableListOf<OAuthVendor>()

                    if (hvacEntities.isNotEmpty()) {
                        result.add(OAuthVendor.HONEYWELL)
                    }
                    // Ring covers both entry devices and cameras, so either kind alone is enough.
                    if (entryEntities.isNotEmpty() || cameraEntities.isNotEmpty()) {
                        result.add(OAuthVendor.RING)
                    }
                    if (doorLockEntities.isNotEmpty()) {
                        result.add(OAuthVendor.AUGUST)
                    }

                    result
                }
        )
    }

    /**
     * Fetches the full partner list, then picks the first status whose name equals vendor.vendor.
     * If none matches, it fails with an error that includes the whole list.
     */
    fun getVendorStatus(vendor: OAuthVendor): Single<OAuthVendorStatus> {
        return getVendorStatus().flatMap { list ->
            Single.create { emitter ->
                val status = list.firstOrNull { it.name == vendor.vendor }
                if (status != null) {
                    emitter.onSuccess(status)
                } else {
                    emitter.onError(IllegalStateException("Could not obtain vendor status for '${vendor.vendor}' from cloud, response contained $list"))
                }
            }
        }
    }

    /**
     * Needs both the home id and the cloud user id. If either is null, the Single errors at once
     * and no request is made.
     */
    fun getVendorStatus(): Single<List<OAuthVendorStatus>> {
        return Single.create { emitter ->
            val homeId = control.getHomeId()
            val userId = control.cloudUser?.id
            if (homeId != null && userId != null) {

                HomeRequest().getEnabledPartners(homeId, object : ResourceRequest.RequestArrayCallback {
                    override fun onSuccess(response: JSONArray) {
                        val result = mutableListOf<OAuthVendorStatus>()
                        for (i in 0 until response.length()) {
                            val json: JSONObject = response.getJSONObject(i)
                            // The ids are passed in so the auth URL can be filled in. Entries that
                            // fail to parse become null and are skipped, so the result can be
                            // shorter than the response array.
                            val status = parseVendorStatus(json, homeId, userId)
                            if (status != null) {
                                result.add(status)
                            }
                        }

                        // Emits one list after the whole array is walked; an empty array gives an
                        // empty list.
                        emitter.onSuccess(result)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        emitter.onError(Throwable("Unable to load partner status from cloud ($responseCode): $response"))
                    }
                })

            } else {
                emitter.onError(IllegalStateException("Home id '$homeId' or user id '$userId' was null"))
            }
        }
    }

    /**
     * The linked flag is passed straight to the cloud query. getSavantDevices always asks for
     * linked devices.
     */
    fun getVendorDevices(vendor: OAuthVendor, linked: Boolean): Single<List<OAuthVendorDevice>> {
        return Single.create { emitter ->
            val homeId = control.getHomeId()
            if (homeId != null) {
                HomeRequest().getVendorDevices(homeId, vendor.vendor, linked, object : ResourceRequest.RequestArrayCallback {
                    override fun onSuccess(response: JSONArray) {
                        val result = mutableListOf<OAuthVendorDevice>()

                        for (i in 0 until response.length()) {
                            val json: JSONObject = response.getJSONObject(i)
                            val device = parseVendorDevice(json)
                            device?.let {
                                result.add(it)
                            }
                        }

                        emitter.onSuccess(result)
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        emitter.onError(Throwable("Unable to load vendor devices from the cloud ($responseCode): $response"))
                    }
                })

            } else {
                emitter.onError(IllegalStateException("Home id was null"))
            }
        }
    }

    /**
     * Joins local OAuth2 entities with the vendor's linked devices on component id. Vendor devices
     * with no matching entity are dropped. For example, an entity whose service edmComponentID is
     * "c1" and a vendor device with componentId "c1" give a linked entry carrying that device;
     * every other entity is unlinked with a null device.
     */
    fun getSavantDevices(vendor: OAuthVendor): Single<List<OAuthLinkableDevice>> {
        return Single.zip(getOAuthEntities(vendor), getVendorDevices(vendor, true), BiFunction { entities, vendorDevices ->
            val vendorDevicesByComponentId = mutableMapOf<String, OAuthVendorDevice>()

            // If two vendor devices share a component id, the later one overwrites the earlier.
            vendorDevices.forEach {
                vendorDevicesByComponentId[it.componentId] = it
            }

            val result = mutableListOf<OAuthLinkableDevice>()
            entities.forEach {
                val componentId = it.service.edmComponentID
                // Map values are non-null, so this flag is true exactly when vendorDevice below is
                // non-null.
                val linkStatus = vendorDevicesByComponentId.containsKey(componentId)
                val vendorDevice = vendorDevicesByComponentId[componentId]
                result.add(OAuthLinkableDevice(it, linkStatus, vendorDevice))
            }

            result
        })
    }

    /**
     * Picks the local entity set for each vendor. Vendors other than RING, HONEYWELL and AUGUST
     * get an empty list.
     */
    private fun getOAuthEntities(vendor: OAuthVendor): Single<List<Entity>> {
        return when (vendor) {
            OAuthVendor.RING -> {
                // Cameras and entries are merged by service.component, so each component yields
                // one entity. The result follows hash map iteration order, not the input order.
                Single.zip(getOAuthEntryEntities(), getOAuthCameraEntities(), BiFunction { entryEntities, cameraEntities ->

                    val result = hashMapOf<String, Entity>()

                    //Add cameras first so that doorbell entities aren't overwritten as entries below
                    cameraEntities.forEach {
                        val component = it.service.component
                        result[component] = it
                    }

                    //Add entries, which will overwrite std cameras with doorbell entities if they exist
                    entryEntities.forEach {
                        val component = it.service.component
                        result[component] = it
                    }

                    //Return the values only
                    result.values.toList()
                })
            }
            OAuthVendor.HONEYWELL -> {
                getOAuthHvacEntities().map { hvacEntities ->
                    hvacEntities.map { it as Entity } //Map up to the base entity type
                }
            }
            OAuthVendor.AUGUST -> {
                getOAuthDoorLockEntities().map { doorLockEntities ->
                    doorLockEntities.map { it as Entity } //Map up to the base entity type
                }
            }
            else -> {
                Single.just(emptyList())
            }
        }
    }

    /**
     * partnerId comes from the vendor device. The Boolean in the success callback is ignored, so
     * any success completes.
     */
    fun linkDevice(vendor: OAuthVendor, partnerId: String, componentId: String): Completable {
        return Completable.create { emitter ->
            val homeId = control.getHomeId()
            if (homeId != null) {
                HomeRequest().linkDevice(homeId, vendor.vendor, partnerId, componentId, object : ResourceRequest.RequestBooleanCallback {
                    override fun onSuccess(response: Boolean?) {
                        emitter.onComplete()
                    }

                    override fun onFailure(responseCode: Int, response: String?) {
                        emitter.onError(Throwable("Could not link device ($responseCode): $response"))
                    }
                })

            } else {
                emitter.onError(IllegalStateException("Attempted to link device with null home id"))
            }
        }
    }

    /**
     * Mirrors linkDevice but identifies the device by component id alone.
     */
    fun unlinkDevice(vendor: OAuthVendor, componentId: String): Completable {
        return Completable.create { emitter ->
            val homeId = control.getHomeId()
            if (homeId != null) {
                HomeRequest().unlinkDevice(homeId, vendor.vendor, componentId, object : ResourceRequest.RequestBooleanCallback {
                    override fun onSuccess(response: Boolean?) {
                        emitter.onComplete()
                    }

                    override fun onFailure(responseCode: Int, response: String?) {
                        emitter.onError(Throwable("Could not unlink device ($responseCode): $response"))
                    }
                })

            } else {
                emitter.onError(IllegalStateException("Attempted to unlink device with null home id"))
            }
        }
    }

    /**
     * Any successful response completes regardless of its body. The home id is checked when
     * subscribed, not when called.
     */
    fun deauthorizeVendor(vendor: OAuthVendor): Completable {
        return Completable.create { emitter ->
            val homeId = control.getHomeId()
            if (homeId != null) {
                HomeRequest().deauthorizeOAuthPartner(homeId, vendor.vendor, object : ResourceRequest.RequestCallback {
                    override fun onSuccess(response: JSONObject?) {
                        emitter.onComplete()
                    }

                    override fun onFailure(responseCode: Int, response: String?) {
                        emitter.onError(Throwable("Could not de-authorize vendor ($responseCode): $response"))
                    }
                })

            } else {
                emitter.onError(IllegalStateException("Attempted to de-authorize vendor with null home id"))
            }
        }
    }

    /**
     * Synchronous: reads the cached global state and makes no cloud call, so it can lag behind a
     * de-authorization that has not yet reached that state.
     */
    fun isVendorAuthorized(vendor: OAuthVendor): Boolean {
        return states.globalValues.isAuthorized(vendor.vendor)
    }

    /**
     * authUrl is treated as a format string: the user id fills the first placeholder and the home
     * id the second; e.g. ".../%s/%s" becomes ".../<userId>/<homeId>". A missing key, wrong type
     * or format mismatch is logged and gives null.
     */
    private fun parseVendorStatus(json: JSONObject, homeId: String, userId: String): OAuthVendorStatus? {
        return try {
            val name: String = json.getString("name")
            val authUrl: String = json.getString("authUrl")
            val url = String.format(authUrl, userId, homeId)
            val active: Boolean = json.getBoolean("active")

            OAuthVendorStatus(name, url, active)

        } catch (e: Exception) {
            Log.d(TAG, "Error parsing vendor status for $json")
            null
        }
    }

    /**
     * component_id, partner_id, manufacturer, linked and partner_data are required; if any is
     * missing or the wrong type, the entry is logged and null is returned.
     */
    private fun parseVendorDevice(json: JSONObject): OAuthVendorDevice? {
        return try {
            val componentId: String = json.getString("component_id")
            val partnerId: String = json.getString("partner_id")
            val manufacturer: String = json.getString("manufacturer")
            val linked: Boolean = json.getBoolean("linked")
            val partnerData: JSONObject = json.getJSONObject("partner_data")

            //Partner data has no common name field, so each known key is tried in turn
            var name = partnerData.optString("description", null)

            // optString with a null fallback returns null only when the key is absent, which moves
            // on to the next candidate key.
            if (name == null) {
                name = partnerData.optString("userDefinedDeviceName", null)
            }

            if (name == null) {
                name = partnerData.optString("LockName", null)
            }

            // name may still be null here if partner_data had none of the three keys.
            OAuthVendorDevice(name, componentId, partnerId, manufacturer, linked)

        } catch (e: Exception) {
            Log.d(TAG, "Error parsing vendor entity for $json")
            null
        }
    }
}

/*
 * Backs an entry or camera screen: it pushes a call fragment chosen from the service's first entry
 * load, and it feeds a paged list of cloud video clips. The paging repository calls back into
 * getInitialVideoClips and getNextVideoClips, and both go through loadClips. Every parsed clip is
 * kept in allVideoClips, so a first-page reload after invalidation is served from memory instead
 * of the network. Delete, protect and unprotect change that cache and then invalidate. Refresh and
 * filter changes empty the cache so the next load fetches again.
 */
package com.selrono.controlapp.services.entry

import android.os.Bundle

import androidx.paging.PagedList

import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.common.paging.PagingItemKeyedDataSource
import com.selrono.controlapp.common.paging.PagingListing
import com.selrono.controlapp.dev.ring.RingCallArgs
import com.selrono.controlapp.dev.ring.RingCallFragment
import com.selrono.controlapp.services.entry.repository.EntryClipRepository
import com.selrono.core.cloud.PagedListConnectionResponse
import com.selrono.core.cloud.resource.ResourceRequest
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.entry.VideoClip
import com.selrono.core.data.service.Service
import com.selrono.elements.data.DataState
import com.selrono.elements.data.NetworkState
import com.selrono.elements.presenters.BaseFragmentActivityPresenter
import com.selrono.elements.presenters.rx.addToPresenter
import com.evrino.mvi.extensions.addArguments

import io.reactivex.Observable

import java.util.Collections

import org.json.JSONObject

class EntryPresenter : BaseFragmentActivityPresenter<EntryActivity>() {

    private lateinit var clipRepository: EntryClipRepository

    /**
     * When the alias is blank, a camera feed falls back to the component name and any other entry
     * falls back to the localized entry string.
     */
    val alias: String by lazy(LazyThreadSafetyMode.NONE) {
        val serviceAlias = service.alias ?: ""
        if (serviceAlias.isNullOrBlank()) {
            return@lazy if (isCameraFeed) service.component
            else context.getString(R.string.entry)
        }
        return@lazy service.alias
    }
    /**
     * Built as "component.logicalComponent"; for example component "Front" and logical component
     * "1" give "Front.1".
     */
    val cameraId: String by lazy(LazyThreadSafetyMode.NONE) {
        getCameraId(service)
    }

    /**
     * Changed only through setFilterDates, and read again by loadClips on every request, so each
     * page uses the latest dates, event types and protected flag.
     */
    var filter = EntryFilter()
        private set

    /**
     * Read once when the presenter is constructed; every cloud call made afterwards uses this home
     * ID.
     */
    private val CURRENT_HOME_ID = Savant.control.getCurrentHome().homeID
    /**
     * Read from the arguments on first access; a missing "service" parcelable throws
     * IllegalArgumentException.
     */
    val service: Service by lazy(LazyThreadSafetyMode.NONE) { arguments.getParcelable<Service>("service") ?: throw IllegalArgumentException() }
    private val isCameraFeed: Boolean by lazy(LazyThreadSafetyMode.NONE) { arguments.getBoolean("is_camera_feed") }

    override fun isBackgroundHomeImage() = true

    /**
     * Holds every clip parsed so far, across all pages, in load order; deleteVideoClip removes by
     * position in this list.
     */
    private val allVideoClips: MutableList<VideoClip> = mutableListOf()
    private var entryClipPagingRepository: EntryClipPagingRepository? = null
    private var pagedVideoClips: Observable<PagedList<VideoClip>>? = null

    // Listing for paged list of VideoClips
    private var entryClipListings: PagingListing<VideoClip>? = null

    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)
        // Created on every onCreate, restores included, because the cloud delete and update calls
        // need it whatever the restore state.
        clipRepository = EntryClipRepository(context)
        // The paging repository and its observables are built only on a fresh create; after a
        // restore they stay null and the observe methods return null.
        if (!isRestoring) {
            pushCallFragment()

            // The data source's initial and next-page loads are routed back into this presenter so
            // they share its filter and clip cache.
            entryClipPagingRepository = EntryClipPagingRepository(cameraId, object : EntryClipPagingRepository.DataSourceLoading {
                override fun loadInitial(callback: (PagedListConnectionResponse<VideoClip>) -> Unit) {
                    getInitialVideoClips { response ->
                        callback(response)
                    }
                }

                override fun loadAfter(nextToken: String, callback: (PagedListConnectionResponse<VideoClip>) -> Unit) {
                    getNextVideoClips(nextToken) { response ->
                        callback(response)
                    }
                }
            })

            entryClipListings = entryClipPagingRepository?.entryClips()
            pagedVideoClips = entryClipListings?.pagedList
        }
    }

    /**
     * Returns a separate list so the paged list gets a snapshot that later cache edits don't
     * change.
     */
    fun copyOfAllVideoClips(): List<VideoClip> {
        val immutableVideoClips = arrayListOf<VideoClip>()
        immutableVideoClips.addAll(allVideoClips)

        return immutableVideoClips
    }

    fun observeAllVideoClips(): Observable<PagedList<VideoClip>>? {
        return pagedVideoClips
    }

    fun observeLoaderMode(): Observable<PagingItemKeyedDataSource.LoaderMode>? {
        return entryClipListings?.loaderModeObs
    }

    fun observeInitialDataState(): Observable<DataState>? {
        return entryClipListings?.initialDataStateObs
    }

    fun observeLatestDataState(): Observable<NetworkState>? {
        return entryClipListings?.latestDataStateObs
    }

    fun getCameraId(service: Service): String {
        return "${service.component}.${service.logicalComponent}"
    }

    fun getInitialVideoClips(callback: (PagedListConnectionResponse<VideoClip>) -> Unit) {
        loadClips(null, callback)
    }

    fun getNextVideoClips(nextToken: String, callback: (PagedListConnectionResponse<VideoClip>) -> Unit) {
        loadClips(nextToken, callback)
    }

    /**
     * Linear search by clipId over the cache; the callback runs at once, with null when the clip
     * isn't cached.
     */
    fun getVideoClip(clipId: String, callback: (VideoClip?) -> Unit) {
        val index = allVideoClips.indexOfFirst { clip -> clip?.clipId == clipId }

        if (index >= 0) {
            callback(allVideoClips[index])
        } else {
            callback(null)
        }
    }

    /**
     * On success the clip is removed by list position, not by clipId, and the list is reloaded; on
     * failure the error is shown and the cancel callback runs inside executeOnView.
     */
    fun deleteVideoClipFromCloud(cameraId: String, clipId: String, position: Int, onSuccessCallback: () -> Unit, onCancelCallback: () -> Unit) {
        clipRepository.deleteVideoClipFromId(CURRENT_HOME_ID, cameraId, clipId, object : ResourceRequest.RequestCallback {
            override fun onSuccess(response: JSONObject?) {
                deleteVideoClip(position)
                onSuccessCallback()
            }

            override fun onFailure(responseCode: Int, response: String?) {
                executeOnView {
                    it.showDeleteError()
                    onCancelCallback()
                }
            }
        })
    }


    /**
     * Each operation map is read for "clipId" and "operation" keys; entries missing either key are
     * skipped when the cache is updated.
     */
    fun updateVideoClipsInCloud(clipOperations: List<Map<String, String>>, onSuccessCallBack: () -> Unit, onCancelCallback: () -> Unit) {
        clipRepository.updateVideoClips(CURRENT_HOME_ID, clipOperations, object : ResourceRequest.RequestCallback {
            override fun onSuccess(response: JSONObject?) {
                // Apply each operation to the cached clips, then reload the paged list.
                clipOperations.forEach {
                    val clipId = it["clipId"]
                    val operation = it["operation"]

                    if (clipId != null && operation != null) {
                        updateClipForOperation(clipId, operation)
                    }
                }
                invalidateDataSource()

                onSuccessCallBack()
            }

            override fun onFailure(responseCode: Int, response: String?) {
                onCancelCallback()
            }
        })
    }

    /**
     * Only the first clip with a matching id is changed, and an operation other than delete,
     * protect or unprotect leaves the cache as it is.
     */
    private fun updateClipForOperation(clipId: String, operation: String) {
        val clipIndex = allVideoClips.indexOfFirst { it?.clipId == clipId }

        // -1 means we couldn't find the clip.
        if (clipIndex == -1) return

        when (operation) {
            "delete" -> allVideoClips.removeAt(clipIndex)
            "protect" -> {
                allVideoClips[clipIndex] = allVideoClips[clipIndex].copy(protected = true)
            }
            "unprotect" -> {
                allVideoClips[clipIndex] = allVideoClips[clipIndex].copy(protected = false)
            }
        }
    }

    /**
     * Emptying the cache first makes the reload go to the network instead of replaying cached
     * clips.
     */
    fun swipeToRefresh() {
        allVideoClips.clear()
        invalidateDataSource()
    }


    /**
     * The cache is cleared so clips fetched under the old filter aren't served for the new one.
     */
    fun setFilterDates(filter: EntryFilter) {
        this.filter = filter

        allVideoClips.clear()
        entryClipPagingRepository?.setFilterDates(filter)
    }

    /**
     * Three cases: a null token with an empty cache fetches the first page from the cloud; a null
     * token with cached clips returns a copy of all of them as a successful page; a non-empty
     * token fetches the next page. An empty token makes no request and never calls the callback.
     */
    private fun loadClips(nextToken: String?, callback: (PagedListConnectionResponse<VideoClip>) -> Unit) {
        if (nextToken == null) {
            if (allVideoClips.isEmpty()) {
                // Event types are sent comma-joined; for example ["motion", "ding"] becomes
                // "motion,ding".
                clipRepository.getVideoClipsFromCameraId(CURRENT_HOME_ID, cameraId, filter.isoStartDateTime,filter.isoEndDateTime, filter.eventTypes.joinToString(","), filter.protected, object : ResourceRequest.RequestCallback {
                    override fun onSuccess(response: JSONObject) {
                        val videoClips = parseVideoClips(response)
                        callback(PagedListConnectionResponse(videoClips, true))
                    }

                    override fun onFailure(responseCode: Int, response: String) {
                        // Failure still answers the paging callback, with an empty list, the
                        // failed flag, the error body and the response code.
                        callback(PagedListConnectionResponse(Collections.emptyList<VideoClip>(), false, response, responseCode))
                    }
                })
            } else {
                val videoClips = copyOfAllVideoClips()
                callback(PagedListConnectionResponse(videoClips, true))
            }
        } else if (nextToken.isNotEmpty()) {
            clipRepository.getVideoClipsFromCameraIdWithNextToken(CURRENT_HOME_ID, cameraId, filter.isoStartDateTime,filter.isoEndDateTime, filter.eventTypes.joinToString(","), filter.protected, nextToken,
                    object : ResourceRequest.RequestCallback {
                        override fun onSuccess(response: JSONObject) {
                            val videoClips = parseVideoClips(response)
                            callback(PagedListConnectionResponse(videoClips, true))
                        }

                        override fun onFailure(responseCode: Int, response: String) {
                            callback(PagedListConnectionResponse(Collections.emptyList<VideoClip>(), false, response, responseCode))
                        }
                    })
        }
    }

    /**
     * Negative positions are ignored; otherwise the clip is removed and the data source is
     * invalidated so the list reloads from the cache.
     */
    internal fun deleteVideoClip(position: Int) {
        if (position >= 0) {
            allVideoClips.removeAt(position)
            invalidateDataSource()
        }
    }

    /**
     * Replaces the cached clip in place without invalidating, so the change shows only on a later
     * reload.
     */
    fun updateClip(clip: VideoClip) {
        val clipIndex = allVideoClips.indexOfFirst { it?.clipId == clip.clipId }
        if (clipIndex >= 0) {
            allVideoClips[clipIndex] = clip
        }
    }

    fun invalidateDataSource() {
        entryClipPagingRepository?.invalidateDataSource()
    }

    /**
     * Each clip is built with the page's "next" value, and optString gives an empty string when
     * that key is absent. The parsed clips are also appended to the cache, so both network paths
     * fill it.
     */
    private fun parseVideoClips(response: JSONObject): List<VideoClip> {
        val jsonClipArr = response.optJSONArray("clips")
        val nextKey = response.optString("next")

        val videoClips = mutableListOf<VideoClip>()
        for (index in 0 until jsonClipArr.length()) {
            val jsonClipObj = jsonClipArr.getJSONObject(index)
            val videoClip = VideoClip(jsonClipObj, nextKey)
            videoClips.add(videoClip)
        }

        allVideoClips.addAll(videoClips)

        return videoClips
    }

    /**
     * Only the first entry load in the group is considered. Its partner, or the camera-feed flag
     * in service_args, decides between the ring call fragment and the plain entry call fragment.
     * The subscription is tied to the presenter through addToPresenter.
     */
    private fun pushCallFragment() {
        models.entryModel.fetchLoadGroup(service)
                .subscribe { loadGroup ->

                    //Pick the first entry model off the load group
                    val entryLoadEntity: SavantEntities.Entity? = loadGroup.entryLoads
                            .firstOrNull()
                            ?.entity
                    val entryLoad = (entryLoadEntity as? SavantEntities.EntryEntity)

                    // The service is put into the service args so that either fragment receives
                    // it.
                    val serviceArgs = arguments.getBundle("service_args") ?: Bundle()
                    serviceArgs.putParcelable("service", service)

                    //Camera feed flag from the service args
                    val isCameraFeed = serviceArgs.getBoolean("is_camera_feed")

                    val callFragment =
                        if (entryLoad?.partner == "ring" || isCameraFeed) {

                            val autoLaunch = serviceArgs.getBoolean("auto_launch", false)
                            val args = RingCallArgs(service = service,
                                   autoLaunch = autoLaunch,
                                    isCameraFeed = serviceArgs.getBoolean("is_camera_feed"))
                            RingCallFragment().apply { addArguments(args) }

                        } else {
                            EntryCallFragment().apply { arguments = serviceArgs }
                        }

                    executeOnView {
                        it.pushFragment(callFragment, false)
                    }
                }
                .addToPresenter(this)
    }
}

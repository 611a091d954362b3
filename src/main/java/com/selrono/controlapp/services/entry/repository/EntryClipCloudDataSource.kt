/*
 * Forwards each clip request to one HomeRequest instance, passing every argument through unchanged
 * and adding false as the extra flag HomeRequest takes just before the callback. No result is
 * parsed or cached here. The callback is handed straight to HomeRequest, so whatever payload and
 * error HomeRequest reports reach the caller as they are.
 */
package com.selrono.controlapp.services.entry.repository

import com.selrono.core.cloud.resource.ResourceRequest
import com.selrono.core.cloud.resource.home.HomeRequest

class EntryClipCloudDataSource : EntryClipDataSource {

    /**
     * One HomeRequest, created with the data source and reused by all six calls.
     */
    private val homeRequest = HomeRequest()

    override fun updateVideoClips(
        homeId: String,
        body: List<Map<String, String>>,
        callback: ResourceRequest.RequestCallback
    ) {
        // The literal false sits before the callback in every call here; its meaning is set by
        // HomeRequest.
        homeRequest.updateVideoClips(homeId, body, false, callback)
    }

    override fun getVideoClipsFromCameraId(
        homeId: String,
        cameraId: String,
        startDate: String,
        endDate: String,
        commaSeparatedEventIds: String,
        onlyProtected: Boolean,
        callback: ResourceRequest.RequestCallback
    ) {
        homeRequest.getVideoClipsFromCameraId(
            homeId,
            cameraId,
            startDate,
            endDate,
            commaSeparatedEventIds,
            onlyProtected,
            false,
            callback
        )
    }

    override fun getVideoClipsFromCameraIdWithNextToken(
        homeId: String,
        cameraId: String,
        startDate: String,
        endDate: String,
        commaSeparatedEventIds: String,
        onlyProtected: Boolean,
        nextToken: String,
        callback: ResourceRequest.RequestCallback
    ) {
        // nextToken goes after onlyProtected and before the false flag, matching HomeRequest's
        // parameter order.
        homeRequest.getVideoClipsFromCameraIdWithNextToken(
            homeId,
            cameraId,
            startDate,
            endDate,
            commaSeparatedEventIds,
            onlyProtected,
            nextToken,
            false,
            callback
        )
    }

    override fun getVideoClips(
        homeId: String,
        startDate: String,
        endDate: String,
        callback: ResourceRequest.RequestCallback
    ) {
        homeRequest.getVideoClips(homeId, startDate, endDate, false, callback)
    }

    override fun getVideoClipsWithNextToken(
        homeId: String,
        startDate: String,
        endDate: String,
        next: String,
        callback: ResourceRequest.RequestCallback
    ) {
        homeRequest.getVideoClipsWithNextToken(homeId, startDate, endDate, next, false, callback)
    }

    override fun deleteVideoClipFromId(
        homeId: String,
        cameraId: String,
        clipId: String,
        callback: ResourceRequest.RequestCallback
    ) {
        homeRequest.deleteVideoClipFromId(homeId, cameraId, clipId, false, callback)
    }
}

/*
 * Declares the clip operations shared by the cloud, demo and repository implementations. These are
 * updating clips, listing clips for a home or for one camera over a date range, following a paging
 * token, and deleting one clip. Every method returns nothing and reports only through its
 * RequestCallback. An implementation that never calls back leaves the caller waiting.
 */
package com.selrono.controlapp.services.entry.repository

import com.selrono.core.cloud.resource.ResourceRequest

interface EntryClipDataSource {
    fun updateVideoClips(
        homeId: String,
        body: List<Map<String, String>>,
        callback: ResourceRequest.RequestCallback
    )
    
    fun getVideoClipsFromCameraId(
        homeId: String,
        cameraId: String,
        startDate: String,
        endDate: String,
        commaSeparatedEventIds: String,
        onlyProtected: Boolean,
        callback: ResourceRequest.RequestCallback
    )
    
    /**
     * Takes the same filters as getVideoClipsFromCameraId plus nextToken; the demo source returns
     * without calling back.
     */
    fun getVideoClipsFromCameraIdWithNextToken(
        homeId: String,
        cameraId: String,
        startDate: String,
        endDate: String,
        commaSeparatedEventIds: String,
        onlyProtected: Boolean,
        nextToken: String,
        callback: ResourceRequest.RequestCallback
    )
    
    fun getVideoClips(
        homeId: String,
        startDate: String,
        endDate: String,
        callback: ResourceRequest.RequestCallback
    )
    
    fun getVideoClipsWithNextToken(
        homeId: String,
        startDate: String,
        endDate: String,
        next: String,
        callback: ResourceRequest.RequestCallback
    )
    
    fun deleteVideoClipFromId(
        homeId: String,
        cameraId: String,
        clipId: String,
        callback: ResourceRequest.RequestCallback
    )
}

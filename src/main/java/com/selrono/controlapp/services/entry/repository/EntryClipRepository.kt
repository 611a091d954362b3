/*
 * Chooses between the demo and cloud clip sources once, at construction, from
 * Savant.control.isDemoMode. Every EntryClipDataSource call is then forwarded to that source with
 * its arguments unchanged. Because the choice is fixed, changing demo mode after a repository is
 * created does not affect that repository. The context reaches only the demo source, so a null
 * context still works with the cloud source.
 */
package com.selrono.controlapp.services.entry.repository

import android.content.Context
import com.selrono.Savant
import com.selrono.core.cloud.resource.ResourceRequest

class EntryClipRepository(context: Context?) : EntryClipDataSource {

    /**
     * Both sources implement the same interface, so callers cannot tell which one is active.
     */
    private val dataSource: EntryClipDataSource =
        if (Savant.control.isDemoMode) {
            // The demo source reads its data from app assets, which is why it needs the context.
            EntryClipDemoDataSource(context)
        } else {
            EntryClipCloudDataSource()
        }

    override fun updateVideoClips(
        homeId: String,
        body: List<Map<String, String>>,
        callback: ResourceRequest.RequestCallback
    ) {
        dataSource.updateVideoClips(homeId, body, callback)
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
        dataSource.getVideoClipsFromCameraId(
            homeId, cameraId, startDate, endDate, commaSeparatedEventIds, onlyProtected, callback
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
        // Keep the interface's argument order: every parameter here except onlyProtected is a
        // String, so swapping two of them still compiles.
        dataSource.getVideoClipsFromCameraIdWithNextToken(
            homeId, cameraId, startDate, endDate, commaSeparatedEventIds, onlyProtected, nextToken, callback
        )
    }

    override fun getVideoClips(
        homeId: String,
        startDate: String,
        endDate: String,
        callback: ResourceRequest.RequestCallback
    ) {
        dataSource.getVideoClips(homeId, startDate, endDate, callback)
    }

    override fun getVideoClipsWithNextToken(
        homeId: String,
        startDate: String,
        endDate: String,
        next: String,
        callback: ResourceRequest.RequestCallback
    ) {
        dataSource.getVideoClipsWithNextToken(homeId, startDate, endDate, next, callback)
    }

    override fun deleteVideoClipFromId(
        homeId: String,
        cameraId: String,
        clipId: String,
        callback: ResourceRequest.RequestCallback
    ) {
        // In demo mode this reports success without deleting anything.
        dataSource.deleteVideoClipFromId(homeId, cameraId, clipId, callback)
    }
}

/*
 * Serves canned clip data for demo mode. Camera clip queries get one JSON object, loaded lazily
 * from a bundled asset. Updates and deletes report success with an empty JSON object, and the
 * three paged or home-wide queries do nothing at all. Request arguments are ignored throughout, so
 * every camera, date range and filter returns the same data.
 */
package com.selrono.controlapp.services.entry.repository

import android.content.Context
import com.selrono.control.utility.JSONLoader
import com.selrono.core.cloud.resource.ResourceRequest
import com.selrono.core.data.simulation.SavantDemoAssets
import org.json.JSONObject

class EntryClipDemoDataSource(context: Context?) : EntryClipDataSource {

    /**
     * Loaded on the first camera query and cached after that; a null context hands null assets to
     * JSONLoader.
     */
    private val videoClipsJson: JSONObject by lazy {
        JSONLoader.AssetToJSONObject(context?.assets, SavantDemoAssets.DEFAULT.entryTimelines)
    }

    override fun updateVideoClips(
        homeId: String,
        body: List<Map<String, String>>,
        callback: ResourceRequest.RequestCallback
    ) {
        // Reports success without storing anything, so demo edits are not remembered.
        callback.onSuccess(JSONObject())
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
        // Every caller gets the same cached JSONObject, so mutating it changes what later demo
        // queries return.
        callback.onSuccess(videoClipsJson)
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
        //No demo code for this.
    }

    override fun getVideoClips(
        homeId: String,
        startDate: String,
        endDate: String,
        callback: ResourceRequest.RequestCallback
    ) {
        //No demo code for this.
    }

    override fun getVideoClipsWithNextToken(
        homeId: String,
        startDate: String,
        endDate: String,
        next: String,
        callback: ResourceRequest.RequestCallback
    ) {
        //No demo code for this.
    }

    override fun deleteVideoClipFromId(
        homeId: String,
        cameraId: String,
        clipId: String,
        callback: ResourceRequest.RequestCallback
    ) {
        // Reports success for any clip id, even one absent from the demo data.
        callback.onSuccess(JSONObject())
    }
}

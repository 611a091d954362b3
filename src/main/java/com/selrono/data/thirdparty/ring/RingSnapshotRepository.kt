/*
 * Refreshes a component's snapshot on the IO dispatcher. It asks the cloud for a timestamp, names
 * a cache file after it, and downloads and saves the image only when that file is missing. Results
 * reach callers only through observeSnapshot, which relays the local source's subject. Factory
 * builds instances using the home id from the control facade.
 */
package com.selrono.data.thirdparty.ring

import android.content.Context
import com.selrono.data.async.AppDispatchers
import com.selrono.data.facade.SavantControlFacade
import com.selrono.logger.logE
import io.reactivex.Observable
import java.io.File
import javax.inject.Provider
import kotlinx.coroutines.withContext

class RingSnapshotRepository constructor(
        isLocalClient: Boolean,
        homeId: String,
        componentId: String,
        context: Context,
        private val dispatchers: AppDispatchers
) {

    companion object {
        private val TAG = RingSnapshotRepository::class.java.simpleName
    }

    private val cloud: RingSnapshotCloudDataSource = RingSnapshotCloudDataSource(isLocalClient, homeId, componentId)
    private val local: RingSnapshotLocalDataSource = RingSnapshotLocalDataSource(context, componentId)

    suspend fun updateSnapshot() {
        try {
            withContext(dispatchers.io) {
                val timestamp = cloud.triggerSnapshot()
                val output = local.makeFile(timestamp)
                // An existing file means this timestamp's image is already cached. A timestamp of
                // 0, which the cloud source returns when parsing fails, maps to file "0", so once
                // that file exists later zero results also skip the download.
                if (!output.exists()) {
                    val response = cloud.downloadSnapshot()
                    local.saveSnapshot(response, output)
                }
            }
        } catch (e: Exception) {
            logE(TAG, e) { "Failed to retrieve snapshot" }
        }
    }

    fun observeSnapshot(): Observable<File> {
        return local.observeSnapshot()
    }

    class Factory(
            private val dispatchers: Provider<AppDispatchers>,
            private val control: Provider<SavantControlFacade>,
            private val context: Provider<Context>
    ) {
        fun create(componentId: String, isLocalClient: Boolean): RingSnapshotRepository {
            // With no home id, the string "disconnected" is sent as the home id in every request.
            return RingSnapshotRepository(isLocalClient, control.get().getHomeId() ?: "disconnected", componentId, context.get(), dispatchers.get())
        }
    }
}

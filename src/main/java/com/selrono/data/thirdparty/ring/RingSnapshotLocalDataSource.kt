/*
 * Keeps snapshot images in a folder named by the component id under the app cache. Each newly
 * written file is published through a BehaviorSubject, so a subscriber gets the latest saved file
 * at once and then every later one.
 */
package com.selrono.data.thirdparty.ring

import android.content.Context
import com.selrono.logger.logD
import com.selrono.logger.logE
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File

class RingSnapshotLocalDataSource constructor(context: Context, componentId: String) {

    companion object {
        private val TAG = RingSnapshotLocalDataSource::class.java.simpleName
    }

    private var snapshotDirectory = File(context.cacheDir, componentId)

    private val snapshots = BehaviorSubject.create<File>()

    fun makeFile(timestamp: Long) = File(snapshotDirectory, timestamp.toString())

    fun saveSnapshot(decodedResult: ByteArray, output: File) {
        try {
            // Clearing the parent folder first keeps only one snapshot per component on disk, so
            // files emitted earlier no longer exist.
            output.parentFile?.deleteRecursively()
            output.parentFile?.mkdirs()
            output.writeBytes(decodedResult)
            logD(TAG) { "Wrote snapshot file to $output" }
            // A file is emitted only after its write succeeds; on failure the error is logged and
            // nothing is emitted.
            snapshots.onNext(output)
        } catch (ex: Exception) {
            logE(TAG, ex) { "Failed to save snapshot: $ex" }
        }
    }

    fun observeSnapshot() = snapshots as Observable<File>
}

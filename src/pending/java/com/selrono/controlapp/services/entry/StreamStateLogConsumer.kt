/*
 * Writes each camera stream state to the debug log, using the owning factory's presenter TAG.
 */
package com.selrono.controlapp.services.entry

import android.util.Log
import com.selrono.controlapp.view.CameraStreamState
import io.reactivex.functions.Consumer

class StreamStateLogConsumer(val owner: StreamStateFactory) : Consumer<CameraStreamState> {
    override fun accept(state: CameraStreamState) {
        Log.d(owner.presenter.TAG, "Stream State = $state")
    }
}

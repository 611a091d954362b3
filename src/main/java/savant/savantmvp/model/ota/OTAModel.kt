/*
 * Defines the over-the-air update contract: subclasses grant permission and stream OTA state
 * changes and download events. The constructor flag only gates panelSafeGuard.
 */
package savant.savantmvp.model.ota

import com.selrono.platform.ota.Session.State
import com.selrono.platform.ota.events.OTADownloadEvent
import com.squareup.otto.Bus

import io.reactivex.Observable

import savant.savantmvp.model.common.AbstractSavantModel

abstract class OTAModel(bus: Bus, private val isOTASupported : Boolean) : AbstractSavantModel(bus) {

    /** Safe guard for non-Savant devices. */
    fun panelSafeGuard() {
        // Throws whenever the flag is false and otherwise returns without any other effect.
        if (!isOTASupported) throw UnsupportedOperationException("Non-Savant device shouldn't access OTA Model")
    }

    abstract fun grantPermission()

    abstract fun observeOTAStateUpdates(): Observable<State>

    abstract fun observeDownloadUpdates(): Observable<OTADownloadEvent>
}

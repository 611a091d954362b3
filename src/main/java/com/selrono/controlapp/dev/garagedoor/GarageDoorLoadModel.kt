/*
 * Maps named content states into door status and error streams, and turns open, close and toggle
 * commands into request messages. Each observe method starts its own subscription on the named
 * state. Each send method asks the entity to build a request for its event and passes the result
 * to SavantControlFacade.
 */
package com.selrono.controlapp.dev.garagedoor

import com.selrono.core.data.SavantEntities
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.states.ContentStateModel
import io.reactivex.Observable

class GarageDoorLoadModel constructor(
    private val contentStateModel: ContentStateModel,
    private val control: SavantControlFacade
) {
    companion object {
        const val STATUS_CLOSED = "Closed"
        const val STATUS_OPEN = "Open"
    }

    /**
     * Only the exact, case-sensitive strings Open and Closed map to a known state, so a value such
     * as "open" or "Opening" becomes UNSUPPORTED.
     */
    fun observeDoorStatus(statusStateName: String): Observable<GarageDoorState> {
        return contentStateModel.observeContentState(statusStateName)
            .map { stateUpdate ->
                when (stateUpdate.stringValue) {
                    STATUS_OPEN -> GarageDoorState.OPEN
                    STATUS_CLOSED -> GarageDoorState.CLOSED
                    else -> GarageDoorState.UNSUPPORTED
                }
            }
    }

    /**
     * Passes the raw string through unchanged; GarageDoorViewHolder treats an empty string as no
     * error.
     */
    fun observeDoorErrorStatus(errorStateName: String): Observable<String> {
        return contentStateModel.observeContentState(errorStateName)
            .map { stateUpdate ->
                stateUpdate.stringValue
            }
    }

    // Event ids: 0 = open, 2 = close, 3 = toggle
    fun sendOpen(entity: SavantEntities.GarageEntity) {
        // If the entity builds no request for this event, nothing is sent and no error is raised.
        entity.requestForEvent(SavantEntities.GarageEntity.EVENT_OPEN, null)?.let {
            control.sendMessage(it)
        }
    }

    fun sendClose(entity: SavantEntities.GarageEntity) {
        entity.requestForEvent(SavantEntities.GarageEntity.EVENT_CLOSE, null)?.let {
            control.sendMessage(it)
        }
    }

    fun sendToggle(entity: SavantEntities.GarageEntity) {
        entity.requestForEvent(SavantEntities.GarageEntity.EVENT_TOGGLE, null)?.let {
            control.sendMessage(it)
        }
    }
}

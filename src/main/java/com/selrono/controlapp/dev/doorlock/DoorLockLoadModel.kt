/*
 * Turns named content states into door lock status streams and sends lock or unlock requests
 * through the control facade. A lock status string maps to LOCKED or UNLOCKED only on an exact
 * match, and any other value maps to UNSUPPORTED. The linked and error states pass through as
 * their bool and string values. Each send method sends a message only when the entity returns a
 * non-null request.
 */
package com.selrono.controlapp.dev.doorlock

import com.selrono.core.data.SavantEntities
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.states.ContentStateModel

import io.reactivex.Observable

class DoorLockLoadModel(
    private val contentStateModel: ContentStateModel,
    private val control: SavantControlFacade
) {
    fun observeLockedStatus(statusStateName: String): Observable<DoorLockState> {
        return contentStateModel
            .observeContentState(statusStateName)
            .map {
                // The match is case-sensitive, so a value such as "locked" gives UNSUPPORTED.
                when (it.stringValue) {
                    STATUS_LOCKED -> DoorLockState.LOCKED
                    STATUS_UNLOCKED -> DoorLockState.UNLOCKED
                    else -> DoorLockState.UNSUPPORTED
                }
            }
    }

    fun observeLinkedStatusState(linkedStatusState: String): Observable<Boolean> {
        return contentStateModel.observeContentState(linkedStatusState)
            .map {
                it.boolValue
            }
    }

    fun observeLockErrorStatus(errorStateName: String): Observable<String> {
        return contentStateModel
            .observeContentState(errorStateName)
            .map {
                it.stringValue
            }
    }

    // Event 0 locks the door
    fun sendLock(entity: SavantEntities.DoorLockEntity) {
        entity.requestForEvent(SavantEntities.DoorLockEntity.EVENT_LOCK, null)?.let { request ->
            control.sendMessage(request)
        }
    }

    // Event 1 unlocks the door
    fun sendUnlock(entity: SavantEntities.DoorLockEntity) {
        entity.requestForEvent(SavantEntities.DoorLockEntity.EVENT_UNLOCK, null)?.let { request ->
            control.sendMessage(request)
        }
    }

    companion object {
        /**
         * These are compared against the state's string value in observeLockedStatus.
         */
        const val STATUS_LOCKED = "Locked"
        const val STATUS_UNLOCKED = "Unlocked"
    }
}

/*
 * Builds the door-lock screen state for the current room, or for every zone when no room is
 * selected. It pairs each lock with the first camera its camera id points to and that camera's
 * preview stream type, and sorts and groups the list so each camera shows once. It publishes the
 * list and starts one WebRTC client if any camera's fullscreen format is H264. After publishing,
 * it subscribes to each lock's status, error and control-connected state streams. Lock and unlock
 * commands update the shown status at once and then go through a per-state latch; the client is
 * stopped in onCleared.
 */
package com.selrono.controlapp.dev.doorlock

import android.content.res.Resources
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.cameras.CameraStreamModel
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.core.data.SavantEntities.CameraEntity
import com.selrono.core.data.SavantEntities.DoorLockEntity
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.entity.EntityRepository
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.rooms.RoomRepository
import com.selrono.data.thirdparty.ring.RingSnapshotRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import com.evrino.mvi.util.CompositeStateLatch
import io.reactivex.Single
import javax.inject.Provider

class DoorLockViewModel(
    initialState: DoorLockViewState,
    private val resources: Resources,
    private val roomRepository: RoomRepository,
    private val entityRepository: EntityRepository,
    private val doorLockModel: DoorLockLoadModel,
    val streamModel: CameraStreamModel,
    val ringSnapshotFactory: RingSnapshotRepository.Factory,
    control: SavantControlFacade
) : BaseViewModel<DoorLockViewState>(initialState) {
    /**
     * Status values from the model and sent commands for a status-state id pass through this
     * latch, not straight into the view state; it reports back through updateDoorLockStatus, which
     * is the only place lockStatus is written.
     */
    private val doorLockStatusLatch = CompositeStateLatch<String, DoorLockState>(timeout = 15_000, updateCallback = ::updateDoorLockStatus)
    val canAccessCloud: Boolean = true

    init {
        // Start watching for state changes
        logStateChanges()

        // Each camera lookup is run with blockingGet inside map, so an item is built only after
        // its camera query finishes; a lock with no camera gets a null camera and a null stream
        // type.
        val disposable = getDoorLockEntities(roomRepository.currentRoom)
            .toObservable()
            .flatMapIterable { it }
            .map { doorLockEntity ->
                val cameraEntity = getCameraEntities(doorLockEntity).blockingGet().firstOrNull()
                val cameraStreamType = cameraEntity?.let {
                    streamModel.getCameraStreamTypeForPreview(cameraEntity)
                }

                DoorLockListItem(
                    DoorLockLoad(
                        doorLockEntity,
                        cameraEntity,
                        cameraStreamType
                    )
                )
            }
            .toList()
            .map(::groupDuplicateCameras)
            .subscribe { it ->
                // Publish the loaded door locks
                setState { copy(loading = false, doorLocks = it)}

                //Create only 1 WebRTC client instance
                it.any { item ->
                    item.load.cameraEntity?.fullscreenFormat == CameraEntity.FORMAT_H264
                }.let { if (it) streamModel.startWebRTCClient() }

                // Once all entities are loaded, start observing their state events
                it.forEach { item ->
                    observeStatusState(item)
                    // Observers find items by state id in the published doorLocks, so they start
                    // only after setState above; a lock lacking a state id gets no observer for
                    // that state.
                    observeErrorState(item)
                    observeControlIsConnectedState(item)
                }
            }

        disposeOnClear(disposable)
        disposeOnClear(doorLockStatusLatch)
    }
    /**
     * NO_ROOM is checked by reference; in that case no room or zone is given, so locks from every
     * zone are queried. Non-door-lock entities are dropped by the safe cast.
     */
    private fun getDoorLockEntities(room: Room): Single<List<DoorLockEntity>> {
        return if (room === RoomRepository.NO_ROOM) {
            val service = Service.fromServiceID("SVC_ENV_DOORLOCK")
            entityRepository.getEntities(null, null, service).flatMap { entities ->
                Single.just(entities.mapNotNull { it as? DoorLockEntity })
            }
        } else {
            val service = Service.fromServiceID("SVC_ENV_DOORLOCK")
            service.zone = room.id
            entityRepository.getEntities(room, null, service).flatMap { entities ->
                Single.just(entities.mapNotNull { it as? DoorLockEntity })
            }
        }
    }

    private fun getCameraEntities(doorLockEntity: DoorLockEntity): Single<List<CameraEntity>> {
        // Splitting on "-" takes the first two parts as component and logical component; for
        // "A-B-C" those are A and B, and C is ignored. A null id or one without "-" yields an
        // empty list.
        val parts = doorLockEntity.cameraId?.split("-")
        return if (parts != null && parts.size > 1) {
            val service = Service.fromServiceID("SVC_ENV_SECURITYCAMERA")
            service.component = parts[0]
            service.logicalComponent = parts[1]
            entityRepository.getEntities(null, null, service).flatMap { entities ->
                Single.just(entities.mapNotNull { it as? CameraEntity })
            }
        } else {
            Single.just(emptyList())
        }
    }

    /**
     * sortedBy is stable, so sorting by label first and then by camera id leaves locks ordered by
     * camera, with labels in order inside each camera; null camera ids sort first.
     */
    private fun groupDuplicateCameras(items: List<DoorLockListItem>): List<DoorLockListItem> {
        // Marks an item when its camera differs from the one of the item before it in sorted order
        var prevCameraId: String? = null
        // This closure keeps prevCameraId between calls, so it must be called once per item in
        // sorted order. For camera ids null, c1, c1, c2 it returns false, true, false, true, so
        // only the first lock of each camera shows the preview.
        val startsNewGroup = { cameraId: String? ->
            val isFirst = prevCameraId != cameraId && cameraId != null
            prevCameraId = cameraId
            isFirst
        }
        return items.sortedBy { it.load.doorLockEntity.label }
            .sortedBy { it.getCameraId() }
            .map { item ->
                item.copy(showCamera = startsNewGroup(item.getCameraId()))
            }
    }

    private fun observeStatusState(item: DoorLockListItem) {
        // Status is observed only when the entity supports status and has a status state id; each
        // value goes to the latch, which decides when it reaches the view state.
        if (item.load.doorLockEntity.supportsStatus) {
            val statusState = getStatusState(item) ?: return

            disposeOnClear(doorLockModel.observeLockedStatus(statusState).subscribe {
                doorLockStatusLatch.setState(statusState, it)
            })
        }
    }

    private fun observeControlIsConnectedState(item: DoorLockListItem) {
        val controlIsConnectedState = getControlIsConnectedState(item) ?: return

        disposeOnClear(doorLockModel.observeLinkedStatusState(controlIsConnectedState).subscribe { isConnected ->
            setState {
                // Every item whose entity has the same control-connected state id is updated, not
                // only the item that started this observer.
                copy(doorLocks = updateItems(
                    current = doorLocks,
                    match = { getControlIsConnectedState(it) == controlIsConnectedState },
                    update = { itm -> itm.copy(linkedStatus = isConnected) }
                ))
            }
        })
    }

    private fun observeErrorState(item: DoorLockListItem) {
        val errorState = getErrorState(item) ?: return

        disposeOnClear(doorLockModel.observeLockErrorStatus(errorState).subscribe { errorStatus ->
            setState {
                // As with the linked status, all items sharing this error state id get the new
                // error status.
                copy(doorLocks = updateItems(
                    current = doorLocks,
                    match = { getErrorState(it) == errorState },
                    update = { itm -> itm.copy(errorStatus = errorStatus) }
                ))
            }
        })
    }

    fun lockDoor(item: DoorLockListItem) {
        // With no status state id the command is not sent at all.
        getStatusState(item)?.let { statusState ->
            // Show the expected state right away
            if (item.load.doorLockEntity.supportsStatus) {
                // The optimistic LOCKED value is shown only for locks that report status; others
                // still get the command through the latch.
                updateDoorLockStatus(statusState, DoorLockState.LOCKED)
            }

            // Send the state to the door lock
            doorLockStatusLatch.sendState(statusState) {
                doorLockModel.sendLock(item.load.doorLockEntity)
            }
        }
    }

    /**
     * Same steps as lockDoor, showing UNLOCKED and sending the unlock command.
     */
    fun unlockDoor(item: DoorLockListItem) {
        getStatusState(item)?.let { statusState ->
            // Show the expected state right away
            if (item.load.doorLockEntity.supportsStatus) {
                updateDoorLockStatus(statusState, DoorLockState.UNLOCKED)
            }

            // Send the state to the door lock
            doorLockStatusLatch.sendState(statusState) {
                doorLockModel.sendUnlock(item.load.doorLockEntity)
            }
        }
    }

    /**
     * Called directly for optimistic updates and by the latch's callback; every item with a
     * matching status state id gets the new state.
     */
    private fun updateDoorLockStatus(stateId: String, state: DoorLockState) {
        setState {
            copy(doorLocks = updateItems(
                current = doorLocks,
                match = { getStatusState(it) == stateId },
                update = { item -> item.copy(lockStatus = state) }
            ))
        }
    }

    fun getToolbarTitle(): String {
        // Outside a room the title is the home string; inside one it is the current room's name.
        return if (!roomRepository.isCurrentlyInRoom) {
            resources.getString(R.string.home)
        } else {
            roomRepository.currentRoom.name
        }
    }

    /**
     * Only the videoTracksEnabled flag changes here; the view reads it from the state.
     */
    fun enableVideoTracks() = setState { copy(videoTracksEnabled = true) }

    fun disableVideoTracks() = setState { copy(videoTracksEnabled = false) }

    override fun onCleared() {
        super.onCleared()
        // Stops the WebRTC client that init starts only when an H264 camera is present; it is
        // called either way.
        streamModel.stopWebRTCClient()
    }

    /**
     * These helpers give each item's state ids; the observers and updateDoorLockStatus match items
     * by comparing them.
     */
    private fun getErrorState(item: DoorLockListItem): String? {
        return item.load.doorLockEntity.stateFromType(DoorLockEntity.STATE_ERRORS)
    }

    private fun getStatusState(item: DoorLockListItem): String? {
        return item.load.doorLockEntity.stateFromType(DoorLockEntity.STATE_STATUS)
    }

    private fun getControlIsConnectedState(item: DoorLockListItem): String? {
        return item.load.doorLockEntity.stateFromType(DoorLockEntity.STATE_ID_CONTROL_IS_CONNECTED)
    }

    /**
     * The camera id used for sorting and for choosing which item shows the camera; null when the
     * lock has no camera.
     */
    private fun DoorLockListItem.getCameraId() = load.cameraEntity?.cameraID

    class Factory(
        private val resources: Provider<Resources>,
        private val roomRepository: Provider<RoomRepository>,
        private val entityRepository: Provider<EntityRepository>,
        private val doorLockLoadModel: Provider<DoorLockLoadModel>,
        private val cameraStreamModel: Provider<CameraStreamModel>,
        private val ringSnapshotFactory: Provider<RingSnapshotRepository.Factory>,
        private val control: Provider<SavantControlFacade>
    ) : InjectableViewModelFactory<DoorLockViewModel, DoorLockViewState, MviArgs> {
        /**
         * Each dependency is taken from its Provider when create runs; arguments is not used.
         */
        override fun create(initialState: DoorLockViewState, arguments: MviArgs?): DoorLockViewModel {
            return DoorLockViewModel(
                initialState,
                resources.get(),
                roomRepository.get(),
                entityRepository.get(),
                doorLockLoadModel.get(),
                cameraStreamModel.get(),
                ringSnapshotFactory.get(),
                control.get()
            )
        }
    }
}

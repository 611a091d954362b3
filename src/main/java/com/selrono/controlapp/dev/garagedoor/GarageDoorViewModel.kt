/*
 * Loads the garage doors for the current room, or for every room when there is none, pairs each
 * door with a security camera found from its camera id, and publishes them as list items in the
 * view state. Once loaded, the list is grouped by camera, the WebRTC client is started if a camera
 * uses the H264 fullscreen format, and each door's status and error states are observed. Open,
 * close and toggle write the expected status into state at once, then send the command through
 * garageDoorStatusLatch keyed by the door's status state id. Status updates from the load model
 * come back through the same latch, whose callback is updateGarageDoorStatus. Clearing the view
 * model stops the WebRTC client.
 */
package com.selrono.controlapp.dev.garagedoor

import android.content.res.Resources
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.cameras.CameraStreamModel
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.core.data.SavantEntities.CameraEntity
import com.selrono.core.data.SavantEntities.GarageEntity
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
import javax.inject.Inject
import javax.inject.Provider

class GarageDoorViewModel(
    initialState: GarageDoorViewState,
    private val resources: Resources,
    private val roomRepository: RoomRepository,
    private val entityRepository: EntityRepository,
    @Suppress("MemberVisibilityCanBePrivate") val ringSnapshotFactory: RingSnapshotRepository.Factory,
    private val garageDoorModel: GarageDoorLoadModel,
    control: SavantControlFacade,
    @Suppress("MemberVisibilityCanBePrivate") val streamModel: CameraStreamModel
) : BaseViewModel<GarageDoorViewState>(initialState) {

    /**
     * Each Provider is resolved only when create runs. The arguments parameter is not used.
     */
    @Suppress("UNUSED_PARAMETER")
    class Factory @Inject constructor(
        private val resources: Provider<Resources>,
        private val roomRepository: Provider<RoomRepository>,
        private val entityRepository: Provider<EntityRepository>,
        private val ringSnapshotFactory: Provider<RingSnapshotRepository.Factory>,
        private val garageDoorLoadModel: Provider<GarageDoorLoadModel>,
        private val cameraStreamModel: Provider<CameraStreamModel>,
        private val control: Provider<SavantControlFacade>
    ) : InjectableViewModelFactory<GarageDoorViewModel, GarageDoorViewState, MviArgs> {

        override fun create(initialState: GarageDoorViewState, arguments: MviArgs?): GarageDoorViewModel {
            return GarageDoorViewModel(
                initialState = initialState,
                resources = resources.get(),
                roomRepository = roomRepository.get(),
                entityRepository = entityRepository.get(),
                ringSnapshotFactory = ringSnapshotFactory.get(),
                garageDoorModel = garageDoorLoadModel.get(),
                control = control.get(),
                streamModel = cameraStreamModel.get()
            )
        }
    }

    /**
     * Keyed by a door's status state id. Door states passed to the latch reach the list through
     * updateGarageDoorStatus, which changes every item that has that id.
     */
    private val garageDoorStatusLatch = CompositeStateLatch<String, GarageDoorState>(
        updateCallback = ::updateGarageDoorStatus
    )

    /**
     * Fixed at true; nothing in this class changes it.
     */
    val canAccessCloud: Boolean = true

    init {
        logStateChanges()

        // Flattens the door list so each door is handled on its own, then collects the built items
        // back into one list for the subscriber.
        val garageDoors: Single<List<GarageDoorListItem>> = getGarageDoorEntities(roomRepository.currentRoom)
            .toObservable()
            .flatMapIterable { it }
            .map {
                // blockingGet waits for the camera query inside map, so doors are resolved one at
                // a time on the thread running this chain. Only the first matching camera is kept.
                val cameraEntity = getCameraEntities(it)
                    .blockingGet()
                    .firstOrNull()

                // Stays null when the door has no camera, and the load then carries no stream
                // type.
                val cameraStreamType = cameraEntity
                    ?.let { entity -> streamModel.getCameraStreamTypeForPreview(entity) }

                val garageDoorLoad = GarageDoorLoad(
                    garageDoorEntity = it,
                    cameraEntity = cameraEntity,
                    streamType = cameraStreamType
                )

                // state type 0 is the door status state
                val isStatusSupported = garageDoorLoad.garageDoorEntity.stateFromType(GarageEntity.STATE_STATUS) != null
                // CLOSED is only a starting value for doors that support status and have a status
                // state. The status observer replaces it later. Every other door stays
                // UNSUPPORTED.
                GarageDoorListItem(
                    load = garageDoorLoad,
                    doorStatus = if (garageDoorLoad.garageDoorEntity.supportsStatus && isStatusSupported) {
                        GarageDoorState.CLOSED
                    } else {
                        GarageDoorState.UNSUPPORTED
                    }
                )
            }
            .toList()

        // Grouping runs before the state update, so the first list the view sees is already sorted
        // and has showCamera set.
        disposeOnClear(
            garageDoors
                .map { groupDuplicateCameras(it) }
                .subscribe { garageDoorListItems ->
                    setState {
                        copy(
                            loading = false,
                            garageDoors = garageDoorListItems
                        )
                    }

                    // start the WebRTC client once if any camera uses fullscreen format 3
                    for (item in garageDoorListItems) {
                        // Because of the break, startWebRTCClient runs at most once per load,
                        // however many H264 cameras there are.
                        val fullscreenFormat = item.load.cameraEntity?.fullscreenFormat
                        if (fullscreenFormat == CameraEntity.FORMAT_H264) {
                            streamModel.startWebRTCClient()

                            // break out because we only need one instance active
                            break
                        }
                    }

                    // Each observer's subscription is handed to disposeOnClear, so all of them end
                    // with the view model.
                    garageDoorListItems.forEach { garageDoorListItem ->
                        observeStatusState(garageDoorListItem)
                        observeErrorState(garageDoorListItem)
                    }
                }
        )

        // Registered with the view model so the latch is disposed when it is cleared.
        disposeOnClear(garageDoorStatusLatch)
    }

    /**
     * Sorts the items by label and then by camera id so items sharing a camera are adjacent,
     * and marks the first item of each camera group.
     */
    private fun groupDuplicateCameras(items: List<GarageDoorListItem>): List<GarageDoorListItem> {
        // Carries the previous item's camera id from one map call to the next. This works because
        // map visits the sorted items in order.
        var lastCameraId: String? = null

        // sortedBy is stable, so the second sort by camera id keeps label order inside each camera
        // group. Null camera ids sort first. Example: A(cam1), B(no camera), C(cam1), D(cam2)
        // becomes B, A, C, D, and showCamera is true only for A and D.
        return items
            .sortedBy { horizontalItem -> horizontalItem.load.garageDoorEntity.label }
            .sortedBy { horizontalItem -> getCameraId(horizontalItem) }
            .map { horizontalItem ->
                val cameraId = getCameraId(horizontalItem)
                // An item with no camera never shows one, even when it comes first.
                val isFirstItem = lastCameraId != cameraId && cameraId != null
                lastCameraId = cameraId
                horizontalItem.copy(showCamera = isFirstItem)
            }
    }

    /**
     * Runs only when the door supports status and has a status state. Each emitted state goes
     * through the latch, not straight into the view state.
     */
    private fun observeStatusState(item: GarageDoorListItem) {
        if (item.load.garageDoorEntity.supportsStatus) {
            getStatusState(item)?.let { deviceState ->
                disposeOnClear(
                    garageDoorModel
                        .observeDoorStatus(deviceState)
                        .subscribe { garageDoorState ->
                            garageDoorStatusLatch.setState(deviceState, garageDoorState)
                        }
                )
            }
        }
    }

    /**
     * Unlike status, error updates skip the latch. They are written straight to every item whose
     * error state id matches.
     */
    private fun observeErrorState(item: GarageDoorListItem) {
        if (item.load.garageDoorEntity.supportsErrors) {
            getErrorState(item)?.let { deviceState ->
                disposeOnClear(
                    garageDoorModel
                        .observeDoorErrorStatus(deviceState)
                        .subscribe { errorStatus ->
                            setState {
                                copy(
                                    garageDoors = garageDoors.updateItems(
                                        predicate = { garageDoorListItem ->
                                            getErrorState(garageDoorListItem) == deviceState
                                        },
                                        update = { garageDoorListItem ->
                                            garageDoorListItem.copy(errorStatus = errorStatus)
                                        }
                                    )
                                )
                            }
                        }
                )
            }
        }
    }

    /**
     * With a status state, the door is shown as CLOSED at once when status is supported, and
     * sendClose runs inside the latch's sendState for that id. With no status state, the command
     * goes out directly and the state is left as it is.
     */
    fun closeDoor(item: GarageDoorListItem) {
        val statusState = getStatusState(item)
        if (statusState != null) {
            if (item.load.garageDoorEntity.supportsStatus) {
                updateGarageDoorStatus(statusState, GarageDoorState.CLOSED)
            }
            garageDoorStatusLatch.sendState(statusState) {
                garageDoorModel.sendClose(item.load.garageDoorEntity)
            }
        } else {
            garageDoorModel.sendClose(item.load.garageDoorEntity)
        }
    }

    /**
     * Same flow as closeDoor, but the status shown at once is OPEN.
     */
    fun openDoor(item: GarageDoorListItem) {
        val statusState = getStatusState(item)
        if (statusState != null) {
            if (item.load.garageDoorEntity.supportsStatus) {
                updateGarageDoorStatus(statusState, GarageDoorState.OPEN)
            }
            garageDoorStatusLatch.sendState(statusState) {
                garageDoorModel.sendOpen(item.load.garageDoorEntity)
            }
        } else {
            garageDoorModel.sendOpen(item.load.garageDoorEntity)
        }
    }

    /**
     * Only OPEN and CLOSED are flipped in state. Any other status, such as UNSUPPORTED, stays as
     * it is, but the toggle command is still sent.
     */
    fun toggleDoor(item: GarageDoorListItem) {
        val statusState = getStatusState(item)
        if (statusState != null) {
            if (item.load.garageDoorEntity.supportsStatus) {
                when (item.doorStatus) {
                    GarageDoorState.OPEN -> updateGarageDoorStatus(
                        statusState,
                        GarageDoorState.CLOSED
                    )
                    GarageDoorState.CLOSED -> updateGarageDoorStatus(
                        statusState,
                        GarageDoorState.OPEN
                    )
                    else -> { /* do nothing */
                    }
                }
            }

            garageDoorStatusLatch.sendState(statusState) {
                garageDoorModel.sendToggle(item.load.garageDoorEntity)
            }
        } else {
            garageDoorModel.sendToggle(item.load.garageDoorEntity)
        }
    }

    /**
     * Matches by status state id, so items that share an id all get the new status.
     */
    private fun updateGarageDoorStatus(id: String, state: GarageDoorState) {
        setState {
            copy(
                garageDoors = garageDoors.updateItems(
                    predicate = { garageDoorListItem ->
                        getStatusState(garageDoorListItem) == id
                    },
                    update = { garageDoorListItem ->
                        garageDoorListItem.copy(doorStatus = state)
                    }
                )
            )
        }
    }

    /**
     * Read each time it is accessed, so it follows room changes. When the user is not in a room it
     * shows the localized home string.
     */
    val toolbarTitle: String
        get() = if (!roomRepository.isCurrentlyInRoom) {
            resources.getString(R.string.home)
        } else {
            roomRepository.currentRoom.name
        }

    /**
     * Only sets a flag in the view state. Any change to the video itself follows from that state.
     */
    fun enableVideoTracks() {
        setState { copy(videoTracksEnabled = true) }
    }

    fun disableVideoTracks() {
        setState { copy(videoTracksEnabled = false) }
    }

    /**
     * Stops the client started in init once the base class has done its own clearing.
     */
    override fun onCleared() {
        super.onCleared()

        streamModel.stopWebRTCClient()
    }

    private fun getCameraId(item: GarageDoorListItem): String? {
        return item.load.cameraEntity?.cameraID
    }

    // state type 1 is the error state
    internal fun getErrorState(item: GarageDoorListItem): String? {
        // Null means the door has no error state. observeErrorState then does nothing for it.
        return item.load.garageDoorEntity.stateFromType(GarageEntity.STATE_ERRORS)
    }

    // state type 0 is the door status state
    internal fun getStatusState(item: GarageDoorListItem): String? {
        // Null means the door has no status state. Door commands are then sent without the latch
        // or any state change.
        return item.load.garageDoorEntity.stateFromType(GarageEntity.STATE_STATUS)
    }

    private fun getCameraEntities(garageEntity: GarageEntity): Single<List<CameraEntity>> {
        // A camera id with a "-" gives the component and logical component, for example "Cam1-2"
        // gives "Cam1" and "2". Parts after the second are ignored. A null id, or one with no "-",
        // falls back to the garage's own service component.
        val cameraIdSplit = garageEntity.cameraId?.split("-")
        val component: String?
        val logicalComponent: String?

        if ((cameraIdSplit?.size ?: 0) > 1) {
            component = cameraIdSplit?.get(0)
            logicalComponent = cameraIdSplit?.get(1)
        } else {
            component = garageEntity.service.component
            logicalComponent = garageEntity.service.logicalComponent
        }

        // Looks for security camera entities on the chosen component pair. Everything that is not
        // a CameraEntity is dropped from the result.
        val service = Service.fromServiceID("SVC_ENV_SECURITYCAMERA").apply {
            this.component = component
            this.logicalComponent = logicalComponent
        }

        return entityRepository
            .getEntities(null, null, service)
            .flatMap { entities ->
                val cameraEntities = entities.filterIsInstance<CameraEntity>()
                Single.just(cameraEntities)
            }
    }

    private fun getGarageDoorEntities(room: Room): Single<List<GarageEntity>> {
        // With NO_ROOM the garage service is queried without a room or zone. Otherwise the
        // service's zone is set to the room id and the room is passed to the query as well.
        if (room == RoomRepository.NO_ROOM) {
            val service = Service.fromServiceID("SVC_ENV_GARAGE")
            return entityRepository
                .getEntities(null, null, service)
                .flatMap { entities ->
                    val garageEntities = entities.filterIsInstance<GarageEntity>()
                    Single.just(garageEntities)
                }
        } else {
            val service = Service.fromServiceID("SVC_ENV_GARAGE").apply {
                zone = room.id
            }

            return entityRepository
                .getEntities(room, null, service)
                .flatMap { entities ->
                    val garageEntities = entities.filterIsInstance<GarageEntity>()
                    Single.just(garageEntities)
                }
        }
    }
}

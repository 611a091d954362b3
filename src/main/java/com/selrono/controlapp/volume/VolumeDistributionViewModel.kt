/*
 * Shows and controls the volume of each room playing from one device. The device is loaded once;
 * its active services are then observed, and each service that has a volume command and an
 * unrestricted room becomes a list item with a volume type, a saved volume and a mute flag. Room
 * and master controls write the new value into state first and then send it through a latch keyed
 * by room id. Observed CurrentVolume and IsMuted values feed the same latches. Proportional master
 * moves scale from a snapshot, so updateStartVolumeStates must run before
 * proportionallyChangeVolumes.
 */
package com.selrono.controlapp.volume

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.facade.StateManagerFacade
import com.selrono.data.service.ActiveServiceRepository
import com.selrono.data.service.ServiceRepository
import com.selrono.data.states.ContentStateModel
import com.selrono.data.volume.VolumeRepository
import com.selrono.data.volume.VolumeType
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import com.evrino.mvi.util.CompositeStateLatch
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Provider

/**
 * The arguments supply the deviceIdentifier that init uses to load the device; every room list and
 * subscription starts from that load.
 */
class VolumeDistributionViewModel(
    initialState: VolumeDistributionViewState,
    arguments: VolumeDistributionArgs,
    private val volumeRepository: VolumeRepository,
    private val serviceRepository: ServiceRepository,
    private val activeServiceRepository: ActiveServiceRepository,
    private val states: StateManagerFacade,
    private val control: SavantControlFacade,
    private val contentStateModel: ContentStateModel
) : BaseViewModelArgs<VolumeDistributionViewState, VolumeDistributionArgs>(initialState, arguments) {

    /**
     * Keyed by room id on the 0-100 scale. Both setDiscreteVolume and the observed CurrentVolume
     * values go through it, and it reports back through updateVolume.
     */
    private val roomVolumeLatch = CompositeStateLatch<String, Int>(updateCallback = ::updateVolume).disposeOnClear()
    private val roomMuteLatch = CompositeStateLatch<String, Boolean>(updateCallback = ::updateMuteStatus).disposeOnClear()
    /**
     * Master slider position recorded by updateStartVolumeStates; proportionallyChangeVolumes
     * measures movement from it.
     */
    private var masterVolumeStartValue = 0f

    /**
     * Per-room observers are kept apart from the disposeOnClear subscriptions so that
     * buildDistributionList can drop and recreate them whenever the room list changes.
     */
    private val roomVolumeCompositeDisposable = CompositeDisposable()
    private val roomMuteCompositeDisposable = CompositeDisposable()

    /**
     * Start volume per room, keyed by room name rather than id, so rooms that share a name share
     * one entry.
     */
    private val startValuesMap = mutableMapOf<String, Int>()

    init {
        // The load result lands in completeDevice as an async value; the subscription below builds
        // the room list only when it succeeds.
        execute(
            serviceRepository.getSavantDevice(arguments.deviceIdentifier),
            reducer = { async ->
                copy(completeDevice = async)
            }
        )

        asyncSubscribe(VolumeDistributionViewState::completeDevice, onSuccess = ::buildDeviceRoomsList)
    }

    override fun onCleared() {
        super.onCleared()
        roomVolumeCompositeDisposable.clear()
        roomMuteCompositeDisposable.clear()
    }

    /**
     * State is updated before the command is sent, so the list shows the new level at once.
     */
    fun setDiscreteVolume(id: String, activeService: Service, volume: Int) {
        updateVolume(id, volume)
        roomVolumeLatch.sendState(id) {
            volumeRepository.updateDiscreteVolume(activeService, volume)
        }
    }

    /**
     * Sends a relative step straight to the service and leaves the shown volume unchanged.
     */
    fun incrementVolume(activeService: Service) {
        volumeRepository.incrementVolume(activeService)
    }

    fun decrementVolume(activeService: Service) {
        volumeRepository.decrementVolume(activeService)
    }

    /**
     * Looks up the room in the current list; a room not listed sends nothing. For a discrete room
     * at 99, 99 + 2 = 101 is coerced to 100.
     */
    fun incrementVolume(room: Room) {
        withState { state ->
            val item = state.items.firstOrNull { it.room.id == room.id }

            item?.run {
                when (volumeType) {
                    VolumeType.RELATIVE -> volumeRepository.incrementVolume(activeService)
                    VolumeType.DISCRETE -> setDiscreteVolume(room.id, activeService, (volume + VOLUME_STEP).coerceIn(0, 100))
                }
            }
        }
    }

    /**
     * For a discrete room at 1, 1 - 2 = -1 is coerced to 0.
     */
    fun decrementVolume(room: Room) {
        withState { state ->
            val item = state.items.firstOrNull { it.room.id == room.id }

            item?.run {
                when (volumeType) {
                    VolumeType.RELATIVE -> volumeRepository.decrementVolume(activeService)
                    VolumeType.DISCRETE -> setDiscreteVolume(room.id, activeService, (volume - VOLUME_STEP).coerceIn(0, 100))
                }
            }
        }
    }

    /**
     * A room missing from the list is ignored.
     */
    fun repeatStop(room: Room) {
        withState { state ->
            val item = state.items.firstOrNull { it.room.id == room.id }

            item?.let { repeatStop(it.activeService) }
        }
    }

    fun repeatStop(activeService: Service) {
        volumeRepository.sendRepeatStop(activeService)
    }

    /**
     * Sends repeat stop for every listed room, whatever its volume type.
     */
    fun masterRepeatStop() {
        withState { state ->
            for (item in state.items) {
                repeatStop(item.activeService)
            }
        }
    }

    /**
     * Same order as setDiscreteVolume: local state first, then the command through the mute latch.
     */
    fun setMuteState(id: String, activeService: Service, isMuted: Boolean) {
        updateMuteStatus(id, isMuted)
        roomMuteLatch.sendState(id) {
            volumeRepository.setMuteState(activeService, isMuted)
        }
    }

    /**
     * Each room steps by its own type. Discrete rooms step from their own current volume, so their
     * differences are kept except where 0 or 100 clips them.
     */
    fun incrementMasterVolume() {
        withState { state ->
            for (item in state.items) {

                when (item.volumeType) {
                    VolumeType.RELATIVE -> {
                        incrementVolume(item.activeService)
                    }
                    VolumeType.DISCRETE -> {
                        setDiscreteVolume(
                            item.room.id,
                            item.activeService,
                            (item.volume + VOLUME_STEP).coerceIn(0, 100)
                        )
                    }
                }
            }
        }
    }

    fun decrementMasterVolume() {
        withState { state ->
            for (item in state.items) {
                when (item.volumeType) {
                    VolumeType.RELATIVE -> {
                        decrementVolume(item.activeService)
                    }
                    VolumeType.DISCRETE -> {
                        setDiscreteVolume(
                            item.room.id,
                            item.activeService,
                            (item.volume - VOLUME_STEP).coerceIn(0, 100)
                        )
                    }
                }
            }
        }
    }

    /**
     * The new value is the inverse of the master flag and is applied to every room, so mixed mute
     * states all become the same.
     */
    fun toggleMasterMute() {
        withState { state ->
            val newMuteState = !state.masterVolumeMuteState
            for (item in state.items) {
                setMuteState(item.room.id, item.activeService, newMuteState)
            }
        }
    }

    /**
     * Overwrites the snapshot for the listed rooms but leaves entries for rooms that are no longer
     * listed.
     */
    fun updateStartVolumeStates(volume: Int) {
        masterVolumeStartValue = volume.toFloat()
        withState { state ->
            for (item in state.items) {
                startValuesMap[item.room.name] = item.volume
            }
        }
    }

    /**
     * Example moving up: start 40, slider 70 gives delta 30, max delta 60 and 0.5; a room that
     * started at 20 has range 80 and goes to 20 + 40 = 60. Example moving down: start 40, slider
     * 20 gives -20 / 40 = -0.5; a room at 60 goes to 60 - 30 = 30. No movement from a start of 0
     * gives a max delta of 0, which the guard turns into 0.
     */
    fun proportionallyChangeVolumes(volume: Int) {
        val floatVolume = volume.toFloat()

        // Find the direction of master slider movement and max distance it can go.
        val masterDelta = floatVolume - masterVolumeStartValue
        // Maximum possible movement for the master slider
        val masterVolumeMaxDelta = if (floatVolume - masterVolumeStartValue > 0) 100f - masterVolumeStartValue else masterVolumeStartValue
        // Proxy for percentage of total range the master slider has moved.
        val masterDeltaPercent = if (masterVolumeMaxDelta != 0f) masterDelta / masterVolumeMaxDelta else 0f

        withState { state ->
            for (item in state.items) {
                // Rooms without a snapshot are skipped.
                val startingValue = startValuesMap[item.room.name] ?: continue
                // The room range follows the master direction. When the master has not moved, the
                // percent is 0 and the room stays where it is.
                val deltaRange = if (masterDelta > 0) 100 - startingValue else startingValue
                val newVolume = startingValue + (deltaRange * masterDeltaPercent)
                // Every room with a snapshot is sent a discrete volume. toInt truncates, so 20 +
                // 80 * 0.33 = 46.4 becomes 46.
                setDiscreteVolume(item.room.id, item.activeService, newVolume.toInt().coerceIn(0, 100))
            }
        }
    }

    /**
     * switchMap drops the build for an older service list when a new list arrives, so a slow
     * command lookup for old services cannot replace a newer list.
     */
    private fun buildDeviceRoomsList(device: SavantDevice) {
        activeServiceRepository
            .observeDeviceActiveServices(device, includeBlacklisted = false)
            .switchMap { serviceList -> buildRoomsObservable(serviceList.toList()) }
            .subscribe { roomDataList -> buildDistributionList(roomDataList.toList()) }
            .disposeOnClear()
    }

    /**
     * Single.zip keeps input order, so each result index maps back to serviceList. An empty
     * service list skips the zip and emits an empty list directly.
     */
    private fun buildRoomsObservable(serviceList: List<Service>): Observable<ArrayList<ActiveRoomServiceData>> {
        val activeServiceRoomList = ArrayList<ActiveRoomServiceData>()

        return when {
            // Zip hands its results over as untyped values, so each one is compared with true.
            serviceList.isNotEmpty() -> Single.zip(serviceList.map { hasVolumeCommands(it) }) { hasCommands ->
                hasCommands.forEachIndexed { index, hasCommand ->
                    if (hasCommand == true && hasPermission(serviceList[index]))
                        activeServiceRoomList.add(
                            ActiveRoomServiceData(
                                room = Room(serviceList[index].zone),
                                activeService = serviceList[index]
                            )
                        )
                }
                activeServiceRoomList
            }.toObservable()
            else -> Observable.just(activeServiceRoomList)
        }
    }

    /**
     * Old snapshots and per-room observers are discarded before the rebuild, so rooms that are
     * gone stop updating state.
     */
    private fun buildDistributionList(serviceRooms: List<ActiveRoomServiceData>) {
        startValuesMap.clear()
        roomVolumeCompositeDisposable.clear()
        roomMuteCompositeDisposable.clear()
        when {
            serviceRooms.isNotEmpty() -> {
                val distributionList = ArrayList<VolumeDistributionListItem>()
                for (data in serviceRooms) {
                    val savedVolume = states.volumeValues.getVolume(data.room) * 2 // * 2 to scale to the 0-100 range
                    val volumeType = if (data.activeService.hasDiscreteVolume) VolumeType.DISCRETE else VolumeType.RELATIVE
                    // isMuted starts false until the IsMuted observer reports a value.
                    val item = VolumeDistributionListItem(
                        room = data.room,
                        activeService = data.activeService,
                        isMuted = false,
                        volumeType = volumeType,
                        volume = savedVolume
                    )
                    distributionList.add(item)

                    // Only discrete rooms follow CurrentVolume; relative rooms keep the saved
                    // volume.
                    if (item.volumeType == VolumeType.DISCRETE) {
                        roomVolumeCompositeDisposable.add(observeDistributedVolume(item))
                    }
                    // Every room follows its mute state, whatever its volume type.
                    roomMuteCompositeDisposable.add(observeMuteState(item))
                    // Seeds the snapshot with the saved volume so proportional changes have a
                    // start value for each room.
                    startValuesMap[data.room.name] = savedVolume
                }
                setState { copy(items = distributionList) }
            }
            else -> {
                setState { copy(items = emptyList()) }
            }
        }
    }

    private fun observeMuteState(item: VolumeDistributionListItem): Disposable {
        // The state key is the service's state string followed by ".IsMuted".
        return contentStateModel.observeContentState(item.activeService.getServiceStringForState(false) + ".IsMuted")
            .map { it.boolValue }
            .subscribe { isMuted -> roomMuteLatch.setState(item.room.id, isMuted) }
    }

    private fun observeDistributedVolume(item: VolumeDistributionListItem): Disposable {
        return contentStateModel.observeContentState(item.activeService.getServiceStringForState(false) + ".CurrentVolume")
            .map { it.intValue * 2 } // See note above about volume scaling.
            .subscribe { volume -> roomVolumeLatch.setState(item.room.id, volume) }
    }

    /**
     * Only items with a matching room id change; an unknown id leaves the list as it is.
     */
    private fun updateVolume(id: String, volume: Int) {
        setState {
            copy(items = items.updateItems(
                predicate = { it.room.id == id },
                update = { copy(volume = volume) }
            ))
        }
    }

    private fun updateMuteStatus(id: String, isMuted: Boolean) {
        setState {
            copy(items = items.updateItems(
                predicate = { it.room.id == id },
                update = { copy(isMuted = isMuted) }
            ))
        }
    }

    /**
     * True when any of VOLUME_COMMANDS is among the valid commands. A failed lookup counts as
     * false, so one failure does not fail the whole zip.
     */
    private fun hasVolumeCommands(service: Service): Single<Boolean> {
        return serviceRepository
            .getValidCommands(service)
            .map { validCommands -> VolumeRepository.VOLUME_COMMANDS.any { command -> validCommands.contains(command) } }
            .onErrorReturnItem(false)
    }

    private fun hasPermission(service: Service): Boolean {
        // When permissions is null the room is allowed; otherwise the result is the inverse of
        // roomIsRestricted for the service's zone.
        return control.permissions?.roomIsRestricted(service.zone)?.not() ?: true
    }

    companion object {
        /**
         * Step size on the 0-100 scale used by the list items.
         */
        private const val VOLUME_STEP = 2
    }

    class Factory(
        private val volumeRepository: Provider<VolumeRepository>,
        private val serviceRepository: Provider<ServiceRepository>,
        private val activeServiceRepository: Provider<ActiveServiceRepository>,
        private val states: Provider<StateManagerFacade>,
        private val control: Provider<SavantControlFacade>,
        private val contentStateModel: Provider<ContentStateModel>
    ) : InjectableViewModelFactory<VolumeDistributionViewModel, VolumeDistributionViewState, VolumeDistributionArgs> {

        /**
         * Arguments are required; when they are null, error() throws an IllegalStateException
         * instead of building the view model.
         */
        override fun create(
            initialState: VolumeDistributionViewState,
            arguments: VolumeDistributionArgs?
        ): VolumeDistributionViewModel {
            return if (arguments != null) {
                VolumeDistributionViewModel(
                    initialState = initialState,
                    arguments = arguments,
                    volumeRepository = volumeRepository.get(),
                    serviceRepository = serviceRepository.get(),
                    activeServiceRepository = activeServiceRepository.get(),
                    states = states.get(),
                    control = control.get(),
                    contentStateModel = contentStateModel.get()
                )
            } else error("Required arguments not provided")
        }
    }
}

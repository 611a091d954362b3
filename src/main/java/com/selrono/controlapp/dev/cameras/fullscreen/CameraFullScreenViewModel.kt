/*
 * Keeps the state for the fullscreen camera screen: which camera controls it may offer, and a text
 * readout of stream stats. When the arguments allow controls, it subscribes to the service's
 * request list and caches it as a set of request strings. On each emission it then recomputes the
 * zoom, brightness and pan-tilt flags from that set. The caller starts and stops the stats, which
 * run as one subscription at a time and are disposed when the view model is cleared. sendCommand
 * turns an event id into a request through the entity and sends it through control.
 */
package com.selrono.controlapp.dev.cameras.fullscreen

import com.selrono.controlapp.dev.cameras.CameraStreamModel
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.data.SavantEntities.CameraEntity
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.service.ServiceRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider

class CameraFullScreenViewModel(
    initialState: CameraFullScreenViewState,
    arguments: CameraFullScreenArgs,
    serviceRepository: ServiceRepository,
    val streamModel: CameraStreamModel,
    private val control: SavantControlFacade
) : BaseViewModelArgs<CameraFullScreenViewState, CameraFullScreenArgs>(initialState, arguments) {

    private val entity = arguments.entity
    private var videoStreamStatsDisposable: Disposable? = null

    /**
     * Only the init subscription fills this set; while it is empty, hasRequests returns false for
     * any non-empty set.
     */
    private var allRequests: Set<String> = emptySet()

    init {
        if (arguments.allowControls) {
            // disposeOnClear ties this subscription to the view model's lifetime. Each emission
            // becomes a HashSet, so duplicate request strings count once. The set replaces
            // allRequests before setState runs, because the has...Control methods read that field.
            disposeOnClear(
                serviceRepository.getRequests(entity.service).map { requests ->
                    HashSet<String>().apply {
                        requests.forEach { add(it.request) }
                    }
                }.subscribe { newRequests ->
                    allRequests = newRequests
                    setState {
                        copy(
                            zoomControlEnabled = hasZoomControl(),
                            brightnessControlEnabled = hasBrightnessControl(),
                            panTiltControlEnabled = hasPanTiltControl()
                        )
                    }
                }
            )
        }
    }

    /**
     * Any earlier stats subscription is disposed first so that repeated calls leave only one
     * running. Stats are asked for with isFullScreen false and subscribed on the io scheduler, and
     * each StreamStats is stored as its toString() text.
     */
    fun startVideoStreamStats() {
        videoStreamStatsDisposable?.dispose()
        videoStreamStatsDisposable = streamModel.observeVideoStats(entity, false)
            .subscribeOn(Schedulers.io())
            .map { it.toString() }
            .subscribe { fullStatsString -> setState { copy(cameraStreamStats = fullStatsString) } }
    }

    /**
     * Disposes the stats subscription and blanks the stats text in the state.
     */
    fun stopVideoStreamStats() {
        videoStreamStatsDisposable?.dispose()
        setState { copy(cameraStreamStats = "") }
    }

    /**
     * The stats subscription is not registered with disposeOnClear, so it has to be disposed here.
     */
    override fun onCleared() {
        super.onCleared()
        videoStreamStatsDisposable?.dispose()
    }

    /**
     * The entity builds the request for the event with a null argument. Nothing is sent when that
     * request has no request string.
     */
    fun sendCommand(event: Int) {
        val request = entity.requestForEvent(event, null)
        if (request.request != null) {
            control.sendMessage(request)
        }
    }

    // Zoom events
    internal fun hasZoomControl(): Boolean {
        // Zoom counts as present only if the service lists the requests for both zoom in and zoom
        // out.
        val requests = setOf(
            entity.requestForEvent(CameraEntity.EVENT_ZOOM_IN, null).request,
            entity.requestForEvent(CameraEntity.EVENT_ZOOM_OUT, null).request
        )
        return hasRequests(requests)
    }

    // Brightness events
    internal fun hasBrightnessControl(): Boolean {
        val requests = setOf(
            entity.requestForEvent(CameraEntity.EVENT_IRIS_OPEN, null).request,
            entity.requestForEvent(CameraEntity.EVENT_IRIS_CLOSED, null).request
        )
        return hasRequests(requests)
    }

    // Pan and tilt events
    internal fun hasPanTiltControl(): Boolean {
        // All four pan and tilt directions must be listed, so one missing direction turns off the
        // whole pan-tilt control.
        val requests = setOf(
            entity.requestForEvent(CameraEntity.EVENT_PAN_LEFT, null).request,
            entity.requestForEvent(CameraEntity.EVENT_PAN_RIGHT, null).request,
            entity.requestForEvent(CameraEntity.EVENT_TILT_DOWN, null).request,
            entity.requestForEvent(CameraEntity.EVENT_TILT_UP, null).request
        )
        return hasRequests(requests)
    }

    /**
     * Returns false at the first request missing from allRequests, and true if every one is found.
     * Example: with allRequests {a, b} and requests {a, c}, it returns false on c.
     */
    private fun hasRequests(requests: Set<String>): Boolean {
        requests.forEach { request ->
            if (!allRequests.contains(request)) return false
        }
        return true
    }

    /**
     * Each Provider supplies a fresh dependency when create runs. arguments must not be null,
     * because the !! throws otherwise.
     */
    class Factory(
        private val streamModel: Provider<CameraStreamModel>,
        private val serviceRequests: Provider<ServiceRepository>,
        private val control: Provider<SavantControlFacade>
    ) : InjectableViewModelFactory<CameraFullScreenViewModel, CameraFullScreenViewState, CameraFullScreenArgs> {
        override fun create(
            initialState: CameraFullScreenViewState,
            arguments: CameraFullScreenArgs?
        ): CameraFullScreenViewModel {
            return CameraFullScreenViewModel(
                initialState = initialState,
                arguments = arguments!!,
                streamModel = streamModel.get(),
                serviceRepository = serviceRequests.get(),
                control = control.get()
            )
        }
    }
}

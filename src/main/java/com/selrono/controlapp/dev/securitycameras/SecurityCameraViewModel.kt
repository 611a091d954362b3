/*
 * Loads the security camera entities for the current room, or for the whole home when no room is
 * set, and turns each one into a list item that matches its preview stream type. The result is
 * stored in the cameras field of the view state. The WebRTC client is started once during loading
 * when any non-Ring camera streams fullscreen as H264, and it is stopped in onCleared. Toolbar
 * title lookup and video-track toggles read from or write to the same state.
 */
package com.selrono.controlapp.dev.securitycameras

import android.content.res.Resources

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.cameras.CameraStreamModel
import com.selrono.controlapp.dev.cameras.CameraStreamType
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.entity.EntityRepository
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.rooms.RoomRepository
import com.selrono.data.thirdparty.ring.RingSnapshotRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory

import io.reactivex.Single

import javax.inject.Provider

class SecurityCameraViewModel(
    initialState: SecurityCameraViewState,
    private val resources: Resources,
    private val roomRepository: RoomRepository,
    val entityRepository: EntityRepository,
    val streamModel: CameraStreamModel,
    val control: SavantControlFacade,
    val ringSnapshotFactory: RingSnapshotRepository.Factory
) : BaseViewModel<SecurityCameraViewState>(initialState) {

    val canAccessCloud = true

    /**
     * Runs once at construction, so the camera list starts loading as soon as the view model
     * exists.
     */
    init {
        getCameraEntities(roomRepository.currentRoom)
            .map { cameras ->
                checkForRingError(cameras)

                // When canAccessCloud is false, cameras whose partner is "ring" are dropped before
                // mapping.
                cameras.filter { canAccessCloud || it.partner != "ring" }
                    .map {
                        // The when covers every CameraStreamType, so each camera that passes the
                        // filter yields exactly one list item.
                        when (streamModel.getCameraStreamTypeForPreview(it)) {
                            CameraStreamType.H264 -> H264CameraListItem(it)
                            CameraStreamType.MJPEG -> MJPEGCameraListItem(it)
                            CameraStreamType.MJPEG_REMOTE -> RemoteMJPEGCameraListItem(it)
                            CameraStreamType.RING -> RingCameraListItem(it)
                        }
                    }
            }
            // If we have cameras to display and cameras to stream, then initialize the WebRTC client
            .doOnSuccess { cameras ->
                for (cameraEntity in cameras) {
                    // The break means the client starts at most once, however many H264 cameras
                    // there are.
                    if (cameraEntity.entity.fullscreenFormat == SavantEntities.CameraEntity.FORMAT_H264 && cameraEntity !is RingCameraListItem) {
                        streamModel.startWebRTCClient()
                        break
                    }
                }
            }
            .execute { copy(cameras = it) }
    }

    private fun getCameraEntities(room: Room): Single<List<SavantEntities.CameraEntity>> {
        // NO_ROOM queries with no room or zone, so every security camera in the home is returned;
        // otherwise the service zone is set to the room id.
        return if (room == RoomRepository.NO_ROOM) {
            val service = Service.fromServiceID("SVC_ENV_SECURITYCAMERA")
            return entityRepository.getEntities(null, null, service).flatMap { entities ->
                Single.just(entities.filterIsInstance<SavantEntities.CameraEntity>())
            }
        } else {
            val service = Service.fromServiceID("SVC_ENV_SECURITYCAMERA")
            service.zone = room.id
            return entityRepository.getEntities(room, null, service)
                .flatMap { entities ->
                    Single.just(entities.filterIsInstance<SavantEntities.CameraEntity>())
                }
        }
    }

    private fun checkForRingError(cameras: List<SavantEntities.CameraEntity>) {
        if (!canAccessCloud) {
            // all() is true for an empty list, so with no cameras and no cloud access the all-Ring
            // message is sent.
            if (cameras.all { it.partner == "ring" }) {
                sendMessage(Message.NoCredentialsAllRingDevices)
            } else if (cameras.any { it.partner == "ring" }) {
                sendMessage(Message.NoCredentialsSomeRingDevices)
            }
        }
    }

    /**
     * Toolbar Title fetch
     */
    fun getToolbarTitle(): String = when {
        // Outside a room the title is the "home" string resource, and inside one it is the current
        // room's name.
        !roomRepository.isCurrentlyInRoom -> resources.getString(R.string.home)
        else -> roomRepository.currentRoom.name
    }

    /**
     * Manages the enabled state of the attached [CameraStreamModel] video tracks
     */
    fun enableVideoTracks() = setState { copy(videoTracksEnabled = true) }
    /**
     * Only flips the videoTracksEnabled flag in state.
     */
    fun disableVideoTracks() = setState { copy(videoTracksEnabled = false) }

    override fun onCleared() {
        super.onCleared()
        // Pairs with startWebRTCClient in init so the client does not outlive this view model.
        streamModel.stopWebRTCClient()
    }

    /**
     * Ring credential warnings sent from checkForRingError, one for some Ring cameras and one for
     * all of them.
     */
    sealed class Message {
        object NoCredentialsSomeRingDevices : Message()
        object NoCredentialsAllRingDevices : Message()
    }

    /**
     * Each create call resolves every Provider again and ignores the arguments.
     */
    class Factory(
        private val resources: Provider<Resources>,
        private val roomRepository: Provider<RoomRepository>,
        private val streamModel: Provider<CameraStreamModel>,
        private val entityRepository: Provider<EntityRepository>,
        private val ringSnapshotFactory: Provider<RingSnapshotRepository.Factory>,
        private val control: Provider<SavantControlFacade>
    ) : InjectableViewModelFactory<SecurityCameraViewModel, SecurityCameraViewState, MviArgs> {
        override fun create(
            initialState: SecurityCameraViewState,
            arguments: MviArgs?
        ): SecurityCameraViewModel = SecurityCameraViewModel(
            initialState,
            resources.get(),
            roomRepository.get(),
            entityRepository.get(),
            streamModel.get(),
            control.get(),
            ringSnapshotFactory.get()
        )
    }
}

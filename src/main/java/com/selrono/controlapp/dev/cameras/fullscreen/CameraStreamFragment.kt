/*
 * Base fragment that ties a camera stream to the fragment lifecycle: subclasses implement four
 * hooks, each run after the super call, creating the stream when the view is created, resuming on
 * start, pausing on stop and destroying it when the view is torn down. The view model is shared at
 * activity scope.
 */
package com.selrono.controlapp.dev.cameras.fullscreen

import android.os.Bundle
import android.view.View
import com.selrono.controlapp.framework.BaseFragment
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.extensions.args
import kotlin.LazyThreadSafetyMode

abstract class CameraStreamFragment : BaseFragment() {

    protected val viewModel: CameraFullScreenViewModel by activityViewModel()
    protected val cameraArgs: CameraFullScreenArgs by args()
    /**
     * Computed once, on first access, from the view model and the camera arguments; NONE means no
     * locking, so concurrent first reads are not guarded.
     */
    protected val streamType by lazy(LazyThreadSafetyMode.NONE) { viewModel.streamModel.getCameraStreamTypeForFullscreen(cameraArgs.entity) }

    abstract fun createCameraStream()
    abstract fun resumeCameraStream()
    abstract fun pauseCameraStream()
    abstract fun destroyCameraStream()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createCameraStream()
    }

    override fun onStart() {
        super.onStart()
        resumeCameraStream()
    }

    override fun onStop() {
        super.onStop()
        pauseCameraStream()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyCameraStream()
    }
}

/*
 * Adapts a list of door lock items into rows, picking a view holder and layout from each item's
 * camera stream type. getItemViewType maps the stream type to a negative constant, and
 * onCreateViewHolder maps that constant back to a holder, so the two must stay in step. Every
 * holder shares the view model and the device-linked listener, and all except the no-camera holder
 * also get the camera feed click listener.
 */
package com.selrono.controlapp.dev.doorlock

import com.selrono.controlapp.dev.securitycameras.OnCameraFeedClickListener
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.cameras.CameraStreamType
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class DoorLockListAdapter(
    fragment: Fragment,
    private val viewModel: DoorLockViewModel,
    private val listener: OnCameraFeedClickListener,
    private val deviceLinkedListener: OnDeviceLinkedListener
): MviListAdapter<DoorLockListItem>(fragment) {

    /**
     * The view type codes are distinct negative values; any other code reaching onCreateViewHolder
     * throws IllegalArgumentException.
     */
    companion object {
        const val TYPE_NO_CAMERA = -1
        const val TYPE_MJPEG = -2
        const val TYPE_REMOTE_MJPEG = -3
        const val TYPE_H264 = -4
        const val TYPE_RING = -5
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out DoorLockListItem> {
        return when(viewType) {
            TYPE_RING -> {
                DoorLockRingViewHolder(
                    parent.inflate(R.layout.listview_item_garage_ring_feed),
                    viewModel,
                    listener,
                    deviceLinkedListener
                )
            }
            TYPE_H264 -> {
                H264DoorLockViewHolder(
                    parent.inflate(R.layout.listview_item_webrtc_door_lock_stream),
                    viewModel,
                    listener,
                    deviceLinkedListener
                )
            }
            TYPE_REMOTE_MJPEG -> {
                RemoteMJPEGDoorLockViewHolder(
                    parent.inflate(R.layout.listview_item_remote_mjpeg_door_lock_stream),
                    viewModel,
                    listener,
                    deviceLinkedListener
                )
            }
            TYPE_MJPEG -> {
                MJPEGDoorLockViewHolder(
                    parent.inflate(R.layout.listview_item_mjpeg_door_lock_stream),
                    viewModel,
                    listener,
                    deviceLinkedListener
                )
            }
            // Items with no stream type get the plain door lock row and no camera feed listener.
            TYPE_NO_CAMERA -> {
                DoorLockViewHolder(
                    parent.inflate(R.layout.listview_item_door_lock),
                    viewModel,
                    deviceLinkedListener
                )
            }
            else -> throw IllegalArgumentException("Unknown view holder type: $viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so null and every CameraStreamType value must be listed
        // here; a new stream type needs a case here plus a matching holder branch above.
        return when(data[position].load.streamType) {
            null -> TYPE_NO_CAMERA
            CameraStreamType.MJPEG -> TYPE_MJPEG
            CameraStreamType.MJPEG_REMOTE -> TYPE_REMOTE_MJPEG
            CameraStreamType.H264 -> TYPE_H264
            CameraStreamType.RING -> TYPE_RING
        }
    }
}

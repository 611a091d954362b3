/*
 * Chooses a layout and view holder for each garage door list item from the camera stream type of
 * its loaded data. getItemViewType maps the stream type to one of the negative constants, and
 * onCreateViewHolder maps that constant back to a holder. All holders share the view model, and
 * only camera holders receive the feed click listener.
 */
package com.selrono.controlapp.dev.garagedoor

import com.selrono.controlapp.dev.securitycameras.OnCameraFeedClickListener
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.cameras.CameraStreamType
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class GarageDoorListAdapter(
    fragment: Fragment,
    private val viewModel: GarageDoorViewModel,
    private val listener: OnCameraFeedClickListener
) : MviListAdapter<GarageDoorListItem>(fragment) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out GarageDoorListItem> {
        // Any value not produced by getItemViewType throws an exception rather than showing a
        // wrong row.
        return when (viewType) {
            TYPE_NO_CAMERA -> GarageDoorViewHolder(parent.inflate(R.layout.listview_item_door_lock), viewModel)
            TYPE_MJPEG -> MJPEGGarageDoorViewHolder(parent.inflate(R.layout.listview_item_mjpeg_door_lock_stream), viewModel, listener)
            TYPE_REMOTE_MJPEG -> RemoteMJPEGGarageDoorViewHolder(parent.inflate(R.layout.listview_item_remote_mjpeg_door_lock_stream), viewModel, listener)
            TYPE_H264 -> H264GarageDoorViewHolder(parent.inflate(R.layout.listview_item_webrtc_door_lock_stream), viewModel, listener)
            TYPE_RING -> GarageRingCameraViewHolder(parent.inflate(R.layout.listview_item_garage_ring_feed), viewModel, listener)
            else -> throw IllegalArgumentException("Unknown view holder type: $viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This when is used as a value, so it must cover every enum constant plus null. A new
        // CameraStreamType will not compile until it is mapped here.
        return when(data[position].load.streamType) {
            CameraStreamType.MJPEG -> TYPE_MJPEG
            CameraStreamType.MJPEG_REMOTE -> TYPE_REMOTE_MJPEG
            CameraStreamType.H264 -> TYPE_H264
            CameraStreamType.RING -> TYPE_RING
            null -> TYPE_NO_CAMERA
        }
    }

    /**
     * The values must stay distinct, since both methods above rely on them to agree on the holder
     * type.
     */
    companion object {
        const val TYPE_NO_CAMERA = -1
        const val TYPE_MJPEG = -2
        const val TYPE_REMOTE_MJPEG = -3
        const val TYPE_H264 = -4
        const val TYPE_RING = -5
    }
}

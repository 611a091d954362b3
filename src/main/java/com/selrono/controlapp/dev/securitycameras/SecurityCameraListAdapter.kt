/*
 * Picks one of four row view holders for each camera list item. getItemViewType maps an item's
 * class to a negative type constant, and onCreateViewHolder maps that constant back to a holder
 * class and layout. Every holder receives the same view model and click listener. The two MJPEG
 * holders share one layout.
 */
package com.selrono.controlapp.dev.securitycameras

import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class SecurityCameraListAdapter(fragment: Fragment, private val viewModel: SecurityCameraViewModel, private val listener: OnCameraFeedClickListener) :
        MviListAdapter<CameraListItem>(fragment) {

    companion object {
        /**
         * These values must stay distinct and must match in both when blocks below.
         */
        const val TYPE_H264 = -3
        const val TYPE_REMOTE_MJPEG = -2
        const val TYPE_MJPEG = -1
        const val TYPE_RING = -4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out CameraListItem> {
        return when (viewType) {
            TYPE_MJPEG -> MJPEGCameraViewHolder(parent.inflate(R.layout.listview_item_mjpeg_camera_stream), viewModel, listener)
            TYPE_REMOTE_MJPEG -> RemoteMJPEGCameraViewHolder(parent.inflate(R.layout.listview_item_mjpeg_camera_stream), viewModel, listener)
            TYPE_H264 -> H264CameraViewHolder(parent.inflate(R.layout.listview_item_webrtc_camera_stream), viewModel, listener)
            TYPE_RING -> RingCameraViewHolder(parent.inflate(R.layout.listview_item_snapshot_camera_stream), viewModel, listener)
            else -> throw IllegalArgumentException("Unknown view holder type: $viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        // This when has no else branch, so it compiles only while these four checks cover every
        // CameraListItem type. A new item class must be added here and given a holder above.
        return when (item) {
            is MJPEGCameraListItem -> TYPE_MJPEG
            is RemoteMJPEGCameraListItem -> TYPE_REMOTE_MJPEG
            is H264CameraListItem -> TYPE_H264
            is RingCameraListItem -> TYPE_RING
        }
    }
}

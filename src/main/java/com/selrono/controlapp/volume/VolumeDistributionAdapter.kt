/*
 * Picks one of two row layouts for each item from its volume type and builds the matching view
 * holder. Every holder gets the same listener.
 */
package com.selrono.controlapp.volume

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.selrono.controlapp.R
import com.selrono.controlapp.volume.viewholders.DiscreteVolumeViewHolder
import com.selrono.controlapp.volume.viewholders.RelativeVolumeViewHolder
import com.selrono.data.volume.VolumeType
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class VolumeDistributionAdapter(lifecycleOwner: LifecycleOwner, private val listener: OnDistributedVolumeListener) : MviListAdapter<VolumeDistributionListItem>(lifecycleOwner) {

    companion object {
        /**
         * Private view type codes; any other value that reaches onCreateViewHolder throws
         * IllegalArgumentException.
         */
        private const val TYPE_DISCRETE = -100
        private const val TYPE_RELATIVE = -99
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out VolumeDistributionListItem> {
        return when (viewType) {
            TYPE_DISCRETE -> DiscreteVolumeViewHolder(parent.inflate(R.layout.discrete_volume_control_list_item), listener)
            TYPE_RELATIVE -> RelativeVolumeViewHolder(parent.inflate(R.layout.relative_volume_control_list_item), listener)
            else -> throw IllegalArgumentException("Invalid view type specified")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when covers both VolumeType values with no else branch. For example, a DISCRETE item
        // at position 0 returns -100, so a DiscreteVolumeViewHolder is created for it.
        return when (data[position].volumeType) {
            VolumeType.DISCRETE -> TYPE_DISCRETE
            VolumeType.RELATIVE -> TYPE_RELATIVE
        }
    }
}

package com.selrono.controlapp.services.entry

import android.view.ViewGroup
import com.selrono.controlapp.common.RecyclerAdapter
import com.selrono.controlapp.services.customscreen.viewholder.CustomScreenViewHolder
import com.selrono.controlapp.services.customscreen.viewholder.CustomScreenViewHolderFactory

/**
 * The entry device's custom door buttons, shown with the custom screen holders.
 */
class EntryButtonConfigAdapter : RecyclerAdapter<CustomScreenViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomScreenViewHolder {
        // The presenter reports a model type's ordinal, or -1 for a missing model; the factory
        // picks the holder class from it.
        return CustomScreenViewHolderFactory.create(parent, viewType)
    }
}

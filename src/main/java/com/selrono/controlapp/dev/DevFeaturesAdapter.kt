/*
 * Builds list rows for feature items from one label layout, and hands each row the listener given
 * to the adapter at construction.
 */
package com.selrono.controlapp.dev

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class DevFeaturesAdapter(fragment: Fragment, private val listener: OnDevFeatureClickListener) : MviListAdapter<DevFeatureItem>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<DevFeatureItem> {
        // viewType is ignored, so every row gets the same layout and holder type.
        return DevFeatureViewHolder(parent.inflate(R.layout.listview_item_label), listener)
    }
}

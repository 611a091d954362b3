/*
 * Builds one list row per ModeSettingsItem from the home-settings layout, showing a localized
 * title and passing row taps to the listener given at construction.
 */
package com.selrono.controlapp.settings.modesettings

import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_home_settings.*

class ModeSettingsAdapter(
    fragment: ModeSettingsFragment,
    private val listener: OnModeClickListener
) : MviListAdapter<ModeSettingsItem>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ModeSettingsViewHolder(parent.inflate(R.layout.listview_item_home_settings))

    inner class ModeSettingsViewHolder(itemView: View) : MviListViewHolder<ModeSettingsItem>(itemView) {
        init {
            // The lock icon is hidden once, when the holder is created, not on each bind.
            lockImageView.visibility = View.GONE
            // Taps are ignored while no item is bound, so the listener only ever gets a non-null
            // item.
            itemView.setOnClickListener { boundItem?.let { listener.onModeClicked(it) } }
        }

        override fun onBind(item: ModeSettingsItem) {
            when (item) {
                // Each new ModeSettingsItem needs its own branch here to get a title.
                ModeSettingsItem.DAY_LIGHT -> titleTextView.text = context.getString(R.string.day_light)
            }
        }
    }
}

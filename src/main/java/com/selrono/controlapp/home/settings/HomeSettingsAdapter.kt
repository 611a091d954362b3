/*
 * Builds settings list rows: each item maps to a view type, and each view type inflates a row
 * holder wired to the shared click listener.
 */
package com.selrono.controlapp.home.settings

import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class HomeSettingsAdapter(fragment: Fragment, private val listener: OnHomeSettingsListItemClicked)
    : MviListAdapter<HomeSettingsListItem>(fragment)
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out HomeSettingsListItem>
    {
        return when (viewType)
        {
            SIMPLE_VIEW_TYPE -> HomeSettingsSimpleViewHolder(parent.inflate(R.layout.listview_item_home_settings), listener)
            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    override fun getItemViewType(position: Int): Int
    {
        // This when has no else branch, so a new HomeSettingsListItem subclass fails to compile
        // here until it gets a view type.
        return when (data[position])
        {
            is HomeSettingsSimpleListItem -> SIMPLE_VIEW_TYPE
        }
    }

    companion object
    {
        // This is the only view type, and the value just has to match in both methods.
        private const val SIMPLE_VIEW_TYPE = -1
    }
}

/*
 * Shows a list of scope strings, one row each, and passes the string of a tapped row to the
 * listener given at construction. Each view holder sets its click handler once, when it is
 * created, and fills its text view on every bind.
 */
package com.selrono.controlapp.dev.customcommands

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class CustomCommandScopeAdapter(
        fragment: Fragment,
        private val listener: OnCommandScopeClickListener) : MviListAdapter<String>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<String> {
        return CustomCommandScopeViewHolder(parent.inflate(R.layout.listview_item_custom_command_scope))
    }

    inner class CustomCommandScopeViewHolder(itemView: View): MviListViewHolder<String>(itemView) {
        init {
            itemView.setOnClickListener {
                // A click that comes before any item is bound is ignored, so the listener only
                // ever gets a bound string.
                boundItem?.let { item -> listener.onCommandScopeClicked(item) }
            }
        }
        override fun onBind(item: String) {
            containerView.findViewById<TextView>(R.id.scopeTextView).text = item
        }
    }
}

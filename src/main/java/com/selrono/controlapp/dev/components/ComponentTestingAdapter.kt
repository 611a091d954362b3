/*
 * Renders each EDMComponent as one list row showing its name, concrete class name, id and full
 * toString text. The fragment pushes new component lists in through updateData, which comes from
 * MviListAdapter, and the adapter builds a ComponentTestingViewHolder for every row.
 */
package com.selrono.controlapp.dev.components

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrono.config.components.EDMComponent
import com.selrono.config.components.SavantComponent
import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class ComponentTestingAdapter(
    fragment: ComponentTestingFragment
) : MviListAdapter<EDMComponent>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out EDMComponent> {
        // Every row uses the same layout, so viewType is ignored.
        return ComponentTestingViewHolder(parent.inflate(R.layout.listview_item_component_info))
    }

    inner class ComponentTestingViewHolder(itemView: View) : MviListViewHolder<EDMComponent>(itemView) {

        override fun onBind(item: EDMComponent) {
            val nameTextView = containerView.findViewById<TextView>(R.id.nameTextView)
            nameTextView.text = item.name

            val typeTextView = containerView.findViewById<TextView>(R.id.typeTextView)
            // Uses the runtime class, so each subclass shows its own name rather than
            // EDMComponent.
            typeTextView.text = item::class.java.simpleName

            // A SavantComponent also has a uid, appended in parentheses; for example, id 12 with
            // uid 7 renders as "12 (UID=7)".
            if (item is SavantComponent) {
                val idTextView = containerView.findViewById<TextView>(R.id.idTextView)
                idTextView.text = "${item.id} (UID=${item.uid})"

            } else {
                val idTextView = containerView.findViewById<TextView>(R.id.idTextView)
                idTextView.text = item.id
            }

            val detailsTextView = containerView.findViewById<TextView>(R.id.detailsTextView)
            detailsTextView.text = item.toString()
        }
    }
}

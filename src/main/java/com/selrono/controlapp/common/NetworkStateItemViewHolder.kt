/*
 * List item holder that shows a network request's progress and error message, hiding each view
 * unless it applies.
 */
package com.selrono.controlapp.common

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.elements.adapters.ClickHolder
import com.selrono.elements.data.NetworkState
import com.selrono.elements.data.Status

class NetworkStateItemViewHolder(itemView: View) : ClickHolder(itemView) {

    private val progressBar : ProgressBar = itemView.findViewById(R.id.network_progress_bar)
    private val errorMsg : TextView = itemView.findViewById(R.id.network_error_msg)

    fun bindTo(networkState: NetworkState?) {
        // A null state hides both the spinner and the message, leaving the row with nothing
        // visible.
        progressBar.visibility = setVisibility(networkState?.status == Status.RUNNING)
        errorMsg.visibility = setVisibility(networkState?.msg != null)
        errorMsg.text = networkState?.msg
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view takes no space in the row.
     */
    fun setVisibility(constraint : Boolean): Int {
        return if (constraint) View.VISIBLE else View.GONE
    }
}

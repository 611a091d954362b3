/*
 * A placeholder row that shows only a loading indicator and ignores the node's data. The indicator
 * is switched on in onStart and off in onDestroy.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.uielements.progressbars.SavantContentLoadingProgressBar
import com.evrino.mvi.views.MviListViewHolder

class MusicPageLoadingViewHolder(itemView: View) : MviListViewHolder<MusicNode>(itemView) {

    override fun onStart() {
        super.onStart()
        containerView.findViewById<SavantContentLoadingProgressBar>(R.id.loadingIndicator).isLoading = true
    }

    override fun onDestroy() {
        containerView.findViewById<SavantContentLoadingProgressBar>(R.id.loadingIndicator).isLoading = false
    }

    /**
     * Nothing is bound here, so the row looks the same for every node.
     */
    override fun onBind(item: MusicNode) {
    }
}

/*
 * Shows one recently searched music node as a row with a title, an optional subtitle, a service
 * badge and artwork, and lets the user open or remove it. The constructor wires both click
 * handlers once, and each handler reads whichever item is bound when the click happens. onBind
 * fills the text views and then hands off to bindImage, which keeps one artwork subscription alive
 * per row and replaces it on every rebind.
 */
package com.selrono.controlapp.dev.music.search.holders

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.holders.OnMusicNodeRemoveListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.core.data.service.Service
import com.selrono.core.images.SavantImageManager
import com.selrono.effects.RoundedImageTransformation
import com.selrono.images.SavantImageObserver
import com.selrono.images.load
import com.selrono.uielements.views.SquaredImageView
import com.squareup.picasso.Picasso
import com.evrino.mvi.views.MviListViewHolder
import io.reactivex.disposables.Disposable

class MusicSearchRecentViewHolder(
    itemView: View,
    listener: OnMusicNodeClickListener,
    removeListener: OnMusicNodeRemoveListener,
    private val service: Service
) : MviListViewHolder<MusicNode>(itemView) {

    /**
     * Holds the artwork subscription for the currently bound item so the next bind can dispose it
     * before a recycled row starts loading other art.
     */
    private var artworkDisposable: Disposable? = null

    init {
        itemView.setOnClickListener {
            // Clicks before any item is bound do nothing, because boundItem is read through a null
            // check.
            boundItem?.let { item -> listener.onNodeClicked(item) }
        }

        containerView.findViewById<ImageButton>(R.id.removeButton).setOnClickListener {
            // Passes the adapter position read at click time rather than bind time, so the remove
            // listener gets the row's current place in the list.
            boundItem?.let { item -> removeListener.onRemoveClicked(item, adapterPosition) }
        }
    }

    override fun onBind(item: MusicNode) {
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.title
        // Hides the subtitle for null, empty or whitespace-only text, so a row with no subtitle
        // shows only its title.
        containerView.findViewById<TextView>(R.id.subtitleTextView).isVisible = !item.subtitle.isNullOrBlank()
        containerView.findViewById<TextView>(R.id.subtitleTextView).text = item.subtitle

        bindImage(item)
    }

    private fun bindImage(item: MusicNode) {
        // Both the old subscription and any Picasso request still pending on the view are dropped
        // first, so a late result cannot paint the previous item's art into this row.
        artworkDisposable?.dispose()
        Picasso.get().cancelRequest(containerView.findViewById<SquaredImageView>(R.id.listImageView))

        val serviceIcon = MusicViewUtils.getIconRes(item.icon)
        containerView.findViewById<ImageView>(R.id.serviceImageView).setImageResource(serviceIcon)

        // The artwork view is hidden only when both are missing; for example, an icon mapped to 0
        // with a null artworkKey hides it, while either a known icon or a key keeps it shown.
        containerView.findViewById<SquaredImageView>(R.id.listImageView).isVisible =
            serviceIcon != 0 || item.artworkKey != null
        // The service icon also serves as the placeholder, with the default album art used when
        // getIconRes returns 0.
        val placeholderImageRes = if (serviceIcon == 0) R.drawable.default_album_art else serviceIcon

        artworkDisposable = SavantImageObserver.subscribe(this, item, SavantImageManager.ImageSize.LMQ_THUMB, service) {
            Picasso.get().load(it, placeholderImageRes).apply {
                placeholder(placeholderImageRes)
                // Only artist rows are fitted, centre-cropped and rounded; every other display
                // type loads with Picasso's default sizing.
                if (item.displayType == MusicNodeDisplayType.ARTIST_LIST) {
                    fit()
                    centerCrop()
                    transform(RoundedImageTransformation())
                }
            }.into(containerView.findViewById<SquaredImageView>(R.id.listImageView))
        }
    }
}

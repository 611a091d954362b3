/*
 * Shows one music search result as a row with an explicit-content marker, subtitle, artwork, a
 * submenu button and a browse arrow. Both click handlers are set once in the constructor and send
 * the bound item to the same listener; the submenu button marks its copy with a different action
 * type. onBind resets every view for the new item, including the explicit icon and the visibility
 * flags, so recycled rows keep nothing from the last item.
 */
package com.selrono.controlapp.dev.music.search.holders

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeActionType
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.core.data.service.Service
import com.selrono.core.images.SavantImageManager
import com.selrono.images.SavantImageObserver
import com.selrono.images.load
import com.selrono.uielements.views.SquaredImageView
import com.squareup.picasso.Picasso
import com.evrino.mvi.views.MviListViewHolder
import io.reactivex.disposables.Disposable

class MusicSearchResultViewHolder(
    itemView: View,
    listener: OnMusicNodeClickListener,
    private val service: Service
) : MviListViewHolder<MusicNode>(itemView) {

    private var artworkDisposable: Disposable? = null

    init {
        itemView.setOnClickListener {
            boundItem?.let { item -> listener.onNodeClicked(item) }
        }

        // Reuses onNodeClicked instead of a separate callback, so the listener must tell a submenu
        // request apart by actionType SUBMENU.
        containerView.findViewById<ImageButton>(R.id.submenuButton).setOnClickListener {
            boundItem?.let { item ->
                listener.onNodeClicked(item.copy(actionType = MusicNodeActionType.SUBMENU))
            }
        }
    }

    override fun onBind(item: MusicNode) {
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.title

        setExplicitIcon(item)

        containerView.findViewById<TextView>(R.id.subtitleTextView).isVisible = !item.subtitle.isNullOrBlank()
        containerView.findViewById<TextView>(R.id.subtitleTextView).text = item.subtitle

        bindImage(item)

        // The submenu button follows hasSubmenu, and the disclosure arrow appears only for BROWSE
        // nodes, so a row can show either control, both or neither.
        containerView.findViewById<ImageButton>(R.id.submenuButton).isVisible = item.hasSubmenu
        containerView.findViewById<ImageView>(R.id.disclosureArrow).isVisible =
            item.actionType == MusicNodeActionType.BROWSE
    }

    private fun setExplicitIcon(item: MusicNode) {
        // Only a Boolean true under "explicit" counts; a missing key, false, or a non-Boolean
        // value such as the string "true" leaves the row unmarked.
        val isExplicit = item.arguments["explicit"] == true
        val explicitIconRes = if (isExplicit) R.drawable.ic_explicit else 0
        val iconPadding = if (isExplicit) resources.getDimensionPixelSize(R.dimen.row005) else 0
        // The icon goes in the end slot, and passing 0 for it and 0 padding clears the marker from
        // a recycled row that showed an explicit item.
        containerView.findViewById<TextView>(R.id.titleTextView)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, explicitIconRes, 0)
        containerView.findViewById<TextView>(R.id.titleTextView).compoundDrawablePadding = iconPadding
    }

    private fun bindImage(item: MusicNode) {
        // Cancels the previous subscription and Picasso request first, so artwork for an earlier
        // item cannot land in this recycled row.
        artworkDisposable?.dispose()
        Picasso.get().cancelRequest(containerView.findViewById<SquaredImageView>(R.id.listImageView))

        val serviceIcon = MusicViewUtils.getIconRes(item.icon)
        containerView.findViewById<ImageView>(R.id.serviceImageView).setImageResource(serviceIcon)

        // Visible if either a service icon resolves to a non-zero resource or an artwork key
        // exists; with neither, the artwork view is hidden.
        containerView.findViewById<SquaredImageView>(R.id.listImageView).isVisible =
            serviceIcon != 0 || item.artworkKey != null
        val placeholderImageRes = if (serviceIcon == 0) R.drawable.default_album_art else serviceIcon

        artworkDisposable = SavantImageObserver.subscribe(this, item, SavantImageManager.ImageSize.LMQ_THUMB, service) {
            // Unlike recent-search rows, results never get the rounded, centre-cropped artist
            // treatment.
            Picasso.get().load(it, placeholderImageRes).apply {
                placeholder(placeholderImageRes)
            }.into(containerView.findViewById<SquaredImageView>(R.id.listImageView))
        }
    }
}

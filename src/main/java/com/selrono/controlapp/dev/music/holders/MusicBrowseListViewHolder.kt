/*
 * Binds one MusicNode into a list row, showing its title with an optional explicit icon, a
 * subtitle, a submenu button, a disclosure arrow and artwork, plus a bar animation when the row's
 * uri matches the now-playing uri. Row clicks forward boundItem to the listener, while the submenu
 * button forwards a copy marked SUBMENU. When a view model is given, init subscribes
 * updatePlayingStatus to three now-playing fields of MusicBrowseViewState. Each bind disposes the
 * previous artwork subscription and cancels the pending Picasso request before starting a new
 * load.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.selrono.animations.sonos.AudioBarAnimationView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.browse.MusicBrowseViewModel
import com.selrono.controlapp.dev.music.browse.MusicBrowseViewState
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeActionType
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

/**
 * Default music ViewHolder which displays node titles, subtitles, images, now playing status, etc.
 */
class MusicBrowseListViewHolder(
    itemView: View,
    listener: OnMusicNodeClickListener,
    private val service: Service,
    viewModel: MusicBrowseViewModel? = null
) : MviListViewHolder<MusicNode>(itemView) {

    /**
     * Each view property calls findViewById on every read rather than caching the view.
     */
    private val titleTextView: TextView
        get() = containerView.findViewById(R.id.titleTextView)
    private val subtitleTextView: TextView
        get() = containerView.findViewById(R.id.subtitleTextView)
    private val submenuButton: ImageButton
        get() = containerView.findViewById(R.id.submenuButton)
    private val disclosureArrow: ImageView
        get() = containerView.findViewById(R.id.disclosureArrow)
    private val listImageView: SquaredImageView
        get() = containerView.findViewById(R.id.listImageView)
    private val barAnimation: AudioBarAnimationView
        get() = containerView.findViewById(R.id.barAnimation)

    init {
        itemView.setOnClickListener {
            // Clicks are ignored while boundItem is null.
            boundItem?.let(listener::onNodeClicked)
        }
        submenuButton.setOnClickListener {
            // Only the copy carries SUBMENU, so the bound node itself is left unchanged.
            boundItem?.copy(actionType = MusicNodeActionType.SUBMENU)?.let(listener::onNodeClicked)
        }
        // Without a view model, nothing in this class changes barAnimation except
        // cancelAnimations.
        if (viewModel != null) selectSubscribe(
            viewModel,
            MusicBrowseViewState::nowPlayingUri,
            MusicBrowseViewState::nowPlayingPauseStatus,
            MusicBrowseViewState::displayNowPlaying,
            ::updatePlayingStatus
        )
    }

    /**
     * Holds the live artwork subscription, which bindImage disposes before replacing it.
     */
    private var artworkDisposable: Disposable? = null

    override fun onBind(item: MusicNode) {
        titleTextView.text = item.title
        setExplicitIcon(item)
        // isNullOrBlank hides the subtitle for null, empty or whitespace-only text.
        subtitleTextView.visibility = if (!item.subtitle.isNullOrBlank()) View.VISIBLE else View.GONE
        subtitleTextView.text = item.subtitle
        submenuButton.visibility = if (item.hasSubmenu) View.VISIBLE else View.GONE
        // The arrow requires no submenu, so the arrow and the submenu button never show together.
        disclosureArrow.visibility =
            if (item.actionType == MusicNodeActionType.BROWSE && !item.hasSubmenu) View.VISIBLE else View.GONE
        bindImage(item)
    }

    /**
     * Only pauses the bar and leaves its visibility as it was.
     */
    override fun cancelAnimations() {
        barAnimation.pause()
    }

    private fun setExplicitIcon(item: MusicNode) {
        // A missing or non-Boolean explicit argument counts as false.
        val explicit = item.arguments["explicit"] as? Boolean ?: false
        // Passing 0 clears the end drawable, so a recycled row drops an icon from an earlier bind.
        val explicitIcon = if (explicit) R.drawable.ic_explicit else 0
        val iconPadding = if (explicit) resources.getDimensionPixelSize(R.dimen.row005) else 0
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, explicitIcon, 0)
        titleTextView.compoundDrawablePadding = iconPadding
    }

    private fun bindImage(item: MusicNode) {
        artworkDisposable?.dispose()

        Picasso.get().cancelRequest(listImageView)

        val iconRes = MusicViewUtils.getIconRes(item.icon)
        // The image is hidden only when both getIconRes returns 0 and artworkKey is null.
        listImageView.visibility = if (iconRes != 0 || item.artworkKey != null) View.VISIBLE else View.GONE
        // A node with no icon resource falls back to the default album art.
        val placeholder = if (iconRes == 0) R.drawable.default_album_art else iconRes

        artworkDisposable = SavantImageObserver.subscribe(this, item, SavantImageManager.ImageSize.LMQ_THUMB, service) { file ->
            val creator = Picasso.get().load(file, placeholder)
            creator.placeholder(placeholder)
            // Only artist lists are scaled to fit, center-cropped and rounded; other rows keep
            // Picasso's default sizing.
            if (item.displayType == MusicNodeDisplayType.ARTIST_LIST) {
                creator.fit()
                creator.centerCrop()
                creator.transform(RoundedImageTransformation())
            }
            creator.into(listImageView)
        }
    }

    private fun updatePlayingStatus(uri: String, paused: Boolean, displayNowPlaying: Boolean) {
        // All three conditions must hold, so a blank uri hides the bar even if the bound node's
        // uri is also blank.
        if (displayNowPlaying && uri.isNotBlank() && boundItem?.uri == uri) {
            barAnimation.visibility = View.VISIBLE
            when (paused) {
                true -> barAnimation.pause()
                else -> barAnimation.resume()
            }
        } else {
            // The bar is paused as well as hidden, so it does not keep animating off screen.
            barAnimation.visibility = View.GONE
            barAnimation.pause()
        }
    }
}

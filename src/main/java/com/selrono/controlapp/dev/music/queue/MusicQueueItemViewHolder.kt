/*
 * Renders one row of a music queue list, showing a node's title, subtitle, explicit marker and
 * artwork, and a bar animation with a progress bar when this row's node is the one playing. The
 * click, swipe-menu and drag handlers are set once in init and read boundItem when they fire, so
 * they always act on the node bound at that moment. Playing state comes from a view-model
 * subscription, and onStart also reads it once. Each bind cancels the previous artwork load before
 * starting a new one.
 */
package com.selrono.controlapp.dev.music.queue

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper

import com.selrono.animations.sonos.AudioBarAnimationView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.holders.OnMusicNodeRemoveListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeActionType
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.core.data.service.Service
import com.selrono.core.images.SavantImageManager
import com.selrono.images.SavantImageObserver
import com.selrono.images.load
import com.selrono.uielements.progressbars.SavantSeekBar
import com.selrono.uielements.views.SwipeRevealLayout
import com.squareup.picasso.Picasso
import com.evrino.mvi.views.MviListViewHolder
import com.evrino.mvi.withState

import io.reactivex.disposables.Disposable

class MusicQueueItemViewHolder(
    itemView: View,
    clickListener: OnMusicNodeClickListener,
    removeListener: OnMusicNodeRemoveListener,
    touchHelper: ItemTouchHelper,
    private val viewModel: MusicQueueViewModel,
    private val service: Service
) : MviListViewHolder<MusicNode>(itemView) {

    /**
     * Allows the row to be reordered; the drag handle below starts the move through the
     * ItemTouchHelper.
     */
    override val moveEnabled: Boolean = true

    /**
     * Holds the current artwork subscription so the next bind can dispose it before a recycled row
     * loads another node's image.
     */
    private var artworkDisposable: Disposable? = null

    init {
        containerView.findViewById<LinearLayout>(R.id.container).setOnClickListener {
            boundItem?.let(clickListener::onNodeClicked)
        }

        containerView.findViewById<TextView>(R.id.moreButton).setOnClickListener {
            // A position of -1 means the holder is no longer tied to an adapter row, so the tap is
            // ignored.
            if (adapterPosition == -1) return@setOnClickListener
            containerView.findViewById<SwipeRevealLayout>(R.id.swipeMenu).close(true)
            boundItem
                ?.copy(actionType = MusicNodeActionType.SUBMENU)
                ?.let(clickListener::onNodeClicked)
        }

        containerView.findViewById<TextView>(R.id.removeButton).setOnClickListener {
            if (adapterPosition == -1) return@setOnClickListener
            containerView.findViewById<SwipeRevealLayout>(R.id.swipeMenu).close(true)
            // Passes the row position with the node; the -1 check above keeps an unbound position
            // from reaching the listener.
            boundItem?.let { removeListener.onRemoveClicked(it, adapterPosition) }
        }

        // Only ACTION_DOWN starts a drag and consumes the event; every other event returns false
        // and passes through.
        containerView.findViewById<FrameLayout>(R.id.dragContainer).setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(this)
                return@setOnTouchListener true
            }

            false
        }

        containerView.findViewById<SavantSeekBar>(R.id.songProgressSeekBar).apply {
            // Clears the left and right padding and keeps the top and bottom, so the progress bar
            // spans the full row width.
            setPadding(0, paddingTop, 0, paddingBottom)
        }

        // Calls updatePlayingStatus whenever playingUid, pauseStatus or playingProgress changes in
        // the view state.
        selectSubscribe(viewModel, MusicQueueViewState::playingUid, MusicQueueViewState::pauseStatus, MusicQueueViewState::playingProgress, ::updatePlayingStatus)
    }

    override fun onBind(item: MusicNode) {
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.title
        setExplicitIcon(item)
        containerView.findViewById<TextView>(R.id.subtitleTextView).text = item.subtitle

        bindImage(item)
    }

    override fun onRecycle() {
        // Closes the swipe menu without animation, so a recycled row never shows the previous
        // item's open menu.
        containerView.findViewById<SwipeRevealLayout>(R.id.swipeMenu).close(false)
    }

    override fun onStart() {
        // Reads the current state once, so a starting row shows the right playing status without
        // waiting for the next state change.
        withState(viewModel) {
            updatePlayingStatus(it.playingUid, it.pauseStatus, it.playingProgress)
        }
    }

    override fun cancelAnimations() {
        containerView.findViewById<AudioBarAnimationView>(R.id.barAnimation).pause()
    }

    private fun setExplicitIcon(item: MusicNode) {
        // Only a Boolean true under "explicit" counts; a missing or non-Boolean value gives 0,
        // which clears the end drawable.
        val iconRes = if (item.arguments["explicit"] as? Boolean == true) R.drawable.ic_explicit else 0
        val padding = if (item.arguments["explicit"] as? Boolean == true) resources.getDimensionPixelSize(R.dimen.row005) else 0

        containerView.findViewById<TextView>(R.id.titleTextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0)
        containerView.findViewById<TextView>(R.id.titleTextView).compoundDrawablePadding = padding
    }

    private fun bindImage(item: MusicNode) {
        artworkDisposable?.dispose()
        // Cancels any pending Picasso load into this view, so a late image for the previous item
        // cannot overwrite the new one.
        Picasso.get().cancelRequest(containerView.findViewById<ImageView>(R.id.listImageView))

        val iconRes = MusicViewUtils.getIconRes(item.icon)
        // The image is hidden only when the node has neither an icon nor an artwork key.
        containerView.findViewById<ImageView>(R.id.listImageView).visibility = if (iconRes == 0 && item.artworkKey == null) View.GONE else View.VISIBLE

        // For example, an icon code that maps to 0 falls back to the default album art, while a
        // mapped icon serves as its own placeholder.
        val placeholder = if (iconRes == 0) R.drawable.default_album_art else iconRes

        // When the observer delivers an artwork file, Picasso loads it into the row image and
        // shows the placeholder until it arrives.
        artworkDisposable = SavantImageObserver.subscribe(this, item, SavantImageManager.ImageSize.LMQ_THUMB, service) { file ->
            Picasso.get().load(file, placeholder)
                .placeholder(placeholder)
                .into(containerView.findViewById<ImageView>(R.id.listImageView))
        }
    }

    private fun updatePlayingStatus(uid: String, paused: Boolean, progress: Int) {
        // If no item is bound, boundItem is null, so the row takes the not-playing branch.
        if (boundItem?.uid == uid) {
            containerView.findViewById<AudioBarAnimationView>(R.id.barAnimation).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.dragButton).visibility = View.GONE
            containerView.findViewById<SavantSeekBar>(R.id.songProgressSeekBar).visibility = View.VISIBLE

            if (paused) {
                containerView.findViewById<AudioBarAnimationView>(R.id.barAnimation).pause()
            } else {
                containerView.findViewById<AudioBarAnimationView>(R.id.barAnimation).resume()
            }

            containerView.findViewById<SavantSeekBar>(R.id.songProgressSeekBar).setProgressImmediate(progress)
        } else {
            containerView.findViewById<ImageView>(R.id.dragButton).visibility = View.VISIBLE
            containerView.findViewById<AudioBarAnimationView>(R.id.barAnimation).visibility = View.GONE
            containerView.findViewById<SavantSeekBar>(R.id.songProgressSeekBar).visibility = View.GONE

            // Pauses the hidden animation so it stops running while the row is not playing.
            containerView.findViewById<AudioBarAnimationView>(R.id.barAnimation).pause()
        }
    }
}

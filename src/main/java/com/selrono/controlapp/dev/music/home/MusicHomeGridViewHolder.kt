/*
 * Fills one grid cell from a MusicNode: the title with an optional explicit icon, the subtitle,
 * and a service icon or artwork fetched through SavantImageObserver. The view model's editMode
 * state drives the delete button, animated on changes and set directly on onStart. updateDragging
 * scales the cell, and while dragging is true both the cell and delete clicks are ignored. Each
 * bind resets the image views and replaces the previous artwork subscription, since the holder is
 * recycled across items.
 */
package com.selrono.controlapp.dev.music.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.holders.OnMusicNodeRemoveListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.core.data.service.Service
import com.selrono.core.images.SavantImageManager
import com.selrono.images.SavantImageObserver
import com.evrino.mvi.views.MviListViewHolder
import com.evrino.mvi.withState

import com.squareup.picasso.Picasso

import io.reactivex.disposables.Disposable

class MusicHomeGridViewHolder(
    itemView: View,
    clickListener: OnMusicNodeClickListener,
    removeListener: OnMusicNodeRemoveListener,
    private val service: Service,
    private val viewModel: MusicHomeViewModel
) : MviListViewHolder<MusicNode>(itemView) {

    override val moveEnabled = true

    /**
     * Set only through updateDragging; it keeps a press at the end of a drag from counting as a
     * click.
     */
    private var dragging = false

    companion object {
        /**
         * Length of the service icon fade before artwork is shown.
         */
        private const val ANIMATION_DURATION = 250L
    }

    /**
     * Holds the artwork subscription of the current bind so a rebind can dispose it, and an
     * earlier item's image is not delivered into this recycled cell.
     */
    private var artworkDisposable: Disposable? = null

    // Views are looked up in the container on every access
    private val deleteButton: ImageView
        get() = containerView.findViewById(R.id.deleteButton)

    private val serviceImageView: ImageView
        get() = containerView.findViewById(R.id.serviceImageView)

    private val artworkImageView: ImageView
        get() = containerView.findViewById(R.id.artworkImageView)

    private val titleTextView: TextView
        get() = containerView.findViewById(R.id.titleTextView)

    private val subtitleTextView: TextView
        get() = containerView.findViewById(R.id.subtitleTextView)

    init {
        itemView.setOnClickListener {
            if (!dragging) {
                boundItem?.let {
                    clickListener.onNodeClicked(it)
                }
            }
        }

        deleteButton.setOnClickListener {
            // adapterPosition is NO_POSITION while the holder has no position, so no -1 is handed
            // to the remove listener.
            if (adapterPosition != RecyclerView.NO_POSITION && !dragging) {
                boundItem?.let {
                    removeListener.onRemoveClicked(it, adapterPosition)
                }
            }
        }

        // State changes after binding animate the button; onStart sets the initial state without
        // animation.
        selectSubscribe(viewModel, MusicHomeViewState::editMode) { showDeleteButton(it, true) }
        setupMarqueeTextViews()
    }

    override fun cancelAnimations() {
        deleteButton.animate().cancel()
        itemView.animate().cancel()
        serviceImageView.animate().cancel()
    }

    override fun onStart() {
        // Snaps to the current edit mode with no animation, so a cell that comes back on screen
        // does not replay the transition.
        withState(viewModel) { showDeleteButton(it.editMode, false) }
    }

    override fun onStop() {
        // Clears any drag scale at once so a stopped cell returns at normal size.
        updateDragging(dragging = false, animated = false)
    }

    fun updateDragging(dragging: Boolean, animated: Boolean = true) {
        this.dragging = dragging
        // A dragged cell grows by 7.5 percent, so 200 px becomes 215 px.
        val scale = if (dragging) 1.075f else 1f

        if (animated) {
            itemView.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(300)
                .setInterpolator(FastOutSlowInInterpolator())
                .start()
        } else {
            itemView.scaleX = scale
            itemView.scaleY = scale
        }
    }

    private fun showDeleteButton(isEditing: Boolean, animated: Boolean) {
        val scale = if (isEditing) 1f else 0f

        // Stops a running scale so the new target starts from the current scale.
        deleteButton.animate().cancel()

        if (animated) {
            // Overshoot makes the button pop past full size when shown; Accelerate speeds it away
            // when hidden.
            val interpolator = if (isEditing) OvershootInterpolator() else AccelerateInterpolator()
            deleteButton.apply {
                // Stays visible during the hide animation, and GONE is set only when that
                // animation ends.
                visibility = View.VISIBLE
                animate().apply {
                    scaleX(scale)
                    scaleY(scale)
                    setDuration(300)
                    this.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(ani: Animator) {
                            if (!isEditing) {
                                deleteButton.visibility = View.GONE
                            }
                        }
                    })
                    setInterpolator(interpolator)
                }.start()
            }
        } else {
            deleteButton.apply {
                scaleX = scale
                scaleY = scale
                visibility = if (isEditing) View.VISIBLE else View.GONE
            }
        }
    }

    private fun setupMarqueeTextViews() {
        // TextView marquee scrolling runs only while the view is selected; views persist across
        // binds, so this is set once.
        titleTextView.isSelected = true
        subtitleTextView.isSelected = true
    }

    override fun onBind(item: MusicNode) {
        titleTextView.text = item.title
        setExplicitIcon(item)

        subtitleTextView.text = item.subtitle
        bindImage(item)
    }

    private fun setExplicitIcon(item: MusicNode) {
        // Only a Boolean true counts; a missing key or a value of another type gives no icon.
        val isExplicit = item.arguments["explicit"] as? Boolean == true
        // Resource 0 clears the end drawable, and padding 0 removes the gap left by an earlier
        // explicit item.
        val icon = if (isExplicit) R.drawable.ic_explicit else 0
        val padding = if (isExplicit) resources.getDimensionPixelSize(R.dimen.row005) else 0
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
        titleTextView.compoundDrawablePadding = padding
    }

    private fun bindImage(item: MusicNode) {
        // Restores the defaults, since the previous item may have hidden the service icon or shown
        // artwork.
        artworkImageView.visibility = View.GONE
        serviceImageView.alpha = 1f

        val icon: Int = MusicViewUtils.getIconRes(item.icon)
        val hasServiceIcon = icon != 0
        // When the node has no icon resource, 0 clears any image left from an earlier bind.
        serviceImageView.setImageResource(icon)

        // Disposes the last item's subscription before starting this one.
        artworkDisposable?.dispose()
        artworkDisposable = SavantImageObserver.subscribe(
            this,
            item,
            SavantImageManager.ImageSize.LMQ_NOWPLAYING,
            service
        ) { file ->
            file?.let {
                // The service icon fades to 0 alpha, and the artwork loads as the fade starts; a
                // load error falls back to that same icon.
                if (hasServiceIcon) {
                    serviceImageView.animate()
                        .alpha(0f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                artworkImageView.visibility = View.VISIBLE
                                Picasso.get().load(it)
                                    .error(icon)
                                    .into(artworkImageView)
                            }
                        })
                        .setDuration(ANIMATION_DURATION)
                } else {
                    artworkImageView.visibility = View.VISIBLE
                    Picasso.get()
                        .load(it)
                        .placeholder(R.drawable.default_album_art)
                        .error(R.drawable.default_album_art)
                        .into(artworkImageView)
                }
            } ?: run {
                // Without a file, a service icon is left as it is; otherwise the default album art
                // is shown.
                if (!hasServiceIcon) {
                    artworkImageView.visibility = View.VISIBLE
                    Picasso.get().load(R.drawable.default_album_art).into(artworkImageView)
                }
            }
        }
    }
}

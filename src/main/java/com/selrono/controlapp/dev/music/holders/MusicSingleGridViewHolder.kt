/*
 * Shows a music node as a square grid tile, with artwork sized to fit a set number of columns
 * across the screen and the title and subtitle below it. The sizes are worked out once in init.
 * onBind sets the text, chooses where the artwork comes from, and makes the tile tappable only
 * when the node's action type is not UNKNOWN. Artwork either arrives through SavantImageObserver
 * and is loaded with Picasso, or falls back to the node's icon resource or to the default album
 * art. The previous node's subscription is kept in artworkDisposable and disposed before each new
 * bind.
 */
package com.selrono.controlapp.dev.music.holders

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeActionType
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.core.data.service.Service
import com.selrono.core.images.SavantImageManager
import com.selrono.images.SavantImageObserver
import com.selrono.images.load
import com.squareup.picasso.Picasso
import com.evrino.mvi.views.MviListViewHolder
import io.reactivex.disposables.Disposable

class MusicSingleGridViewHolder(itemView: View, private val listener: OnMusicNodeClickListener, private val service: Service)
    : MviListViewHolder<MusicNode>(itemView) {

    /**
     * Saved before any bind, so that onBind can put the layout's foreground back after an earlier
     * bind of a node with no action cleared it.
     */
    private val foregroundDrawable: Drawable?
    private var artworkDisposable: Disposable? = null

    init {
        foregroundDrawable = containerView.findViewById<FrameLayout>(R.id.artworkContainer).foreground

        val padding = resources.getDimensionPixelSize(R.dimen.row02)
        val numColumns = resources.getInteger(R.integer.media_library_grid_columns)
        // These are the system display metrics, so the width is the full screen width, not the
        // width of the parent list.
        val displayMetrics = Resources.getSystem().displayMetrics
        // The screen is split into numColumns tiles with numColumns + 1 gaps of padding. For
        // example, 1080 px, 3 columns and 24 px padding give (1080 - 4 * 24) / 3 = 328 px, and
        // integer division drops any remainder.
        val calculatedWidth = (displayMetrics.widthPixels - ((numColumns + 1) * padding)) / numColumns

        containerView.findViewById<FrameLayout>(R.id.artworkContainer).layoutParams.apply {
            width = calculatedWidth
            height = calculatedWidth
            // The params are assigned back so that the view asks for a new layout at the square
            // size.
            containerView.findViewById<FrameLayout>(R.id.artworkContainer).layoutParams = this
        }

        // The text may run 25% wider than the artwork; a 328 px tile allows up to 410 px.
        containerView.findViewById<TextView>(R.id.titleTextView).maxWidth = (calculatedWidth * 1.25f).toInt()
        containerView.findViewById<TextView>(R.id.subtitleTextView).maxWidth = (calculatedWidth * 1.25f).toInt()
    }

    override fun onBind(item: MusicNode) {
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.title
        // Null or empty text is set to GONE so it takes no height in the tile.
        containerView.findViewById<TextView>(R.id.titleTextView).visibility =
                if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        containerView.findViewById<TextView>(R.id.subtitleTextView).text = item.subtitle
        containerView.findViewById<TextView>(R.id.subtitleTextView).visibility =
                if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE

        bindImage(item)

        // A recycled view may still hold a listener and foreground from an earlier node, so for
        // UNKNOWN both are cleared explicitly in the else branch.
        if (item.actionType != MusicNodeActionType.UNKNOWN) {
            containerView.findViewById<FrameLayout>(R.id.artworkContainer)
                    .setOnClickListener { boundItem?.let { listener.onNodeClicked(it) } }

            containerView.findViewById<FrameLayout>(R.id.artworkContainer).foreground = foregroundDrawable
        } else {
            containerView.findViewById<FrameLayout>(R.id.artworkContainer).setOnClickListener(null)
            containerView.findViewById<FrameLayout>(R.id.artworkContainer).foreground = null
        }
    }

    private fun bindImage(item: MusicNode) {
        // The request for the earlier node is disposed before this node's request starts on the
        // same recycled view.
        artworkDisposable?.let {
            it.dispose()
        }

        val fallbackDrawableRes = MusicViewUtils.getIconRes(item.icon)

        // Horizontal padding is reset to 0 because an earlier bind using the icon fallback may
        // have added it.
        if (item.artworkKey != null) {
            containerView.findViewById<ImageView>(R.id.artworkImageView).apply {
                setPadding(0, paddingTop, 0, paddingBottom)
            }
            artworkDisposable = SavantImageObserver.subscribe(this, item, SavantImageManager.ImageSize.LMQ_NOWPLAYING, service) { dataFile ->
                val errorResource = if (fallbackDrawableRes == 0) R.drawable.default_album_art else fallbackDrawableRes
                Picasso.get()
                        .load(dataFile, errorResource)
                        .placeholder(errorResource)
                        .apply {
                            // error() is set only when a real icon exists; otherwise only the
                            // resource given to load and to placeholder applies.
                            if (fallbackDrawableRes != 0) {
                                error(fallbackDrawableRes)
                            }
                        }
                        .into(containerView.findViewById<ImageView>(R.id.artworkImageView))
            }
        } else if (fallbackDrawableRes != 0) {
            // Support drawable fallbacks, need to shrink these icons a bit.
            val padding = context.resources.getDimensionPixelSize(R.dimen.row02)
            containerView.findViewById<ImageView>(R.id.artworkImageView).apply {
                setPadding(padding, paddingTop, padding, paddingBottom)
            }
            containerView.findViewById<ImageView>(R.id.artworkImageView).setImageResource(fallbackDrawableRes)
        } else {
            // With no artwork key and no icon, the default album art is shown with no horizontal
            // padding.
            containerView.findViewById<ImageView>(R.id.artworkImageView).apply {
                setPadding(0, paddingTop, 0, paddingBottom)
            }
            containerView.findViewById<ImageView>(R.id.artworkImageView).setImageResource(R.drawable.default_album_art)
        }
    }
}

/*
 * Drives one row of a music streamer list: row, submenu and play/pause taps go to the click
 * listener, and volume seek bar and button input go to the view model, each with whatever item is
 * bound at that moment. onBind treats boundItem as the previously shown item and compares it with
 * the incoming one. Play/pause icons, volume progress, mute icon, volume mode, artwork and the
 * active/inactive transition are refreshed only when their inputs differ or on the first bind. The
 * artwork subscription and two reusable colour animators are shared state across binds.
 * cancelAnimations stops the running transitions, and recycle and destroy dispose the artwork
 * subscription.
 */
package com.selrono.controlapp.dev.music.streamers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.selrono.animations.sonos.AudioBarAnimationView
import com.selrono.controlapp.R
import com.selrono.controlapp.volume.SingleTapDelta
import com.selrono.controlapp.volume.VolumeSeekBarListener
import com.selrono.controlapp.volume.view.SavantMasterVolumeButtonsListener
import com.selrono.controlapp.volume.view.SavantMasterVolumeView
import com.selrono.core.images.SavantImageManager
import com.selrono.data.volume.VolumeType
import com.selrono.images.SavantImageObserver
import com.selrono.images.load
import com.selrono.uielements.views.SquaredImageView
import com.squareup.picasso.Picasso
import com.evrino.mvi.extensions.setDrawableTint
import com.evrino.mvi.views.MviListViewHolder

import io.reactivex.disposables.Disposable

/**
 * Every callback reads boundItem at the moment it fires rather than capturing an item, so input
 * arriving before the first bind is ignored.
 */
class MusicStreamerViewHolder(itemView: View, private val listener: OnStreamerClickListener,
                              private val viewModel: MusicStreamersViewModel) : MviListViewHolder<MusicStreamerItem>(itemView) {
    /**
     * Subscription that feeds artwork files for the active item; it is replaced on each artwork
     * reload and disposed when the row turns inactive, is recycled or is destroyed.
     */
    private var artworkDisposable: Disposable? = null

    /**
     * One animator per target is reused across binds; each restart replaces its values and update
     * listener instead of creating a new animator.
     */
    private val streamerInfoColorAnimation = ValueAnimator()
    private val streamerTitleColorAnimation = ValueAnimator()
    /**
     * Interpolates ARGB colours channel by channel for both colour animators.
     */
    private val evaluator = ArgbEvaluator()

    companion object {
        // Duration in milliseconds for the three view property animations and the info background
        // colour animation.
        private const val ANIMATION_DURATION = 300L
    }

    init {
        // The listeners are attached once per holder, so they look up the current item lazily
        // instead of being reattached on every bind.
        itemView.setOnClickListener {
            boundItem?.let { listener.onStreamerClicked(it) }
        }

        containerView.findViewById<ImageView>(R.id.submenuButton).setOnClickListener {
            boundItem?.let { listener.onMenuIconClicked(it) }
        }

        containerView.findViewById<ImageView>(R.id.playPauseImageView).setOnClickListener {
            boundItem?.let { listener.onPlayPauseClicked(it) }
        }

        // Volume listeners are installed once here and cleared in onDestroy, since both capture
        // this holder.
        containerView.findViewById<SavantMasterVolumeView>(R.id.masterVolumeView).seekBarListener = createVolumeSeekBarListener()
        containerView.findViewById<SavantMasterVolumeView>(R.id.masterVolumeView).masterVolumeButtonsListener = createVolumeButtonsListener()

        // Selected state lets these text views scroll as a marquee when the layout sets marquee
        // ellipsizing.
        containerView.findViewById<TextView>(R.id.songNameTextView).isSelected = true
        containerView.findViewById<TextView>(R.id.artistNameTextView).isSelected = true
    }

    /**
     * onBind pushes progress only when the volume changes, so starting again re-applies the last
     * bound item's volume to the view.
     */
    override fun onStart() {
        super.onStart()
        boundItem?.masterVolume?.let {
            containerView.findViewById<SavantMasterVolumeView>(R.id.masterVolumeView).updateProgress(it)
        }
    }

    /**
     * Text is always rewritten, but every other view is updated only when the relevant fields
     * differ from the still-bound previous item.
     */
    override fun onBind(item: MusicStreamerItem) {
        containerView.findViewById<TextView>(R.id.streamerTitleTextView).text = item.title
        containerView.findViewById<TextView>(R.id.songNameTextView).text = item.songName
        containerView.findViewById<TextView>(R.id.artistNameTextView).text = item.artistName

        // The first bind always sets the icon; after that, the animated icon plays only when
        // isPaused flips. For example, false then false does nothing, while false then true pauses
        // the bars and plays pause-to-play.
        boundItem?.let {
            if (it.isPaused != item.isPaused)
                setupPlayPauseAnimations(item.isPaused)
        } ?: run { setupPlayPauseAnimations(item.isPaused) }

        // Volume views are only touched for active items; an inactive item leaves whatever they
        // last showed.
        if (item.isActive) {
            // A null or inactive previous item makes takeIf yield null, so the elvis branch
            // updates unconditionally. Previous active at 40 and new at 40 skips the update;
            // previous inactive always updates.
            boundItem?.takeIf { it.isActive }?.let {
                if (it.masterVolume != item.masterVolume)
                    updateVolume(item.masterVolume)
            } ?: updateVolume(item.masterVolume)

            // Volume is part of this check because in discrete mode the icon depends on the level,
            // e.g. going from 60 to 30 switches to the low-volume icon.
            boundItem?.takeIf { it.isActive }?.let {
                if (it.masterIsMuted != item.masterIsMuted ||
                    it.masterVolumeType != item.masterVolumeType ||
                    it.masterVolume != item.masterVolume)
                    updateMute(item.masterIsMuted, item.masterVolumeType, item.masterVolume)
            } ?: updateMute(item.masterIsMuted, item.masterVolumeType, item.masterVolume)

            // Switches between relative and discrete controls only when the type differs from the
            // previous active item's, including on the first bind.
            if (boundItem?.isActive != true || boundItem?.masterVolumeType != item.masterVolumeType)
                updateVolumeType(item)
        }

        setUpActiveView(item)
    }

    /**
     * Stops the divider, bar and info container property animations plus both colour animators, so
     * their end listeners and colour updates from an earlier transition do not run on top of a new
     * one.
     */
    override fun cancelAnimations() {
        super.cancelAnimations()
        containerView.findViewById<View>(R.id.divider).animate().cancel()
        containerView.findViewById<AudioBarAnimationView>(R.id.barAnimation).animate().cancel()
        containerView.findViewById<LinearLayout>(R.id.activeInfoContainer).animate().cancel()
        streamerTitleColorAnimation.cancel()
        streamerInfoColorAnimation.cancel()
    }

    override fun onRecycle() {
        super.onRecycle()
        cleanupViewHolder()
    }

    /**
     * Beyond the shared cleanup, detaches the volume listeners so the volume view no longer
     * references this holder.
     */
    override fun onDestroy() {
        super.onDestroy()
        cleanupViewHolder()
        containerView.findViewById<SavantMasterVolumeView>(R.id.masterVolumeView).seekBarListener = null
        containerView.findViewById<SavantMasterVolumeView>(R.id.masterVolumeView).masterVolumeButtonsListener = null
    }

    /**
     * Shared by recycle and destroy. Disposes the artwork subscription.
     */
    private fun cleanupViewHolder() {
        // Prevents an older subscription from delivering an image into a view that now shows
        // another item.
        artworkDisposable?.dispose()
    }
    
    /**
     * Maps seek bar gestures onto view model calls for the bound item: drag value, drag start,
     * repeat stop and single taps; a NO_CHANGE tap is ignored.
     */
    private fun createVolumeSeekBarListener() = VolumeSeekBarListener(
        lifecycleOwner = this,
        valueListener = { volume ->
            boundItem?.let { viewModel.updateMasterVolume(it, volume) }
        },
        startListener = { boundItem?.let { viewModel.updateStartVolumeStates(it) } },
        stopListener = { boundItem?.let { viewModel.masterRepeatStop(it) } },
        singleTapListener = { delta ->
            boundItem?.let {
                when (delta) {
                    SingleTapDelta.INCREMENT -> viewModel.incrementMasterVolume(it)
                    SingleTapDelta.DECREMENT -> viewModel.decrementMasterVolume(it)
                    SingleTapDelta.NO_CHANGE -> {}
                }
            }
        }
    )

    /**
     * Increment, decrement and mute buttons each forward to the view model with the bound item.
     */
    private fun createVolumeButtonsListener() = object : SavantMasterVolumeButtonsListener {
        override fun onMasterVolumeIncrementPressed() {
            boundItem?.let { viewModel.incrementMasterVolume(it) }
        }

        override fun onMasterVolumeDecrementPressed() {
            boundItem?.let { viewModel.decrementMasterVolume(it) }
        }

        override fun onMasterMutePressed() {
            boundItem?.let { viewModel.toggleMasterMute(it) }
        }
    }

    /**
     * Paused stops the audio bar animation and plays pause-to-play; playing resumes it and plays
     * play-to-pause. If the drawable cannot be created the current icon stays.
     */
    private fun setupPlayPauseAnimations(paused: Boolean) {
        if (paused) containerView.findViewById<AudioBarAnimationView>(R.id.barAnimation).pause()
        else containerView.findViewById<AudioBarAnimationView>(R.id.barAnimation).resume()

        val drawableId = if (paused) R.drawable.avd_pause_to_play else R.drawable.avd_play_to_pause
        val drawable = AnimatedVectorDrawableCompat.create(context, drawableId)
        drawable?.let {
            containerView.findViewById<ImageView>(R.id.playPauseImageView).setImageDrawable(it)
            it.start()
        }
    }

    private fun setUpActiveView(item: MusicStreamerItem) {
        // Artwork is only reloaded when the key or the active state changes. An inactive streamer
        // drops its subscription and cancels the pending Picasso load into the image view.
        if (boundItem?.artworkKey != item.artworkKey || boundItem?.isActive != item.isActive) {
            if (item.isActive) {
                val defaultArtworkResource = R.drawable.default_album_art
                // The previous subscription is dropped before subscribing again so only the newest
                // artwork key can reach the view.
                artworkDisposable?.dispose()
                // Requests the LMQ_THUMB size for the item's first service; every delivered file
                // is loaded with Picasso, using the default album art as placeholder.
                artworkDisposable = SavantImageObserver.subscribe(this, item, SavantImageManager.ImageSize.LMQ_THUMB, item.completeDevice.firstService,
                    observer = { imageFile ->
                        Picasso.get().load(imageFile, defaultArtworkResource)
                            .placeholder(defaultArtworkResource)
                            .into(containerView.findViewById<SquaredImageView>(R.id.artworkImageView))
                    })
            } else {
                artworkDisposable?.dispose()
                Picasso.get().cancelRequest(containerView.findViewById<SquaredImageView>(R.id.artworkImageView))
            }
        }

        // The transition runs on the first bind or when isActive flips, not on ordinary updates of
        // an already active or inactive row.
        if (boundItem == null || boundItem?.isActive != item.isActive) {
            animateActiveView(item.isActive)
        }
    }

    /**
     * Relative volume only distinguishes muted from unmuted. Discrete volume uses three states:
     * muted or 0 shows the muted icon and tints the seek bar, 50 or more shows the full icon, and
     * 1 to 49 shows the low icon; both unmuted cases clear the tint. For example, 30 unmuted gives
     * the low icon without tint.
     */
    private fun updateMute(isMuted: Boolean, volumeType: VolumeType, averageVolume: Int) {
        val masterVolumeView = containerView.findViewById<SavantMasterVolumeView>(R.id.masterVolumeView)

        when (volumeType) {
            VolumeType.RELATIVE -> {
                if (isMuted)
                    masterVolumeView.showMutedIcon()
                else
                    masterVolumeView.showVolumeIcon()
            }
            VolumeType.DISCRETE -> {
                if (isMuted || averageVolume == 0) {
                    masterVolumeView.showMutedIcon()
                    masterVolumeView.setSeekBarTint()
                } else if (averageVolume >= 50) {
                    masterVolumeView.showVolumeIcon()
                    masterVolumeView.clearSeekBarTint()
                } else {
                    masterVolumeView.showLowVolumeIcon()
                    masterVolumeView.clearSeekBarTint()
                }
            }
        }
    }

    private fun updateVolume(volume: Int) {
        containerView.findViewById<SavantMasterVolumeView>(R.id.masterVolumeView).updateProgress(volume)
    }

    /**
     * Called on the first active bind or when the type changes, switching the volume view between
     * relative buttons and a discrete seek bar.
     */
    private fun updateVolumeType(item: MusicStreamerItem) {
        when(item.masterVolumeType) {
            VolumeType.RELATIVE  -> containerView.findViewById<SavantMasterVolumeView>(R.id.masterVolumeView).showRelativeVolume()
            VolumeType.DISCRETE -> containerView.findViewById<SavantMasterVolumeView>(R.id.masterVolumeView).showDiscreteVolume()
        }
    }

    /**
     * Active slides views to translationY 0 and fades them to alpha 1. Inactive slides them up by
     * a quarter of their height and fades them to 0; an 8 px divider, for instance, moves to -2.
     * VISIBLE is set at animation start when showing and GONE at the end when hiding, so the views
     * stay visible while fading and take no space once hidden.
     */
    private fun animateActiveView(isActive: Boolean) {
        val dividerAlpha = if (isActive) 1F else 0F
        containerView.findViewById<View>(R.id.divider).animate()
            .translationY(if (isActive) 0F else -containerView.findViewById<View>(R.id.divider).height * 0.25f)
            .alpha(dividerAlpha)
            .setDuration(ANIMATION_DURATION)
            .setListener(object : AnimatorListenerAdapter()
            {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    if (isActive)
                        containerView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (!isActive)
                        containerView.findViewById<View>(R.id.divider).visibility = View.GONE
                }
            })

        // Unlike the other two views, the bar view gets its visibility set at the start in both
        // directions.
        containerView.findViewById<AudioBarAnimationView>(R.id.barAnimation).animate()
            .alpha(dividerAlpha)
            .setDuration(ANIMATION_DURATION)
            .setListener(object : AnimatorListenerAdapter()
            {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    containerView.findViewById<AudioBarAnimationView>(R.id.barAnimation).visibility = if (isActive) View.VISIBLE else View.GONE
                }
            })

        containerView.findViewById<LinearLayout>(R.id.activeInfoContainer).animate()
            .translationY(if (isActive) 0F else -containerView.findViewById<LinearLayout>(R.id.activeInfoContainer).height * 0.25f)
            .alpha(dividerAlpha)
            .setDuration(ANIMATION_DURATION)
            .setListener(object : AnimatorListenerAdapter()
            {
                // The info container's start callback also starts the background and title colour
                // transitions and retints the submenu icon, keeping them in step with the slide.
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    if (isActive)
                        containerView.findViewById<LinearLayout>(R.id.activeInfoContainer).visibility = View.VISIBLE
                    updateStreamerInfoBackground(isActive)

                    updateStreamerTitleColor(isActive)
                    containerView.findViewById<ImageView>(R.id.submenuButton).setDrawableTint(
                        if (isActive) R.color.color02shade05 else R.color.white_100
                    )
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (!isActive)
                        containerView.findViewById<LinearLayout>(R.id.activeInfoContainer).visibility = View.GONE
                }
            })

    }

    /**
     * Animates from the container's current colour, so an interrupted transition continues from
     * where it stopped. The cast requires the background to be a ColorDrawable; any other drawable
     * throws.
     */
    private fun updateStreamerInfoBackground(isActive: Boolean) {
        val toColorRes = if (isActive) R.color.white_100 else R.color.white_15
        val targetColor = ContextCompat.getColor(context, toColorRes)
        val background = containerView.findViewById<LinearLayout>(R.id.streamerInfoContainer).background as ColorDrawable
        streamerInfoColorAnimation.setObjectValues(background.color, targetColor)
        streamerInfoColorAnimation.setEvaluator(evaluator)
        // Removing old listeners keeps a single listener writing the colour, whatever the number
        // of earlier starts.
        streamerInfoColorAnimation.removeAllUpdateListeners()
        streamerInfoColorAnimation.addUpdateListener { animator ->
            containerView.findViewById<LinearLayout>(R.id.streamerInfoContainer).setBackgroundColor(animator.animatedValue as Int)
        }
        streamerInfoColorAnimation.duration = ANIMATION_DURATION
        streamerInfoColorAnimation.start()
    }

    /**
     * Fades the title from its current default text colour to the accent colour when active or
     * white when inactive. The animator is cancelled first, and because no duration is set here it
     * runs for the animator's default duration.
     */
    private fun updateStreamerTitleColor(isActive: Boolean) {
        val toColorRes = if (isActive) R.color.color03shade01 else R.color.white_100
        val targetColor = ContextCompat.getColor(context, toColorRes)
        val fromColor = containerView.findViewById<TextView>(R.id.streamerTitleTextView).textColors.defaultColor

        streamerTitleColorAnimation.cancel()
        streamerTitleColorAnimation.setObjectValues(fromColor, targetColor)
        streamerTitleColorAnimation.setEvaluator(evaluator)
        streamerTitleColorAnimation.removeAllUpdateListeners()
        streamerTitleColorAnimation.addUpdateListener { animator ->
            containerView.findViewById<TextView>(R.id.streamerTitleTextView).setTextColor(animator.animatedValue as Int)
        }
        streamerTitleColorAnimation.start()
    }
}

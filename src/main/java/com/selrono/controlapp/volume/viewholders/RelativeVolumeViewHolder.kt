/*
 * Shows one room as mute, increment and decrement buttons that ask for relative steps rather than
 * an absolute volume. The click listeners send a single step, and holding a button also starts a
 * runnable posted on itemView that repeats the step every REPEAT_DELAY ms. ACTION_UP or
 * ACTION_CANCEL removes that runnable and reports the release. onRecycle and onDestroy remove both
 * runnables, so a pending repeat does not keep firing for a row that is reused or torn down. Every
 * call to the listener goes through boundItem and does nothing when no item is bound.
 */
package com.selrono.controlapp.volume.viewholders

import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.selrono.controlapp.R
import com.selrono.controlapp.volume.OnDistributedVolumeListener
import com.selrono.controlapp.volume.VolumeDistributionListItem
import com.evrino.mvi.extensions.setDrawableTint
import com.evrino.mvi.views.MviListViewHolder

class RelativeVolumeViewHolder(itemView: View, private val listener: OnDistributedVolumeListener) : MviListViewHolder<VolumeDistributionListItem>(itemView) {
    private val incrementRunnable: Runnable
    private val decrementRunnable: Runnable

    init {
        // While a button is held, the step repeats every REPEAT_DELAY ms
        incrementRunnable = object : Runnable {
            override fun run() {
                // The runnable reposts itself before stepping, so the chain runs until
                // removeCallbacks stops it. A 450 ms hold fires it at 200 and 400 ms.
                itemView.postDelayed(this, REPEAT_DELAY)
                incrementVolume()
            }
        }

        decrementRunnable = object : Runnable {
            override fun run() {
                itemView.postDelayed(this, REPEAT_DELAY)
                decrementVolume()
            }
        }

        containerView.findViewById<ImageButton>(R.id.muteImageButton).setOnClickListener { muteVolume() }
        containerView.findViewById<ImageButton>(R.id.incrementImageButton).setOnClickListener { incrementVolume() }
        containerView.findViewById<ImageButton>(R.id.decrementImageButton).setOnClickListener { decrementVolume() }

        containerView.findViewById<ImageButton>(R.id.incrementImageButton).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Removing the runnable before posting keeps a repeated ACTION_DOWN from
                    // starting a second chain.
                    itemView.removeCallbacks(incrementRunnable)
                    itemView.postDelayed(incrementRunnable, REPEAT_DELAY)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    itemView.removeCallbacks(incrementRunnable)
                    buttonReleased()
                }
            }
            // Returning false leaves the event to the button's own handling, so its click listener
            // still runs.
            false
        }

        containerView.findViewById<ImageButton>(R.id.decrementImageButton).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    itemView.removeCallbacks(decrementRunnable)
                    itemView.postDelayed(decrementRunnable, REPEAT_DELAY)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    itemView.removeCallbacks(decrementRunnable)
                    buttonReleased()
                }
            }
            false
        }
    }

    override fun onBind(item: VolumeDistributionListItem) {
        containerView.findViewById<TextView>(R.id.roomNameTextView).text = item.room.name
        // Unlike the discrete row, the icon depends only on isMuted, because this row shows no
        // volume level.
        if (item.isMuted) {
            containerView.findViewById<ImageButton>(R.id.muteImageButton).setImageResource(R.drawable.ic_av_mute_48)
            containerView.findViewById<ImageButton>(R.id.muteImageButton).setDrawableTint(R.color.color04shade01)
        } else {
            containerView.findViewById<ImageButton>(R.id.muteImageButton).setImageResource(R.drawable.ic_volume_48)
            containerView.findViewById<ImageButton>(R.id.muteImageButton).setDrawableTint(R.color.white)
        }
    }

    /**
     * Stops any running repeat, so a recycled row does not keep sending steps.
     */
    override fun onRecycle() {
        itemView.removeCallbacks(incrementRunnable)
        itemView.removeCallbacks(decrementRunnable)
    }

    override fun onDestroy() {
        itemView.removeCallbacks(incrementRunnable)
        itemView.removeCallbacks(decrementRunnable)
    }

    private fun muteVolume() {
        // Asks for the inverse of the bound item's current mute state.
        boundItem?.let { listener.onMutePressed(it, !it.isMuted) }
    }

    private fun incrementVolume() {
        boundItem?.let { listener.onVolumeIncremented(it) }
    }

    private fun decrementVolume() {
        boundItem?.let { listener.onVolumeDecremented(it) }
    }

    /**
     * Tells the listener that a press on a step button has ended.
     */
    private fun buttonReleased() {
        boundItem?.let { listener.onRelativeButtonReleased(it) }
    }

    companion object {
        /**
         * The delay before the first repeat and between later ones, in milliseconds.
         */
        private const val REPEAT_DELAY = 200L
    }
}

/*
 * Shows a master volume panel. It inflates its layout and sends button clicks to an optional
 * buttons listener. Seek bar events go to an optional VolumeSeekBarListener. Callers switch icons,
 * tints, visible mode and background through its methods. Both listeners are nullable, so clicks
 * that arrive before a listener is set are dropped. Progress set from outside is skipped while the
 * user is dragging. On detach, the background fade is cancelled and the seek bar listener is
 * released.
 */
package com.selrono.controlapp.volume.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.volume.VolumeSeekBarListener
import com.selrono.elements.utillities.ThemeUtils
import com.evrino.mvi.extensions.setDrawableTint
import kotlinx.android.synthetic.main.layout_master_volume_container.view.*

class SavantMasterVolumeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // Held so that onDetachedFromWindow can cancel a running fade. Each animateBackground call
    // replaces it.
    private var backgroundAnimation: ViewPropertyAnimator? = null

    var masterVolumeButtonsListener: SavantMasterVolumeButtonsListener? = null

    // Custom setter attaches the listener to the seek bar
    var seekBarListener: VolumeSeekBarListener? = null
        set(value) {
            // The field is stored so updateProgress checks the same listener the seek bar calls.
            // Assigning null also removes the listener from the seek bar.
            field = value
            @Suppress("DEPRECATION")
            masterVolumeSeekBar?.setOnSeekBarChangeListener(value)
        }

    init {
        // This must come before the button setup below, because the synthetic view references
        // resolve to children of this inflated layout.
        inflate(context, R.layout.layout_master_volume_container, this)

        decrementImageButton.apply {
            setOnClickListener {
                // The listener is read at click time, so it can be set or replaced after
                // construction.
                masterVolumeButtonsListener?.onMasterVolumeDecrementPressed()
            }
        }

        incrementImageButton.apply {
            setOnClickListener {
                masterVolumeButtonsListener?.onMasterVolumeIncrementPressed()
            }
        }

        muteImageButton.apply {
            setOnClickListener {
                masterVolumeButtonsListener?.onMasterMutePressed()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops a pending fade from running on a view that is no longer attached.
        backgroundAnimation?.cancel()

        // This goes through the custom setter, so the seek bar's change listener is cleared too.
        seekBarListener = null
    }

    // Relative and discrete modes exclude each other: each method shows one view and hides the
    // other.
    fun showRelativeVolume() {
        relativeVolume.visibility = View.VISIBLE
        masterVolumeSeekBar.visibility = View.GONE
    } //fun showRelativeVolume

    fun showDiscreteVolume() {
        relativeVolume.visibility = View.GONE
        masterVolumeSeekBar.visibility = View.VISIBLE
    } //fun showDiscreteVolume

    fun showMutedIcon() {
        muteImageButton.setImageResource(R.drawable.ic_av_mute_48)
        muteImageButton.setDrawableTint(R.color.color04shade01)
    } //fun showMutedIcon

    fun showVolumeIcon() {
        muteImageButton.setImageResource(R.drawable.ic_volume_48)
        muteImageButton.setDrawableTint(R.color.white)
    } //fun showVolumeIcon

    fun showLowVolumeIcon() {
        muteImageButton.setImageResource(R.drawable.ic_volume_low_48)
        muteImageButton.setDrawableTint(R.color.white)
    } //fun showLowVolumeIcon

    // The color resource ID is resolved against this view's context before it is applied as a
    // tint.
    fun setSeekBarTint(@ColorRes color: Int = R.color.color01shade04) {
        ThemeUtils.setProgressBarTint(masterVolumeSeekBar, ContextCompat.getColor(context, color))
    } //fun setSeekBarTint

    fun clearSeekBarTint() {
        ThemeUtils.clearProgressBarTint(masterVolumeSeekBar)
    } //fun clearSeekBarTint

    fun updateBackgroundColor(@DrawableRes color: Int) {
        masterVolumeBackground.setBackgroundResource(color)
    } //fun updateBackgroundColor

    fun updateProgress(volume: Int) {
        // If no seek bar listener is set, the update is skipped. If one is set and reports
        // interacting, the update is also skipped, so the thumb doesn't jump under the user's
        // finger.
        seekBarListener?.let { listener ->
            if (listener.interacting) return

            masterVolumeSeekBar.progress = volume
        }
    } //fun updateProgress

    fun animateBackground(show: Boolean) {
        // The background fades fully in to 1 or out to 0 over 300 ms.
        val alpha = if (show) 1f else 0f
        backgroundAnimation = masterVolumeBackground.animate().alpha(alpha).setDuration(300).apply { start() }
    } // fun animateBackground
}

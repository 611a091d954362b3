/*
 * Shows a small volume popup when the hardware volume keys are pressed while no music is active on
 * the device, and forwards each press to VolumeDistributionViewModel. It registers with
 * KeyEventHost at construction and unregisters in onDestroyView. A key down shows the popup,
 * restarts the auto-hide timer, pulses a plus or minus icon and steps one room's volume, or the
 * master volume when room is null. A key up asks the view model to stop repeating. Separate state
 * subscriptions keep the title, progress bar, percentage and discrete-or-relative layout in step
 * with the view model.
 */
package com.selrono.controlapp.volume

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.PopupWindow

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.keyevent.KeyEventHost
import com.selrono.controlapp.framework.keyevent.KeyEventListener
import com.selrono.core.data.room.Room
import com.selrono.data.volume.VolumeType
import com.evrino.mvi.views.BaseViewController

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.volume_rocker_popup.*

class VolumeRockerViewController(
    private val parentView: View,
    private val room: Room?,
    private val keyEventHost: KeyEventHost,
    private val viewModel: VolumeDistributionViewModel) : BaseViewController(), KeyEventListener, LayoutContainer {
    private val context = parentView.context

    // The synthetic view references such as volumeIcon resolve against this inflated view through
    // LayoutContainer.
    override val containerView: View = LayoutInflater.from(context).inflate(R.layout.volume_rocker_popup, null, false)

    private val popupWindow = PopupWindow(containerView)
    // Grows from 80% to full size around the view's centre, giving a short pulse on each key
    // press.
    private val scaleAnimation = ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        this.duration = FADE_ANIMATION_DURATION
    }

    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // The no-argument Handler binds to the constructing thread's Looper, so the auto-hide runs on
    // that thread.
    private var handler: Handler? = Handler()
    private val autoDismissVolumeRunnable = Runnable {
        hide()
    }

    init {
        keyEventHost.registerKeyEventListener(this)
        volumeIcon.setColorFilter(ContextCompat.getColor(context, R.color.color04shade01))

        // In discrete mode the numeric layout shows and the plus/minus icon is gone, and the
        // reverse in relative mode.
        selectSubscribe(viewModel, VolumeDistributionViewState::masterVolumeType) {
            if(it == VolumeType.DISCRETE) {
                discreteLayout.isVisible = true
                volumeIcon.isGone = true
            } else {
                discreteLayout.isGone = true
                volumeIcon.isVisible = true
            }
        }

        selectSubscribe(viewModel, VolumeDistributionViewState::items) { items ->
            roomTextView.text = when {
                room != null -> room.name
                items.size == 1 -> items.first().room.name
                items.size > 1 -> context.getString(R.string.rooms_count, items.size)
                else -> ""
            }

            val volume = when {
                // With a fixed room, show that room's level, or 0 if no item matches its id.
                room != null -> items.firstOrNull { it.room.id == room.id }?.volume ?: 0
                // Without a room, show the truncated mean level, the same as masterVolumeLevel.
                items.isNotEmpty() -> items.sumBy { it.volume } / items.size
                else -> 0
            }

            progressBar.progress = volume
            percentageTextView.text = context.getString(R.string.percent_value, volume)
        }
    }

    override fun onDestroyView() {
        dismissPopup()
        keyEventHost.unregisterKeyEventListener(this)
        // Removing the pending runnable stops hide() from firing after the view is destroyed.
        handler?.removeCallbacks(autoDismissVolumeRunnable)
        volumeIcon.animation?.cancel()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // While music is active the key is not consumed, so returning false leaves it to
                // the system.
                if (audioManager.isMusicActive == false) {
                    show()
                    // Each press restarts the 3000 ms timer, so the popup stays up until 3 s after
                    // the last press.
                    animateRelativeVolume(R.drawable.volume_toast_plus24)
                    if (room != null) {
                        viewModel.incrementVolume(room)
                    } else {
                        viewModel.incrementMasterVolume()
                    }
                    return true
                }
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (audioManager.isMusicActive == false) {
                    show()
                    animateRelativeVolume(R.drawable.volume_toast_minus24)
                    if (room != null) {
                        viewModel.decrementVolume(room)
                    } else {
                        viewModel.decrementMasterVolume()
                    }
                    return true
                }
            }
        }
        return false
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Key up is consumed only under the same no-music condition as key down, ending the view
        // model's repeat.
        if (audioManager.isMusicActive == false) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    if (audioManager.isMusicActive == false) {
                        if (room != null) {
                            viewModel.repeatStop(room)
                        } else {
                            viewModel.masterRepeatStop()
                        }
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun animateRelativeVolume(@DrawableRes drawableRes: Int) {
        volumeIcon.setImageResource(drawableRes)
        // The icon is hidden in discrete mode, so only relative mode gets the pulse, though the
        // image is still swapped.
        if (volumeIcon.isVisible) {
            volumeIcon.animation?.cancel()
            volumeIcon.startAnimation(scaleAnimation)
        }
    }

    private fun show() {
        // Restarting the timer before showing means repeated presses extend the visible time, not
        // stack timers.
        startAutoDismissTimer()
        showPopup()
    }

    private fun hide() {
        handler?.removeCallbacks(autoDismissVolumeRunnable)
        dismissPopup()
    }

    private fun startAutoDismissTimer() {
        // Clearing the pending runnable first keeps only one hide scheduled at a time.
        handler?.removeCallbacks(autoDismissVolumeRunnable)
        handler?.postDelayed(autoDismissVolumeRunnable, POPUP_SHOW_DURATION)
    }

    private fun showPopup() {
        popupWindow.animationStyle = R.style.dialog_animation_fade
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0)
        // The popup's pixel size is applied after showing; e.g. 180×60 dp at density 2.0 gives
        // 360×120 px.
        popupWindow.update(toDp(POPUP_WIDTH_DP), toDp(POPUP_HEIGHT_DP))
    }

    private fun dismissPopup() {
        popupWindow.dismiss()
    }

    // Converts dp to pixels, truncating fractions; e.g. 60 dp at density 1.33 gives 79.8, so 79
    // px.
    private fun toDp(dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale).toInt()
    }

    companion object {
        const val POPUP_WIDTH_DP = 180
        const val POPUP_HEIGHT_DP = 60
        /**
         * Milliseconds after the last key press before the popup hides itself.
         */
        private const val POPUP_SHOW_DURATION = 3000L
        private const val FADE_ANIMATION_DURATION = 200L
    }
}

/*
 * Turns seek bar touch events and custom tap and long-press events into caller-supplied callbacks.
 * Value changes go to the throttled base listener through valueListener. Touch start, touch stop,
 * single tap and long press each call their own lambda, and any lambda left unset does nothing.
 */
package com.selrono.controlapp.volume

import android.widget.SeekBar
import androidx.lifecycle.LifecycleOwner
import com.selrono.uielements.progressbars.SavantSeekBar
import com.evrino.mvi.views.ThrottledSeekBarListener
import java.util.concurrent.TimeUnit

/**
 * Listener intended to wrap around ThrottledSeekBarListener, while capturing seek bar changes
 * and invoking a secondary callback when those changes occur.
 */

class VolumeSeekBarListener(lifecycleOwner: LifecycleOwner,
                            interval: Long = 0,
                            unit: TimeUnit = TimeUnit.MILLISECONDS,
                            valueListener: (Int) -> Unit,
                            private val startListener: (Int) -> Unit = {},
                            private val stopListener: () -> Unit = { },
                            private val singleTapListener: (delta: SingleTapDelta) -> Unit = {},
                            private val longPressListener: () -> Unit = {})
    : ThrottledSeekBarListener(lifecycleOwner, interval, unit, valueListener), SavantSeekBar.EventListener {

    // The base handling runs first, then the start callback gets the progress the bar showed when
    // the touch began.
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        super.onStartTrackingTouch(seekBar)
        startListener.invoke(seekBar.progress)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        super.onStopTrackingTouch(seekBar)
        stopListener.invoke()
    }

    // Only the sign of delta is passed on, never its size: 5 gives INCREMENT, -3 gives DECREMENT
    // and 0 gives NO_CHANGE.
    override fun onSeekBarSingleTap(seekBar: SeekBar, delta: Int) {
        val seekBarDelta = when {
            delta > 0 -> SingleTapDelta.INCREMENT
            delta < 0 -> SingleTapDelta.DECREMENT
            else -> SingleTapDelta.NO_CHANGE
        }

        singleTapListener.invoke(seekBarDelta)
    }

    // A long press carries no value, so the callback takes no argument.
    override fun onSeekBarLongPress(seekBar: SeekBar) {
        longPressListener.invoke()
    }
}

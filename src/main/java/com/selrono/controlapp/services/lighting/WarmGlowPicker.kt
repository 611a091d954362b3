/*
 * A slider view for picking a warm white temperature between 2140 K and 3014 K. It maps seek bar
 * progress to kelvin and back, and shows the value rounded to 10 K as a hint such as "2580K". A
 * user drag goes through the seek bar listener, which turns progress into kelvin and passes a
 * WhiteTemperature to the single registered OnKelvinChangedListener. setCustomWarmGlowValue works
 * the other way, setting the bar from code. The thumb can be hidden, and any later progress change
 * shows it again.
 */
package com.selrono.controlapp.services.lighting

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.uielements.progressbars.WarmGlowSeekBar
import kotlinx.android.synthetic.main.warm_glow_picker.view.*
import savant.savantmvp.model.environmental.lighting.WhiteTemperature

class WarmGlowPicker @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null,
        style: Int = 0
) : ConstraintLayout(context, attr, style) {

    companion object {
        const val MIN_WARM_GLOW = 2140
        const val MAX_WARM_GLOW = 3014

        /**
         * Span of the slider in kelvin, 874, by which a progress percentage is scaled.
         */
        const val WARM_GLOW_RANGE = MAX_WARM_GLOW - MIN_WARM_GLOW
    }

    /**
     * Only one listener is held, and setting another replaces it. Until one is set, slider events
     * reach no one.
     */
    private var kelvinChangedListener: OnKelvinChangedListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.warm_glow_picker, this)

        warmGlowSeekbar.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                kelvinChangedListener?.onKelvinInteractionStopped()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                kelvinChangedListener?.onKelvinInteractionStarted()
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Any progress change, including one applied from code, makes a hidden thumb
                // visible again.
                hideSeekBarThumb(false)

                // Changes made from code are not reported back to the listener, so a value set
                // through setCustomWarmGlowValue does not echo out as a kelvin change.
                if (fromUser) {
                    // Progress is treated as a percentage: 50 gives 2140 + 0.5 × 874 = 2577 after
                    // truncation to Int.
                    val temperature = ((MIN_WARM_GLOW + ((progress / 100f) * WARM_GLOW_RANGE)).toInt())
                    // Rounds to the nearest 10 K, with a last digit of 5 rounding up, so 2577
                    // becomes 2570 + 10 = 2580.
                    val kelvinStepOfTenValue =  temperature / 10 * 10 +  if ((temperature % 10 >= 5)) 10 else 0
                    warmGlowSeekbar.hintText = "${kelvinStepOfTenValue}K"
                    kelvinChangedListener?.onKelvinChanged(WhiteTemperature.convertKelvinToHSRGBW(kelvinStepOfTenValue))
                }
            }
        })
    }

    fun setBackgroundGradient() {
        warmGlowContainer.background = WhiteTemperature.gradientForWarmGlowBackground()
    }

    /**
     * Returns early when the thumb is already in the requested state, so the drawable is swapped
     * only on a real change.
     */
    fun hideSeekBarThumb(hide: Boolean) {
        if (hide == warmGlowSeekbar.thumbHidden)
            return
        warmGlowSeekbar.thumbHidden = hide
        context?.let {
            val drawable = if (hide) {
                ContextCompat.getDrawable(it, R.drawable.transparent)
            } else {
                ContextCompat.getDrawable(it, R.drawable.kelvin_picker_thumb)
            }
            warmGlowSeekbar.thumb = drawable
        }
        // Runs after the flag is updated, even when no context was available to swap the drawable.
        warmGlowSeekbar.updateThumb()
    }

    fun setCustomWarmGlowValue(kelvinValue: Int, fromUser: Boolean = false) {
        // A value outside 2140–3014 clears the hint and leaves the bar's progress where it was.
        if (MIN_WARM_GLOW > kelvinValue || MAX_WARM_GLOW < kelvinValue) {
            warmGlowSeekbar.hintText = ""
        } else {
            // Inverse of the drag mapping: 3000 K gives 860 / 874 × 100 ≈ 98.4, which rounds to
            // 98.
            val progress = Math.round((kelvinValue - MIN_WARM_GLOW).toFloat() / WARM_GLOW_RANGE * 100)
            // Deferred to the bar's message queue rather than applied at once, while the hint
            // below is set immediately.
            warmGlowSeekbar.post {
                warmGlowSeekbar.setCustomProgress(progress, fromUser)
            }
            // Uses the same nearest-10 rounding as a drag, but on the exact input, so 3004 K shows
            // as 3000K.
            val kelvinStepOfTenValue =  kelvinValue / 10 * 10 +  if ((kelvinValue % 10 >= 5)) 10 else 0
            warmGlowSeekbar.hintText = "${kelvinStepOfTenValue}K"
        }
    }

    fun setOnKelvinChangedListener(listener: OnKelvinChangedListener) {
        kelvinChangedListener = listener
    }

    interface OnKelvinChangedListener {
        fun onKelvinChanged(warmGlowValue: WhiteTemperature)
        fun onKelvinInteractionStarted()
        fun onKelvinInteractionStopped()
    }
}

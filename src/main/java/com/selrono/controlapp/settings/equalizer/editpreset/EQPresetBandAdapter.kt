/*
 * Renders each equalizer band as a row with a frequency label, a dB readout, a slider and
 * plus/minus buttons. Slider drags and button taps all send a new amplitude to the view model's
 * updateBandAmplitude, and onBind redraws the row from the bound band. The holder's
 * userInteracting flag, true while a finger is on the slider, keeps onBind from moving the slider
 * during a drag.
 */
package com.selrono.controlapp.settings.equalizer.editpreset

import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.settings.equalizer.model.EqualizerPresetBand
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.equalizer_preset_band.view.*
import java.util.Locale

class EQPresetBandAdapter(fragment: Fragment, val viewModel: EQEditPresetViewModel) : MviListAdapter<EqualizerPresetBand>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out EqualizerPresetBand> {
        return LocalViewHolder(parent.inflate(R.layout.equalizer_preset_band))
    }

    inner class LocalViewHolder(itemView: View) : MviListViewHolder<EqualizerPresetBand>(itemView) {

        /**
         * Set on touch start and cleared on touch stop; onBind reads it before repositioning the
         * slider.
         */
        private var userInteracting = false

        init {
            // The range 0..24 maps to amplitudes -12..12 through the offset of 12 used in
            // onProgressChanged and onBind.
            containerView.amplitudeSlider.max = 24
            containerView.amplitudeSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Progress changes not made by the user, such as those set from onBind, are
                    // not sent back to the view model.
                    if (fromUser) {
                        boundItem?.let { band ->
                            val amplitude = progress - 12
                            // The dB readout is updated at once rather than waiting for a rebind.
                            bindAmplitude(amplitude)
                            viewModel.updateBandAmplitude(band, amplitude)
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    userInteracting = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    userInteracting = false
                }
            })

            containerView.plusButton.setOnClickListener {
                // Steps one dB up from the bound band's stored amplitude, not from the slider
                // position.
                boundItem?.let { band ->
                    viewModel.updateBandAmplitude(band, band.amplitude + 1)
                }
            }

            containerView.minusButton.setOnClickListener {
                boundItem?.let { band ->
                    viewModel.updateBandAmplitude(band, band.amplitude - 1)
                }
            }
        }

        override fun onBind(item: EqualizerPresetBand) {
            containerView.frequencyText.text = getFrequencyDisplayValue(item.frequency)
            bindAmplitude(item.amplitude)
            if (!userInteracting) {
                // slider progress is offset by 12 so that amplitudes from -12 to 12 fit into 0..24
                containerView.amplitudeSlider.post {
                    // Posting queues the slider update to run after the current bind pass on the
                    // UI thread.
                    containerView.amplitudeSlider.setCustomProgress(item.amplitude + 12, false)
                }
            }
        }

        fun bindAmplitude(amplitude: Int) {
            containerView.amplitudeText.text = String.format(Locale.getDefault(), "%ddB", amplitude)
        }

        private fun getFrequencyDisplayValue(frequency: Int) : String {
            // For example, 250 gives "250Hz", 2000 gives "2kHz" and 2500 gives "2.5kHz".
            return if (frequency < 1000) {
                "${frequency}Hz"
            } else {
                val kHz = frequency.toFloat() / 1000
                if (frequency % 1000 == 0) {
                    "${kHz.toInt()}kHz"
                } else {
                    // With no locale passed, the default locale decides the decimal separator,
                    // which may be a comma.
                    String.format("%.1fkHz", kHz)
                }
            }
        }
    }
}

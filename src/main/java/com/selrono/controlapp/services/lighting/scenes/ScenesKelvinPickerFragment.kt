/*
 * Scene version of the kelvin picker; it changes only how a kelvin value is applied to the bar.
 */
package com.selrono.controlapp.services.lighting.scenes

import com.selrono.controlapp.services.lighting.KelvinTemperaturesFragment
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(ScenesKelvinPickerPresenter::class)
class ScenesKelvinPickerFragment : KelvinTemperaturesFragment() {

    override fun setCustomKelvinValue(kelvinValue: Int, fromUser: Boolean) {
        // Passes the kelvin value itself as the progress, posted to the bar's message queue.
        kelvinBar.post {
            kelvinBar.setCustomProgress(kelvinValue, fromUser)
        }
    }

}

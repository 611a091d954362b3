/*
 * Reports whether the current service can be tuned directly, judged by its request names:
 * non-satellite services need SetRadioFrequency, satellite services need SetChannel.
 */
package com.selrono.controlapp.services.av.radio

import com.selrono.Savant
import com.selrono.controlapp.services.ServiceGrouping
import com.selrono.core.data.service.Service
import savant.savantmvp.presenters.SavantPresenter

class RadioTabHostFragmentPresenter : SavantPresenter<RadioTabHostFragment>() {

    fun supportsSetFrequency(currentService: Service?): Boolean {
        // A null control data, service or service ID falls through to false; the first matching
        // request returns true.
        Savant.control.data?.let {data ->
            currentService?.serviceID?.let {val isSatRadio = ServiceGrouping.isSatRadio(it)
                data.getRequests(currentService).forEach {
                    if (it.request.contains("SetRadioFrequency") && !isSatRadio ||
                            it.request.contains("SetChannel") && isSatRadio) {
                        return true
                    }
                }}
        }
        return false
    }
}

/*
 * Decides which optional CD tabs to offer by checking the current service's valid command strings
 * for number pad and playback commands. The fragment sets currentService before asking.
 */
package com.selrono.controlapp.services.av.cd

import com.selrono.controlapp.services.requests.RequestUtils
import com.selrono.controlapp.view.numberpad.NumberPadUtils
import com.selrono.core.data.service.Service
import savant.savantmvp.presenters.SavantPresenter

class CDTabHostPresenter : SavantPresenter<CDTabHostFragment>() {

    var currentService: Service? = null

    /**
     * Read once on first use without locking. A null service gives an empty list, and later
     * service changes don't refresh it.
     */
    private val validStrings: List<String> by lazy(LazyThreadSafetyMode.NONE) {
        currentService?.validCommandString ?: emptyList()
    }

    fun hasNumPadCommands(): Boolean {
        val numPadCommands = NumberPadUtils.createNumberPadCommands(currentService, validStrings)
        return !numPadCommands.isEmpty()
    }

    fun hasTransportCommands(): Boolean {
        val controlPadCommands = RequestUtils.getPlaybackRequests(currentService ?: return false, validStrings, true)
        return !controlPadCommands.isEmpty()
    }
}

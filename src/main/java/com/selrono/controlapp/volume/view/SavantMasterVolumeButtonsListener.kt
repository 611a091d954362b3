/*
 * Callbacks for the master volume view's decrement, increment and mute buttons.
 */
package com.selrono.controlapp.volume.view

interface SavantMasterVolumeButtonsListener {

    fun onMasterVolumeIncrementPressed()

    fun onMasterVolumeDecrementPressed()

    fun onMasterMutePressed()
}

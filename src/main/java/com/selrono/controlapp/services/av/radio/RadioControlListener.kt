/*
 * Callbacks through which the radio fragment pushes display text and cancels title clearing.
 */
package com.selrono.controlapp.services.av.radio

interface RadioControlListener {
    fun setFreqInfo(label: String?)

    fun setTitleInfo(label: String?)

    fun setSubTitleInfo(label: String?)

    fun removeClearTitleRunnable()

    fun postClearTitleRunnable()
}

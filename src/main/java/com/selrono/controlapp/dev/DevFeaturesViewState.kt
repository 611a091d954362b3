/*
 * Holds the feature entries, empty until the view model's init fills it.
 */
package com.selrono.controlapp.dev

import com.evrino.mvi.MviState

data class DevFeaturesViewState(
        val features: List<DevFeatureItem> = emptyList()
) : MviState

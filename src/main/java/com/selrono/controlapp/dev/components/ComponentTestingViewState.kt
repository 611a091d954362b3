/*
 * Immutable screen state; the component list is empty until the repository first emits.
 */
package com.selrono.controlapp.dev.components

import com.selrono.config.components.EDMComponent
import com.evrino.mvi.MviState

data class ComponentTestingViewState(
    val components: List<EDMComponent> = emptyList()
) : MviState

/*
 * Holds a grid-tied flag plus separate lists of mode numbers and mode names, both empty by
 * default.
 */
package com.selrono.controlapp.dev.energy.model

data class MicrogridConfig(
        val isGridTied: Boolean = false,
        val modes: List<Int> = emptyList(),
        val clpModeNames: List<String> = emptyList())

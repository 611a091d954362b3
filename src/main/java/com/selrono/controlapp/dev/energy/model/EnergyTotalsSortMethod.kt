/*
 * Offers two orderings for energy totals: alphabetical or by power.
 */
package com.selrono.controlapp.dev.energy.model

enum class EnergyTotalsSortMethod {
    ALPHABETICAL, POWER
}

/*
 * Sealed parent of every row type shown in the energy totals list.
 */
package com.selrono.controlapp.dev.energy.totals

sealed class EnergyTotalsListItem

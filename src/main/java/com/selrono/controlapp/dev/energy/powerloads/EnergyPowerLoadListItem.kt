/*
 * Sealed base that lets one adapter list zone headers and load rows together.
 */
package com.selrono.controlapp.dev.energy.powerloads

sealed class EnergyPowerLoadListItem

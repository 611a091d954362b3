/*
 * Two usage kinds; nodes lacking a production classification count as consumption.
 */
package com.selrono.controlapp.dev.energy.model

enum class EnergyUsageType { CONSUMPTION, PRODUCTION }

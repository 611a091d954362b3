/*
 * Associates a string id with a single integer power reading.
 */
package com.selrono.controlapp.dev.energy.model

data class NodePower(val id: String, val power: Int)

/*
 * Marker interface with no members, bound to BatteryModelImpl.
 */
package com.selrono.data.battery

interface BatteryModel

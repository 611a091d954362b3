/*
 * Holds one service's volume level and mute state, and classifies that service as discrete or
 * relative.
 */
package com.selrono.data.volume

import com.selrono.core.data.service.Service

data class ServiceVolume(val service: Service, val volume: Int = 0, val isMuted: Boolean = false) {
    /**
     * Declared in the body, so it stays out of equals and hashCode; each copy recomputes it from
     * service.
     */
    val volumeType = if (service.hasDiscreteVolume) VolumeType.DISCRETE else VolumeType.RELATIVE
}

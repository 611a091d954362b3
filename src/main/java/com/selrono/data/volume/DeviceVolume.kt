package com.selrono.data.volume

import com.selrono.core.data.SavantDevice
import com.selrono.core.data.service.Service

data class DeviceVolume(
    val device: SavantDevice,
    val serviceVolumes: Set<ServiceVolume> = emptySet()
) {
    /**
     * An empty set counts as DISCRETE, because all() is true when there are no elements.
     */
    val volumeType: VolumeType by lazy {
        if (serviceVolumes.all { it.volumeType == VolumeType.DISCRETE }) {
            VolumeType.DISCRETE
        } else {
            VolumeType.RELATIVE
        }
    }

    /**
     * Integer average of the service levels, rounded down, or 0 when there are no services. For
     * example, 33 and 34 give 33.
     */
    val volume: Int by lazy {

        var sum = 0
        if (serviceVolumes.isNotEmpty()) {
            for (serviceVolume in serviceVolumes) {
                sum += serviceVolume.volume
            }
            sum /= serviceVolumes.size
        }

        sum
    }

    /**
     * True only when every service is muted. An empty set also counts as muted.
     */
    val isMuted: Boolean by lazy {
        serviceVolumes.all { it.isMuted }
    }

    /**
     * This will set the mute state of this device.
     *
     * @param mute Boolean representing the mute state for this service.
     * @return The updated [DeviceVolume]
     */
    fun setMute(mute: Boolean, service: Service? = null): DeviceVolume {
        val updatedVolumes = serviceVolumes.mapTo(HashSet()) {
            // A null service mutes or unmutes every service. Otherwise only the matching service
            // changes.
            when (service) {
                null -> it.copy(isMuted = mute)
                it.service -> it.copy(isMuted = mute)
                else -> it
            }
        }
        return this.copy(serviceVolumes = updatedVolumes)
    }

    /**
     * This will return an updated version of [DeviceVolume]
     *
     * @param volume Integer [0-100]
     * @param initialLevel The initial [DeviceVolume] before any updates have taken place.
     *
     * @return The updated [DeviceVolume]
     */
    fun setVolume(volume: Int, initialLevel: DeviceVolume): DeviceVolume {
        val initial = initialLevel.volume
        val change = volume - initial
        // The change is a fraction of the average's headroom toward 100 when raising, or toward 0
        // when lowering. For example, going from 40 to 70 gives 30/60 = 0.5.
        val pct = change / (if (change > 0) 100 - initial else initial).toFloat()
        val initialMap = initialLevel.serviceVolumes.associateBy { it.service }
        val volumes = HashSet<ServiceVolume>()

        for (serviceVolume in serviceVolumes) {
            var updated = serviceVolume
            // Services missing from initialLevel keep their current volume.
            val initialLevel = initialMap[serviceVolume.service]
            if (initialLevel != null) {
                val initial = initialLevel.volume
                // Each service moves the same fraction of its own headroom. At 0.5, a service at
                // 20 goes to 0.5*80+20 = 60.
                val newVolume = pct * (if (change > 0) (100 - initial) else initial) + initial
                updated = updated.copy(volume = newVolume.toInt().coerceIn(0, 100))
            }
            volumes.add(updated)
        }

        return copy(serviceVolumes = volumes)
    }

    /**
     * Will set discrete services to the device volume +2
     *
     * @return The updated [DeviceVolume]
     */
    fun incrementVolume(): DeviceVolume {
        val volumes = HashSet<ServiceVolume>()
        for (serviceVolume in serviceVolumes) {
            val updated = when (serviceVolume.volumeType) {
                VolumeType.RELATIVE -> serviceVolume
                // Each discrete service is set to the device average plus 2, so discrete services
                // that differed end at the same level.
                VolumeType.DISCRETE -> serviceVolume.copy(volume = (volume + 2).coerceIn(0, 100))
            }
            volumes.add(updated)
        }

        return copy(serviceVolumes = volumes)
    }

    /**
     * Will set discrete services to the device volume -2
     *
     * @return The updated [DeviceVolume]
     */
    fun decrementVolume(): DeviceVolume {
        val volumes = HashSet<ServiceVolume>()
        for (serviceVolume in serviceVolumes) {
            val updated = when (serviceVolume.volumeType) {
                VolumeType.RELATIVE -> serviceVolume
                VolumeType.DISCRETE -> serviceVolume.copy(volume = (volume - 2).coerceIn(0, 100))
            }
            volumes.add(updated)
        }

        return copy(serviceVolumes = volumes)
    }
}

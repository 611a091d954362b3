@file:JvmName("AutoFinishRegistration")

package com.selrono.controlapp.framework.autofinish

import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room

/**
 * Registers the keys that end a screen about [device]: with a room, the device's services in that
 * room (finishing when they go inactive there); without one, the device as a whole.
 *
 * @throws IllegalArgumentException when the device has no service in the room
 */
fun registerDevice(host: AutoFinishHost, device: SavantDevice, room: Room?) {
    if (room == null) {
        host.registerKey(SavantDeviceAutoFinishKey(device.identifier))
    } else {
        val services = device.getServicesForRoom(room)
        require(services.isNotEmpty()) { "Device ${device.identifier} has no service in room ${room.name}" }
        services.forEach { host.registerKey(ServiceAutoFinishKey(it)) }
    }
}

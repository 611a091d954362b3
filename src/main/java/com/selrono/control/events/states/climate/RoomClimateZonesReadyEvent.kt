/*
 * Event carrying a room's climate zone strings, held in a private list.
 */
package com.selrono.control.events.states.climate

class RoomClimateZonesReadyEvent constructor(private val climateZonesInRoom: List<String>)

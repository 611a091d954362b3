/*
 * Reports an entry service and its boolean call status as a value-compared event.
 */
package com.selrono.control.events.states.env

import com.selrono.core.data.service.Service

data class EntryCallStatusUpdateEvent(val entryService: Service, val status: Boolean)

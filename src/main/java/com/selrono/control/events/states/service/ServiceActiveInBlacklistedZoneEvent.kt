package com.selrono.control.events.states.service

/**
 * This event states that a service is active in a zone even though zone based service blacklisting
 * prohibits the service.
 *
 * @param  serviceIdentifier  The ID of the service
 */
class ServiceActiveInBlacklistedZoneEvent (serviceIdentifier: String, flag: Boolean)

/*
 * Carries no data, so only the event's type conveys anything.
 */
package com.selrono.control.events.systemstatus

class CacheClearEvent

package com.selrono.control.events.logs;

/**
 * A helper class for when logs are requested.
 */
public class LogsRequestedEvent {
}

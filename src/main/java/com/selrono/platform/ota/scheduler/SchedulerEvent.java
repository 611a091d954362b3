/*
 * Event with no fields, posted on each PeriodicScheduler tick.
 */
package com.selrono.platform.ota.scheduler;

public class SchedulerEvent {
}

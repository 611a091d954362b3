/*
 * Marker type for schedulers; adds nothing to Startable's contract.
 */
package com.selrono.platform.ota.scheduler;

import com.selrono.platform.Startable;

public interface Scheduler extends Startable {
}

/*
 * Copies time from a TimeSource into a TimeSetter once at start and again on each HostTimeEvent
 * posted on the Otto bus; a null time is skipped.
 */
package com.selrono.platform.clock;

import com.selrono.control.events.time.HostTimeEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

public class TimeSync {
    private TimeSource mSource;
    private TimeSetter mSetter;
    private Bus mBus;

    public TimeSync(Bus bus, TimeSource source, TimeSetter setter) {
        mBus = bus;
        mSource = source;
        mSetter = setter;
    }

    /**
     * Registers before the first sync, so host-time events posted afterwards trigger further
     * syncs.
     */
    public void start() {
        mBus.register(this);
        syncTime();
    }

    @Subscribe public void onTimeUpdated(HostTimeEvent event) {
        syncTime();
    }

    private void syncTime() {
        Calendar time = mSource.getTime();
        if (time != null ) {
            mSetter.setTime(time);
        }
    }
}

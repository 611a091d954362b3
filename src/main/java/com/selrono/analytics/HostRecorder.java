/*
 * Sends events whose scope allows the host to the host through Savant.control, marking them for
 * cloud forwarding when both this recorder and the scope allow it. While control is not ready,
 * events wait in a small buffer that is sent and emptied when a HomeReadyEvent arrives on
 * SavantBus. The constructor registers the recorder on the bus, so that event must be posted after
 * construction to flush the buffer.
 */
package com.selrono.analytics;

import com.selrono.Savant;
import com.selrono.control.events.SavantBus;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class HostRecorder implements AnalyticRecorder {
    /**
     * Set to false by the no-argument constructor; HOST_AND_CLOUD events are then sent without the
     * forward flag.
     */
    boolean hostForwardsToCloud;
    List<AnalyticEvent> pendingEvents;
    
    public HostRecorder(){
        this(false);
    }
    
    public HostRecorder(boolean hostForwardsToCloud){
        this.hostForwardsToCloud = hostForwardsToCloud;
        this.pendingEvents = new ArrayList<>();
        start();
    }
    
    @Override
    public void recordEvent(AnalyticEvent event) {
        AnalyticScope scope = event.getScope();
        // LOCAL_ONLY events are dropped here.
        if (scope.supportsHost()) {
            if (hostForwardsToCloud && scope.supportsCloud()) {
                event.setShouldForwardToCloud(true);
            }

            if (Savant.control.isReady()) {
                Savant.control.sendMessage(event);
            } else {
                addPending(event);
            }
        }
    }

    @Override
    public void flush() {

    }

    public void start(){
        SavantBus.shared.register(this);
    }

    @Subscribe
    public void onHomeReady(HomeReadyEvent event){
        sendPending();
    }

    private synchronized void addPending(AnalyticEvent event){
        pendingEvents.add(event);
        // Keep at most five pending events in memory
        if (pendingEvents.size() > 5) {
            pendingEvents.remove(0);
        }
    }

    private synchronized void sendPending(){
        for (AnalyticEvent event : pendingEvents) {
            Savant.control.sendMessage(event);
        }
        pendingEvents.clear();
    }
}

/*
 * Builds lists of micro-interaction items for an AV service, each list grouping the transport or
 * tuning requests that serve one role, such as play/pause, next, or channel up and down. Every
 * method resolves AVRequests constants against the given service through getRequest, wraps each
 * result in a MicroInteractionItem and returns a new ArrayList in the order the requests are
 * added.
 */
package com.selrono.controlapp.microinteractions;

import com.selrono.controlapp.services.requests.AVRequests;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.List;

public class MicroInterRequestFilters {

    /**
     * The first item is a two-state toggle with PAUSE as its on request, PLAY as its off request
     * and "CurrentPauseStatus" as its state key. Because MicroInteractionItem.getIcon shows the
     * off icon while status is true, a true pause status shows the PLAY icon. PAUSE then appears
     * again as a plain single-request item, followed by STOP.
     */
    public static List<MicroInteractionItem> getAllPossiblePlayPause(Service service) {
        List<MicroInteractionItem> items = new ArrayList<>();
        items.add(new MicroInteractionItem(AVRequests.PAUSE.getRequest(service),
                                            AVRequests.PLAY.getRequest(service),
                                            "CurrentPauseStatus"));
        items.add(new MicroInteractionItem(AVRequests.PAUSE.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.STOP.getRequest(service)));
        return items;
    }

    /**
     * Returns a one-element list holding only PLAY, as a plain item with no toggle state.
     */
    public static List<MicroInteractionItem> getIRPlayItem(Service service) {
        List<MicroInteractionItem> items = new ArrayList<>();
        items.add(new MicroInteractionItem(AVRequests.PLAY.getRequest(service)));
        return items;
    }

    public static List<MicroInteractionItem> getIRPauseStop(Service service) {
        List<MicroInteractionItem> items = new ArrayList<>();
        items.add(new MicroInteractionItem(AVRequests.PAUSE.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.STOP.getRequest(service)));
        return items;
    }

    /**
     * Collects six forward-moving requests, from ADVANCE to SCAN_UP, each as a plain item that
     * does not dismiss on click.
     */
    public static List<MicroInteractionItem> getAllPossibleNext(Service service) {
        List<MicroInteractionItem> items = new ArrayList<>();
        items.add(new MicroInteractionItem(AVRequests.ADVANCE.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.SKIP_UP.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.SKIP_FORWARD_30_SECONDS.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.FAST_PLAY_FORWARD.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.FAST_FORWARD.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.SCAN_UP.getRequest(service)));
        return items;
    }

    /**
     * Gathers the five upward tuning requests across analog, digital, tuner, seek and radio;
     * getAllChannelDown mirrors it with the matching down requests in the same order.
     */
    public static List<MicroInteractionItem> getAllChannelUp(Service service) {
        List<MicroInteractionItem> items = new ArrayList<>();
        items.add(new MicroInteractionItem(AVRequests.CHANNEL_ANALOG_UP.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.CHANNEL_DIGITAL_UP.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.TUNE_UP.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.SEEK_UP.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.RADIO_CHANNEL_UP.getRequest(service)));
        return items;
    }

    public static List<MicroInteractionItem> getAllChannelDown(Service service) {
        List<MicroInteractionItem> items = new ArrayList<>();
        items.add(new MicroInteractionItem(AVRequests.CHANNEL_ANALOG_DOWN.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.CHANNEL_DIGITAL_DOWN.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.TUNE_DOWN.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.SEEK_DOWN.getRequest(service)));
        items.add(new MicroInteractionItem(AVRequests.RADIO_CHANNEL_DOWN.getRequest(service)));
        return items;
    }
}

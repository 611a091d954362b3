package com.selrono.controlapp.services.requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pair;

import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class RequestUtils {

    /**
     * Apply a {@link RequestOption} to a {@link Service} to produce a {@link Request} with the
     * appropriate labels and icons of the supplied service.
     *
     * @param requestOption   The request definition and a set of choices for labels/icons.
     * @param service         The service to apply the request definition to.
     * @return                The resolved request.
     */
    public static Request applyRequestOption(RequestOption requestOption, Service service) {
        // Returns null rather than an empty Request when either argument is missing.
        if (service == null || requestOption == null) {
            return null;
        }
        Request request = new Request(requestOption.request);
        // A null choice map leaves that field at 0. The label then falls back to the request
        // string, and no icon or sub-label is shown.
        if (requestOption.labels != null) {
            request.setLabelRes(getChoiceForService(requestOption.labels, service));
        }
        if (requestOption.icons != null) {
            request.setIconRes(getChoiceForService(requestOption.icons, service));
        }
        if (requestOption.subLabels != null) {
            request.setSubLabelRes(getChoiceForService(requestOption.subLabels, service));
        }
        return request;
    }

    /**
     * Using a {@link SimpleArrayMap} of known possible selections, determine which
     * value best matches the supplied service. This is used to find the best resource
     * reference to represent a command.
     *
     * @param choices   A set of choices keyed by service ID and brand.
     * @param service   The service to match against.
     * @return          The best option of the set.
     */
    private static int getChoiceForService(@NonNull SimpleArrayMap<String, Integer> choices,
                                           @NonNull Service service) {

        // If there's just one option, take that as a default
        if (choices.size() == 1) {
            // A single entry wins whatever its key, even one naming another brand. A null value
            // gives 0.
            return choices.valueAt(0) != null ? choices.valueAt(0) : 0;
        }

        // Search for a match for serviceID.brand
        Integer choice = null;
        // Lookup runs most specific first: "serviceID.brand", then brand, then serviceID, then
        // "default". Each step runs only if nothing was found yet and its key part is non-empty.
        if (!TextUtils.isEmpty(service.serviceID) && !TextUtils.isEmpty(service.brand)) {
            choice = choices.get(service.serviceID + "." + service.brand); // ex: "21.DirecTV".
        }

        // Search for a match for brand
        if (choice == null && !TextUtils.isEmpty(service.brand)) {
            choice = choices.get(service.brand);
        }

        // Search for a match for serviceID
        if (choice == null && !TextUtils.isEmpty(service.serviceID)) {
            choice = choices.get(service.serviceID);
        }

        // Search for a match for default
        if (choice == null) {
            choice = choices.get("default");
        }

        // 0 means no resource, which Request treats as unset.
        return choice != null ? choice : 0;
    }

    /**
     * Given a set of request options, resolve them against a given service.
     * See {@link RequestUtils#applyRequestOption(RequestOption, Service)}
     *
     * @param service         The service to apply the options against.
     * @param requestOptions  A set of request options to apply
     * @return                A List of instantiated Requests
     */
    public static List<Request> createRequests(Service service, Collection<RequestOption> requestOptions) {
        // Never returns null. A missing service or option set gives an empty list.
        List<Request> requests = new ArrayList<>();
        if (service == null || requestOptions == null) {
            return requests;
        }

        for (RequestOption requestOption : requestOptions) {
            // An allAVRequests entry with the same request string replaces the caller's option, so
            // its labels and icons take precedence.
            RequestOption overriddenOption = RequestFilters.allAVRequests.get(requestOption.request);
            Request resolvedRequest = overriddenOption != null ? overriddenOption.getRequest(service) :
                                                                 requestOption.getRequest(service);
            requests.add(resolvedRequest);
        }
        return requests;
    }

    public static LinkedList<Request> filterCommands(@NonNull Service service,
                                                     @NonNull List<RequestOption> possibleCommands,
                                                     @NonNull List<String> allowedCommands) {
        LinkedList<Request> filteredCommands = new LinkedList<>();

        // A null list yields an empty result. The output follows possibleCommands order, not
        // allowedCommands order.
        if (possibleCommands != null) {
            for (RequestOption possibleCommand : possibleCommands) {
                if (allowedCommands.contains(possibleCommand.request)) {
                    filteredCommands.add(possibleCommand.getRequest(service));
                }
            }
        }
        return filteredCommands;
    }

    public static ArrayList<Request> getPlaybackRequests(@NonNull Service service,
                                                         @NonNull List<String> commands,
                                                         boolean pad) {
        LinkedList<Request> transportBackCommands = filterCommands(service, RequestFilters.allTransportBackCommands, commands);
        LinkedList<Request> transportGenericCommands = filterCommands(service, RequestFilters.allGenericTransportCommands, commands);
        LinkedList<Request> transportForwardCommands = filterCommands(service, RequestFilters.allTransportForwardCommands, commands);
        
        // This method will sort the lists so that "back" commands that have an associated "forward"
        // command will be pushed toward the center of the grid. Basically, the pairs of commands
        // we want to get as tightly clustered as possible.
        pairBackForwardCommands(transportBackCommands, transportForwardCommands);

        ArrayList<Request> orderedRequests = new ArrayList<>();

        // Set once a back is placed, so a spacer can keep a following generic from sitting next to
        // it.
        boolean lastWasBack = false;

        // Each loop pass fills a left, middle and right slot in turn. The left prefers back, the
        // middle generic, the right forward. Every pass removes at least one command, so the loop
        // ends when all three lists are empty.
        int totalCount;
        // MAIN LOOP
        while(!transportBackCommands.isEmpty()
                || !transportGenericCommands.isEmpty()
                || !transportForwardCommands.isEmpty()) {

            // If there is a Back available, pick from that first.
            if (!transportBackCommands.isEmpty()) {
                // Backs come off the front, where the partnered ones were moved. Their forwards
                // also come off the front in the right slot, so a pair lands in the same pass.
                orderedRequests.add(transportBackCommands.removeFirst());
                lastWasBack = true;
            } else if (!transportGenericCommands.isEmpty()) {
                // If there are no backs, but there are generics, start with one of those. This
                // will leave a blank spot before any Forwards that show up.
                // If the only available tiles are a single Generic, then just pad out the whole grid.

                totalCount = transportBackCommands.size() + transportGenericCommands.size() + transportForwardCommands.size();

                // If the last command was a back, and the total count is big enough, we need
                // to add an extra space to prevent a lone generic from hugging the back button.
                if (lastWasBack && (totalCount > 3 || totalCount == 1)) {
                    // Example: after a back, with 4 commands left, a spacer precedes the generic.
                    // With 2 or 3 left, no spacer is added.
                    orderedRequests.add(new Request(""));
                }

                orderedRequests.add(transportGenericCommands.removeFirst());

            } else if (!transportForwardCommands.isEmpty()) {
                // If there are no backs and no generics, but there is at least one forward,
                // take the last forward.
                orderedRequests.add(transportForwardCommands.removeLast());
            }

            if (!transportGenericCommands.isEmpty()) {
                orderedRequests.add(transportGenericCommands.removeFirst());
            } else if (!transportBackCommands.isEmpty()) {
                // With generics used up, the middle slot takes backs from the end, where
                // unpartnered ones sit.
                orderedRequests.add(transportBackCommands.removeLast());
            } else if (!transportForwardCommands.isEmpty()) {
                orderedRequests.add(transportForwardCommands.removeLast());
            }

            if (!transportForwardCommands.isEmpty()) {
                orderedRequests.add(transportForwardCommands.removeFirst());
            } else if (!transportGenericCommands.isEmpty()) {

                orderedRequests.add(transportGenericCommands.removeFirst());
                if (transportGenericCommands.size() == 1) {
                    // After adding a Generic, if there's only one left, the next row starts without a back.
                    lastWasBack = false;
                }

            } else if (!transportBackCommands.isEmpty()) {
                orderedRequests.add(transportBackCommands.removeLast());
            }
        }

        // For purposes of display, always pad out the tile list to produce a grid,
        // rather than leaving hanging tiles.
        if (orderedRequests.size() <= 9 && pad) {
            // Padding happens only when requested and at most nine tiles exist. This first loop
            // completes the last row of three with blanks that keep their background.
            while (orderedRequests.size() % 3 != 0) {
                orderedRequests.add(new Request(""));
            }
            // Then plain blanks with no background fill the grid to nine. Example: 4 tiles get 2
            // background blanks (6), then 3 plain blanks (9).
            while (orderedRequests.size() < 9) {
                Request blankRequest = new Request("");
                blankRequest.setShouldHaveBackground(false);
                orderedRequests.add(blankRequest);
            }
        }

        return orderedRequests;
    }

    private static void pairBackForwardCommands(List<Request> transportBackCommands,
                                                List<Request> transportForwardCommands) {
        // Works on copies, then writes the result back, so the caller's own list instances end up
        // reordered in place.
        LinkedList<Request> backs = new LinkedList<>(transportBackCommands);
        LinkedList<Request> forwards = new LinkedList<>(transportForwardCommands);

        // Walks pairings from last to first. Each matched pair is moved to the front, so the first
        // pairing ends up frontmost. An unmatched half is moved to the back.
        for (int i = RequestFilters.transportCommandPairings.size() - 1; i >= 0; i--) {
            Pair<RequestOption[], RequestOption[]> backForwardRequestPair = RequestFilters.transportCommandPairings.get(i);

            Request backPartner = null;
            Request forwardPartner = null;

            for (RequestOption backRequest : backForwardRequestPair.first) {
                // Matching is by request string only. The first option of the pairing present in
                // the list wins.
                int backIndex = backs.indexOf(new Request(backRequest.request));

                if (backIndex != -1) {
                    backPartner = backs.get(backIndex);
                    break;
                }
            }

            for (RequestOption forwardRequest : backForwardRequestPair.second) {
                int forwardIndex = forwards.indexOf(new Request(forwardRequest.request));

                if (forwardIndex != -1) {
                    forwardPartner = forwards.get(forwardIndex);
                    break;
                }
            }

            if (backPartner != null && forwardPartner != null) {
                // Move both partners to the front of their lists.
                backs.remove(backPartner);
                backs.addFirst(backPartner);
                forwards.remove(forwardPartner);
                forwards.addFirst(forwardPartner);
            } else if (backPartner != null) {
                backs.remove(backPartner);
                backs.addLast(backPartner);
            } else if (forwardPartner != null) {
                forwards.remove(forwardPartner);
                forwards.addLast(forwardPartner);
            }
        }

        transportBackCommands.clear();
        transportBackCommands.addAll(backs);

        transportForwardCommands.clear();
        transportForwardCommands.addAll(forwards);
    }

    public static List<Request> getGestureRequests(@NonNull Service service, @NonNull List<String> allNativeCommands) {
        // The options go through createRequests, so allAVRequests overrides still apply.
        List<RequestOption> requestOptions = getGestureRequestOptions(service, allNativeCommands);
        return createRequests(service, requestOptions);
    }

    /**
     * Option order here becomes tile order. In an else-if chain only the first available command
     * is offered: EXIT over RETURN, and MY_DVR over INFO over LIST.
     */
    public static List<RequestOption> getGestureRequestOptions(@NonNull Service service, @NonNull List<String> allNativeCommands) {
        List<RequestOption> options = new ArrayList<>();

        if (ServiceTypes.isSmartTV(service)) {
            if (allNativeCommands.contains(AVRequests.BACK.request)) {
                options.add(AVRequests.BACK);
            }
            if (allNativeCommands.contains(AVRequests.APPS.request)) {
                options.add(AVRequests.APPS);
            }
            // EXIT is never offered on smart TVs whose brand is exactly "sony". The comparison is
            // case-sensitive.
            if (!"sony".equals(service.brand) && allNativeCommands.contains(AVRequests.EXIT.request)) {
                options.add(AVRequests.EXIT);
            }
        } else if (ServiceTypes.isSurveillance(service)) {
            if (allNativeCommands.contains(AVRequests.EXIT.request)) {
                options.add(AVRequests.EXIT);
            }
            if (allNativeCommands.contains(AVRequests.PAN_TILT_ZOOM.request)) {
                options.add(AVRequests.PAN_TILT_ZOOM);
            }
            if (allNativeCommands.contains(AVRequests.MENU.request)) {
                options.add(AVRequests.MENU);
            }
        } else {
            if (allNativeCommands.contains(AVRequests.EXIT.request)) {
                options.add(AVRequests.EXIT);
            } else if (allNativeCommands.contains(AVRequests.RETURN.request)) {
                options.add(AVRequests.RETURN);
            }

            if (allNativeCommands.contains(AVRequests.MY_DVR.request)) {
                options.add(AVRequests.MY_DVR);
            } else if (allNativeCommands.contains(AVRequests.INFO.request)) {
                options.add(AVRequests.INFO);
            } else if (allNativeCommands.contains(AVRequests.LIST.request)) {
                options.add(AVRequests.LIST);
            }

            if (allNativeCommands.contains(AVRequests.GUIDE.request)) {
                options.add(AVRequests.GUIDE);
            }

            if (allNativeCommands.contains(AVRequests.LAST.request)) {
                options.add(AVRequests.LAST);
            }
        }

        return options;
    }
}

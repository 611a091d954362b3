package com.selrono.controlapp.view.numberpad;

import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.controlapp.services.requests.AVRequests;
import com.selrono.controlapp.services.requests.Request;
import com.selrono.controlapp.services.requests.RequestFilters;
import com.selrono.controlapp.services.requests.RequestUtils;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NumberPadUtils {

    /**
     * Builds a 12-entry keypad list. Entries 0-8 come from the fallback number commands, entry 9
     * is the bottom-left button, 10 is zero and 11 is the bottom-right button. When there are no
     * candidates, the empty candidate list itself is returned.
     */
    public static List<Request> createNumberPadCommands(Service service, List<String> potentialCommandOverrides) {
        // Retrieve the requests that are possibly the buttons on a number pad
        List<Request> possibleNumberPadRequests = RequestUtils.filterCommands(service, RequestFilters.possibleNumberPadCommands, potentialCommandOverrides);

        // If the candidate requests are empty, it must not have a number pad
        if (possibleNumberPadRequests.isEmpty()) return possibleNumberPadRequests;

        // Create the fallback number commands
        final List<Request> fallbackNumberRequests = RequestUtils.createRequests(service, RequestFilters.fallbackNumberCommands);

        // Copy possibleNumberPadRequests into a Queue
        LinkedList<Request> possibleNumberPadCommandsQueue = new LinkedList<>(possibleNumberPadRequests);

        // Remove all commands from possibleNumberPadCommandsQueue if matching a fallbackNumberRequest
        possibleNumberPadCommandsQueue.removeAll(fallbackNumberRequests);

        // Create test candidates for bottom left button
        final List<Request> bottomLeftCandidateRequests = RequestUtils.createRequests(service, RequestFilters.numberPadBottomLeftCandidates);
        // Always prefer our bottomLeftCandidates over remaining service commands
        Request bottomLeftButton = null;
        // The first candidate in list order that is still queued wins. Fallback numbers were
        // already removed from the queue, so a candidate equal to a fallback number is never
        // chosen.
        for (Request bottomLeftCandidate : bottomLeftCandidateRequests) {
            if (possibleNumberPadCommandsQueue.contains(bottomLeftCandidate)) {
                bottomLeftButton = bottomLeftCandidate;
                break;
            }
        }

        // Create test candidates for bottom right button
        final List<Request> bottomRightCandidateRequests = RequestUtils.createRequests(service, RequestFilters.numberPadBottomRightCandidates);
        // Always prefer our bottomRightCandidates over remaining service commands
        Request bottomRightButton = null;
        for (Request bottomRightCandidate : bottomRightCandidateRequests) {
            if (possibleNumberPadCommandsQueue.contains(bottomRightCandidate)) {
                bottomRightButton = bottomRightCandidate;
                break;
            }
        }

        // Remove the bottom left and right button command if necessary
        if (bottomLeftButton != null) possibleNumberPadCommandsQueue.remove(bottomLeftButton);
        // Both removals happen before any pop, so a pop never returns a request that was already
        // picked. Each remove drops only the first equal entry.
        if (bottomRightButton != null) possibleNumberPadCommandsQueue.remove(bottomRightButton);

        // If no candidate was found for the bottom left or right button, pop what's next if the
        // queue isn't empty, otherwise use a blank request
        if (bottomLeftButton == null) bottomLeftButton = possibleNumberPadCommandsQueue.isEmpty() ? new Request("") : possibleNumberPadCommandsQueue.pop();
        if (bottomRightButton == null) bottomRightButton = possibleNumberPadCommandsQueue.isEmpty() ? new Request("") : possibleNumberPadCommandsQueue.pop();

        // Zero always comes from AVRequests, whatever the service lists.
        Request zeroButton = AVRequests.NUM_ZERO.getRequest(service);

        // Build final number pad, using null for empty spaces
        final List<Request> numberPadRequests = new ArrayList<>();
        // The list always gets exactly 12 entries, so the set calls at 9-11 stay in bounds.
        // Fallback entries beyond 12 are ignored, and missing ones become null.
        for (int i = 0; i < 12; i++) {
            if (i < fallbackNumberRequests.size())
                numberPadRequests.add(i, fallbackNumberRequests.get(i));
            else numberPadRequests.add(i, null);
        }

        // Swap out standard numbers for discovered numbers
        numberPadRequests.set(9, bottomLeftButton);
        numberPadRequests.set(10, zeroButton);
        numberPadRequests.set(11, bottomRightButton);

        return numberPadRequests;
    }

    /**
     * For radio services, entry 9 is replaced and zero and enter are inserted at 10 and 11,
     * shifting any later entries. Other services get the fallback list unchanged. The radio path
     * needs at least 10 fallback entries, or set(9) throws IndexOutOfBoundsException.
     */
    public static List<Request> createRadioNumPadCommands(Service service) {
        // Create the normal number requests, to be overridden by radio tweaks
        List<Request> requests = RequestUtils.createRequests(service, RequestFilters.fallbackNumberCommands);

        if (ServiceGrouping.isRadio(service.getServiceId())) {
            if (ServiceTypes.isFMRadio(service) || ServiceTypes.isMultibandRadio(service))
                requests.set(9, AVRequests.NUM_POINT.getRequest(service));
            else {
                // Remove this button for non-fm, non-multiband radios by replacing it with a blank request
                requests.set(9, new Request(""));
            }
            requests.add(10, AVRequests.NUM_ZERO.getRequest(service));
            requests.add(11, AVRequests.NUM_ENTER.getRequest(service));
        }

        return requests;
    }
}

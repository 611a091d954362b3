/*
 * Builds the sets of quick-action buttons shown in a dialog for a device entry, and turns a tapped
 * button back into control requests. generateMicroInteractionMap collects each device's active
 * services and may put grouped entries first. It then adds one entry per service, with buttons
 * picked by service kind: AV, lighting, fan or shade. sendRequest later reads the tapped item's
 * requestOn string. It either switches on the string constants declared here for lighting, fan and
 * shade, or sends the AV request strings to each service in the entry's activeServices. Button
 * choice reads live state from Savant.states while the list is built, so a list shows the state at
 * that moment.
 */
package com.selrono.controlapp.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.selrono.Savant;
import com.selrono.control.messaging.environment.FanRequests;
import com.selrono.control.messaging.environment.LightRequests;
import com.selrono.control.messaging.shades.ShadeRequests;
import com.selrono.control.utility.AliasUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.dialogs.MicroInteractionClimateFragment;
import com.selrono.controlapp.dialogs.MicroInteractionDialogFragment;
import com.selrono.controlapp.microinteractions.MicroInterRequestFilters;
import com.selrono.controlapp.microinteractions.MicroInteractionItem;
import com.selrono.controlapp.microinteractions.MicroInteractionService;
import com.selrono.controlapp.services.DeviceItem;
import com.selrono.controlapp.services.ServiceEntry;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.controlapp.services.requests.AVRequests;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MicroInteractionUtils {

    /**
     * Command keys stored as the requestOn of lighting, fan and shade items. sendLightingRequest,
     * sendFanRequest and sendShadeRequest switch on these exact strings, so a new key needs a
     * matching case there or a tap on it does nothing.
     */
    public static final String LIGHTS_OFF = "lights_off";

    public static final String LIGHTS_ON_BRIGHT = "lights_high";

    public static final String LIGHTS_ON_MED = "lights_med";

    public static final String LIGHTS_ON_DIM = "lights_dim";

    public static final String FANS_OFF = "fans_off";

    public static final String FANS_LOW = "fans_low";

    public static final String FANS_MED = "fans_med";

    public static final String FANS_HIGH = "fans_high";

    public static final String SHADES_OPEN = "shades_open";

    public static final String SHADES_CLOSE = "shades_close";

    public static final String SHADES_HALF = "shades_half";

    public static final String SHADES_STOP = "shades_stop";

    /**
     * The global shade keys are produced when there is no room. sendShadeRequest sends them with a
     * null room whatever room is passed in. SHADES_HALF, SHADES_STOP and SHADES_GLOBAL_HALF have
     * cases in sendShadeRequest, but generateShadeButtons never creates them.
     */
    public static final String SHADES_GLOBAL_CLOSE = "shades_global_close";

    public static final String SHADES_GLOBAL_OPEN = "shades_global_open";

    public static final String SHADES_GLOBAL_HALF = "shades_global_half";



    public static void showMicroInteraction(FragmentManager fragmentManager, ServiceEntry serviceEntry, Room room,
                                            View view, MicroInteractionDialogFragment.MicroInteractionListener listener) {
        // The listener is attached before show so that callbacks from the dialog reach the caller.
        // The dialog is shown with a null tag.
        MicroInteractionDialogFragment microInteractionFragment = MicroInteractionDialogFragment.newInstance(serviceEntry, view, room);
        microInteractionFragment.setDialogListener(listener);
        microInteractionFragment.show(fragmentManager, null);
    }

    /**
     * Generates a list of micro-interaction services for the active services of an entry,
     * preceded by grouped entries when several services are active. These services are
     * scanned to find the enabled commands that represent their micro-interactions.
     *
     * @param context       The current Context.
     * @param serviceEntry  The entry containing all services for a device
     * @param room          The current room, used to identify room type and generate commands.
     * @return              Returns a {@List<MicroInteractionService>} list.
     */
    public static List<MicroInteractionService> generateMicroInteractionMap(Context context, ServiceEntry serviceEntry, Room room) {
        List<MicroInteractionService> microInteractionServices = new ArrayList<>();
        // Maps each device to its active services. Devices with no active service are left out, so
        // an empty map gives an empty result.
        Map<DeviceItem, List<Service>> activeServicesMap = getDeviceActiveServices(serviceEntry);

        // With several devices, grouped entries are added only if at least one device has two or
        // more active services. For example, device A with 2 and device B with 1 gives a grouped
        // entry for both A and B. A with 1 and B with 1 gives no grouped entries.
        if (activeServicesMap.size() > 1) {
            boolean showWholeHomeOption = false;
            for (List<Service> services : activeServicesMap.values()) {
                if (services.size() > 1) {
                    showWholeHomeOption = true;
                    break;
                }
            }
            if (showWholeHomeOption) {
                for (Map.Entry<DeviceItem, List<Service>> entry : activeServicesMap.entrySet()) {
                    // The copy of the first service has its zone cleared, so the grouped entry is
                    // not tied to one zone. Its AV buttons come from that first service alone. The
                    // full service list is passed as activeServices, so sendAVRequests sends each
                    // command to every service in the group.
                    Service firstDeviceServiceCopy = new Service(entry.getValue().get(0));
                    firstDeviceServiceCopy.zone = null;
                    microInteractionServices.add(new MicroInteractionService(
                            firstDeviceServiceCopy,
                            generateAVButtons(firstDeviceServiceCopy),
                            null,
                            AliasUtils.getServiceGroupAlias(entry.getKey().device),
                            entry.getValue()));
                }
            }
        } else if (activeServicesMap.size() == 1) {
            // A single device with two or more active services gets one entry labelled with the
            // whole-home string. A single service gets no grouped entry, only its own entry below.
            List<Service> activeServices = activeServicesMap.values().iterator().next();
            if (activeServices.size() > 1) {
                Service firstDeviceServiceCopy = new Service(activeServices.get(0));
                firstDeviceServiceCopy.zone = null;
                microInteractionServices.add(new MicroInteractionService(
                        firstDeviceServiceCopy,
                        generateAVButtons(firstDeviceServiceCopy),
                        null,
                        context.getString(R.string.whole_home),
                        activeServices));
            }
        }

        // All active services are flattened into one list, so each one also gets its own entry
        // after any grouped entries.
        List<Service> services = new ArrayList<>();
        for (List<Service> deviceServices : activeServicesMap.values()) {
            services.addAll(deviceServices);
        }
        // The sort orders by zone name. A pair where either zone is null compares as equal, so
        // null-zone services are not moved to either end.
        Collections.sort(services, (service1, service2) -> {
            if (service1.zone != null && service2.zone != null) {
                return service1.zone.compareTo(service2.zone);
            } else {
                return 0;
            }
        });

        // The first matching kind decides the buttons. A service that is not AV, lighting, fan or
        // shade gets no entry.
        for (Service service: services) {
            if (ServiceTypes.isAV(service)) {
                microInteractionServices.add(new MicroInteractionService(service, generateAVButtons(service), room, service.zone));
            }
            else if (ServiceTypes.isLighting(service)) {
                microInteractionServices.add(new MicroInteractionService(service, generateLightingButtons(room), room, service.zone));
            }
            else if (ServiceTypes.isFan(service)) {
                microInteractionServices.add(new MicroInteractionService(service, generateFanButtons(context, room), room, service.zone));
            }
            else if(ServiceTypes.isShade(service)) {
                microInteractionServices.add(new MicroInteractionService(service, generateShadeButtons(context, room), room, service.zone));
            }
        }
        return microInteractionServices;
    }


    /**
     * Produces Close then Open, so position 0 closes and position 1 opens. With a room the keys
     * act on that room. Without one the global keys are used.
     */
    private static List<MicroInteractionItem> generateShadeButtons(Context context, Room room){
        List<MicroInteractionItem> shadeCommands = new ArrayList<>();
        if(room != null){
            shadeCommands.add(new MicroInteractionItem(true, context.getString(R.string.close), SHADES_CLOSE));
            shadeCommands.add(new MicroInteractionItem(true, context.getString(R.string.open), SHADES_OPEN));
        }else{
            shadeCommands.add(new MicroInteractionItem(true, context.getString(R.string.close), SHADES_GLOBAL_CLOSE));
            shadeCommands.add(new MicroInteractionItem(true, context.getString(R.string.open), SHADES_GLOBAL_OPEN));
        }
        return shadeCommands;
    }

    /**
     * Without a room, the only possible button is Off, shown when the global light status is on;
     * otherwise the list is empty.
     */
    private static List<MicroInteractionItem> generateLightingButtons(Room room) {
        List<MicroInteractionItem> microInteractionItems = new ArrayList<>();
        if(room != null) {
            // Off is offered only while the room's lights are on.
            if (Savant.states.getEnvironmentalValues().getLightsOn(room)) {
                microInteractionItems.add(new MicroInteractionItem(R.drawable.ic_lighting_micro_off_48, true, LIGHTS_OFF));
            }
            // With dimmers: room lights on gives Off, Dim, Med and Bright (4 buttons); lights off
            // gives Dim, Med and Bright. Without dimmers: lights on gives Off only, lights off
            // gives Bright only.
            if (room.hasDimmers) {
                microInteractionItems.add(new MicroInteractionItem(R.drawable.ic_lighting_micro_dim_48, true, LIGHTS_ON_DIM));
                microInteractionItems.add(new MicroInteractionItem(R.drawable.ic_lighting_micro_mid_48, true, LIGHTS_ON_MED));
                microInteractionItems.add(new MicroInteractionItem(R.drawable.ic_lighting_micro_bright_48, true, LIGHTS_ON_BRIGHT));
            }
            else if (!Savant.states.getEnvironmentalValues().getLightsOn(room)) {
                microInteractionItems.add(new MicroInteractionItem(R.drawable.ic_lighting_micro_bright_48, true, LIGHTS_ON_BRIGHT));
            }
        } else {
            if(Savant.states.getGlobalValues().getGlobalLightStatus()) {
                microInteractionItems.add(new MicroInteractionItem(R.drawable.ic_lighting_micro_off_48, true, LIGHTS_OFF));
            }
        }
        return microInteractionItems;
    }

    private static List<MicroInteractionItem> generateFanButtons(Context context, Room room){
        List<MicroInteractionItem> microInteractionItems = new ArrayList<>();
        // In a room, Off appears only while the fan is on, and Low, Med and High always follow. So
        // a fan that is on gives 4 buttons, and one that is off gives 3, starting at Low. Without
        // a room, only Off can appear, when the global fan status is on.
        if(room != null) {
            if (Savant.states.getEnvironmentalValues().getFanOn(room)) {
                microInteractionItems.add(new MicroInteractionItem(R.drawable.ic_lighting_micro_off_48, true, FANS_OFF));
            }
            microInteractionItems.add(new MicroInteractionItem(true, context.getString(R.string.low), FANS_LOW));
            microInteractionItems.add(new MicroInteractionItem(true, context.getString(R.string.med), FANS_MED));
            microInteractionItems.add(new MicroInteractionItem(true, context.getString(R.string.high), FANS_HIGH));
        } else {
            if(Savant.states.getGlobalValues().getGlobalFanStatus()) {
                microInteractionItems.add(new MicroInteractionItem(R.drawable.ic_lighting_micro_off_48, true, FANS_OFF));
            }
        }
        return microInteractionItems;
    }

    /**
     * Generates a List of commands that a particular audiovisual service supports. The commands
     * are filtered based upon supported requests and responses, with defaults added where necessary.
     *
     * @param service       The Service to process.
     * @return              Returns a {@List<MicroInteractionItem>} list containing a list of microinteractions supported.
     */
    private static List<MicroInteractionItem> generateAVButtons(Service service) {
        List<MicroInteractionItem> microInteractionTypes = new ArrayList<>();
        // The service's valid command strings are what filterItems matches each candidate request
        // against.
        List<String> serviceCommands = service.getValidCommandString();
        // Power off and the mute toggle are always added first, so for any AV service they sit at
        // positions 0 and 1. Any transport button starts at position 2.
        microInteractionTypes.add(new MicroInteractionItem(AVRequests.POWER_OFF.getRequest(service), true));
        microInteractionTypes.add(new MicroInteractionItem(AVRequests.MUTE_ON.getRequest(service), AVRequests.MUTE_OFF.getRequest(service), "isMuted"));

        //todo do we only want to show buttons based on commands and responses?
        LinkedList<MicroInteractionItem> allPlayPause     = filterItems(MicroInterRequestFilters.getAllPossiblePlayPause(service), serviceCommands);
        LinkedList<MicroInteractionItem> allPlayItem      = filterItems(MicroInterRequestFilters.getIRPlayItem(service), serviceCommands);
        LinkedList<MicroInteractionItem> allPauseStop     = filterItems(MicroInterRequestFilters.getIRPauseStop(service), serviceCommands);
        LinkedList<MicroInteractionItem> allControlNext   = filterItems(MicroInterRequestFilters.getAllPossibleNext(service), serviceCommands);
        LinkedList<MicroInteractionItem> allChannelUp     = filterItems(MicroInterRequestFilters.getAllChannelUp(service), serviceCommands);
        LinkedList<MicroInteractionItem> allChannelDown   = filterItems(MicroInterRequestFilters.getAllChannelDown(service), serviceCommands);

        //Play/Pause and Stop
        if(service.serviceID.contains("SVC_AV_APPLEREMOTEMEDIASERVER")) {
            MicroInteractionItem repeatMode = new MicroInteractionItem(AVRequests.PLAY_PAUSE.getRequest(service), false);
            // The secondary request is sent after the primary one in sendAVRequests, on every tap
            // of this button.
            repeatMode.secondaryRequest = "StopRepeat";
            microInteractionTypes.add(repeatMode);
            if(!allControlNext.isEmpty()) {
                microInteractionTypes.add(allControlNext.pollFirst());
            }
        }
        else if(ServiceTypes.isExternalMediaServer(service)){
            // External media servers get up to three more buttons in this order: pause/stop, play,
            // next. The DVD/CD branch below uses the same order.
            if(!allPauseStop.isEmpty())
                microInteractionTypes.add(allPauseStop.pollFirst());
            if(!allPlayItem.isEmpty())
                microInteractionTypes.add(allPlayItem.pollFirst());

            if(!allControlNext.isEmpty())
                microInteractionTypes.add(allControlNext.pollFirst());
        }
        //Channel Up and Channel Down
        else if (ServiceGrouping.isAMFMRadio(service.serviceID) || ServiceGrouping.isSatRadio(service.serviceID)) {
            // Radio services get channel down before channel up, so down sits to the left when
            // both are supported.
            if (!allChannelDown.isEmpty())
                microInteractionTypes.add(allChannelDown.pollFirst());
            if (!allChannelUp.isEmpty()) {
                microInteractionTypes.add(allChannelUp.pollFirst());
            }
        } else if (ServiceGrouping.isDVDLike(service.serviceID) || ServiceGrouping.isCDLike(service.serviceID)) {
            if(!allPauseStop.isEmpty())
                microInteractionTypes.add(allPauseStop.pollFirst());
            if(!allPlayItem.isEmpty())
                microInteractionTypes.add(allPlayItem.pollFirst());

            if(!allControlNext.isEmpty())
                microInteractionTypes.add(allControlNext.pollFirst());
        } else if(ServiceTypes.isMediaQuery(service) || ServiceTypes.isSONOS(service) || ServiceTypes.isSavantMusic(service)) {
            // Media-query, SONOS and Savant Music services get play/pause then next, each only if
            // supported.
            if(!allPlayPause.isEmpty()) {
                microInteractionTypes.add(allPlayPause.pollFirst());
            }
            if (!allControlNext.isEmpty()) {
                microInteractionTypes.add(allControlNext.pollFirst());
            }
         }
        //SMART TV
        else if(ServiceTypes.isSmartTV(service)){
            // Smart TVs get pause/stop and play, but no next button.
            if(!allPauseStop.isEmpty())
                microInteractionTypes.add(allPauseStop.pollFirst());
            if(!allPlayItem.isEmpty())
                microInteractionTypes.add(allPlayItem.pollFirst());
        }

        return microInteractionTypes;

    }

    /**
     * Filters provided items to ensure the requests and responses provided
     * by a service match what the service supports. If both request on and off
     * are set, both must be found. If only one is set, then the required request only
     * is matched.
     *
     * @param availableItems        The available items to be filtered against.
     * @param validServiceCommands  The service requests and responses to match against.
     * @return                      Returns a {@LinkedList<MicroInteractionItem>} of valid items.
     */
    public static LinkedList<MicroInteractionItem> filterItems(List<MicroInteractionItem> availableItems, List<String> validServiceCommands) {
        // The result is never null. A null input list gives an empty list, and null items are
        // skipped.
        LinkedList<MicroInteractionItem> filteredItems = new LinkedList<>();

        if (availableItems != null) {
            for (MicroInteractionItem item : availableItems) {
                if (item != null) {
                    String requestOn  = item.requestOn;
                    String requestOff = item.requestOff;

                    // A two-request item is kept only if both requests are supported. An item with
                    // only requestOn needs just that one. An item with a null requestOn is always
                    // dropped, even if its requestOff is set.
                    if (requestOn != null && requestOff != null) {
                        if (validServiceCommands.contains(requestOn) && validServiceCommands.contains(requestOff)) {
                            filteredItems.add(item);
                        }
                    } else if (requestOn != null) {
                        if (validServiceCommands.contains(requestOn)) {
                            filteredItems.add(item);
                        }
                    }
                }
            }
        }
        return filteredItems;

    }

    private static Map<DeviceItem, List<Service>> getDeviceActiveServices(ServiceEntry serviceEntry) {
        Map<DeviceItem, List<Service>> result = new HashMap<>();
        // The active services are copied into a HashSet for fast lookups, so matching depends on
        // Service equality and hashing.
        Set<Service> allActiveServices = new HashSet<>(Savant.states.getServiceValues().getAllActiveServices());
        for (DeviceItem deviceItem : serviceEntry.devices) {
            List<Service> deviceActiveList = new ArrayList<>();
            SavantDevice device = deviceItem.device;

            //Environmental device should always show only one service
            if(ServiceTypes.isEnvironmental(device)){
                deviceActiveList.add(device.getFirstService());
                result.put(deviceItem, deviceActiveList);
                return result;
            }
            else {
                for (Service service : device.services) {
                    if (allActiveServices.contains(service)) {
                        deviceActiveList.add(service);
                    }
                }

                // Devices with no active service are left out. Since this is a HashMap, the order
                // of grouped entries does not follow serviceEntry.devices.
                if (deviceActiveList.size() > 0) {
                    result.put(deviceItem, deviceActiveList);
                }
            }
        }
        return result;
    }

    /**
     * Sends an appropriate request based upon the provided Service and position of the chosen icon.
     *
     * @param service   The MicroInteractionService item to search for the appropriate command to request.
     * @param position  The icon position selected, used to isolate a command type from a list of many.
     */
    public static void sendRequest(MicroInteractionService service, int position, Room room) {

        // position must be a valid index into service.commands, in the order the generate methods
        // built it. Lighting, fan and shade items must have a non-null requestOn, because their
        // send methods switch on it.
        if(ServiceTypes.isLighting(service.service)) {
            sendLightingRequest(service.commands.get(position), room);
        }
        else if (ServiceTypes.isAV(service.service)) {
            sendAVRequests(service, position);
        }
        else if(ServiceTypes.isFan(service.service)){
            sendFanRequest(service.commands.get(position), room);
        }
        else if(ServiceTypes.isShade(service.service)){
            sendShadeRequest(service.commands.get(position), room);
        }
    }

    private static void sendAVRequests(MicroInteractionService microService, int position){
        String secondaryCommand = microService.commands.get(position).secondaryRequest;
        // If the item's status flag is set, its requestOff is sent; otherwise its requestOn is
        // sent. An empty or null command sends nothing. Each request goes to every service in
        // activeServices.
        if(microService.commands.get(position).status) {
            String command = microService.commands.get(position).requestOff;
            if (!TextUtils.isEmpty(command)) {
                for(Service service : microService.activeServices){
                    SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest(service);
                    request.request = command;
                    Savant.control.sendMessage(request);
                }
            }
        }
        else {
            String command = microService.commands.get(position).requestOn;
            if (!TextUtils.isEmpty(command)) {
                for(Service service : microService.activeServices){
                    SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest(service);
                    request.request = command;
                    Savant.control.sendMessage(request);
                }
            }
        }

        //need to send a secondary command, in the case of if the first icon was repeat mode
        if (!TextUtils.isEmpty(secondaryCommand)) {
            for(Service service : microService.activeServices) {
                SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest(service);
                request.request = secondaryCommand;
                Savant.control.sendMessage(request);
            }
        }
    }

    public static void sendLightingRequest(MicroInteractionItem lightingItem, Room room) {
        // Brightness levels: Off is 0, Dim 30, Med 60, Bright 100. An unknown key does nothing.
        switch (lightingItem.requestOn) {
            case LIGHTS_OFF:
                // With no room, Off uses the three-argument overload with true, which is the path
                // used for the global Off button from generateLightingButtons.
                if(room != null)
                    LightRequests.setGlobalBrightness(room, 0);
                else
                    LightRequests.setGlobalBrightness(room, 0, true);
                break;

            case LIGHTS_ON_BRIGHT:
                LightRequests.setGlobalBrightness(room, 100);
                break;

            case LIGHTS_ON_MED:
                LightRequests.setGlobalBrightness(room, 60);
                break;

            case LIGHTS_ON_DIM:
                LightRequests.setGlobalBrightness(room, 30);
                break;
        }
    }

    public static void sendFanRequest(MicroInteractionItem fanItem, Room room){
        // Fan keys map to levels 0 to 3: Off, Low, Med, High. An unknown key does nothing.
        switch (fanItem.requestOn){
            case FANS_OFF:
                FanRequests.setGlobalFanLevel(room, 0);
                break;

            case FANS_LOW:
                FanRequests.setGlobalFanLevel(room, 1);
                break;

            case FANS_MED:
                FanRequests.setGlobalFanLevel(room, 2);
                break;

            case FANS_HIGH:
                FanRequests.setGlobalFanLevel(room, 3);
                break;

        }

    }

    public static void sendShadeRequest(MicroInteractionItem shadeItem, Room room){
        // Close uses setGlobalShadesOff, while Open and Half set levels 100 and 50 on the given
        // room. The three global keys always pass a null room.
        switch (shadeItem.requestOn){
            case SHADES_CLOSE:
                ShadeRequests.setGlobalShadesOff(room);
                break;

            case SHADES_OPEN:
                ShadeRequests.setGlobalShadesLevel(room, 100);
                break;

            case SHADES_HALF:
                ShadeRequests.setGlobalShadesLevel(room, 50);
                break;

            case SHADES_STOP:
                ShadeRequests.setShadesStop(room);
                break;

            case SHADES_GLOBAL_CLOSE:
                ShadeRequests.setGlobalShadesOff(null);
                break;

            case SHADES_GLOBAL_OPEN:
                ShadeRequests.setGlobalShadesLevel(null, 100);
                break;

            case SHADES_GLOBAL_HALF:
                ShadeRequests.setGlobalShadesLevel(null, 50);
                break;

        }
    }

    /**
     * Keeps only HVAC entities whose tempSPCount is positive, in input order. An empty input gives
     * an empty list.
     */
    public static ArrayList<MicroInteractionClimateFragment.EntityItem> getValidClimateItems(List<SavantEntities.HVACEntity> hvacEntities) {
        ArrayList<MicroInteractionClimateFragment.EntityItem> validEntityItems = new ArrayList<>();
        for (SavantEntities.HVACEntity entity : hvacEntities) {
            if (entity.tempSPCount > 0) {
                validEntityItems.add(new MicroInteractionClimateFragment.EntityItem(entity));
            }
        }
        return validEntityItems;
    }

}

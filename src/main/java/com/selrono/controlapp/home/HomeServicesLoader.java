/*
 * Builds a HomeDataHelper off the main thread: it holds the rooms, devices, climate, door lock and
 * garage entities, and the service entries the home screen shows both per room and for the whole
 * system. loadInBackground reads the current SavantData once and first blocks on the HVAC lookups.
 * Those lookups can clear a room's hasHVAC flag, so they must finish before the two later parallel
 * zips, which filter services by that flag. It then waits on a latch for both zips.
 * entriesFromDevices groups DeviceItems into ServiceEntries, and the disposables field is shared
 * with onCanceled so pending work can be dropped.
 */
package com.selrono.controlapp.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.selrono.Savant;
import com.selrono.control.utility.AliasUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.services.CustomScreenEntry;
import com.selrono.controlapp.services.DeviceItem;
import com.selrono.controlapp.services.HomeDataHelper;
import com.selrono.controlapp.services.ServiceEntry;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.controlapp.utilities.OrderUtils;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.customscreens.SavantCustomScreenData;
import com.selrono.core.data.customscreens.ScreenIndex;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.elements.data.SimpleAsyncLoader;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader whose result is a fully populated HomeDataHelper, or an empty one when no system data is
 * available yet.
 */
class HomeServicesLoader extends SimpleAsyncLoader<HomeDataHelper> {
    private static final String TAG = "HomeServicesLoader";
    /**
     * Holds the two zip subscriptions started in loadInBackground so that both a finished load and
     * onCanceled can dispose them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    HomeServicesLoader(Context context) {
        super(context);
    }

    @Override
    public HomeDataHelper loadInBackground() {
        final long startTime = getStartTime();

        // If no data has been loaded, the null check below skips all work and an empty helper is
        // returned.
        final SavantData data = Savant.control.getData();

        final HomeDataHelper homeDataHelper = new HomeDataHelper(getContext());

        if (data != null) {
            // Get all rooms
            final List<Room> rooms = data.getAllRooms();
            homeDataHelper.setRooms(rooms);

            final List<SavantDevice> allDevices = data.getAllDevices();
            // Index of devices by identifier, used later to attach the owning device to each
            // per-room service item; if two devices share an identifier, the later one in the list
            // wins.
            final Map<String, SavantDevice> devicesById = new HashMap<>();
            for (SavantDevice device : allDevices) {
                devicesById.put(device.identifier, device);
            }
            homeDataHelper.setDevicesById(devicesById);

            // Built once and passed to both the per-room and the whole-system builders, so the
            // same custom command DeviceItem objects end up in both results.
            final Map<String, List<DeviceItem>> zoneToCustomCommands = buildZoneToCustomCommandMap(getContext(), data);

            // Get HVAC entities
            final Single<Map<Room, List<SavantEntities.HVACEntity>>> singleRoomToHVAC = getHVACEntitiesByRoom(data, rooms);
            final Single<List<SavantEntities.HVACEntity>> singleHVAC = getAllHVACEntities(data);
            // Both HVAC lookups run on the io scheduler in parallel, and blockingFirst waits for
            // both. This step must come before the zips below, because getHVACEntitiesByRoom
            // rewrites room.hasHVAC, which both service builders read to decide whether climate
            // services pass.
            final Pair<Map<Room, List<SavantEntities.HVACEntity>>, List<SavantEntities.HVACEntity>> hvacEntities = Single.zip(singleRoomToHVAC, singleHVAC, Pair::new).toObservable().blockingFirst();

            homeDataHelper.setRoomToClimateEntities(hvacEntities.first);
            homeDataHelper.setAllClimateEntities(hvacEntities.second);

            // One count per zip below; each subscription counts down on success or on error, so
            // await returns only after both have finished either way. If a zip fails, its combiner
            // never runs and the matching helper setters are not called.
            final CountDownLatch latch = new CountDownLatch(2);
            // Computed once here so each pair of door lock and garage getters can return empty
            // results immediately, without querying entities, when the system has none.
            final boolean hasDoorLockEntities = hasDoorLockEntities(data);
            final boolean hasGarageEntities = hasGarageEntities(data);
            // Per-room results: service entries, door locks and garages are produced in parallel
            // on io threads and stored together only when all three succeed.
            disposables.add(Single.zip(getServiceEntriesByRoom(getContext(), data, devicesById, zoneToCustomCommands, rooms),
                    getDoorLockEntitiesByRoom(data, rooms, hasDoorLockEntities),
                    getGarageEntitiesByRoom(data, rooms, hasGarageEntities),
                    (roomToServices, roomToDoorLocks, roomToGarages) -> {

                        homeDataHelper.setRoomToServices(roomToServices);
                        homeDataHelper.setRoomToDoorLockEntities(roomToDoorLocks);
                        homeDataHelper.setRoomToGarageEntities(roomToGarages);
                        return true;
                    }).subscribe(b -> latch.countDown(), e -> latch.countDown()));

            // Whole-system results, built the same way as the per-room zip but from the full
            // device list rather than per-zone services.
            disposables.add(Single.zip(getSystemDeviceItems(getContext(), data, allDevices, zoneToCustomCommands, rooms),
                    getAllDoorLockEntities(data, hasDoorLockEntities),
                    getAllGarageEntities(data, hasGarageEntities),
                    (allServices, doorLocks, garagedoors) -> {
                        homeDataHelper.setAllServices(allServices);
                        homeDataHelper.setAllDoorLockEntities(doorLocks);
                        homeDataHelper.setAllGarageEntities(garagedoors);
                        return true;
                    }).subscribe(b -> latch.countDown(), e -> latch.countDown()));
            try {
                // Blocks the loader thread until both zips have counted down; an interrupt ends
                // the wait early and the helper is returned with whatever has been set so far.
                latch.await();
            } catch (Exception ignored) {

            }
            // Both zips have completed or failed by this point, so clearing only releases the
            // finished subscriptions.
            disposables.clear();
            logLoadTime("Home services load complete", startTime);

        }

        return homeDataHelper;

    }

    @Override
    public void onCanceled(HomeDataHelper data) {
        super.onCanceled(data);
        disposables.clear();
    }

    /**
     * Convert the DeviceItems into ServiceEntries
     */
    private static List<ServiceEntry> entriesFromDevices(Context context, List<DeviceItem> deviceItems) {
        // Both null inputs yield an empty list rather than null, so callers can iterate the result
        // without a check.
        final List<ServiceEntry> result = new ArrayList<>();
        if (context == null || deviceItems == null) {
            return result;
        }

        // Keys are groupingIDs like "SVC_ENV_LIGHT" or "HVAC-Grouping-ID"
        final Map<String, ServiceEntry> serviceEntries = new HashMap<>();
        // Service metadata is looked up by serviceID. If an ID is missing, get throws
        // JSONException, serviceClass stays null, and the item is silently dropped below.
        final JSONObject sharedServices = SavantUtils.getSharedServices(context);

        // Build the map of entries
        for (DeviceItem item : deviceItems) {
            final String serviceID = item.device.serviceID;

            // Don't show blacklisted services
            if (Control.BLACKLISTED_SERVICES.contains(serviceID)) {
                continue;
            }

            final JSONObject serviceMetadata;
            String rawName = null;
            String serviceClass = null;
            String order = null;

            try {
                serviceMetadata = (JSONObject) sharedServices.get(serviceID);
                rawName = SavantUtils.getPrettyNameForService(context, serviceID, item.device.brand);
                // Apply the dock alias for the device's brand to the title
                rawName = AliasUtils.getDockAlias(rawName, item.device.brand);
                serviceClass = serviceMetadata.optString("ServiceClass", null);
                // Branded devices are ordered by their brand string; unbranded ones use the
                // metadata "order" value, which may be null.
                order = TextUtils.isEmpty(item.device.brand) ? serviceMetadata.optString("order", null) : item.device.brand;
            } catch (JSONException ignored) {
            }

            // If we have metadata for this service, display it
            if (serviceClass != null) {
                final int iconRes = SavantUtils.getIconResourceForService(context, serviceID, item.device.brand);

                // The grouping key decides which items share an entry. Branded items group by
                // brand; unbranded ones group by serviceID, with all climate services, AM/FM and
                // satellite radio, and security each collapsed under a shared key. For example,
                // two unbranded devices whose serviceID is SVC_ENV_LIGHT both map to the key
                // SVC_ENV_LIGHT and land in one entry holding two devices.
                String groupingID = item.device.brand;
                // If the device is not branded (e.g. Lights, Blinds, etc.), have the anchor service's screen display it
                if (TextUtils.isEmpty(groupingID)) {
                    groupingID = serviceID;
                    // Group HVACs
                    if (ServiceGrouping.isClimateService(serviceID, true)) {
                        groupingID = "HVAC-Grouping-ID";
                    } else if (ServiceGrouping.isAMFMRadio(serviceID) || ServiceGrouping.isSatRadio(serviceID)) {
                        groupingID = "AMFM-Grouping-ID";
                    } else if (ServiceGrouping.isSecurity(serviceID)) {
                        groupingID = "Security-Grouping-ID";
                    }

                    // If it's a non-ActionBlocks custom command, group it in it's own entry
                    if (ServiceTypes.isTrigger(item.device.getFirstService())) {
                        groupingID = rawName;
                    }
                }

                ServiceEntry entry = serviceEntries.get(groupingID);
                // The first item seen for a key fixes the entry's icon, title and order; later
                // items in the same group only add to its device list.
                if (entry == null) {
                    entry = new ServiceEntry();
                    entry.iconResId = iconRes;
                    entry.title = rawName;
                    entry.order = order;

                    serviceEntries.put(groupingID, entry);
                }

                entry.devices.add(item);
            }
        }

        // Convert the map to a list of entries
        result.addAll(serviceEntries.values());

        return result;
    }

    /**
     * Gets a list of ServiceEntries from all Services in the system
     */
    private static Single<List<ServiceEntry>> getSystemDeviceItems(final Context context,
                                                                   final SavantData data,
                                                                   final List<SavantDevice> devices,
                                                                   final Map<String, List<DeviceItem>> zoneToCustomCommands,
                                                                   final List<Room> rooms) {
        // Runs on the io scheduler when subscribed, producing one list of entries covering every
        // device in the system.
        return Single.fromCallable(() -> {
            final long startTime = getStartTime();
            final List<DeviceItem> deviceItems = new ArrayList<>();

            // With no rooms at all, climate devices still pass the filter below, while every other
            // filtered type fails because its flag stays false.
            boolean hasClimate = rooms.isEmpty();
            // These flags are true when at least one room supports the type. They are read from
            // the rooms after the HVAC lookup has already narrowed hasHVAC.
            boolean hasLights = false, hasFans = false, hasShades = false, hasSecurity = false, hasCameraSecurity = false, hasGarageDoor = false, hasDoorLock = false, hasEntry = false;

            for (Room room : rooms) {
                if (room.hasLighting) hasLights = true;
                if (room.hasFans) hasFans = true;
                if (room.hasShades) hasShades = true;
                if (room.hasSecurity) hasSecurity = true;
                if (room.hasCameras) hasCameraSecurity = true;
                if (room.hasHVAC) hasClimate = true;
                if (room.hasGarageDoor) hasGarageDoor = true;
                if (room.hasDoorLock) hasDoorLock = true;
                if (room.hasEntry) hasEntry = true;
            }

            for (SavantDevice device : devices) {
                // Filter out service types that no room supports
                boolean passed = true;
                if (ServiceGrouping.isClimateService(device.serviceID, true)) {
                    passed = hasClimate;
                } else if (ServiceTypes.isLighting(device)) {
                    passed = hasLights;
                } else if (ServiceTypes.isFan(device)) {
                    passed = hasFans;
                } else if (ServiceTypes.isShade(device)) {
                    passed = hasShades;
                } else if (ServiceTypes.isSecurity(device)) {
                    passed = hasSecurity;
                } else if (ServiceTypes.isSecurityCamera(device)) {
                    passed = hasCameraSecurity;
                } else if (ServiceTypes.isGarageDoor(device)) {
                    passed = hasGarageDoor;
                } else if (ServiceTypes.isDoorLock(device)) {
                    passed = hasDoorLock;
                } else if (ServiceTypes.isEntry(device)) {
                    passed = hasEntry;
                }
                if (passed) {
                    // At the whole-system level the device is both the item's device and its
                    // owning device.
                    deviceItems.add(new DeviceItem(device, device));
                }
            }

            // Add the commands for all zones
            for (Map.Entry<String, List<DeviceItem>> entry : zoneToCustomCommands.entrySet()) {
                deviceItems.addAll(entry.getValue());
            }

            final List<ServiceEntry> entries = entriesFromDevices(context, deviceItems);

            for (ServiceEntry entry : entries) {
                if (ServiceTypes.isClimate(entry.getSavantDevice())) {
                    // Climate entries list every zone that has either HVAC service type, standard
                    // zones first and then single-setpoint ones.
                    final List<String> zones = data.getZonesForService(Service.fromServiceID("SVC_ENV_HVAC"));
                    zones.addAll(data.getZonesForService(Service.fromServiceID("SVC_ENV_SINGLE_SETPOINT_HVAC")));
                    entry.statusTextList = zones;
                }

                final SavantDevice device = entry.getSavantDevice();

                // Break any devices that have multiple endpoints into their own DeviceItem
                if (entry.devices.size() == 1) {
                    if (device.rooms.size() == 1 && device.services.size() > 1) {
                        // Add each service as a dummy SavantDevice
                        entry.devices.clear();
                        for (Service service : device.services) {
                            entry.devices.add(new DeviceItem(new SavantDevice(service), device, false, false));
                        }

                        if (OrderUtils.shouldOrderServices()) {
                            // Split items are ordered by the configured service comparator when
                            // ordering is enabled, and otherwise by DeviceItem's natural order.
                            Collections.sort(entry.devices, OrderUtils.getServiceComparator());
                        } else {
                            Collections.sort(entry.devices);
                        }
                    }

                    continue;
                }

                if (OrderUtils.shouldOrderServices()) {
                    // Multi-device entries are sorted with a comparator chosen by the entry's
                    // grouping ID when ordering is enabled.
                    Collections.sort(entry.devices, OrderUtils.getServiceGroupComparator(entry.getGroupingId()));
                } else {
                    // Sort the items alphabetically
                    Collections.sort(entry.devices);
                }
            }
            // A null room makes addCustomScreenEntry use every custom screen in the system.
            addCustomScreenEntry(entries, context, data, null);
            logLoadTime("All devices load complete", startTime);
            return entries;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Gets a map of Rooms -> lists of ServiceEntries
     */
    private static Single<Map<Room, List<ServiceEntry>>> getServiceEntriesByRoom(final Context context,
                                                                                 final SavantData data,
                                                                                 final Map<String, SavantDevice> devicesById,
                                                                                 final Map<String, List<DeviceItem>> zoneToCustomCommands,
                                                                                 final List<Room> rooms) {
        // Runs on the io scheduler and returns one entry list per room, keyed by the Room objects
        // from the input list.
        return Single.fromCallable(() -> {
            final long startTime = getStartTime();
            final Map<Room, List<ServiceEntry>> result = new HashMap<>();
            // Built once per call so each room's services come from a single map lookup by room
            // name instead of a scan of all services.
            final Map<String, List<Service>> zoneToServices = buildZoneToServicesMap(data);

            for (Room room : rooms) {
                List<Service> services = zoneToServices.get(room.name);
                // A room with no services in the map gets an empty list and may still receive
                // custom commands and custom screens.
                services = services == null ? new ArrayList<>() : services;
                final List<DeviceItem> deviceItems = new ArrayList<>();

                for (Service service : services) {
                    if (service.hidden) {
                        continue;
                    }
                    boolean passed = true;

                    // The same type filters as the whole-system builder, but applied against this
                    // room's own flags. Energy monitors and custom commands are also checked here:
                    // a custom command service passes only when its zone equals the room name.
                    if (ServiceGrouping.isClimateService(service.serviceID, true)) {
                        passed = room.hasHVAC;
                    } else if (ServiceTypes.isLighting(service)) {
                        passed = room.hasLighting;
                    } else if (ServiceTypes.isShade(service)) {
                        passed = room.hasShades;
                    } else if (ServiceTypes.isSecurity(service)) {
                        passed = room.hasSecurity;
                    } else if (ServiceTypes.isSecurityCamera(service)) {
                        passed = room.hasCameras;
                    } else if (ServiceTypes.isFan(service)) {
                        passed = room.hasFans;
                    } else if (ServiceTypes.isDoorLock(service)) {
                        passed = room.hasDoorLock;
                    } else if (ServiceTypes.isGarageDoor(service)) {
                        passed = room.hasGarageDoor;
                    } else if (ServiceTypes.isEntry(service)) {
                        passed = room.hasEntry;
                    } else if (ServiceTypes.isEnergyMonitor(service)) {
                        passed = room.hasEnergy;
                    } else if (ServiceTypes.isCustomCommand(service)) {
                        passed = TextUtils.equals(service.zone, room.name);
                    }

                    if (passed) {
                        final String identifier = service.getIdentifier();
                        // May be null when no device has this identifier; the item then carries
                        // the service without an owning device.
                        final SavantDevice device = devicesById.get(identifier);
                        deviceItems.add(new DeviceItem(new SavantDevice(service), device, false, false));
                    }
                }

                // Add the commands for this zone
                final List<DeviceItem> customCommandsForZone = zoneToCustomCommands.get(room.name);
                if (customCommandsForZone != null) {
                    deviceItems.addAll(customCommandsForZone);
                }

                // Sort the items alphabetically
                Collections.sort(deviceItems);

                final List<ServiceEntry> entries = entriesFromDevices(context, deviceItems);

                for (ServiceEntry entry : entries) {
                    // Climate entries get the room's zones for both HVAC service types as status
                    // text, while all other entries are re-sorted instead.
                    if (ServiceGrouping.isClimateService(entry.getSavantDevice().serviceID, true)) {
                        final List<String> zones = new ArrayList<>();
                        final Service savantDevice = Service.fromServiceID("SVC_ENV_HVAC");
                        final Service singleSetpointService = Service.fromServiceID("SVC_ENV_SINGLE_SETPOINT_HVAC");
                        // A fresh Service is made for each type, and the chained assignment scopes
                        // both to this room before the zone lookups.
                        singleSetpointService.zone = savantDevice.zone = room.name;
                        zones.addAll(data.getZonesInRoom(room, savantDevice));
                        zones.addAll(data.getZonesInRoom(room, singleSetpointService));
                        entry.statusTextList = zones;
                    } else {
                        if (OrderUtils.shouldOrderServices()) {
                            Collections.sort(entry.devices, OrderUtils.getServiceComparator());
                        } else {
                            // Sort the items alphabetically
                            Collections.sort(entry.devices);
                        }
                    }
                }
                // Adds the custom screen entry for this room, if the room has any screens, before
                // the room's list is stored.
                addCustomScreenEntry(entries, context, data, room);
                result.put(room, entries);
            }
            logLoadTime("Service entries by room load complete", startTime);
            return result;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Builds a map of zone -> List<Service>
     */
    private static Map<String, List<Service>> buildZoneToServicesMap(SavantData data) {
        // Groups every service under its zone string in the order getAllServices returns them; a
        // null zone becomes its own HashMap key.
        Map<String, List<Service>> result = new HashMap<>();
        List<Service> services = data.getAllServices();
        for (Service service : services) {
            List<Service> zoneServices = result.get(service.zone);
            if (zoneServices == null) {
                zoneServices = new ArrayList<>();
                result.put(service.zone, zoneServices);
            }
            zoneServices.add(service);
        }

        return result;
    }

    /**
     * Builds a map of zone -> List<DeviceItem>
     */
    private static Map<String, List<DeviceItem>> buildZoneToCustomCommandMap(Context context, SavantData data) {
        Map<String, List<DeviceItem>> result = new HashMap<>();
        // Custom commands are taken from the requests of the generic service type, so their icon
        // is resolved once from that same service.
        final Service service = Service.fromServiceID("SVC_GEN_GENERIC");
        final int customCommandIconRes = SavantUtils.getIconResourceForService(context, service);
        final String customCommandsTitle = context.getString(R.string.custom_commands);

        // Add any leftover custom commands
        final List<SavantMessages.ServiceRequest> ungroupedCustomCommands = data.getRequests(service, true);
        // Each request becomes one DeviceItem, bucketed by the request's zone.
        for (SavantMessages.ServiceRequest customCommand : ungroupedCustomCommands) {
            List<DeviceItem> deviceItems = result.get(customCommand.zone);
            if (deviceItems == null) {
                deviceItems = new ArrayList<>();
                result.put(customCommand.zone, deviceItems);
            }

            final DeviceItem customCommandDeviceItem = new DeviceItem(customCommand.request, customCommandIconRes);
            // A synthetic Service copies the request's zone, component, logical component, variant
            // and service ID so the item looks like a regular device when grouped and filtered.
            // Its AVIO type is fixed to output.
            final Service customService = new Service();
            customService.zone = customCommand.zone;
            customService.component = customCommand.component;
            customService.logicalComponent = customCommand.logicalComponent;
            customService.variantID = customCommand.variantID;
            customService.serviceID = customCommand.serviceID;
            customService.avioType = SavantDevice.ServiceAVIOType.AVIO_OUTPUT;
            customCommandDeviceItem.device = new SavantDevice(customService);
            // Every custom command shares the same localized title and a fixed order string, while
            // the individual request text goes into scopeLabel.
            customCommandDeviceItem.title = customCommandsTitle;
            customCommandDeviceItem.order = "04Custom Commands";
            customCommandDeviceItem.scopeLabel = customCommand.request;
            deviceItems.add(customCommandDeviceItem);
        }

        return result;
    }

    /**
     * Appends a CustomScreenEntry only when at least one screen index applies, so rooms without
     * screens get no extra entry; missing custom screen data counts as none.
     */
    private static void addCustomScreenEntry(List<ServiceEntry> entries, Context context, SavantData data, Room room) {
        final SavantCustomScreenData customScreenData = data.getCustomScreens();
        List<ScreenIndex> screenIndices;
        if (customScreenData == null) {
            screenIndices = Collections.emptyList();
        } else {
            screenIndices = getScreenIndices(customScreenData, room);
        }
        if (!screenIndices.isEmpty()) {
            entries.add(new CustomScreenEntry(context, screenIndices, room));
        }
    }

    /**
     * A null room selects every custom screen index, and a non-null room selects only that room's
     * indices.
     */
    private static List<ScreenIndex> getScreenIndices(SavantCustomScreenData data, Room room) {
        List<ScreenIndex> screenIndices;
        if (room == null) {
            screenIndices = data.getAllCustomScreenIndices();
        } else {
            screenIndices = data.getCustomScreenIndicesForRoom(room);
        }
        return screenIndices;
    }

    /**
     * Gets a listing of all HVAC entities grouped by room
     */
    private static Single<Map<Room, List<SavantEntities.HVACEntity>>> getHVACEntitiesByRoom(final SavantData data, final List<Room> rooms) {
        // Runs on the io scheduler and returns one list per room, an empty one when the room has
        // no HVAC entities.
        return Single.fromCallable(() -> {
            long startTime = getStartTime();
            final Map<Room, List<SavantEntities.HVACEntity>> roomToClimateEntities = new HashMap<>();

            // Get the hvac entities for any rooms we have
            for (Room room : rooms) {
                Service service;
                List<SavantEntities.HVACEntity> hvacs;
                List<SavantEntities.Entity> entities;

                // Standard HVAC entities are collected first, then single-setpoint ones below,
                // each with a new Service scoped to the room by name. Only entities that are
                // HVACEntity instances are kept.
                service = Service.fromServiceID("SVC_ENV_HVAC");
                service.zone = room.name;
                hvacs = new ArrayList<>();
                entities = data.getEntities(room, null, service);

                if (entities != null) {
                    for (SavantEntities.Entity entity : entities) {
                        if (entity instanceof SavantEntities.HVACEntity) {
                            hvacs.add((SavantEntities.HVACEntity) entity);
                        }
                    }
                }

                service = Service.fromServiceID("SVC_ENV_SINGLE_SETPOINT_HVAC");
                service.zone = room.name;
                entities = data.getEntities(room, null, service);

                if (entities != null) {
                    for (SavantEntities.Entity entity : entities) {
                        if (entity instanceof SavantEntities.HVACEntity) {
                            hvacs.add((SavantEntities.HVACEntity) entity);
                        }
                    }
                }

                // Side effect on the shared Room: hasHVAC stays true only if the room both claims
                // HVAC and has at least one HVAC entity. The later service builders rely on this
                // narrowed flag.
                room.hasHVAC = room.hasHVAC && hvacs.size() > 0;
                roomToClimateEntities.put(room, hvacs);
            }
            logLoadTime("HVAC entities by room load complete", startTime);
            return roomToClimateEntities;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Gets a listing of all door lock entities grouped by room
     */
    private static Single<Map<Room, List<SavantEntities.DoorLockEntity>>> getDoorLockEntitiesByRoom(final SavantData data, final List<Room> rooms, boolean hasDoorLockEntities) {
        // When the system reports no door lock entities, an empty map is returned without querying
        // any room.
        return Single.fromCallable(() -> {
            final Map<Room, List<SavantEntities.DoorLockEntity>> roomToDoorLockEntities = new HashMap<>();

            if (!hasDoorLockEntities) {
                return roomToDoorLockEntities;
            }
            long startTime = getStartTime();
            // One Service is reused for every room. Its zone is overwritten on each pass before it
            // is used for that room's query.
            final Service dummyService = new Service();

            // Get the entities for any rooms we have
            for (Room room : rooms) {
                dummyService.zone = room.name;
                dummyService.serviceID = "SVC_ENV_DOORLOCK";
                List<SavantEntities.DoorLockEntity> doorLockEntities = new ArrayList<>();
                List<SavantEntities.Entity> entities = data.getEntities(room, null, dummyService);
                if (entities != null) {
                    for (SavantEntities.Entity entity : entities) {
                        if (entity instanceof SavantEntities.DoorLockEntity) {
                            doorLockEntities.add((SavantEntities.DoorLockEntity) entity);
                        }
                    }
                }
                // Every room gets an entry, an empty list when it has no door lock entities.
                roomToDoorLockEntities.put(room, doorLockEntities);
            }
            logLoadTime("Door lock entities by room load complete", startTime);
            return roomToDoorLockEntities;
        }).subscribeOn(Schedulers.io());
    }

    private static boolean hasDoorLockEntities(SavantData data) {
        // A null data object counts as having no door lock entities.
        return data != null && data.hasDoorLockEntities();
    }

    private static Single<Map<Room, List<SavantEntities.GarageEntity>>> getGarageEntitiesByRoom(final SavantData data, final List<Room> rooms, boolean hasGarageEntities) {
        return Single.fromCallable(() -> {
            final Map<Room, List<SavantEntities.GarageEntity>> roomToGarageEntities = new HashMap<>();
            // When the system has no garage entities, an empty map is returned without querying
            // any room.
            if (!hasGarageEntities) {
                return roomToGarageEntities;
            }
            long startTime = getStartTime();
            // One reusable Service, re-scoped to each room before that room's query, as in the
            // door lock lookup.
            final Service dummyService = new Service();

            // Get the entities for any rooms we have
            for (Room room : rooms) {
                dummyService.zone = room.name;
                dummyService.serviceID = "SVC_ENV_GARAGE";
                List<SavantEntities.GarageEntity> garageEntities = new ArrayList<>();
                List<SavantEntities.Entity> entities = data.getEntities(room, null, dummyService);
                if (entities != null) {
                    for (SavantEntities.Entity entity : entities) {
                        if (entity instanceof SavantEntities.GarageEntity) {
                            garageEntities.add((SavantEntities.GarageEntity) entity);
                        }
                    }
                }
                roomToGarageEntities.put(room, garageEntities);
            }
            logLoadTime("Garage entities by room load complete", startTime);
            return roomToGarageEntities;
        }).subscribeOn(Schedulers.io());
    }

    private static boolean hasGarageEntities(SavantData data) {
        // A null data object counts as having no garage entities.
        return data != null && data.hasGarageEntities();
    }

    /**
     * Gets the full list of HVAC entities, regardless of room
     */
    private static Single<List<SavantEntities.HVACEntity>> getAllHVACEntities(final SavantData data) {
        return Single.fromCallable(() -> {
            long startTime = getStartTime();
            List<SavantEntities.HVACEntity> allClimateEntities = new ArrayList<>();
            // Get all the climate entities
            List<SavantEntities.Entity> entities = data.getEntities(null, null, Service.fromServiceID("SVC_ENV_HVAC"));
            if (entities != null) {
                for (SavantEntities.Entity entity : entities) {
                    if (entity instanceof SavantEntities.HVACEntity) {
                        allClimateEntities.add((SavantEntities.HVACEntity) entity);
                    }
                }
            }

            entities = data.getEntities(null, null, Service.fromServiceID("SVC_ENV_SINGLE_SETPOINT_HVAC"));
            if (entities != null) {
                for (SavantEntities.Entity entity : entities) {
                    if (entity instanceof SavantEntities.HVACEntity) {
                        allClimateEntities.add((SavantEntities.HVACEntity) entity);
                    }
                }
            }
            logLoadTime("All HVAC entities load complete", startTime);

            return allClimateEntities;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Gets the full list of door lock entities, regardless of room
     */
    private static Single<List<SavantEntities.DoorLockEntity>> getAllDoorLockEntities(final SavantData data, boolean hasDoorLockEntities) {
        return Single.fromCallable(() -> {
            List<SavantEntities.DoorLockEntity> allDoorLockEntities = new ArrayList<>();

            // When the system has no door lock entities, an empty list is returned without
            // querying.
            if (!hasDoorLockEntities) {
                return allDoorLockEntities;
            }
            long startTime = getStartTime();
            List<SavantEntities.Entity> entities = data.getEntities(null, null, Service.fromServiceID("SVC_ENV_DOORLOCK"));
            if (entities != null) {
                for (SavantEntities.Entity entity : entities) {
                    if (entity instanceof SavantEntities.DoorLockEntity) {
                        allDoorLockEntities.add((SavantEntities.DoorLockEntity) entity);
                    }
                }
            }
            logLoadTime("All door lock entities load complete", startTime);
            return allDoorLockEntities;
        }).subscribeOn(Schedulers.io());
    }

    private static Single<List<SavantEntities.GarageEntity>> getAllGarageEntities(final SavantData data, boolean hasGarageEntities) {
        return Single.fromCallable(() -> {
            List<SavantEntities.GarageEntity> allGarageEntities = new ArrayList<>();

            // When the system has no garage entities, an empty list is returned without querying.
            if (!hasGarageEntities) {
                return allGarageEntities;
            }
            long startTime = getStartTime();
            List<SavantEntities.Entity> entities = data.getEntities(null, null, Service.fromServiceID("SVC_ENV_GARAGE"));
            if (entities != null) {
                for (SavantEntities.Entity entity : entities) {
                    if (entity instanceof SavantEntities.GarageEntity) {
                        allGarageEntities.add((SavantEntities.GarageEntity) entity);
                    }
                }
            }
            logLoadTime("All garage entities load complete", startTime);
            return allGarageEntities;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns the elapsed seconds between two nanosecond timestamps
     */
    private static double calculateTimeDelta(long startTime, long endTime) {
        // Converts to double before subtracting and divides by 1E09. For example, start
        // 1,000,000,000 and end 2,500,000,000 give 1.5 seconds.
        return ((double) endTime - (double) startTime) / 1E09;
    }

    // Load timing is disabled; always reports 0
    private static long getStartTime() {
        return 0L;
    }

    // Load timing is disabled; nothing is logged
    private static void logLoadTime(String tag, long startTime) {
    }

}

package com.selrono.core.data.simulation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.control.utility.JSONLoader;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Overrides the hooks of SavantStateSimulator; mRegisteredStates and sendStateUpdates come from
 * that base class. Handlers for AV services act on a virtual device object and then copy its
 * current values into mLocalStatesMap as well as returning them, so a later registration of the
 * same key is answered with the latest value through the plain lookup at the end of
 * onStateRegistered.
 */
public class SavantDemoStates extends SavantStateSimulator {
    /**
     * Log tag used when states are registered, unregistered or not found.
     */
    public static final String TAG = "SavantDemoStates";
    /**
     * Of the four maps declared here, only keypadDefinitionsMap starts as an empty HashMap; the
     * other three stay null until their loader succeeds. keypadDefinitionsMap is filled solely by
     * loadRoomKeyPadDefinitions, which neither constructor calls, so the scene simulator receives
     * this empty map unless that method ran before initializeVirtualDevices; a later call replaces
     * the field but not the map the simulator already holds. mLocalStatesMap is the live state
     * store, while the other maps hold raw asset data used during device setup.
     */
    private Map<Object, Object> mLocalDemoServiceDataMap, mFavoriteChannelDataMap, mLocalStatesMap, keypadDefinitionsMap = new HashMap<>();
    /**
     * Starts as an empty map so that, if the tiling asset fails to load,
     * VirtualTilingStatesSimulator is still constructed from a non-null map rather than from null.
     */
    private Map<Object, Object> tilingDemoStatesMap = new HashMap<>();
    /**
     * Scene list parsed from the scenes asset and handed, together with the keypad map, to the
     * scene simulator; it stays null if that load fails.
     */
    private List<Object> mScenesData;
    /**
     * Raw asset streams that are opened but not parsed in this class; the two LMQ simulators
     * receive them in initializeVirtualDevices, and nothing here reads or closes them.
     */
    private InputStream mLMQdataInputStream, lmq3DataInputStream;
    /**
     * Room model used to enumerate rooms, either all of them or those offering a given service, in
     * the power-off, volume and mute handlers, and handed to the lighting, fan and shade
     * controllers during setup.
     */
    private SavantData mData;

    private VirtualSatelliteRadio virSatRadio;
    /**
     * Three instances of one radio class, told apart only by the integer given at construction;
     * each keeps its own tuning state and serves its own service ID, so tuning the AM radio does
     * not move the FM or multiband one.
     */
    private VirtualGeneralRadio virAMRadio, virFMRadio, virMultiRadio;
    /**
     * Separate instances back SVC_AV_CD and SVC_AV_SACD, so skipping tracks or disks on one leaves
     * the other's disk, track and elapsed time where they were.
     */
    private VirtualCDPlayer virCDPlayer, virSuperCDPlayer;
    /**
     * Separate instances back SVC_AV_DVD and SVC_AV_ENHANCEDDVD; both receive a reference to this
     * simulator in initializeVirtualDevices and are told their component name on every request.
     */
    private VirtualDVDPlayer virDVDPlayer, virBlurayPlayer;
    /**
     * Answers "hvacSchedule" app requests in onDISUpdate and state keys containing "hvacSchedule"
     * in onStateRegistered.
     */
    private VirtualHvacScheduler virHvacScheduler;
    /**
     * Answers "hvacMonitor" app requests in onDISUpdate.
     */
    private VirtualHvacHistory virHvacHistory;
    /**
     * Answers "dashboard" app requests and state keys; built from the scenes list and the keypad
     * definitions map.
     */
    private VirtualSceneSimulator virSceneSimulator;
    /**
     * Answers media requests in onMediaUpdate; it reads its data from mLMQdataInputStream and
     * shares mLocalStatesMap.
     */
    private VirtualLMQSimulator virLMQSimulator;
    /**
     * Handles smartView app requests, registered keys containing "smartView" or "Tile", and
     * power-on requests for zones whose name contains "Tile".
     */
    private VirtualTilingStatesSimulator virtualTilingStatesSimulator;
    /**
     * Answers music requests in onMusicUpdate; it is constructed directly with the second LMQ
     * stream.
     */
    private VirtualLMQ3Simulator virtualLMQ3Simulator;
    /**
     * Answers "channelFavorites" app requests and state keys; fed from the favorites map, which is
     * cleared afterwards.
     */
    private VirtualFavoritesSimulator virFavoritesSimulator;
    /**
     * These three controllers compute lighting, fan and shade updates from the shared states map
     * and mData; the handlers here mostly forward requests to them and collect the updates they
     * return.
     */
    private VirtualLightingController virLightingController;
    private VirtualFanController virFanController;
    private VirtualShadeController virShadesController;

    /**
     * Request names matched against DynamicColorManagerRequest.request in onDCMRequest; any other
     * name falls into the default branch and is answered as getMode.
     */
    private final static String GET_MODE_KEY = "getMode";
    private final static String SET_MODE_KEY = "setMode";
    private final static String ACTIVATE_KEY = "activate";

    /**
     * Builds the simulator without loading anything: the asset maps other than the keypad and
     * tiling defaults stay null and no virtual devices exist, so a caller must run the load
     * methods, setSavantData and initializeVirtualDevices, in that order, before any handler is
     * invoked.
     */
    public SavantDemoStates(int id) {
        super(id);
    }

    /**
     * Full setup from the asset names carried by SavantDemoAssets, in a fixed order: the data
     * model first, then the seven asset loads, and the virtual devices last, since the devices are
     * built from what the loads produced.
     */
    public SavantDemoStates(Context context, int id, SavantData data, SavantDemoAssets assets) {
        super(id);
        // Set before initializeVirtualDevices, which passes mData on to the lighting, fan and
        // shade controllers.
        setSavantData(data);
        loadDemoStates(context, assets.states);
        loadDemoServices(context, assets.serviceData);
        loadFavoriteChannels(context, assets.channelFavorites);
        // The LMQ assets are only opened here; their streams are consumed later by the simulators
        // that receive them.
        loadLMQData(context, assets.lmqData);
        loadLMQ3Data(context, assets.lmq3Data);
        loadScenesData(context, assets.scenes);
        loadTilingDemoStates(context, assets.tilingStates);
        // Must stay last: it reads every field the preceding loads filled and clears the
        // service-data and favorites maps once the devices have been given them.
        initializeVirtualDevices();
    }

    /**
     * Replaces mLocalStatesMap with the parsed JSON object from the asset. On IOException the
     * stack trace is printed and the field keeps its previous value, which is null on a fresh
     * instance; almost every handler below reads this map.
     */
    public void loadDemoStates(Context context, String file) {
        try {
            mLocalStatesMap = JSONLoader.InputStreamToMap(context.getAssets().open(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The service-data map parsed here is passed to the four radios and the HVAC scheduler in
     * initializeVirtualDevices and cleared there straight afterwards.
     */
    public void loadDemoServices(Context context, String file) {
        try {
            mLocalDemoServiceDataMap = JSONLoader.InputStreamToMap(context.getAssets().open(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If opening the asset fails, the empty default map assigned at the field stays in place.
     */
    public void loadTilingDemoStates(Context context, String file) {
        try {
            tilingDemoStatesMap = JSONLoader.InputStreamToMap(context.getAssets().open(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The favorites map goes to the favorites simulator in initializeVirtualDevices and is then
     * cleared.
     */
    public void loadFavoriteChannels(Context context, String file) {
        try {
            mFavoriteChannelDataMap = JSONLoader.InputStreamToMap(context.getAssets().open(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the open stream for VirtualLMQSimulator.initDemoLMQData; a failure leaves the field
     * null and only prints the trace.
     */
    public void loadLMQData(Context context, String file) {
        try {
            mLMQdataInputStream = context.getAssets().open(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the open stream that VirtualLMQ3Simulator receives in its constructor; a failure
     * leaves it null.
     */
    public void loadLMQ3Data(Context context, String file) {
        try {
            lmq3DataInputStream = context.getAssets().open(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other JSON assets, the scenes asset is read with InputStreamToList, producing a
     * list rather than a map.
     */
    public void loadScenesData(Context context, String file) {
        try {
            mScenesData = JSONLoader.InputStreamToList(context.getAssets().open(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not called by either constructor; its map reaches the scene simulator only if this runs
     * before initializeVirtualDevices.
     */
    public void loadRoomKeyPadDefinitions(Context context, String file){
        try {
            keypadDefinitionsMap = JSONLoader.InputStreamToMap(context.getAssets().open(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the manifest asset to "uimanifest.json" in the directory Savant.paths gives for
     * systemName, replacing any file already there; try-with-resources closes the asset stream,
     * and any exception is printed and swallowed.
     */
    public void loadDemoManifest(Context context, String systemName, String manifest) {
        try (InputStream inputStream = context.getAssets().open(manifest)) {
            FileUtils.copyInputStreamToFile(inputStream, new File(Savant.paths.getSystemDir(systemName), "uimanifest.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the "bos" folder under the system directory from the asset folder of the same name.
     * The old folder is deleted first so files no longer present in the assets do not linger, then
     * each asset entry is copied across; copyInputStreamToFile creates the folder again as needed.
     */
    public void loadCustomScreens(Context context, String systemName) {
        try {
            File dir = new File(Savant.paths.getSystemDir(systemName), "bos");
            FileUtils.deleteDirectory(dir);

            // list returns the names directly inside "bos", and each is opened by joining the
            // folder name and the entry name; a null result copies nothing.
            String[] arr = context.getAssets().list("bos");
            if (arr != null) {
                for (String file : arr) {
                    // Each entry gets its own try-with-resources, so its stream is closed even
                    // when the copy throws and the loop moves on to the next name.
                    try (InputStream inputStream = context.getAssets().open("bos/" + file)) {
                        FileUtils.copyInputStreamToFile(inputStream, new File(dir, file));
                    } catch (Exception e) {
                        // a file that fails to copy is skipped silently
                    }
                }
            }
        } catch (Exception e) {
            // failures while preparing the directory are ignored
        }
    }

    /**
     * Creates every virtual device, feeds each its asset data, then wires the controllers and the
     * back-references to this simulator. The order inside matters: the LMQ3 simulator takes its
     * stream at construction, the tiling simulator is built after its map is ready, and the two
     * clear() calls come after every consumer of those maps has run. The service-data and
     * favorites maps must be non-null here, since clear() is called on them directly.
     */
    public void initializeVirtualDevices() {
        virSatRadio = new VirtualSatelliteRadio();
        virAMRadio = new VirtualGeneralRadio(0);
        virFMRadio = new VirtualGeneralRadio(1);
        virMultiRadio = new VirtualGeneralRadio(2);
        virCDPlayer = new VirtualCDPlayer();
        virSuperCDPlayer = new VirtualCDPlayer();
        virDVDPlayer = new VirtualDVDPlayer();
        virBlurayPlayer = new VirtualDVDPlayer();
        virHvacScheduler = new VirtualHvacScheduler();
        virHvacHistory = new VirtualHvacHistory();
        virSceneSimulator = new VirtualSceneSimulator();
        virLMQSimulator = new VirtualLMQSimulator();
        // Built with its stream directly, whereas the older LMQ simulator is constructed empty and
        // receives its stream through initDemoLMQData further down.
        virtualLMQ3Simulator = new VirtualLMQ3Simulator(lmq3DataInputStream);
        virFavoritesSimulator = new VirtualFavoritesSimulator();
        virLightingController = new VirtualLightingController();
        virFanController = new VirtualFanController();
        virShadesController = new VirtualShadeController();

        // The same service-data map instance is passed to the four radios and to the HVAC
        // scheduler.
        virSatRadio.initDemoServiceData(mLocalDemoServiceDataMap);
        virAMRadio.initDemoServiceData(mLocalDemoServiceDataMap);
        virFMRadio.initDemoServiceData(mLocalDemoServiceDataMap);
        virMultiRadio.initDemoServiceData(mLocalDemoServiceDataMap);
        virHvacScheduler.initDemoServiceData(mLocalDemoServiceDataMap);
        // Scene list plus keypad definitions; keypadDefinitionsMap is still the empty default here
        // unless loadRoomKeyPadDefinitions ran earlier.
        virSceneSimulator.initDemoServiceData(mScenesData, keypadDefinitionsMap);
        virLMQSimulator.initDemoLMQData(mLMQdataInputStream);
        virFavoritesSimulator.initDemoFavoritesData(mFavoriteChannelDataMap);
        // Constructed after the other devices have been initialised, from the tiling map loaded
        // earlier or the empty default.
        virtualTilingStatesSimulator = new VirtualTilingStatesSimulator(tilingDemoStatesMap);

        // Emptying these maps after handing them over means that a device which kept the reference
        // rather than a copy now sees an empty map, so anything a device needs must be taken
        // during its initDemoServiceData or initDemoFavoritesData call.
        mLocalDemoServiceDataMap.clear();
        mFavoriteChannelDataMap.clear();

        // The controllers receive mLocalStatesMap by reference, so what they write is visible to
        // the handlers in this class and the reverse; for each controller setStatesMap and
        // setSavantData come before initializeData.
        virLightingController.setStatesMap(mLocalStatesMap);
        virLightingController.setSavantData(mData);
        virLightingController.initializeData();
        virFanController.setStatesMap(mLocalStatesMap);
        virFanController.setSavantData(mData);
        virFanController.initializeData();
        virShadesController.setStatesMap(mLocalStatesMap);
        virShadesController.setSavantData(mData);
        virShadesController.initializeData();

        // The LMQ simulator shares the same state map as the controllers and the handlers here.
        virLMQSimulator.setStatesMap(mLocalStatesMap);

        // Gives the two DVD players and the LMQ simulator a reference back to this simulator.
        virDVDPlayer.setStateSimulator(this);
        virBlurayPlayer.setStateSimulator(this);
        virLMQSimulator.setStateSimulator(this);
    }

    /**
     * Plain setter. The controllers were handed mData during initializeVirtualDevices, so calling
     * this afterwards changes only the reference used by this class's own handlers.
     */
    public void setSavantData(SavantData data) {
        mData = data;
    }

    /**
     * Handles zone-wide actions named by uri and returns their updates. An unknown uri returns
     * null rather than an empty list, so a caller can tell "not handled" from "handled with no
     * updates".
     */
    @Override
    protected List<SavantMessages.StateUpdate> onGlobalStateUpdate(SavantMessages.ServiceRequest serviceRequest, String uri) {
        List<SavantMessages.StateUpdate> sus = null;
        if (uri.equals("PowerOn")) {
            sus = onPowerOn(serviceRequest);
        } else if (uri.equals("PowerOff")) {
            sus = onPowerOff(serviceRequest);
            Map<Object, Object> arguments = serviceRequest.requestArguments;
            if (arguments != null) {
                // The optional RoomOff argument must be a Boolean when present; a missing key or
                // false leaves the room's lights alone after power-off.
                Boolean turnOffLights = (Boolean) arguments.get("RoomOff");
                if (turnOffLights != null && turnOffLights) {
                    // The request object itself is rewritten so that onLightingUpdate, which
                    // dispatches on serviceRequest.request, takes its room-lights-off branch; the
                    // caller sees the changed request afterwards. The lighting updates are
                    // appended after the power-off ones.
                    serviceRequest.request = "__RoomLightsOff";
                    sus.addAll(onLightingUpdate(serviceRequest));
                }
            }
        } else if (uri.equals("VolumeUp")) {
            sus = onVolumeUp(serviceRequest);
        } else if (uri.equals("VolumeDown")) {
            sus = onVolumeDown(serviceRequest);
        } else if (uri.equals("SetVolume")) {
            sus = onSetVolume(serviceRequest);
        } else if (uri.equals("MuteOn")) {
            sus = onMuteOn(serviceRequest);
        } else if (uri.equals("MuteOff")) {
            sus = onMuteOff(serviceRequest);
        } else if (uri.equals("__RoomLightsOff")) {
            // Both URIs go to onLightingUpdate, which switches on serviceRequest.request rather
            // than on uri, so the request field must hold the same name for the matching lighting
            // branch to run; otherwise only the brightness and lights-on summaries come back.
            sus = onLightingUpdate(serviceRequest);
        } else if (uri.equals("__RoomSetBrightness")) {
            sus = onLightingUpdate(serviceRequest);
        }

        return sus;
    }

    /**
     * This dispatches on the service ID. An unmatched service returns null.
     */
    @Override
    protected List<SavantMessages.StateUpdate> onContentStateUpdate(SavantMessages.ServiceRequest serviceRequest, String serviceID) {
        List<SavantMessages.StateUpdate> sus = null;
        // Single-setpoint and dual-setpoint thermostats share one handler; which thermostat states
        // change depends on the request name inside it.
        if (serviceID.equals("SVC_ENV_SINGLE_SETPOINT_HVAC") || serviceID.equals("SVC_ENV_HVAC")) {
            sus = onHVACUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_ENV_LIGHTING")) {
            sus = onLightingUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_ENV_POOLANDSPA")) {
            sus = onPoolSpaUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_AV_SATELLITERADIO")) {
            sus = onSatelliteRadioUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_AV_AMRADIO")) {
            sus = onAMRadioUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_AV_FMRADIO")) {
            sus = onFMRadioUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_AV_MULTIBANDRADIO")) {
            sus = onMultibandRadioUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_AV_CD")) {
            sus = onCDPlayerUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_AV_SACD")) {
            // SACD requests use their own CD player instance, separate from the one behind
            // SVC_AV_CD.
            sus = onSuperCDPlayerUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_AV_DVD")) {
            sus = onDVDPlayerUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_AV_ENHANCEDDVD")) {
            // Enhanced DVD requests use the second DVD player instance.
            sus = onBlurayPlayerUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_ENV_USERLOGIN_SECURITYSYSTEM") || serviceRequest.serviceID.equals("SVC_ENV_SECURITYSYSTEM")) {
            sus = onSecurityUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_SETTINGS_VIDEO")) {
            // The three settings services each write under component.logicalComponent; stereo and
            // surround both accept SetListeningModeStereo and SetListeningModeMono but store them
            // under different keys, so the service ID decides which representation changes.
            sus = onVideoSettingsUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_SETTINGS_STEREO")) {
            sus = onStereoSettingsUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_SETTINGS_SURROUNDSOUND")) {
            sus = onSurroundSoundSettingsUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_ENV_SHADE")) {
            sus = onShadesUpdate(serviceRequest);
        } else if (serviceID.equals("SVC_ENV_FAN")) {
            sus = onFansUpdate(serviceRequest);
        }
        return sus;
    }

    /**
     * Answers a DynamicColorManagerRequest through the lighting controller. For activate, the
     * controller's daylight room status updates are also pushed at once through sendStateUpdates,
     * alongside the response returned here; unknown request names are answered as getMode.
     */
    @Override
    protected SavantMessages.DynamicColorManagerRequest onDCMRequest(SavantMessages.DynamicColorManagerRequest request) {
        SavantMessages.DynamicColorManagerRequest dcmResponse;

        switch (request.request) {
            case ACTIVATE_KEY:
                dcmResponse = virLightingController.getActivateModeUpdate(request);
                sendStateUpdates(virLightingController.getDaylightRoomStatusUpdates(request));
                break;
            case SET_MODE_KEY:
                dcmResponse = virLightingController.getSetModeUpdate(request);
                break;
            case GET_MODE_KEY:
            default:
                dcmResponse = virLightingController.getGetModeUpdate(request);
                break;
        }
        return dcmResponse;
    }

    /**
     * Turns a service on in a zone and returns the zone's mute, active-service, active-services
     * and last-active-service updates, storing each in mLocalStatesMap. Zones whose name contains
     * "Tile" are handed to the tiling simulator instead, and requests lacking variantID, component
     * or serviceID return an empty list.
     */
    private List<SavantMessages.StateUpdate> onPowerOn(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();

        // Tested before the null checks below, so zone must be non-null; a match returns the
        // tiling simulator's list, and nothing is stored in this class.
        if (serviceRequest.zone.contains("Tile")) {
            return virtualTilingStatesSimulator.swapService(serviceRequest);
        }

        // All three of variantID, component and serviceID must be present; otherwise no state
        // changes and the empty list is returned.
        if (serviceRequest.variantID != null && serviceRequest.component != null && serviceRequest.serviceID != null) {
            switch (serviceRequest.serviceID) {
                // Environmental services are turned on without any zone state change: the switch
                // breaks out and the empty list is returned.
                case "SVC_ENV_LIGHTING":
                case "SVC_ENV_POOLANDSPA":
                case "SVC_ENV_SECURITYSYSTEM":
                case "SVC_ENV_USERLOGIN_SECURITYSYSTEM":
                case "SVC_ENV_HVAC":
                case "SVC_ENV_FAN":
                case "SVC_ENV_SHADE":
                    break;
                default: {
                    // Encodes the service as zone-component-logicalComponent-variantID-serviceID;
                    // for example zone "Den", component "Rack", logical component "Amp", variant
                    // "1" and service "SVC_AV_DVD" give "Den-Rack-Amp-1-SVC_AV_DVD". A null
                    // logicalComponent becomes the text "null" through string concatenation. The
                    // volume and mute handlers later split ActiveServices on commas and parse each
                    // piece with new Service(String), so this format and that parser must agree.
                    String activeService = serviceRequest.zone + "-" + serviceRequest.component + "-" + serviceRequest.logicalComponent + "-" + serviceRequest.variantID + "-" + serviceRequest.serviceID;
                    SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
                    su.state = serviceRequest.zone + ".IsMuted";
                    // A stored mute flag is kept as it is; otherwise it is derived from
                    // CurrentVolume and saved: no stored volume gives muted, a volume of 12 gives
                    // unmuted, and 0 or less gives muted. Saving it means the next power-on or
                    // power-off reuses the value instead of deriving it again.
                    if (mLocalStatesMap.get(serviceRequest.zone + ".IsMuted") == null) {
                        if (mLocalStatesMap.get(serviceRequest.zone + ".CurrentVolume") == null) {
                            su.value = true;
                            mLocalStatesMap.put(serviceRequest.zone + ".IsMuted", true);
                        } else {
                            if (SavantMessages.getIntValue(mLocalStatesMap.get(serviceRequest.zone + ".CurrentVolume")) > 0) {
                                su.value = false;
                                mLocalStatesMap.put(serviceRequest.zone + ".IsMuted", false);
                            } else {
                                su.value = true;
                                mLocalStatesMap.put(serviceRequest.zone + ".IsMuted", true);
                            }
                        }
                    } else {
                        su.value = mLocalStatesMap.get(serviceRequest.zone + ".IsMuted");
                    }
                    sendUpdates.add(su);

                    su = new SavantMessages.StateUpdate();
                    // ActiveService holds the newest service for the zone and is both stored and
                    // sent.
                    su.state = serviceRequest.zone + ".ActiveService";
                    su.value = activeService;
                    mLocalStatesMap.put(su.state, su.value);
                    sendUpdates.add(su);

                    su = new SavantMessages.StateUpdate();
                    su.state = serviceRequest.zone + ".ActiveServices";
                    Object activeServices = mLocalStatesMap.get(su.state);
                    // Whatever was stored before, ActiveServices is set to this one service string
                    // rather than appended to, so the comma split in the volume and mute handlers
                    // yields a single entry for the zone.
                    if (activeServices == null || activeServices.equals("")) {
                        su.value = activeService;
                    } else {
                        su.value = activeService;
                    }
                    mLocalStatesMap.put(su.state, su.value);
                    sendUpdates.add(su);

                    su = new SavantMessages.StateUpdate();
                    // Unlike ActiveService and ActiveServices, LastActiveService is not cleared by
                    // onPowerOff, so it still names this service after the zone is turned off.
                    su.state = serviceRequest.zone + ".LastActiveService";
                    su.value = activeService;
                    mLocalStatesMap.put(su.state, su.value);
                    sendUpdates.add(su);

                    // Smart-view tiling also reports its active tile services; those updates come
                    // after the four zone updates in the returned list.
                    if (serviceRequest.serviceID.equals("SVC_INFO_SMARTVIEWTILING")) {
                        sendUpdates.addAll(virtualTilingStatesSimulator.generateActiveTileServices());
                    }

                    break;
                }
            }
        }
        return sendUpdates;
    }

    /**
     * Works in two modes: with a zone, that zone's mute state is reported and its ActiveService
     * and ActiveServices are cleared; without a zone but with component and logicalComponent,
     * every room in mData whose active-service strings mention the request's component is cleared.
     * With neither, an empty list is returned.
     */
    private List<SavantMessages.StateUpdate> onPowerOff(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        if (serviceRequest.zone != null) {
            String activeServices;

            // Environmental services other than fan and shade leave the zone untouched and return
            // an empty list; fan and shade, which onPowerOn skips, fall through here and clear the
            // zone's active services.
            if (serviceRequest.serviceID != null) {
                switch (serviceRequest.serviceID) {
                    case "SVC_ENV_LIGHTING":
                    case "SVC_ENV_POOLANDSPA":
                    case "SVC_ENV_SECURITYSYSTEM":
                    case "SVC_ENV_USERLOGIN_SECURITYSYSTEM":
                    case "SVC_ENV_HVAC":
                        return sendUpdates;
                    default:
                        break;
                }
            }
            // Same derivation as in onPowerOn: a stored value wins, otherwise a positive
            // CurrentVolume means unmuted and a missing or non-positive one means muted, and the
            // result is saved for later calls.
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.zone + ".IsMuted";
            if (mLocalStatesMap.get(serviceRequest.zone + ".IsMuted") == null) {
                if (mLocalStatesMap.get(serviceRequest.zone + ".CurrentVolume") == null) {
                    su.value = true;
                    mLocalStatesMap.put(serviceRequest.zone + ".IsMuted", true);
                } else {
                    if (SavantMessages.getIntValue(mLocalStatesMap.get(serviceRequest.zone + ".CurrentVolume")) > 0) {
                        su.value = false;
                        mLocalStatesMap.put(serviceRequest.zone + ".IsMuted", false);
                    } else {
                        su.value = true;
                        mLocalStatesMap.put(serviceRequest.zone + ".IsMuted", true);
                    }
                }
            } else {
                su.value = mLocalStatesMap.get(serviceRequest.zone + ".IsMuted");
            }

            sendUpdates.add(su);

            // Both active-service keys become the empty string rather than being removed, so a
            // later registration of them is answered with "" by the plain lookup in
            // onStateRegistered.
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.zone + ".ActiveService";
            activeServices = "";
            su.value = activeServices;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.zone + ".ActiveServices";
            activeServices = "";
            su.value = activeServices;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.component != null && serviceRequest.logicalComponent != null) {
            // Each room is checked on its own; the room names build the "room.ActiveService" and
            // "room.ActiveServices" keys that onPowerOn wrote.
            for (Room room : mData.getAllRooms()) {
                String activeService = room.name + ".ActiveService";
                String activeServices = room.name + ".ActiveServices";
                String activeServiceString = (String) mLocalStatesMap.get(activeService);
                if (activeServiceString != null) {
                    // The stored string must contain the component, the logical component and the
                    // service ID as substrings; for "Den-Rack-Amp-1-SVC_AV_DVD", a request naming
                    // Rack, Amp and SVC_AV_DVD matches and the key is set to "". The test is
                    // containment on the whole string, not a field-by-field parse.
                    if (activeServiceString.contains(serviceRequest.component) && activeServiceString.contains(serviceRequest.logicalComponent) && activeServiceString.contains(serviceRequest.serviceID)) {
                        SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
                        su.state = activeService;
                        su.value = "";
                        mLocalStatesMap.put(activeService, su.value);
                        sendUpdates.add(su);
                    }
                }
                // ActiveServices is tested separately from ActiveService, so in one room either,
                // both or neither of them can be cleared by the same request.
                activeServiceString = (String) mLocalStatesMap.get(activeServices);
                if (activeServiceString != null) {
                    if (activeServiceString.contains(serviceRequest.component) && activeServiceString.contains(serviceRequest.logicalComponent) && activeServiceString.contains(serviceRequest.serviceID)) {
                        SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
                        su.state = activeServices;
                        su.value = "";
                        mLocalStatesMap.put(activeServices, su.value);
                        sendUpdates.add(su);
                    }
                }
            }
        }
        return sendUpdates;
    }

    /**
     * Raises volume by one step, capped at 50, and reports CurrentVolume plus any mute change.
     * Without a zone it walks the rooms that have the requested service and steps a room once per
     * matching entry in its ActiveServices, so a room listing two matching services rises by two;
     * with a zone it steps that zone directly without checking what is active there.
     */
    private List<SavantMessages.StateUpdate> onVolumeUp(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        // The request's component, logical component and service ID form a pattern; its zone is
        // filled in per room before matching, and matchesWildCardedService on each parsed active
        // entry decides whether that room's volume moves.
        Service wildCardedService = new Service();
        Room room1;
        Integer currValue;
        wildCardedService.component = serviceRequest.component;
        wildCardedService.logicalComponent = serviceRequest.logicalComponent;
        wildCardedService.serviceID = serviceRequest.serviceID;

        if (TextUtils.isEmpty(serviceRequest.zone)) {
            for (Room room : mData.getRoomsWhichHaveService(wildCardedService)) {
                room1 = room;
                String activeServices = (String) mLocalStatesMap.get(room1.name + ".ActiveServices");
                // Rooms with no ActiveServices value are skipped; an empty string still reaches
                // the split and yields one empty entry, which the isEmpty test below drops.
                if (activeServices == null) continue;
                // The pattern splits on commas and absorbs whitespace around them, so "A , B,C"
                // yields A, B and C.
                List<String> serviceList = Arrays.asList(activeServices.split("\\s*,\\s*"));
                wildCardedService.zone = room1.name;

                for (String tempService : serviceList) {
                    if (!TextUtils.isEmpty(tempService)) {
                        Service tempWildCardedService = new Service(tempService);
                        if (tempWildCardedService.matchesWildCardedService(wildCardedService)) {
                            currValue = SavantMessages.getIntValue(mLocalStatesMap.get(room1.name + ".CurrentVolume"));
                            // In this mode a room with no stored volume is left alone, whereas the
                            // zone branch below starts a missing volume at 1.
                            if (currValue != null) {
                                Integer volume = currValue + 1;
                                // Upper bound: 49 becomes 50 and is sent and stored; 50 would
                                // become 51, fails the check, and nothing is sent or stored for
                                // that entry. The lower bound matters only for negative stored
                                // values.
                                if (volume >= 0 && volume <= 50) {
                                    SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
                                    su.state = room1.name + ".CurrentVolume";
                                    su.value = volume;
                                    sendUpdates.add(su);
                                    mLocalStatesMap.put(room1.name + ".CurrentVolume", volume);

                                    boolean currentIsMutedvalue;
                                    // Muted is recomputed as volume at or below zero; an IsMuted
                                    // update goes out only when that differs from the stored flag,
                                    // with a missing flag read as false.
                                    currentIsMutedvalue = volume <= 0;
                                    Boolean isMutedState = SavantMessages.getBoolValue(mLocalStatesMap.get(room1.name + ".IsMuted"));
                                    if (currentIsMutedvalue != (isMutedState != null && isMutedState)) {
                                        su = new SavantMessages.StateUpdate();
                                        su.state = room1.name + ".IsMuted";
                                        su.value = currentIsMutedvalue;
                                        sendUpdates.add(su);
                                        mLocalStatesMap.put(room1.name + ".IsMuted", currentIsMutedvalue);
                                        // On unmute, a component-level "isMuted" state with a
                                        // lowercase i is also sent as false for the matched
                                        // service, built from the active entry's component and
                                        // logical component; this one is not stored in the map.
                                        if (!currentIsMutedvalue) {
                                            su = new SavantMessages.StateUpdate();
                                            su.state = tempWildCardedService.component + "." + tempWildCardedService.logicalComponent + ".isMuted";
                                            su.value = false;
                                            sendUpdates.add(su);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Direct Integer cast: this branch expects CurrentVolume stored as an Integer, whereas
            // the wildcard branch converts the stored value through getIntValue.
            Integer currentVolume = (Integer) mLocalStatesMap.get(serviceRequest.zone + ".CurrentVolume");
            Integer volume;
            // A missing volume starts at 1, so a zone with nothing stored reports CurrentVolume 1
            // and, if IsMuted was stored as true, also IsMuted false and a component-level isMuted
            // false.
            if (currentVolume == null) {
                volume = 1;
            } else {
                volume = currentVolume + 1;
            }
            if (volume >= 0 && volume <= 50) {
                SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
                su.state = serviceRequest.zone + ".CurrentVolume";
                su.value = volume;
                sendUpdates.add(su);
                mLocalStatesMap.put(serviceRequest.zone + ".CurrentVolume", volume);

                boolean currentIsMutedvalue;
                currentIsMutedvalue = volume <= 0;
                Boolean isMutedState = SavantMessages.getBoolValue(mLocalStatesMap.get(serviceRequest.zone + ".IsMuted"));
                if (currentIsMutedvalue != (isMutedState != null && isMutedState)) {
                    su = new SavantMessages.StateUpdate();
                    su.state = serviceRequest.zone + ".IsMuted";
                    su.value = currentIsMutedvalue;
                    sendUpdates.add(su);
                    mLocalStatesMap.put(serviceRequest.zone + ".IsMuted", currentIsMutedvalue);
                    if (!currentIsMutedvalue) {
                        su = new SavantMessages.StateUpdate();
                        // Here the component-level key uses the request's own component and
                        // logical component, since no active entry is parsed in this branch.
                        su.state = wildCardedService.component + "." + wildCardedService.logicalComponent + ".isMuted";
                        su.value = false;
                        sendUpdates.add(su);
                    }
                }
            }
        }

        return sendUpdates;
    }

    /**
     * Lowers volume by one step with a floor of 0, in the same two modes as onVolumeUp, then makes
     * a second pass over the rooms offering the service to send one component-level isMuted value
     * at the end. The stepping code itself sends no component-level update; the closing summary
     * covers it in both directions.
     */
    private List<SavantMessages.StateUpdate> onVolumeDown(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        Service wildCardedService = new Service();
        Room room1;
        Integer currValue;
        wildCardedService.component = serviceRequest.component;
        wildCardedService.logicalComponent = serviceRequest.logicalComponent;
        wildCardedService.serviceID = serviceRequest.serviceID;
        int count = 0;
        int tempCount = 0;

        if (TextUtils.isEmpty(serviceRequest.zone)) {
            for (Room tempRoom : mData.getRoomsWhichHaveService(wildCardedService)) {
                room1 = tempRoom;
                String activeServices = (String) mLocalStatesMap.get(room1.name + ".ActiveServices");
                if (activeServices == null) continue;
                List<String> serviceList = Arrays.asList(activeServices.split("\\s*,\\s*"));
                wildCardedService.zone = room1.name;

                for (String tempService : serviceList) {
                    if (!TextUtils.isEmpty(tempService)) {
                        Service tempWildCardedService = new Service(tempService);
                        if (tempWildCardedService.matchesWildCardedService(wildCardedService)) {
                            currValue = SavantMessages.getIntValue(mLocalStatesMap.get(room1.name + ".CurrentVolume"));
                            if (currValue != null) {
                                Integer volume = currValue - 1;
                                // Floor: 1 becomes 0 and is sent together with IsMuted true if the
                                // flag was not already set; 0 would become -1, so nothing is sent
                                // or stored for that entry.
                                if (volume >= 0) {
                                    SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
                                    su.state = room1.name + ".CurrentVolume";
                                    su.value = volume;
                                    sendUpdates.add(su);
                                    mLocalStatesMap.put(room1.name + ".CurrentVolume", volume);

                                    boolean currentIsMutedvalue;
                                    currentIsMutedvalue = volume <= 0;
                                    Boolean isMutedState = SavantMessages.getBoolValue(mLocalStatesMap.get(room1.name + ".IsMuted"));
                                    if (currentIsMutedvalue != (isMutedState != null && isMutedState)) {
                                        su = new SavantMessages.StateUpdate();
                                        su.state = room1.name + ".IsMuted";
                                        su.value = currentIsMutedvalue;
                                        sendUpdates.add(su);
                                        mLocalStatesMap.put(room1.name + ".IsMuted", currentIsMutedvalue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Integer currentVolume = (Integer) mLocalStatesMap.get(serviceRequest.zone + ".CurrentVolume");
            Integer volume;
            if (currentVolume == null) {
                // A missing volume is reported as 0 rather than skipped, so a zone with nothing
                // stored gets CurrentVolume 0 and, unless already flagged, IsMuted true.
                volume = 0;
            } else {
                volume = currentVolume - 1;
            }
            if (volume >= 0) {
                SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
                su.state = serviceRequest.zone + ".CurrentVolume";
                su.value = volume;
                sendUpdates.add(su);
                mLocalStatesMap.put(serviceRequest.zone + ".CurrentVolume", volume);

                boolean currentIsMutedvalue;
                currentIsMutedvalue = volume <= 0;
                Boolean isMutedState = SavantMessages.getBoolValue(mLocalStatesMap.get(serviceRequest.zone + ".IsMuted"));
                if (currentIsMutedvalue != (isMutedState != null && isMutedState)) {
                    su = new SavantMessages.StateUpdate();
                    su.state = serviceRequest.zone + ".IsMuted";
                    su.value = currentIsMutedvalue;
                    sendUpdates.add(su);
                    mLocalStatesMap.put(serviceRequest.zone + ".IsMuted", currentIsMutedvalue);
                }
            }
        }

        // Second pass over the rooms offering the service: count tallies matched active entries
        // and tempCount those whose stored CurrentVolume minus one is at most 0. It runs in both
        // modes and reads the volumes as the first pass left them.
        List<Room> roomList = mData.getRoomsWhichHaveService(wildCardedService);
        for (Room tempRoom : roomList) {
            room1 = tempRoom;
            String activeServices = (String) mLocalStatesMap.get(room1.name + ".ActiveServices");
            if (activeServices != null) {
                List<String> serviceList = Arrays.asList(activeServices.split("\\s*,\\s*"));
                wildCardedService.zone = room1.name;

                for (String tempService : serviceList) {
                    if (!TextUtils.isEmpty(tempService)) {
                        Service tempWildCardedService = new Service(tempService);
                        if (tempWildCardedService.matchesWildCardedService(wildCardedService)) {
                            // The pattern's component and logical component are overwritten with
                            // the matched entry's values, so the final isMuted key names the last
                            // matched service and rooms visited later are matched against that
                            // narrower pattern.
                            wildCardedService.component = tempWildCardedService.component;
                            wildCardedService.logicalComponent = tempWildCardedService.logicalComponent;
                            count++;
                            currValue = SavantMessages.getIntValue(mLocalStatesMap.get(room1.name + ".CurrentVolume"));
                            if (currValue != null && currValue - 1 <= 0) {
                                tempCount++;
                            }
                        }
                    }
                }
            }
        }

        SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
        su.state = wildCardedService.component + "." + wildCardedService.logicalComponent + ".isMuted";
        // When every matched entry was counted, TRUE is sent, otherwise FALSE. With no matches
        // both counters are 0, so TRUE is sent under the request's own component and logical
        // component.
        if (count == tempCount) {
            su.value = Boolean.TRUE;
        } else {
            su.value = Boolean.FALSE;
        }
        sendUpdates.add(su);

        return sendUpdates;
    }

    /**
     * Sets IsMuted true for the zone or, without a zone, for each room whose active services match
     * the request, then sends a component-level isMuted true only when the counting pass finds
     * every matched room muted.
     */
    private List<SavantMessages.StateUpdate> onMuteOn(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        Room room1;
        Service wildCardedService = new Service();
        int count = 0;
        int tempCount = 0;
        wildCardedService.component = serviceRequest.component;
        wildCardedService.logicalComponent = serviceRequest.logicalComponent;
        wildCardedService.serviceID = serviceRequest.serviceID;

        if (TextUtils.isEmpty(serviceRequest.zone)) {
            for (Room tempRoom: mData.getRoomsWhichHaveService(wildCardedService)) {
                room1 = tempRoom;
                String activeServices = (String) mLocalStatesMap.get(room1.name + ".ActiveServices");
                // Unlike the volume handlers, empty ActiveServices values are skipped here as well
                // as missing ones.
                if (!TextUtils.isEmpty(activeServices)) {
                    List<String> serviceList = Arrays.asList(activeServices.split("\\s*,\\s*"));
                    wildCardedService.zone = room1.name;
                    for (String tempService : serviceList) {
                        if (!TextUtils.isEmpty(tempService)) {
                            Service tempWildCardedService = new Service(tempService);
                            if (tempWildCardedService.matchesWildCardedService(wildCardedService)) {
                                // Each matching entry writes and reports the room's flag again, so
                                // a room listing two matching services produces two identical
                                // IsMuted updates.
                                mLocalStatesMap.put(room1.name + ".IsMuted", true);
                                SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
                                su.state = room1.name + ".IsMuted";
                                su.value = true;
                                sendUpdates.add(su);
                            }
                        }
                    }
                }
            }
        }else{
            // A zone request mutes that zone unconditionally, without looking at its active
            // services.
            mLocalStatesMap.put(serviceRequest.zone + ".IsMuted", true);
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.zone + ".IsMuted";
            su.value = true;
            sendUpdates.add(su);
        }

        // Same counting pass as in onVolumeDown, but on the stored IsMuted flag; the getBoolValue
        // result is unboxed directly in the test, so every matched room needs an IsMuted value in
        // the map.
        List<Room> roomList = mData.getRoomsWhichHaveService(wildCardedService);
        for (Room tempRoom : roomList) {
            room1 = tempRoom;
            String activeServices = (String) mLocalStatesMap.get(room1.name + ".ActiveServices");
            if (!TextUtils.isEmpty(activeServices)) {
                List<String> serviceList = Arrays.asList(activeServices.split("\\s*,\\s*"));
                wildCardedService.zone = room1.name;
                for (String tempService : serviceList) {
                    if (!TextUtils.isEmpty(tempService)) {
                        Service tempWildCardedService = new Service(tempService);
                        if (tempWildCardedService.matchesWildCardedService(wildCardedService)) {
                            wildCardedService.component = tempWildCardedService.component;
                            wildCardedService.logicalComponent = tempWildCardedService.logicalComponent;
                            count++;
                            Boolean isMutedState = SavantMessages.getBoolValue(mLocalStatesMap.get(room1.name + ".IsMuted"));
                            if (isMutedState) {
                                tempCount++;
                            }
                        }
                    }
                }
            }
        }

        // No FALSE is sent when some matched room is still unmuted; with no matches at all both
        // counters are 0, and TRUE is sent under the request's component and logical component.
        if (count == tempCount) {
            SavantMessages.StateUpdate su= new SavantMessages.StateUpdate();
            su.state = wildCardedService.component + "." + wildCardedService.logicalComponent + ".isMuted";
            su.value = true;
            sendUpdates.add(su);
        }
        return sendUpdates;
    }

    /**
     * Clears IsMuted for the zone, or for each room with a matching active service, and sends a
     * component-level isMuted false alongside each; unlike onMuteOn there is no counting pass.
     */
    private List<SavantMessages.StateUpdate> onMuteOff(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        Room room1;
        Service wildCardedService = new Service();
        wildCardedService.component = serviceRequest.component;
        wildCardedService.logicalComponent = serviceRequest.logicalComponent;
        wildCardedService.serviceID = serviceRequest.serviceID;

        if (TextUtils.isEmpty(serviceRequest.zone)) {
            for (Room tempRoom : mData.getRoomsWhichHaveService(wildCardedService)) {
                room1 = tempRoom;
                String activeServices = (String) mLocalStatesMap.get(room1.name + ".ActiveServices");
                if (!TextUtils.isEmpty(activeServices)) {
                    List<String> serviceList = Arrays.asList(activeServices.split("\\s*,\\s*"));
                    wildCardedService.zone = room1.name;
                    for (String tempService : serviceList) {
                        if (!TextUtils.isEmpty(tempService)) {
                            Service tempWildCardedService = new Service(tempService);
                            if (tempWildCardedService.matchesWildCardedService(wildCardedService)) {
                                mLocalStatesMap.put(room1.name + ".IsMuted", false);
                                SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
                                su.state = room1.name + ".IsMuted";
                                su.value = false;
                                sendUpdates.add(su);
                                su = new SavantMessages.StateUpdate();
                                // The component-level key comes from the matched entry, so
                                // different matching services in one room each get their own
                                // isMuted false.
                                su.state = tempWildCardedService.component + "." + tempWildCardedService.logicalComponent + ".isMuted";
                                su.value = false;
                                sendUpdates.add(su);
                            }
                        }
                    }
                }
            }
        }else{
            ArrayList<Room> rooms = new ArrayList<>();
            rooms.add(new Room(serviceRequest.zone));
            mLocalStatesMap.put(serviceRequest.zone + ".IsMuted", false);
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.zone + ".IsMuted";
            su.value = false;
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            // In the zone branch the component-level key is built from the request's component and
            // logical component, because no active entry is read.
            su.state = wildCardedService.component + "." + wildCardedService.logicalComponent + ".isMuted";
            su.value = false;
            sendUpdates.add(su);
        }
        return sendUpdates;
    }

    /**
     * Sets the volume to the VolumeValue argument for the zone, or for each room with a matching
     * active service, ignoring values outside 0 to 50, and finishes with a component-level isMuted
     * derived from the requested value. requestArguments must be present, since VolumeValue is
     * read from it in both branches and again in the counting pass.
     */
    private List<SavantMessages.StateUpdate> onSetVolume(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        Service wildCardedService = new Service();
        wildCardedService.component = serviceRequest.component;
        wildCardedService.logicalComponent = serviceRequest.logicalComponent;
        wildCardedService.serviceID = serviceRequest.serviceID;
        int count = 0;
        int tempCount = 0;

        if(TextUtils.isEmpty(serviceRequest.zone)){
            for (Room tempRoom : mData.getRoomsWhichHaveService(wildCardedService)) {
                Room room = tempRoom;
                String activeServices = (String) mLocalStatesMap.get(room.name + ".ActiveServices");
                if (!TextUtils.isEmpty(activeServices)) {
                    List<String> serviceList = Arrays.asList(activeServices.split("\\s*,\\s*"));
                    wildCardedService.zone = room.name;
                    for(String tempService: serviceList){
                        if (!TextUtils.isEmpty(tempService)) {
                            Service tempWildCardedService = new Service(tempService);
                            if (tempWildCardedService.matchesWildCardedService(wildCardedService)) {
                                SavantMessages.StateUpdate su= new SavantMessages.StateUpdate();
                                su.state = room.name + ".CurrentVolume";
                                // The value is sent exactly as the argument supplied it, while the
                                // map stores su.getIntValue(), the integer form used for the range
                                // check.
                                su.value = serviceRequest.requestArguments.get("VolumeValue");
                                Integer volume = su.getIntValue();
                                // Out of range, for example 60 or -1, sends and stores nothing for
                                // that room and skips the mute check.
                                if (volume <= 50 && volume >= 0) {
                                    sendUpdates.add(su);
                                    mLocalStatesMap.put(room.name + ".CurrentVolume", su.getIntValue());

                                // check for the isMuted
                                    boolean currentIsMutedvalue;
                                    // Muted when the new volume is 0; an IsMuted update is sent
                                    // and stored only when that differs from the flag currently in
                                    // the map.
                                    currentIsMutedvalue = volume <= 0;
                                    Boolean isMutedState = SavantMessages.getBoolValue(mLocalStatesMap.get(room.name + ".IsMuted"));
                                    if(currentIsMutedvalue != isMutedState){
                                        su = new SavantMessages.StateUpdate();
                                        su.state = room.name + ".IsMuted";
                                        su.value = currentIsMutedvalue;
                                        sendUpdates.add(su);
                                        mLocalStatesMap.put(room.name + ".IsMuted", currentIsMutedvalue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else{
            SavantMessages.StateUpdate su= new SavantMessages.StateUpdate();
            su.state = serviceRequest.zone + ".CurrentVolume";
            su.value = serviceRequest.requestArguments.get("VolumeValue");
            Integer volume = su.getIntValue();
            if (volume <= 50 && volume >= 0) {
                sendUpdates.add(su);
                mLocalStatesMap.put(serviceRequest.zone + ".CurrentVolume", su.getIntValue());

                // check for the isMuted
                boolean currentIsMutedvalue;
                currentIsMutedvalue = volume <= 0;
                Boolean isMutedState = SavantMessages.getBoolValue(mLocalStatesMap.get(serviceRequest.zone + ".IsMuted"));
                if(currentIsMutedvalue != isMutedState){
                    su = new SavantMessages.StateUpdate();
                    su.state = serviceRequest.zone + ".IsMuted";
                    su.value = currentIsMutedvalue;
                    sendUpdates.add(su);
                    mLocalStatesMap.put(serviceRequest.zone + ".IsMuted", currentIsMutedvalue);
                }
            }
        }

        // Second pass: the same requested value is tested for every match, so tempCount equals
        // count whenever VolumeValue is 0 or less and stays 0 otherwise. VolumeValue 0 gives TRUE,
        // 20 gives FALSE if anything matched, and no match at all gives TRUE.
        List<Room> rooms = mData.getRoomsWhichHaveService(wildCardedService);
        for(Room tempRoom: rooms){
            Room room = tempRoom;
            String activeServices = (String) mLocalStatesMap.get(room.name + ".ActiveServices");
            if(!TextUtils.isEmpty(activeServices)) {
                List<String> serviceList = Arrays.asList(activeServices.split("\\s*,\\s*"));
                wildCardedService.zone = room.name;
                for (String tempService : serviceList) {
                    if (!TextUtils.isEmpty(tempService)) {
                        Service tempWildCardedService = new Service(tempService);
                        if (tempWildCardedService.matchesWildCardedService(wildCardedService)) {
                            wildCardedService.component = tempWildCardedService.component;
                            wildCardedService.logicalComponent = tempWildCardedService.logicalComponent;
                            count++;
                            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
                            su.state = room.name + ".CurrentVolume";
                            su.value = serviceRequest.requestArguments.get("VolumeValue");
                            Integer volume = su.getIntValue();
                            // Tests the requested value rather than the stored volume, so an entry
                            // is counted even when the first pass rejected the value as out of
                            // range.
                            if (volume <= 0) {
                                tempCount++;
                            }
                        }
                    }
                }
            }
        }

        SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
        su.state = wildCardedService.component + "."+ wildCardedService.logicalComponent + ".isMuted";
        if(count == tempCount){
            su.value = Boolean.TRUE;
        } else{
            su.value = Boolean.FALSE;
        }
        sendUpdates.add(su);
        return sendUpdates;
    }

    /**
     * Handles zone bypass only: BypassZone stores and sends true and UnBypassZone false under
     * "component.logicalComponent.IsZoneBypassed_<ZoneNumber>", so ZoneNumber 3 gives a key ending
     * "IsZoneBypassed_3". Other requests, or a missing component or logical component, return an
     * empty list.
     */
    private List<SavantMessages.StateUpdate> onSecurityUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        if(serviceRequest.component != null && serviceRequest.logicalComponent != null){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            String stateString = serviceRequest.component + "." + serviceRequest.logicalComponent + ".";
            if(serviceRequest.request.equals("BypassZone")){
                su.state = stateString + "IsZoneBypassed_" + serviceRequest.requestArguments.get("ZoneNumber");
                su.value = true;
                mLocalStatesMap.put(su.state, su.value);
                sendUpdates.add(su);
            }else if(serviceRequest.request.equals("UnBypassZone")){
                su.state = stateString + "IsZoneBypassed_" + serviceRequest.requestArguments.get("ZoneNumber");
                su.value = false;
                mLocalStatesMap.put(su.state, su.value);
                sendUpdates.add(su);
            }
        }
        return sendUpdates;
    }

    /**
     * Maps each video request name to one state under component.logicalComponent. The six numeric
     * settings send the argument as given and store its getIntValue; the aspect-ratio and 3D
     * requests send a fixed value and store nothing, so registering those keys later returns
     * whatever mLocalStatesMap held before. Unknown requests return an empty list.
     */
    private List<SavantMessages.StateUpdate> onVideoSettingsUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendupdates = new ArrayList<>();

        if(serviceRequest.request.equals("SetContrast")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentContrast";
            su.value = serviceRequest.requestArguments.get("ContrastValue");
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getIntValue());
        }
        else if(serviceRequest.request.equals("SetBrightness")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentBrightness";
            su.value = serviceRequest.requestArguments.get("BrightnessValue");
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getIntValue());
        }
        else if(serviceRequest.request.equals("SetSaturation")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSaturation";
            su.value = serviceRequest.requestArguments.get("SaturationValue");
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getIntValue());
        }
        else if(serviceRequest.request.equals("SetHue")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentHue";
            su.value = serviceRequest.requestArguments.get("HueValue");
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getIntValue());
        }
        else if(serviceRequest.request.equals("SetDetailEnhancementLevel")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDetailEnhancementLevel";
            su.value = serviceRequest.requestArguments.get("DetailEnhancementLevelValue");
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getIntValue());
        }
        else if(serviceRequest.request.equals("SetNoiseReduction")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentNoiseReduction";
            su.value = serviceRequest.requestArguments.get("NoiseReductionValue");
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getIntValue());
        }
        else if(serviceRequest.request.equals("SetAspectRatioAnamorphic")){
            // Each aspect-ratio request sets its own boolean true and clears none of the others,
            // so after SetAspectRatioZoom and then SetAspectRatioStretch both flags have been
            // reported true.
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAspectRatioIsAnamorphic";
            su.value = true;
            sendupdates.add(su);
        }
        else if(serviceRequest.request.equals("SetAspectRatioPanoramic")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAspectRatioIsPanoramic";
            su.value = true;
            sendupdates.add(su);
        }
        else if(serviceRequest.request.equals("SetAspectRatioPanoramicStretch")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAspectRatioIsPanoramicStretch";
            su.value = true;
            sendupdates.add(su);
        }
        else if(serviceRequest.request.equals("SetAspectRatioPillarBox")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAspectRatioIsPillarBox";
            su.value = true;
            sendupdates.add(su);
        }
        else if(serviceRequest.request.equals("SetAspectRatioStretch")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAspectRatioIsStretch";
            su.value = true;
            sendupdates.add(su);
        }
        else if(serviceRequest.request.equals("SetAspectRatioVerticalStretch")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAspectRatioIsVerticalStretch";
            su.value = true;
            sendupdates.add(su);
        }
        else if(serviceRequest.request.equals("SetAspectRatioZoom")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAspectRatioIsZoom";
            su.value = true;
            sendupdates.add(su);
        }
        else if(serviceRequest.request.equals("Set3DOff")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            // Turning 3D off writes the string "None" to Current3dMode, while side-by-side and
            // top-bottom set separate boolean keys; none of the three clears the others.
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".Current3dMode";
            su.value = "None";
            sendupdates.add(su);
        }
        else if(serviceRequest.request.equals("Set3DSideBySide")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".Current3dSideBySideValue";
            su.value = true;
            sendupdates.add(su);
        }
        else if(serviceRequest.request.equals("Set3DTopBottom")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".Current3dTopAndBottomValue";
            su.value = true;
            sendupdates.add(su);
        }

        return sendupdates;
    }

    /**
     * Keeps AudioOutputModeIsMono and AudioOutputModeIsStereo opposite: each request sends and
     * stores both, the chosen mode true and the other false. Unknown requests return an empty
     * list.
     */
    private List<SavantMessages.StateUpdate> onStereoSettingsUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendupdates = new ArrayList<>();

        if(serviceRequest.request.equals("SetListeningModeMono")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".AudioOutputModeIsMono";
            su.value = true;
            sendupdates.add(su);
            // Stored through getBoolValue, so the map holds the boolean form of the value just
            // sent.
            mLocalStatesMap.put(su.state, su.getBoolValue());

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".AudioOutputModeIsStereo";
            su.value = false;
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getBoolValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeStereo")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".AudioOutputModeIsStereo";
            su.value = true;
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getBoolValue());

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".AudioOutputModeIsMono";
            su.value = false;
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getBoolValue());
        }
        return sendupdates;
    }

    /**
     * Maps request names to string values for CurrentAudioEffectsMode, CurrentDTSListeningMode,
     * CurrentDolbyListeningMode and CurrentAudioOutputMode, storing each through getStringValue;
     * SetEffectsLevel sends LevelValue as given and stores its integer form. The stereo and mono
     * listening-mode names overlap with onStereoSettingsUpdate, which writes boolean keys instead;
     * the service ID decides which runs.
     */
    private List<SavantMessages.StateUpdate> onSurroundSoundSettingsUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendupdates = new ArrayList<>();

        if(serviceRequest.request.equals("SetEffectsLevel")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsLevel";
            su.value = serviceRequest.requestArguments.get("LevelValue");
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getIntValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeCathedral1")){
            // Every effects mode writes the same key, so only the last chosen name is kept, for
            // instance "Hall2" after SetEffectsModeHall2 replaces an earlier "Club1".
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Cathedral1";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeClub1")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Club1";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeClub2")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Club2";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeClub3")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Club3";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeClub4")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Club4";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeClub5")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Club5";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeHall1")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Hall1";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeHall2")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Hall2";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeHall3")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Hall3";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeHall4")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Hall4";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeHall5")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Hall5";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeRoom1")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Room1";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeStadium1")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Stadium1";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeStadium2")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Stadium2";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeStadium3")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Stadium3";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeStadium4")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Stadium4";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeTheater1")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Theater1";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeTheater2")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "Theater2";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetEffectsModeNone")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioEffectsMode";
            su.value = "None";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeDTSNEOCinema")){
            // DTS and Dolby modes use separate keys, so choosing a Dolby mode leaves
            // CurrentDTSListeningMode as it was, and the reverse.
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDTSListeningMode";
            su.value = "Cinema";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeDTSNEOMusic")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDTSListeningMode";
            su.value = "Music";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeDolbyPLIIXMovie")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDolbyListeningMode";
            su.value = "Movie";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeDolbyPLIIXMusic")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDolbyListeningMode";
            su.value = "Music";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeDolbyPLIIXVirtual")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDolbyListeningMode";
            su.value = "Virtual";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeDolbyPLIIProLogicI")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDolbyListeningMode";
            su.value = "ProLogicI";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeDolbyPLIIXMatrix")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDolbyListeningMode";
            su.value = "Matrix";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeDolbyPLIIXGame")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDolbyListeningMode";
            su.value = "Game";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeAuto")){
            // Output modes share CurrentAudioOutputMode with string values, unlike the stereo
            // settings service, which keeps two boolean flags for the same choice.
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioOutputMode";
            su.value = "Auto";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeStereo")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioOutputMode";
            su.value = "Stereo";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeMono")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioOutputMode";
            su.value = "Mono";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModePhantom")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioOutputMode";
            su.value = "Phantom";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningModeAllChannelStereo")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioOutputMode";
            su.value = "AllChannelStereo";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }
        else if(serviceRequest.request.equals("SetListeningMode3ChannelDownMix")){
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentAudioOutputMode";
            su.value = "3ChannelDownMix";
            sendupdates.add(su);
            mLocalStatesMap.put(su.state, su.getStringValue());
        }

        return sendupdates;
    }

    private List<SavantMessages.StateUpdate> onSatelliteRadioUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        // digit presses and unknown requests report no states
        boolean update = true;
        // Applies a request to the virtual satellite radio and, when update is still true, reports
        // five values read back from it. Number buttons go to the radio without a report; Enter
        // and ChannelDirect act afterwards and do report.
        if (serviceRequest.request.equals("IncrementChannel")) {
            virSatRadio.channelUp();
        } else if (serviceRequest.request.equals("DecrementChannel")) {
            virSatRadio.channelDown();
        } else if (serviceRequest.request.equals("IncrementCategory")) {
            virSatRadio.presetUp();
        } else if (serviceRequest.request.equals("DecrementCategory")) {
            virSatRadio.presetDown();
        } else if (serviceRequest.request.equals("SelectPresetOne")) {
            // Preset numbers 1 to 6 come from the request name, not from an argument.
            virSatRadio.setPreset(1);
        } else if (serviceRequest.request.equals("SelectPresetTwo")) {
            virSatRadio.setPreset(2);
        } else if (serviceRequest.request.equals("SelectPresetThree")) {
            virSatRadio.setPreset(3);
        } else if (serviceRequest.request.equals("SelectPresetFour")) {
            virSatRadio.setPreset(4);
        } else if (serviceRequest.request.equals("SelectPresetFive")) {
            virSatRadio.setPreset(5);
        } else if (serviceRequest.request.equals("SelectPresetSix")) {
            virSatRadio.setPreset(6);
        } else if (serviceRequest.request.equals("NumberZero")) {
            virSatRadio.pressNumberButton(0);
            update = false;
        } else if (serviceRequest.request.equals("NumberOne")) {
            virSatRadio.pressNumberButton(1);
            update = false;
        } else if (serviceRequest.request.equals("NumberTwo")) {
            virSatRadio.pressNumberButton(2);
            update = false;
        } else if (serviceRequest.request.equals("NumberThree")) {
            virSatRadio.pressNumberButton(3);
            update = false;
        } else if (serviceRequest.request.equals("NumberFour")) {
            virSatRadio.pressNumberButton(4);
            update = false;
        } else if (serviceRequest.request.equals("NumberFive")) {
            virSatRadio.pressNumberButton(5);
            update = false;
        } else if (serviceRequest.request.equals("NumberSix")) {
            virSatRadio.pressNumberButton(6);
            update = false;
        } else if (serviceRequest.request.equals("NumberSeven")) {
            virSatRadio.pressNumberButton(7);
            update = false;
        } else if (serviceRequest.request.equals("NumberEight")) {
            virSatRadio.pressNumberButton(8);
            update = false;
        } else if (serviceRequest.request.equals("NumberNine")) {
            virSatRadio.pressNumberButton(9);
            update = false;
        } else if (serviceRequest.request.equals("Enter")) {
            // Enter and ChannelDirect leave update true, so the channel reached after digit
            // presses is reported here.
            virSatRadio.pressNumberEnter();
        } else if (serviceRequest.request.equals("ChannelDirect")) {
            virSatRadio.channelDirect();
        } else if (serviceRequest.request.equals("SetChannel")) {
            // ChannelNumber may arrive as Integer or String; a String is parsed with
            // Integer.parseInt, so "12" works while "abc" throws NumberFormatException. Any other
            // type leaves the channel unchanged but the five states are still reported.
            Object channelNumber = serviceRequest.requestArguments.get("ChannelNumber");
            if (channelNumber instanceof Integer) {
                virSatRadio.setChannel((Integer) channelNumber);
            } else if (channelNumber instanceof String) {
                int ChannelInt = Integer.parseInt((String) channelNumber);
                virSatRadio.setChannel(ChannelInt);
            }
        } else
            update = false;

        // Each value is stored in mLocalStatesMap as well as sent, so registering one of these
        // keys later returns the last tuned value.
        if (update) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteArtistName";
            su.value = virSatRadio.getCurrentArtistName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteCategoryName";
            su.value = virSatRadio.getCurrentCategoryName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteChannelName";
            su.value = virSatRadio.getCurrentChannelName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteChannelNumber";
            su.value = virSatRadio.getCurrentChannelNumber();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteSongTitle";
            su.value = virSatRadio.getCurrentSongTitle();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        }
        return sendUpdates;
    }

    private List<SavantMessages.StateUpdate> onAMRadioUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        // digit and point presses report no states; every other request does
        boolean update = true;
        // The AM version of the radio handler, with frequency requests in place of channel ones.
        // Frequency may be Integer or String; a String goes through Integer.parseInt, and any
        // other type leaves the frequency as it was while the states are still reported.
        if (serviceRequest.request.equals("SetRadioFrequency")) {
            Object frequency = serviceRequest.requestArguments.get("Frequency");
            if (frequency instanceof Integer) {
                virAMRadio.setAMRadioFrequency((Integer) frequency);
            } else if (frequency instanceof String) {
                int frequencyInt = Integer.parseInt((String) frequency);
                virAMRadio.setAMRadioFrequency(frequencyInt);
            }
        } else if (serviceRequest.request.equals("SeekUp") || serviceRequest.request.equals("IncrementRadioFrequency")) {
            // Seeking and single-step increments make the same call, so a seek moves exactly as
            // far as one increment.
            virAMRadio.increaseFrequency();
        } else if (serviceRequest.request.equals("SeekDown") || serviceRequest.request.equals("DecrementRadioFrequency")) {
            virAMRadio.decreaseFrequency();
        } else if (serviceRequest.request.equals("IncrementPreset")) {
            virAMRadio.presetUp();
        } else if (serviceRequest.request.equals("DecrementPreset")) {
            virAMRadio.presetDown();
        } else if (serviceRequest.request.equals("SelectPresetOne")) {
            virAMRadio.setPreset(1);
        } else if (serviceRequest.request.equals("SelectPresetTwo")) {
            virAMRadio.setPreset(2);
        } else if (serviceRequest.request.equals("SelectPresetThree")) {
            virAMRadio.setPreset(3);
        } else if (serviceRequest.request.equals("SelectPresetFour")) {
            virAMRadio.setPreset(4);
        } else if (serviceRequest.request.equals("SelectPresetFive")) {
            virAMRadio.setPreset(5);
        } else if (serviceRequest.request.equals("SelectPresetSix")) {
            virAMRadio.setPreset(6);
        } else if (serviceRequest.request.equals("NumberZero")) {
            // Digits are passed as chars here, with '.' for the decimal point, unlike the
            // satellite radio, which takes ints.
            virAMRadio.pressNumberButton('0');
            update = false;
        } else if (serviceRequest.request.equals("NumberOne")) {
            virAMRadio.pressNumberButton('1');
            update = false;
        } else if (serviceRequest.request.equals("NumberTwo")) {
            virAMRadio.pressNumberButton('2');
            update = false;
        } else if (serviceRequest.request.equals("NumberThree")) {
            virAMRadio.pressNumberButton('3');
            update = false;
        } else if (serviceRequest.request.equals("NumberFour")) {
            virAMRadio.pressNumberButton('4');
            update = false;
        } else if (serviceRequest.request.equals("NumberFive")) {
            virAMRadio.pressNumberButton('5');
            update = false;
        } else if (serviceRequest.request.equals("NumberSix")) {
            virAMRadio.pressNumberButton('6');
            update = false;
        } else if (serviceRequest.request.equals("NumberSeven")) {
            virAMRadio.pressNumberButton('7');
            update = false;
        } else if (serviceRequest.request.equals("NumberEight")) {
            virAMRadio.pressNumberButton('8');
            update = false;
        } else if (serviceRequest.request.equals("NumberNine")) {
            virAMRadio.pressNumberButton('9');
            update = false;
        } else if (serviceRequest.request.equals("NumberPoint")) {
            virAMRadio.pressNumberButton('.');
            update = false;
        } else if (serviceRequest.request.equals("Enter")) {
            // Enter and FrequencyDirect leave update true, so the frequency reached after digit
            // presses is reported.
            virAMRadio.pressNumberEnter();
        } else if (serviceRequest.request.equals("FrequencyDirect")) {
            virAMRadio.frequencyDirect();
        }

        if (update) {
            // Reports the frequency plus five names; the state names mix tuner and satellite
            // prefixes, with the channel name under CurrentTunerChannelName and the rest under
            // CurrentSatellite keys, and clients registered on those keys see these values.
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentTunerFrequency";
            su.value = virAMRadio.getCurrentAMFrequency();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteArtistName";
            su.value = virAMRadio.getCurrentArtistName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteCategoryName";
            su.value = virAMRadio.getCurrentCategoryName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentTunerChannelName";
            su.value = virAMRadio.getCurrentChannelName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteChannelNumber";
            su.value = virAMRadio.getCurrentChannelNumber();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteSongTitle";
            su.value = virAMRadio.getCurrentSongTitle();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        }
        return sendUpdates;
    }

    private List<SavantMessages.StateUpdate> onFMRadioUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        // digit and point presses report no states; every other request does
        boolean update = true;
        // The FM version of the radio handler, with a frequency built from two arguments instead
        // of one.
        if (serviceRequest.request.equals("SetRadioFrequency")) {
            // FrequencyWhole and FrequencyPart accept Integer or String; a missing argument or any
            // other type counts as 0.
            Object wholeNumber = serviceRequest.requestArguments.get("FrequencyWhole");
            int whole = 0;
            if (wholeNumber instanceof Integer) {
                whole = (Integer) wholeNumber;
            } else if (wholeNumber instanceof String) {
                whole = Integer.parseInt((String) wholeNumber);
            }
            Object fraction = serviceRequest.requestArguments.get("FrequencyPart");
            int part = 0;
            if (fraction instanceof Integer) {
                part = (Integer) fraction;
            } else if (fraction instanceof String) {
                part = Integer.parseInt((String) fraction);
            }
            while (part > 10) part /= 10;
            // Before this call the fraction is divided by ten until it is no more than 10:
            // FrequencyPart 5 stays 5, 75 becomes 7, 100 becomes 10, and 10 stays 10. So whole 101
            // with part "75" sets (101, 7).
            virFMRadio.setFMRadioFrequency(whole, part);
        } else if (serviceRequest.request.equals("SeekUp") || serviceRequest.request.equals("IncrementRadioFrequency")) {
            virFMRadio.increaseFrequency();
        } else if (serviceRequest.request.equals("SeekDown") || serviceRequest.request.equals("DecrementRadioFrequency")) {
            virFMRadio.decreaseFrequency();
        } else if (serviceRequest.request.equals("IncrementPreset")) {
            virFMRadio.presetUp();
        } else if (serviceRequest.request.equals("DecrementPreset")) {
            virFMRadio.presetDown();
        } else if (serviceRequest.request.equals("SelectPresetOne")) {
            virFMRadio.setPreset(1);
        } else if (serviceRequest.request.equals("SelectPresetTwo")) {
            virFMRadio.setPreset(2);
        } else if (serviceRequest.request.equals("SelectPresetThree")) {
            virFMRadio.setPreset(3);
        } else if (serviceRequest.request.equals("SelectPresetFour")) {
            virFMRadio.setPreset(4);
        } else if (serviceRequest.request.equals("SelectPresetFive")) {
            virFMRadio.setPreset(5);
        } else if (serviceRequest.request.equals("SelectPresetSix")) {
            virFMRadio.setPreset(6);
        } else if (serviceRequest.request.equals("NumberZero")) {
            virFMRadio.pressNumberButton('0');
            update = false;
        } else if (serviceRequest.request.equals("NumberOne")) {
            virFMRadio.pressNumberButton('1');
            update = false;
        } else if (serviceRequest.request.equals("NumberTwo")) {
            virFMRadio.pressNumberButton('2');
            update = false;
        } else if (serviceRequest.request.equals("NumberThree")) {
            virFMRadio.pressNumberButton('3');
            update = false;
        } else if (serviceRequest.request.equals("NumberFour")) {
            virFMRadio.pressNumberButton('4');
            update = false;
        } else if (serviceRequest.request.equals("NumberFive")) {
            virFMRadio.pressNumberButton('5');
            update = false;
        } else if (serviceRequest.request.equals("NumberSix")) {
            virFMRadio.pressNumberButton('6');
            update = false;
        } else if (serviceRequest.request.equals("NumberSeven")) {
            virFMRadio.pressNumberButton('7');
            update = false;
        } else if (serviceRequest.request.equals("NumberEight")) {
            virFMRadio.pressNumberButton('8');
            update = false;
        } else if (serviceRequest.request.equals("NumberNine")) {
            virFMRadio.pressNumberButton('9');
            update = false;
        } else if (serviceRequest.request.equals("NumberPoint")) {
            virFMRadio.pressNumberButton('.');
            update = false;
        } else if (serviceRequest.request.equals("Enter")) {
            // Enter and FrequencyDirect report the frequency reached after digit presses, as in
            // the AM handler.
            virFMRadio.pressNumberEnter();
        } else if (serviceRequest.request.equals("FrequencyDirect")) {
            virFMRadio.frequencyDirect();
        }

        if (update) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentTunerFrequency";
            // Reported from getCurrentFMFrequency under the same CurrentTunerFrequency key the AM
            // handler uses.
            su.value = virFMRadio.getCurrentFMFrequency();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteArtistName";
            su.value = virFMRadio.getCurrentArtistName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteCategoryName";
            su.value = virFMRadio.getCurrentCategoryName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentTunerChannelName";
            su.value = virFMRadio.getCurrentChannelName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteChannelNumber";
            su.value = virFMRadio.getCurrentChannelNumber();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteSongTitle";
            su.value = virFMRadio.getCurrentSongTitle();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        }
        return sendUpdates;
    }

    private List<SavantMessages.StateUpdate> onMultibandRadioUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        // digit and point presses report no states; every other request does
        boolean update = true;
        // Chooses the FM or AM form of SetRadioFrequency by whether FrequencyWhole is present, and
        // adds ToggleBand to the requests the other radios accept.
        if (serviceRequest.request.equals("SetRadioFrequency")) {
            Object wholeNumber;
            int whole;
            Object fraction;
            int part;
            // FrequencyWhole present means FM, with the same reduction of the fraction to 10 or
            // less as in onFMRadioUpdate; otherwise Frequency is read as an AM value.
            if (serviceRequest.requestArguments.get("FrequencyWhole") != null) {
                wholeNumber = serviceRequest.requestArguments.get("FrequencyWhole");
                whole = 0;
                if (wholeNumber instanceof Integer) {
                    whole = (Integer) wholeNumber;
                } else if (wholeNumber instanceof String) {
                    whole = Integer.parseInt((String) wholeNumber);
                }
                fraction = serviceRequest.requestArguments.get("FrequencyPart");
                part = 0;
                if (fraction instanceof Integer) {
                    part = (Integer) fraction;
                } else if (fraction instanceof String) {
                    part = Integer.parseInt((String) fraction);
                }
                while (part > 10) part /= 10;
                virMultiRadio.setFMRadioFrequency(whole, part);
            } else {
                Object frequency = serviceRequest.requestArguments.get("Frequency");
                if (frequency instanceof Integer) {
                    virMultiRadio.setAMRadioFrequency((Integer) frequency);
                } else if (frequency instanceof String) {
                    int frequencyInt = Integer.parseInt((String) frequency);
                    virMultiRadio.setAMRadioFrequency(frequencyInt);
                }
            }
        } else if (serviceRequest.request.equals("ToggleBand")) {
            // ToggleBand reports the six states, like any request other than a digit or point
            // press.
            virMultiRadio.toggleBand();
        } else if (serviceRequest.request.equals("SeekUp") || serviceRequest.request.equals("IncrementRadioFrequency")) {
            // Seek and increment share one call here as well.
            virMultiRadio.increaseFrequency();
        } else if (serviceRequest.request.equals("SeekDown") || serviceRequest.request.equals("DecrementRadioFrequency")) {
            virMultiRadio.decreaseFrequency();
        } else if (serviceRequest.request.equals("IncrementPreset")) {
            virMultiRadio.presetUp();
        } else if (serviceRequest.request.equals("DecrementPreset")) {
            virMultiRadio.presetDown();
        } else if (serviceRequest.request.equals("SelectPresetOne")) {
            virMultiRadio.setPreset(1);
        } else if (serviceRequest.request.equals("SelectPresetTwo")) {
            virMultiRadio.setPreset(2);
        } else if (serviceRequest.request.equals("SelectPresetThree")) {
            virMultiRadio.setPreset(3);
        } else if (serviceRequest.request.equals("SelectPresetFour")) {
            virMultiRadio.setPreset(4);
        } else if (serviceRequest.request.equals("SelectPresetFive")) {
            virMultiRadio.setPreset(5);
        } else if (serviceRequest.request.equals("SelectPresetSix")) {
            virMultiRadio.setPreset(6);
        } else if (serviceRequest.request.equals("NumberZero")) {
            virMultiRadio.pressNumberButton('0');
            update = false;
        } else if (serviceRequest.request.equals("NumberOne")) {
            virMultiRadio.pressNumberButton('1');
            update = false;
        } else if (serviceRequest.request.equals("NumberTwo")) {
            virMultiRadio.pressNumberButton('2');
            update = false;
        } else if (serviceRequest.request.equals("NumberThree")) {
            virMultiRadio.pressNumberButton('3');
            update = false;
        } else if (serviceRequest.request.equals("NumberFour")) {
            virMultiRadio.pressNumberButton('4');
            update = false;
        } else if (serviceRequest.request.equals("NumberFive")) {
            virMultiRadio.pressNumberButton('5');
            update = false;
        } else if (serviceRequest.request.equals("NumberSix")) {
            virMultiRadio.pressNumberButton('6');
            update = false;
        } else if (serviceRequest.request.equals("NumberSeven")) {
            virMultiRadio.pressNumberButton('7');
            update = false;
        } else if (serviceRequest.request.equals("NumberEight")) {
            virMultiRadio.pressNumberButton('8');
            update = false;
        } else if (serviceRequest.request.equals("NumberNine")) {
            virMultiRadio.pressNumberButton('9');
            update = false;
        } else if (serviceRequest.request.equals("NumberPoint")) {
            virMultiRadio.pressNumberButton('.');
            update = false;
        } else if (serviceRequest.request.equals("Enter")) {
            virMultiRadio.pressNumberEnter();
        } else if (serviceRequest.request.equals("FrequencyDirect")) {
            virMultiRadio.frequencyDirect();
        }

        if (update) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentTunerFrequency";
            // Reports getMultibandFrequency; unlike the AM and FM handlers, the channel name goes
            // under CurrentSatelliteChannelName, and the frequency is added to the list before it
            // is stored.
            su.value = virMultiRadio.getMultibandFrequency();
            sendUpdates.add(su);
            mLocalStatesMap.put(su.state, su.value);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteArtistName";
            su.value = virMultiRadio.getCurrentArtistName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteCategoryName";
            su.value = virMultiRadio.getCurrentCategoryName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteChannelName";
            su.value = virMultiRadio.getCurrentChannelName();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteChannelNumber";
            su.value = virMultiRadio.getCurrentChannelNumber();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentSatelliteSongTitle";
            su.value = virMultiRadio.getCurrentSongTitle();
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        }
        return sendUpdates;
    }

    private List<SavantMessages.StateUpdate> onCDPlayerUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        // Applies skip or disk changes, then reports five values from the CD player for any
        // request, including ones it does not recognise, so a Play request still gets the current
        // disk, elapsed time and track back.
        if (serviceRequest.request.equals("SkipUp")) {
            virCDPlayer.skipUp();
        } else if (serviceRequest.request.equals("SkipDown")) {
            virCDPlayer.skipDown();
        } else if (serviceRequest.request.equals("DiskUp")) {
            virCDPlayer.diskUp();
        } else if (serviceRequest.request.equals("DiskDown")) {
            virCDPlayer.diskDown();
        }

        // Each value is both stored and sent, in the order disk, hour, minute, second, track.
        SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDiskNumber";
        su.value = virCDPlayer.getCurrentDiskNumber();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedHour";
        su.value = virCDPlayer.getCurrentElapsedHour();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedMinute";
        su.value = virCDPlayer.getCurrentElapsedMinute();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedSecond";
        su.value = virCDPlayer.getCurrentElapsedSecond();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentTrack";
        su.value = virCDPlayer.getCurrentTrackNumber();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);
        return sendUpdates;
    }

    private List<SavantMessages.StateUpdate> onSuperCDPlayerUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        // Same as onCDPlayerUpdate against a separate player instance, so the SACD keeps its own
        // disk and track.
        if (serviceRequest.request.equals("SkipUp")) {
            virSuperCDPlayer.skipUp();
        } else if (serviceRequest.request.equals("SkipDown")) {
            virSuperCDPlayer.skipDown();
        } else if (serviceRequest.request.equals("DiskUp")) {
            virSuperCDPlayer.diskUp();
        } else if (serviceRequest.request.equals("DiskDown")) {
            virSuperCDPlayer.diskDown();
        }

        SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDiskNumber";
        su.value = virSuperCDPlayer.getCurrentDiskNumber();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedHour";
        su.value = virSuperCDPlayer.getCurrentElapsedHour();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedMinute";
        su.value = virSuperCDPlayer.getCurrentElapsedMinute();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedSecond";
        su.value = virSuperCDPlayer.getCurrentElapsedSecond();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentTrack";
        su.value = virSuperCDPlayer.getCurrentTrackNumber();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);
        return sendUpdates;
    }

    private List<SavantMessages.StateUpdate> onDVDPlayerUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        // Tells the player its component name on every call, so the most recent request decides
        // it. Transport and skip requests are then applied, and disk, elapsed time and chapter are
        // reported for any request.
        virDVDPlayer.setComponentName(serviceRequest.component + "." + serviceRequest.logicalComponent);

        // Play, Stop and Pause are handled only by the DVD players; the CD handlers have no
        // transport requests.
        if (serviceRequest.request.equals("Play")) {
            virDVDPlayer.play();
        } else if (serviceRequest.request.equals("Stop")) {
            virDVDPlayer.stop();
        } else if (serviceRequest.request.equals("Pause")) {
            virDVDPlayer.pause();
        } else if (serviceRequest.request.equals("SkipUp")) {
            virDVDPlayer.skipUp();
        } else if (serviceRequest.request.equals("SkipDown")) {
            virDVDPlayer.skipDown();
        } else if (serviceRequest.request.equals("DiskUp")) {
            virDVDPlayer.diskUp();
        } else if (serviceRequest.request.equals("DiskDown")) {
            virDVDPlayer.diskDown();
        }

        SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDiskNumber";
        su.value = virDVDPlayer.getCurrentDiskNumber();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedHour";
        // The player's plural getters feed the singular state names CurrentElapsedHour,
        // CurrentElapsedMinute and CurrentElapsedSecond shared with the CD handlers.
        su.value = virDVDPlayer.getCurrentElapsedHours();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedMinute";
        su.value = virDVDPlayer.getCurrentElapsedMinutes();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedSecond";
        su.value = virDVDPlayer.getCurrentElapsedSeconds();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentChapter";
        su.value = virDVDPlayer.getCurrentChapterNumber();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);
        return sendUpdates;
    }

    private List<SavantMessages.StateUpdate> onBlurayPlayerUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        // Same as the DVD handler against the second DVD player instance, with its own component
        // name, disk and chapter.
        virBlurayPlayer.setComponentName(serviceRequest.component + "." + serviceRequest.logicalComponent);

        if (serviceRequest.request.equals("Play")) {
            virBlurayPlayer.play();
        } else if (serviceRequest.request.equals("Stop")) {
            virBlurayPlayer.stop();
        } else if (serviceRequest.request.equals("Pause")) {
            virBlurayPlayer.pause();
        } else if (serviceRequest.request.equals("SkipUp")) {
            virBlurayPlayer.skipUp();
        } else if (serviceRequest.request.equals("SkipDown")) {
            virBlurayPlayer.skipDown();
        } else if (serviceRequest.request.equals("DiskUp")) {
            virBlurayPlayer.diskUp();
        } else if (serviceRequest.request.equals("DiskDown")) {
            virBlurayPlayer.diskDown();
        }

        SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentDiskNumber";
        su.value = virBlurayPlayer.getCurrentDiskNumber();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedHour";
        su.value = virBlurayPlayer.getCurrentElapsedHours();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedMinute";
        su.value = virBlurayPlayer.getCurrentElapsedMinutes();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentElapsedSecond";
        su.value = virBlurayPlayer.getCurrentElapsedSeconds();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);

        su = new SavantMessages.StateUpdate();
        su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".CurrentChapter";
        su.value = virBlurayPlayer.getCurrentChapterNumber();
        mLocalStatesMap.put(su.state, su.value);
        sendUpdates.add(su);
        return sendUpdates;
    }

    private List<SavantMessages.StateUpdate> onHVACUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        // Adjusts thermostat states keyed "component.logicalComponent.Name_<ThermostatAddress>";
        // ThermostatAddress must be a String because of the cast, so thermostat "2" uses
        // ThermostatCurrentCoolPoint_2. Temperatures and humidity points are kept as Float strings
        // such as "72.0", so the increase and decrease branches need the key to already hold a
        // numeric string, normally from the demo states asset.
        String TstatAddress = (String) serviceRequest.requestArguments.get("ThermostatAddress");
        if (serviceRequest.request.equals("IncreaseCoolPointTemperature")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentCoolPoint_" + TstatAddress;
            String tempString = (String) mLocalStatesMap.get(su.state);
            Float point = Float.valueOf(tempString);
            // Raised only while at or below 94, so 94 becomes 95 and 95 stays. The reply carries
            // an "F" suffix, for example "73.0F", while the map stores "73.0".
            if (point <= 94) {
                point = point + 1;
            }
            su.value = point + "F";
            mLocalStatesMap.put(su.state, point.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("DecreaseCoolPointTemperature")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentCoolPoint_" + TstatAddress;
            Float point = Float.valueOf((String) mLocalStatesMap.get(su.state));
            // Lowered only while at or above 49, so the floor is 48. After lowering, the 3-degree
            // gap to the heat point is kept by dropping the heat point one step: cool 72 with heat
            // 70 becomes cool 71, and since 71 is below 73 the heat point falls to 69.
            if (point >= 49) {
                point = point - 1;
                String stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentHeatPoint_" + TstatAddress;
                Float heatPoint = Float.valueOf(mLocalStatesMap.get(stateVar).toString());
                if (point < heatPoint + 3) {
                    SavantMessages.StateUpdate heatUpdate = new SavantMessages.StateUpdate();
                    heatUpdate.state = stateVar;
                    heatPoint = heatPoint - 1;
                    // The heat update carries a Float value while the map stores its string; the
                    // cool update below is sent as a string and added after it.
                    heatUpdate.value = heatPoint;
                    mLocalStatesMap.put(heatUpdate.state, heatPoint.toString());
                    sendUpdates.add(heatUpdate);
                }
            }
            su.value = point.toString();
            mLocalStatesMap.put(su.state, point.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetCoolPointTemperature")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentCoolPoint_" + TstatAddress;
            Object coolTemp = serviceRequest.requestArguments.get("CoolPointTemperature");
            // No range check and no gap check against the heat point; the argument is stored in
            // its toString form.
            su.value = coolTemp.toString();
            mLocalStatesMap.put(su.state, coolTemp.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("IncreaseHeatPointTemperature")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentHeatPoint_" + TstatAddress;
            Float point = Float.valueOf((String) mLocalStatesMap.get(su.state));
            // Ceiling 92, reached when 91 is raised. Example: heat 69 with cool 71 becomes heat
            // 70, and since 70 is above 68 the cool point rises to 72 and its update is added
            // before the heat update.
            if (point <= 91) {
                point = point + 1;

                // if heat is increased above 3 degree of cooling, cooling will also increase to maintain the difference
                String stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentCoolPoint_" + TstatAddress;
                Float coolPoint = Float.valueOf((String) mLocalStatesMap.get(stateVar));
                if (point > coolPoint - 3) {
                    SavantMessages.StateUpdate coolUpdate = new SavantMessages.StateUpdate();
                    coolUpdate.state = stateVar;
                    coolPoint = coolPoint + 1;
                    coolUpdate.value = coolPoint;
                    mLocalStatesMap.put(coolUpdate.state, coolPoint.toString());
                    sendUpdates.add(coolUpdate);
                }
            }
            su.value = point.toString();
            mLocalStatesMap.put(su.state, point.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("DecreaseHeatPointTemperature")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentHeatPoint_" + TstatAddress;
            // Lowered by one on every call, with no floor and no adjustment of the cool point.
            Float point = Float.valueOf((String) mLocalStatesMap.get(su.state)) - 1;
            su.value = point.toString();
            mLocalStatesMap.put(su.state, point.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetHeatPointTemperature")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentHeatPoint_" + TstatAddress;
            Object coolTemp = serviceRequest.requestArguments.get("HeatPointTemperature");
            su.value = coolTemp.toString();
            mLocalStatesMap.put(su.state, coolTemp.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetSingleSetPointTemperature")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentSetPoint_" + TstatAddress;
            // Single-setpoint thermostats use their own ThermostatCurrentSetPoint key, stored as
            // the argument's string with no range check.
            Object setPoint = serviceRequest.requestArguments.get("SetPointTemperature");
            su.value = setPoint.toString();
            mLocalStatesMap.put(su.state, setPoint.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("IncreaseHumiditySetPoint")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentHumiditySetPoint_" + TstatAddress;
            Float point = Float.valueOf((String) mLocalStatesMap.get(su.state));
            // Humidity-type points move in steps of 5 within 20 to 80: 75 becomes 80, 80 stays, 25
            // becomes 20, and 20 stays. The humidify and dehumidify branches below use the same
            // bounds.
            if (point <= 75) {
                point = point + 5;
            }
            su.value = point.toString();
            mLocalStatesMap.put(su.state, point.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("DecreaseHumiditySetPoint")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentHumiditySetPoint_" + TstatAddress;
            Float point = Float.valueOf((String) mLocalStatesMap.get(su.state));
            if (point >= 25) {
                point = point - 5;
            }
            su.value = point.toString();
            mLocalStatesMap.put(su.state, point.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetHumiditySetPoint")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentHumiditySetPoint_" + TstatAddress;
            Object tempString = serviceRequest.requestArguments.get("HumidityPoint");
            su.value = tempString.toString();
            mLocalStatesMap.put(su.state, tempString.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("IncreaseHumidifyPoint")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentHumidifyPoint_" + TstatAddress;
            Float point = Float.valueOf((String) mLocalStatesMap.get(su.state));
            if (point <= 75) {
                point = point + 5;
            }
            su.value = point.toString();
            mLocalStatesMap.put(su.state, point.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("DecreaseHumidifyPoint")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentHumidifyPoint_" + TstatAddress;
            Float point = Float.valueOf((String) mLocalStatesMap.get(su.state));
            if (point >= 25) {
                point = point - 5;
            }
            su.value = point.toString();
            mLocalStatesMap.put(su.state, point.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetHumidifyPoint")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentHumidifyPoint_" + TstatAddress;
            Object tempString = serviceRequest.requestArguments.get("HumidifyPoint");
            su.value = tempString.toString();
            mLocalStatesMap.put(su.state, tempString.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("IncreaseDehumidifyPoint")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentDehumidifyPoint_" + TstatAddress;
            Float point = Float.valueOf((String) mLocalStatesMap.get(su.state));
            if (point <= 75) {
                point = point + 5;
            }
            su.value = point.toString();
            mLocalStatesMap.put(su.state, point.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("DecreaseDehumidifyPoint")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentDehumidifyPoint_" + TstatAddress;
            Float point = Float.valueOf((String) mLocalStatesMap.get(su.state));
            if (point >= 25) {
                point = point - 5;
            }
            su.value = point.toString();
            mLocalStatesMap.put(su.state, point.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetDehumidifyPoint")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatCurrentDehumidifyPoint_" + TstatAddress;
            Object tempString = serviceRequest.requestArguments.get("DehumidifyPoint");
            su.value = tempString.toString();
            mLocalStatesMap.put(su.state, tempString.toString());
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetHVACModeAuto")) {
            // Mode change: the new mode's flag goes true, the flag for the mode named in
            // ThermostatMode goes false, and ThermostatMode is rewritten. ThermostatMode must be
            // present, since equals is called on its value.
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeAuto_" + TstatAddress;
            su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            String stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatMode_" + TstatAddress;
            String tempString = (String) mLocalStatesMap.get(stateVar);
            // If the old mode is Auto itself or any name not listed, stateVar still names the
            // ThermostatMode key, so false is written there and at once overwritten by "Auto";
            // both updates are sent.
            if (tempString.equals("Heat")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeHeat_" + TstatAddress;
            } else if (tempString.equals("Cool")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeCool_" + TstatAddress;
            } else if (tempString.equals("Off")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeOff_" + TstatAddress;
            }
            su = new SavantMessages.StateUpdate();
            su.state = stateVar;
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatMode_" + TstatAddress;
            su.value = "Auto";
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetHVACModeHeat")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeHeat_" + TstatAddress;
            su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            String stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatMode_" + TstatAddress;
            String tempString = (String) mLocalStatesMap.get(stateVar);
            // As in the Auto branch, an old mode of Heat or any unlisted name leaves stateVar on
            // ThermostatMode, which is set false and then overwritten with "Heat".
            if (tempString.equals("Auto")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeAuto_" + TstatAddress;
            } else if (tempString.equals("Cool")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeCool_" + TstatAddress;
            } else if (tempString.equals("Off")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeOff_" + TstatAddress;
            }
            su = new SavantMessages.StateUpdate();
            su.state = stateVar;
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatMode_" + TstatAddress;
            su.value = "Heat";
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            // Heat mode leaves the Y1 relay de-energized and W1 energized; Cool does the reverse,
            // Off clears both, and Auto leaves the relay states untouched.
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsY1RelayEnergized_" + TstatAddress;
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsW1RelayEnergized_" + TstatAddress;
            su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetHVACModeCool")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeCool_" + TstatAddress;
            su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            String stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatMode_" + TstatAddress;
            String tempString = (String) mLocalStatesMap.get(stateVar);
            // An old mode of Cool or any unlisted name leaves stateVar on ThermostatMode, which is
            // set false and then overwritten with "Cool".
            if (tempString.equals("Auto")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeAuto_" + TstatAddress;
            } else if (tempString.equals("Heat")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeHeat_" + TstatAddress;
            } else if (tempString.equals("Off")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeOff_" + TstatAddress;
            }
            su = new SavantMessages.StateUpdate();
            su.state = stateVar;
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatMode_" + TstatAddress;
            su.value = "Cool";
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsY1RelayEnergized_" + TstatAddress;
            su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsW1RelayEnergized_" + TstatAddress;
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetHVACModeOff")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeOff_" + TstatAddress;
            su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            String stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatMode_" + TstatAddress;
            String tempString = (String) mLocalStatesMap.get(stateVar);
            // An old mode of Off or any unlisted name leaves stateVar on ThermostatMode, which is
            // set false and then overwritten with "Off".
            if (tempString.equals("Auto")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeAuto_" + TstatAddress;
            } else if (tempString.equals("Heat")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeHeat_" + TstatAddress;
            } else if (tempString.equals("Cool")) {
                stateVar = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsCurrentHVACModeCool_" + TstatAddress;
            }
            su = new SavantMessages.StateUpdate();
            su.state = stateVar;
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatMode_" + TstatAddress;
            su.value = "Off";
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsY1RelayEnergized_" + TstatAddress;
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsW1RelayEnergized_" + TstatAddress;
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetFanModeOn")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            // The fan On and Auto flags are kept opposite, and ThermostatFanMode holds the chosen
            // name as a string.
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsThermostatCurrentFanModeOn_" + TstatAddress;
            su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsThermostatCurrentFanModeAuto_" + TstatAddress;
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatFanMode_" + TstatAddress;
            su.value = "On";
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetFanModeAuto")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsThermostatCurrentFanModeAuto_" + TstatAddress;
            su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".IsThermostatCurrentFanModeOn_" + TstatAddress;
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
            su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatFanMode_" + TstatAddress;
            su.value = "Auto";
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetHumidityModeOn")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            // RelativeHumidityMode is stored as a boolean, true for SetHumidityModeOn and false
            // for SetHumidityModeOff.
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".RelativeHumidityMode_" + TstatAddress;
            su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetHumidityModeOff")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".RelativeHumidityMode_" + TstatAddress;
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetAwayStateAway")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            // The away state is stored as the lowercase strings "away" or "home".
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatAwayState_" + TstatAddress;
            su.value = "away";
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetAwayStateHome")) {
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = serviceRequest.component + "." + serviceRequest.logicalComponent + ".ThermostatAwayState_" + TstatAddress;
            su.value = "home";
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        }
        return sendUpdates;
    }

    /**
     * Routes lighting requests to virLightingController, then appends the room summaries when a
     * zone is given and the two global summaries in every case, so an unknown request still
     * returns the summaries. Dimmer-set and room-level requests may also trigger
     * handleRoomDaylightState, which sends its updates immediately instead of returning them.
     */
    private List<SavantMessages.StateUpdate> onLightingUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        int brightnessInt;
        if (serviceRequest.request.equals("DimmerSet") || serviceRequest.request.equals("RFDimmerSet")) {

            sendUpdates.add(virLightingController.getDimmerLevelSetUpdates(serviceRequest));
            // DimmerLevel must be an Integer, since the cast to int unboxes it; a level of 0 turns
            // the room's daylight state off, and any other level sends nothing extra.
            brightnessInt = (int) serviceRequest.requestArguments.get("DimmerLevel");
            handleRoomDaylightState(serviceRequest.zone, brightnessInt);
        } else if (serviceRequest.request.equals("SwitchOn") || serviceRequest.request.equals("SwitchOff")) {
            // A switch carries no level: it is set to 1 or 0, as setRoomBrightness stores switches.
            serviceRequest.requestArguments.put("DimmerLevel", serviceRequest.request.equals("SwitchOn") ? 1 : 0);
            sendUpdates.add(virLightingController.getDimmerLevelSetUpdates(serviceRequest));
        } else if (serviceRequest.request.equals("Distribution")) {
            // A colour copied to other loads: each load of "Loads" is set as by its own DimmerSet.
            for (Object load : (List<Object>) serviceRequest.requestArguments.get("Loads")) {
                // Each load's map is merged into the one shared argument map, so keys from an
                // earlier load remain for later ones unless overwritten: loads {A:1} and then
                // {B:2} leave the second call seeing both A and B. The caller's request arguments
                // are changed too.
                serviceRequest.requestArguments.putAll((Map<Object, Object>) load);
                sendUpdates.add(virLightingController.getDimmerLevelSetUpdates(serviceRequest));
            }
        } else if (serviceRequest.request.equals("ButtonPressAndRelease")) {
            // A completed press and release is answered by the controller's scene-button updates.
            sendUpdates.add(virLightingController.getSceneButtonPressedUpdates(serviceRequest));
        } else if (serviceRequest.request.equals("ButtonPress")) {
            // a press without release changes no lighting state
        } else if (serviceRequest.request.equals("__RoomLightsOff")) {
            // Room lights off is followed by a daylight-off update for the zone.
            sendUpdates.addAll(virLightingController.getLightsTurnedOffUpdates(serviceRequest));
            handleRoomDaylightState(serviceRequest.zone, 0);
        } else if (TextUtils.equals(serviceRequest.request, "__RoomSetBrightness")) {
            sendUpdates.addAll(virLightingController.getRoomBrightnessLevelSetUpdates(serviceRequest));
            // Passes 0 whatever level was requested, so setting room brightness sends the room's
            // daylight-off update, as room lights off does.
            handleRoomDaylightState(serviceRequest.zone, 0);
        } else if(TextUtils.equals(serviceRequest.request, "__RoomIncrementBrightness")){
            // Stepping room brightness up or down leaves the daylight state alone.
            sendUpdates.addAll(virLightingController.getRoomBrightnessLevelIncrementedUpdates(serviceRequest));
        } else if(TextUtils.equals(serviceRequest.request, "__RoomDecrementBrightness")){
            sendUpdates.addAll(virLightingController.getRoomBrightnessLevelDecrementedUpdates(serviceRequest));
        }
        // Room-level LightsAreOn and brightness summaries need a zone; the global brightness and
        // global lights-on summaries are appended last for every request.
        if (serviceRequest.zone != null) {
            sendUpdates.addAll(virLightingController.getLightsAreOnUpdates(serviceRequest.zone));
            sendUpdates.add(virLightingController.getRoomBrightnessUpdate(serviceRequest.zone));
        }
        sendUpdates.add(virLightingController.getGlobalBrightnessUpdate());
        sendUpdates.add(virLightingController.getGlobalLightsAreOnUpdate());
        return sendUpdates;
    }

    /**
     * Sends a daylight-off update for a named room when the level is 0, directly through
     * sendStateUpdates rather than into the caller's list; an empty or null room name, or a
     * non-zero level, sends an empty list.
     */
    private void handleRoomDaylightState(String roomName, int brightnessLevel) {
        List<SavantMessages.StateUpdate> daylightStateUpdates = new ArrayList<>();
        if (brightnessLevel == 0 && roomName != null && !roomName.isEmpty()) {
            daylightStateUpdates.add(virLightingController.getRoomDaylightStateOff(roomName));
        }

        sendStateUpdates(daylightStateUpdates);
    }

    /**
     * Only "__RoomFansOff" changes fan state; any request, recognised or not, then gets the zone's
     * fans-on updates when a zone is given and the global fans-on update.
     */
    private List<SavantMessages.StateUpdate> onFansUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();

        if(TextUtils.equals(serviceRequest.request, "__RoomFansOff")){
            sendUpdates.addAll(virFanController.getFansTurnedOffUpdates(serviceRequest));
        }
        if (serviceRequest.zone != null) {
            sendUpdates.addAll(virFanController.getFansAreOnUpdates(serviceRequest.zone));
        }
        sendUpdates.add(virFanController.getGlobalFansAreOnUpdate());
        return sendUpdates;
    }

    /**
     * ShadeSet, ShadeDown, ShadeUp and __RoomSetShadeLevel change shade levels; every request then
     * gets the zone's shades-up updates when a zone is given and the global one.
     */
    private List<SavantMessages.StateUpdate> onShadesUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();

        if (serviceRequest.request.equals("ShadeSet")) {
            sendUpdates.add(virShadesController.getShadeLevelSetUpdates(serviceRequest));
        } else if (serviceRequest.request.equals("ShadeDown")) {
            sendUpdates.addAll(virShadesController.getRoomShadeLevelDecrementedUpdates(serviceRequest));
        } else if (serviceRequest.request.equals("ShadeUp")) {
            sendUpdates.addAll(virShadesController.getRoomShadeLevelIncrementUpdates(serviceRequest));
        } else if (serviceRequest.request.equals("__RoomSetShadeLevel")) {
            // ShadeLevel 0 is answered with the closed-shade updates; any other level, such as 40,
            // is applied to a Room built from the zone name alone.
            int level = SavantMessages.getIntValue(serviceRequest.requestArguments.get("ShadeLevel"));
            sendUpdates.addAll(level == 0 ? virShadesController.getShadesClosedUpdates(serviceRequest)
                    : virShadesController.getRoomShadeLevelSetUpdates(new Room(serviceRequest.zone), level));
        }
        if (serviceRequest.zone != null) {
            sendUpdates.addAll(virShadesController.getShadesAreUpUpdates(serviceRequest.zone));
        }
        sendUpdates.add(virShadesController.getGlobalShadesAreUpUpdate());
        return sendUpdates;
    }

    /**
     * Reads both heater setpoints before dispatching, so both keys must exist for every request,
     * toggles included. Setpoint steps send a Float, set requests store the raw argument, toggles
     * flip booleans read with Boolean.parseBoolean, and suffix-matched requests set a mode true
     * when the name starts with "Enable" and false otherwise.
     */
    private List<SavantMessages.StateUpdate> onPoolSpaUpdate(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> sendUpdates = new ArrayList<>();
        SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
        SavantMessages.StateUpdate toggleUpdate = new SavantMessages.StateUpdate();

        String comp = serviceRequest.component + "." + serviceRequest.logicalComponent + ".";
        // toString before parseFloat lets the stored setpoint be either a number or a numeric
        // string.
        Float poolHeaterSetpoint = Float.parseFloat(mLocalStatesMap.get(comp + "CurrentPoolHeaterSetpoint").toString());
        Float spaHeaterSetpoint = Float.parseFloat(mLocalStatesMap.get(comp + "CurrentSpaHeaterSetpoint").toString());
        if (serviceRequest.request.equals("IncrementPoolHeaterSetpoint")) {
            su.state = comp + "CurrentPoolHeaterSetpoint";
            // A stored "80" is sent and stored as the Float 81.0, so after a step the map holds a
            // number rather than the asset's original form.
            su.value = poolHeaterSetpoint + 1;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("DecrementPoolHeaterSetpoint")) {
            su.state = comp + "CurrentPoolHeaterSetpoint";
            su.value = poolHeaterSetpoint - 1;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("IncrementSpaHeaterSetpoint")) {
            su.state = comp + "CurrentSpaHeaterSetpoint";
            su.value = spaHeaterSetpoint + 1;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("DecrementSpaHeaterSetpoint")) {
            su.state = comp + "CurrentSpaHeaterSetpoint";
            su.value = spaHeaterSetpoint - 1;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetPoolHeaterSetpoint")) {
            su.state = comp + "CurrentPoolHeaterSetpoint";
            Object tempString = serviceRequest.requestArguments.get("PoolHeaterSetpoint");
            // The argument is stored unconverted, so a later increment reads it through toString
            // and parseFloat.
            su.value = tempString;
            mLocalStatesMap.put(su.state, tempString);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetSpaHeaterSetpoint")) {
            su.state = comp + "CurrentSpaHeaterSetpoint";
            Object tempString = serviceRequest.requestArguments.get("SpaHeaterSetpoint");
            su.value = tempString;
            mLocalStatesMap.put(su.state, tempString);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetSpaModeOn")) {
            // Spa and waterfall modes are plain booleans set by their On and Off requests.
            su.state = comp + "IsSpaModeOn";
            su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetSpaModeOff")) {
            su.state = comp + "IsSpaModeOn";
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetWaterfallModeOn")) {
            su.state = comp + "IsWaterfallModeOn";
            su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("SetWaterfallModeOff")) {
            su.state = comp + "IsWaterfallModeOn";
            su.value = false;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.startsWith("SetAuxiliary")) {
            // The name must match SetAuxiliary<digits><On|Off> in full: SetAuxiliary2On stores
            // IsAuxiliary2On as true and SetAuxiliary2Off stores it as false. The pattern is
            // compiled on each call.
            Pattern pattern = Pattern.compile("SetAuxiliary(\\d+)(On|Off)");
            Matcher matcher = pattern.matcher(serviceRequest.request);
            if (matcher.matches()) {
                su.state = comp + "IsAuxiliary" + matcher.group(1) + "On";
                if (matcher.group(2).equals("On")) {
                    su.value = true;
                } else {
                    su.value = false;
                }
            }
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        }

        //Toggle States
        else if (serviceRequest.request.equals("TogglePumpMode")) {
            // Boolean.parseBoolean returns true only for "true", ignoring case, so any other
            // stored text counts as false and toggles to true.
            Boolean pumpMode = Boolean.parseBoolean(mLocalStatesMap.get(comp + "CurrentPumpMode").toString());
            su.state = comp + "CurrentPumpMode";

            if (pumpMode) {
                su.value = false;
            } else
                su.value = true;
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        } else if (serviceRequest.request.equals("TogglePoolHeater")) {
            // The pool heater toggle flips the mode and sets IsPoolHeaterOn to match; both are
            // stored and sent, mode first.
            Boolean poolHeaterMode = Boolean.parseBoolean(mLocalStatesMap.get(comp + "CurrentPoolHeaterMode").toString());
            su.state = comp + "CurrentPoolHeaterMode";
            toggleUpdate.state = comp + "IsPoolHeaterOn";

            if (poolHeaterMode) {
                su.value = false;
                toggleUpdate.value = false;
            } else {
                su.value = true;
                toggleUpdate.value = true;
            }

            mLocalStatesMap.put(su.state, su.value);
            mLocalStatesMap.put(toggleUpdate.state, toggleUpdate.value);
            sendUpdates.add(su);
            sendUpdates.add(toggleUpdate);

        } else if (serviceRequest.request.equals("ToggleSecondaryPoolHeater")) {
            // The secondary heater's companion key is IsSecondaryPoolHeaterMode, set to the same
            // flipped value as the mode.
            Boolean secondaryPoolHeaterMode = Boolean.parseBoolean(mLocalStatesMap.get(comp + "CurrentSecondaryPoolHeaterMode").toString());
            su.state = comp + "CurrentSecondaryPoolHeaterMode";
            toggleUpdate.state = comp + "IsSecondaryPoolHeaterMode";

            if (secondaryPoolHeaterMode) {
                su.value = false;
                toggleUpdate.value = false;
            } else {
                su.value = true;
                toggleUpdate.value = true;
            }

            mLocalStatesMap.put(su.state, su.value);
            mLocalStatesMap.put(toggleUpdate.state, toggleUpdate.value);
            sendUpdates.add(su);
            sendUpdates.add(toggleUpdate);
        } else if (serviceRequest.request.equals("ToggleSolarHeater")) {
            // The solar heater toggle keeps IsSolarHeaterOn equal to the flipped
            // CurrentSolarHeaterMode.
            Boolean solarHeaterMode = Boolean.parseBoolean(mLocalStatesMap.get(comp + "CurrentSolarHeaterMode").toString());
            su.state = comp + "CurrentSolarHeaterMode";
            toggleUpdate.state = comp + "IsSolarHeaterOn";

            if (solarHeaterMode) {
                su.value = false;
                toggleUpdate.value = false;
            } else {
                su.value = true;
                toggleUpdate.value = true;
            }

            mLocalStatesMap.put(su.state, su.value);
            mLocalStatesMap.put(toggleUpdate.state, toggleUpdate.value);
            sendUpdates.add(su);
            sendUpdates.add(toggleUpdate);

        } else if (serviceRequest.request.equals("ToggleSpaHeater")) {
            Boolean spaHeaterMode = Boolean.parseBoolean(mLocalStatesMap.get(comp + "CurrentSpaHeaterMode").toString());
            su.state = comp + "CurrentSpaHeaterMode";
            toggleUpdate.state = comp + "IsSpaHeaterOn";

            if (spaHeaterMode) {
                su.value = false;
                toggleUpdate.value = false;
            } else {
                su.value = true;
                toggleUpdate.value = true;

            }
            mLocalStatesMap.put(su.state, su.value);
            // IsSpaHeaterOn is stored from su.value, which equals toggleUpdate.value in both
            // branches.
            mLocalStatesMap.put(toggleUpdate.state, su.value);
            sendUpdates.add(su);
            sendUpdates.add(toggleUpdate);
        }

        //String Modes
        else if (serviceRequest.request.startsWith("SetPumpMode")) {
            // A SetPumpMode name ending in "On" gives true and anything else false; IsPumpModeOn
            // is stored with the same value.
            su.state = comp + "CurrentPumpMode";
            toggleUpdate.state = comp + "IsPumpModeOn";
            if (serviceRequest.request.endsWith("On")) {
                su.value = true;
                toggleUpdate.value = true;
            } else {
                su.value = false;
                toggleUpdate.value = false;
            }
            mLocalStatesMap.put(su.state, su.value);
            mLocalStatesMap.put(toggleUpdate.state, su.value);
            sendUpdates.add(su);
            sendUpdates.add(toggleUpdate);
        } else if (serviceRequest.request.endsWith("SecondaryPoolHeater")) {
            // Tested before the PoolHeater branch because a name such as EnableSecondaryPoolHeater
            // also ends with "PoolHeater"; the toggle requests are matched by equals earlier, so
            // TogglePoolHeater never reaches these suffix tests.
            su.state = comp + "CurrentSecondaryPoolHeaterMode";
            toggleUpdate.state = comp + "IsSecondaryPoolHeaterMode";
            // A name starting with "Enable" gives true and any other prefix, such as "Disable",
            // gives false; in this branch the companion update is sent before the mode update.
            if (serviceRequest.request.startsWith("Enable")) {
                su.value = true;
                toggleUpdate.value = true;
            } else {
                su.value = false;
                toggleUpdate.value = false;
            }

            mLocalStatesMap.put(su.state, su.value);
            mLocalStatesMap.put(toggleUpdate.state, toggleUpdate.value);
            sendUpdates.add(toggleUpdate);
            sendUpdates.add(su);
        } else if (serviceRequest.request.endsWith("PoolHeater")) {
            // Reached by names ending in "PoolHeater" that are neither the toggle nor the
            // secondary heater.
            su.state = comp + "CurrentPoolHeaterMode";
            toggleUpdate.state = comp + "IsPoolHeaterOn";
            if (serviceRequest.request.startsWith("Enable")) {
                su.value = true;
                toggleUpdate.value = true;
            } else {
                su.value = false;
                toggleUpdate.value = false;
            }

            mLocalStatesMap.put(su.state, su.value);
            mLocalStatesMap.put(toggleUpdate.state, toggleUpdate.value);
            sendUpdates.add(su);
            sendUpdates.add(toggleUpdate);
        } else if (serviceRequest.request.endsWith("SolarHeater")) {
            // Solar heater: as in the secondary branch, the companion update is added before the
            // mode update.
            su.state = comp + "CurrentSolarHeaterMode";
            toggleUpdate.state = comp + "IsSolarHeaterOn";
            if (serviceRequest.request.startsWith("Enable")) {
                su.value = true;
                toggleUpdate.value = true;
            } else {
                su.value = false;
                toggleUpdate.value = false;
            }

            mLocalStatesMap.put(su.state, su.value);
            mLocalStatesMap.put(toggleUpdate.state, toggleUpdate.value);
            sendUpdates.add(toggleUpdate);
            sendUpdates.add(su);

        } else if (serviceRequest.request.endsWith("SpaHeater")) {
            // Spa heater: IsSpaHeaterOn is stored from su.value, which matches toggleUpdate.value
            // in both branches.
            su.state = comp + "CurrentSpaHeaterMode";
            toggleUpdate.state = comp + "IsSpaHeaterOn";
            if (serviceRequest.request.startsWith("Enable")) {
                su.value = true;
                toggleUpdate.value = true;
            } else {
                su.value = false;
                toggleUpdate.value = false;
            }

            mLocalStatesMap.put(su.state, su.value);
            mLocalStatesMap.put(toggleUpdate.state, su.value);
            sendUpdates.add(su);
            sendUpdates.add(toggleUpdate);
        } else if (serviceRequest.request.contains("SetPumpSpeed")) {
            // Any name containing SetPumpSpeed: one ending in "High" stores "High", every other
            // ending stores "Low".
            su.state = comp + "CurrentPumpSpeed";

            if (serviceRequest.request.endsWith("High")) {
                su.value = "High";
            } else {
                su.value = "Low";
            }
            mLocalStatesMap.put(su.state, su.value);
            sendUpdates.add(su);
        }

        return sendUpdates;
    }

    /**
     * Answers app requests: the two sleep-timer requests are matched by name first, then other
     * requests go by app to the HVAC scheduler, HVAC history, scene, favorites or tiling
     * simulator. Timer states are sent but not stored in mLocalStatesMap, and an unknown app
     * returns an empty list.
     */
    @Override
    protected List<SavantMessages.MessageBase> onDISUpdate(SavantMessages.DISRequest disRequest) {
        List<SavantMessages.MessageBase> sendUpdates = new ArrayList<>();
        String zone;

        if (disRequest.request.equals("armTimer")) {
            zone = (String) disRequest.requestArguments.get("zone");
            String timeString = (String) disRequest.requestArguments.get("minutes");
            // "minutes" must be a String and is split on spaces, with the first token given a
            // ":00" suffix: "30 minutes" becomes "30:00". A value of spaces only splits into no
            // tokens and sends nothing.
            String[] timeInfo = timeString.split(" ");
            if (timeInfo.length > 0) {
                timeString = timeInfo[0];

                SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
                su.state = zone + ".SleepTimerActive";
                su.value = Boolean.TRUE;
                sendUpdates.add(su);

                su = new SavantMessages.StateUpdate();
                su.state = zone + ".SleepTimerRemainingTime";
                su.value = timeString + ":00";
                sendUpdates.add(su);
            }
        } else if (disRequest.request.equals("disableTimer")) {
            // Disabling sends an empty remaining time before SleepTimerActive false.
            zone = (String) disRequest.requestArguments.get("zone");
            SavantMessages.StateUpdate su = new SavantMessages.StateUpdate();
            su.state = zone + ".SleepTimerRemainingTime";
            su.value = "";
            sendUpdates.add(su);

            su = new SavantMessages.StateUpdate();
            su.state = zone + ".SleepTimerActive";
            su.value = Boolean.FALSE;
            sendUpdates.add(su);
        } else if (disRequest.app.equals("hvacSchedule")) {
            // The scheduler's list replaces the empty one built above; the same holds for the
            // history, scene and tiling routes.
            sendUpdates = virHvacScheduler.route(disRequest);
        } else if (disRequest.app.equals("hvacMonitor")) {
            sendUpdates = virHvacHistory.route(disRequest);
        } else if (disRequest.app.equals("dashboard")) {
            sendUpdates = virSceneSimulator.route(disRequest);
        } else if (disRequest.app.equals("channelFavorites")) {
            // The favorites simulator returns one message, which is added to the list rather than
            // replacing it.
            sendUpdates.add(virFavoritesSimulator.route(disRequest));
        } else if (disRequest.app.equals("smartView")) {
            sendUpdates = virtualTilingStatesSimulator.route(disRequest);
        }
        return sendUpdates;
    }

    @Override
    protected SavantMessages.MediaResult onMediaUpdate(SavantMessages.MediaRequest mediaRequest) {
        // Media requests are answered entirely by virLMQSimulator; nothing is stored here.
        return virLMQSimulator.getResponse(mediaRequest);
    }

    @Override
    protected SavantMessages.MusicResponse onMusicUpdate(SavantMessages.MusicRequest musicRequest) {
        // Music requests are answered entirely by the LMQ3 simulator built from the second stream.
        return virtualLMQ3Simulator.getResponse(musicRequest);
    }

    /**
     * Answers newly registered keys with their current values, gathered into one list in the order
     * the keys arrive. Keys that resolve to nothing add no update, except in the smartView and
     * Tile branch, which adds whatever generateState returns without a null check.
     */
    @Override
    protected List<SavantMessages.StateUpdate> onStateRegistered(List<String> list) {
        List<SavantMessages.StateUpdate> updates = new ArrayList<>();
        // Keys are routed by the first test they match, in this order: hvacSchedule, dashboard,
        // channelFavorites, smartView or Tile anywhere in the key, a "global" prefix,
        // RoomLightsAreOn, RoomShadesAreOpen, BrightnessLevel, and finally a plain map lookup. A
        // room name containing "Tile", for instance, sends all of that room's keys to the tiling simulator. Every key
        // is added to mRegisteredStates before it is answered.
        for(String key : list) {
            Log.d(TAG, "Registering State: " + key);
            mRegisteredStates.add(key);

            // Any key mentioning SVC_AV_AMRADIO has its stored value set to the string "1530"
            // before routing, even if the map already held a value for it, so a plain lookup of
            // such a key returns that string.
            if (key.contains("SVC_AV_AMRADIO")) {
                mLocalStatesMap.put(key, Integer.toString(1530));
            }

            if (key.contains("hvacSchedule")) {
                List<SavantMessages.StateUpdate> s = virHvacScheduler.routeState(key);
                // Null results from the scheduler, scene and favorites simulators add nothing.
                if (s != null)
                    updates.addAll(s);
            } else if (key.contains("dashboard")) {
                List<SavantMessages.StateUpdate> s = virSceneSimulator.routeState(key);
                if (s != null)
                    updates.addAll(s);
            } else if (key.contains("channelFavorites")) {
                SavantMessages.StateUpdate s = virFavoritesSimulator.routeState(key);
                if (s != null)
                    updates.add(s);
            } else if (key.contains("smartView") || key.contains("Tile")) {
                updates.add(virtualTilingStatesSimulator.generateState(key));
            } else if (key.startsWith("global")) {
                // "global.LightsAreOn" splits into "global" and "LightsAreOn", and the second
                // segment picks the branch, so a global key needs at least one dot. Three names
                // are answered straight from mLocalStatesMap even when the value is null; other
                // segments add nothing.
                String[] elements = key.split("\\.");
                switch (elements[1]) {
                    case "LightsAreOn":
                        updates.add(virLightingController.getGlobalLightsAreOnUpdate());
                        break;
                    case "SAVLightingColorFavorites":
                    case "TrueImageDefinitions":
                    case "SonosGroups":
                        SavantMessages.StateUpdate s = new SavantMessages.StateUpdate();
                        s.state = key;
                        s.value = mLocalStatesMap.get(key);
                        updates.add(s);
                        break;
                    case "BrightnessLevel":
                        updates.add(virLightingController.getGlobalBrightnessUpdate());
                        break;
                }

            } else if (key.contains("RoomLightsAreOn")) {
                // The zone is the text before the first dot, so "Kitchen.RoomLightsAreOn" gives
                // "Kitchen".
                String zone = key.split("\\.")[0];
                updates.addAll(virLightingController.getLightsAreOnUpdates(zone));
            } else if (key.contains("RoomShadesAreOpen")) {
                updates.addAll(virShadesController.getShadesAreUpUpdates(key.split("\\.")[0]));
            } else if(key.contains("BrightnessLevel")){
                String zone = key.split("\\.")[0];
                updates.add(virLightingController.getRoomBrightnessUpdate(zone));
            } else {
                // A missing or null value is only logged, and nothing is added for that key.
                Object value = mLocalStatesMap.get(key);
                if (value != null) {
                    SavantMessages.StateUpdate s = new SavantMessages.StateUpdate();
                    s.state = key;
                    s.value = value;
                    updates.add(s);
                } else {
                    Log.d(TAG, "State " + key + " not found or value is null.");
                }
            }
        }
        return updates;
    }

    /**
     * Echoes the set as one update and stores the value under its key without checking it, so
     * later typed reads depend on the sender's type; onVolumeUp's zone branch, for instance, casts
     * CurrentVolume to Integer.
     */
    @Override
    protected List<SavantMessages.StateUpdate> onStateSet(SavantMessages.StateSet stateSet) {
        List<SavantMessages.StateUpdate> stateUpdates = new ArrayList<>();
        SavantMessages.StateUpdate update = new SavantMessages.StateUpdate();
        update.state = stateSet.state;
        update.value = stateSet.value;
            stateUpdates.add(update);
            mLocalStatesMap.put(stateSet.state, stateSet.value);
        return stateUpdates;
    }

    /**
     * Removes the keys from mRegisteredStates but leaves mLocalStatesMap alone, so registering a
     * key again returns its last stored value.
     */
    @Override
    protected void onStateUnregistered(List<String> list) {
        for (String s : list) {
            Log.d(TAG, "UnRegistering State: " + s);
            mRegisteredStates.remove(s);
        }
    }
}

/*
 * Keeps track of which state scopes each room's services use, subscribes to the now-playing states
 * of those scopes, and turns each incoming content state update into a typed now-playing event on
 * the shared bus, addressed to the rooms that use that scope. addServiceList keeps two maps in
 * step, room to scopes and scope to rooms, and then registerCurrentStates rebuilds the full
 * "scope.name" subscription sets. It hands a provider to Savant.states only when a set has
 * changed. onContentStateEvent filters bus events against those sets, and route picks the event
 * type from the state name. The static getters read the latest stored values for a ServiceType
 * straight from Savant.states. Progress states are subscribed only while
 * setPeriodicStatesEnabled(true) is in effect.
 */
package com.selrono.core.state;

import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import com.selrono.Savant;
import com.selrono.control.events.SavantBus;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.control.events.states.media.MusicRepeatMode;
import com.selrono.control.events.states.media.NowPlayingArtworkEvent;
import com.selrono.control.events.states.media.NowPlayingLocationEvent;
import com.selrono.control.events.states.media.NowPlayingMetadataEvent;
import com.selrono.control.events.states.media.NowPlayingProgressEvent;
import com.selrono.control.events.states.media.NowPlayingRepeatModeEvent;
import com.selrono.control.events.states.media.NowPlayingRepeatStatusEvent;
import com.selrono.control.events.states.media.NowPlayingShuffleStatusEvent;
import com.selrono.control.events.states.media.NowPlayingSongLikedEvent;
import com.selrono.control.events.states.media.NowPlayingSourceTitleEvent;
import com.selrono.control.events.states.media.NowPlayingTransportActions;
import com.selrono.control.events.states.media.NowPlayingTransportSetEvent;
import com.selrono.control.events.states.media.SavantMusicRefreshEvent;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceType;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NowPlayingValues {
    /**
     * Timestamp of the last refreshLMQ event posted, used to drop a repeat that carries the same
     * timestamp. It starts at 0, so a refresh whose timestamp is 0 is dropped even the first time.
     */
    private int lastRefreshTime = 0;

    /**
     * Names that registerCurrentStates appends to every scope, so scope "X" yields
     * "X.CurrentSongName" and so on. A name left out here and in periodicStateNames never reaches
     * route, because onContentStateEvent matches only registered strings. There are 32 names.
     */
    private final Set<String> stateNames = new HashSet<>(Arrays.asList(
            "CurrentSongName",
            "CurrentAlbumName",
            "CurrentArtistName",
            "CurrentArtworkPath",
            "CurrentPauseStatus",
            "IsRepeatStatusAvailable",
            "CurrentRepeatStatus",
            "CurrentRepeatMode",
            "IsShuffleStatusAvailable",
            "CurrentShuffleStatus",
            "TransportSet",
            "CurrentTransportActions",
            "refreshLMQ",
            "NowPlayingSource",
            "CurrentStreamingServiceVisible",
            "NowPlayingSourceTitle",
            "ShuffleDisabled",
            "RepeatDisabled",
            "SeekDisabled",
            "CurrentSatelliteChannelName",
            "CurrentSatelliteAlbumName",
            "CurrentSatelliteSongTitle",
            "CurrentSatelliteArtistName",
            "CurrentSatelliteCategoryName",
            "CurrentTunerFrequency",
            "CurrentMajorChannelNumber",
            "CurrentMinorChannelNumber",
            "CurrentStation",
            "CurrentDiskNumber",
            "CurrentTrack",
            "CurrentChapter",
            "SongLiked"
    ));

    /**
     * Progress names, held apart from stateNames so they can be added and dropped on their own
     * through setPeriodicStatesEnabled.
     */
    private final Set<String> periodicStateNames = new HashSet<>(Arrays.asList(
            "CurrentProgress",
            "CurrentElapsedTime",
            "CurrentRemainingTime"
    ));

    /**
     * Full "scope.name" strings registered as general states. registerCurrentStates replaces this
     * set with a new one instead of editing it, and reset clears it in place.
     */
    private Set<String> generalStates;
    /**
     * Full "scope.name" progress strings; this set stays empty while periodic states are disabled.
     */
    private Set<String> periodicStates;

    /**
     * Reverse index that route uses to find the recipients of an update. A scope key is removed
     * when its last room leaves, so updates for a scope no room uses are dropped.
     */
    private SimpleArrayMap<String, Set<Room>> scopeToRooms;
    /**
     * Keyed by room name; every key holds at least one scope, because addServiceList removes rooms
     * that are left with none.
     */
    private SimpleArrayMap<String, Set<String>> roomToScopes;

    /**
     * The provider reads the field each time it is asked, so it sees the set that
     * registerCurrentStates assigned most recently without being re-created.
     */
    private StateManager.ContentStateProvider baseStateProvider = new StateManager.ContentStateProvider() {
        @Override
        public Set<String> getStates() {
            return generalStates;
        }
    };

    /**
     * Same late read as baseStateProvider, here for the progress set.
     */
    private StateManager.ContentStateProvider periodicStatesProvider = new StateManager.ContentStateProvider() {
        @Override
        public Set<String> getStates() {
            return periodicStates;
        }
    };

    /**
     * Controls whether registerCurrentStates also builds the progress set.
     */
    private boolean periodicStatesEnabled = false;

    /**
     * Registers on the shared bus so onContentStateEvent receives updates. The maps start empty,
     * so nothing is routed until addServiceList has been called for some room.
     */
    public NowPlayingValues() {
        SavantBus.shared.register(this);
        generalStates = new HashSet<>();
        periodicStates = new HashSet<>();
        scopeToRooms = new SimpleArrayMap<>();
        roomToScopes = new SimpleArrayMap<>();
    }

    /**
     * event.state is the full "scope.name" string. Only strings in the current general or periodic
     * set are passed to route, which skips work for states of scopes this instance never asked
     * for.
     */
    @Subscribe
    public void onContentStateEvent(ContentStateEvent event) {
        if (generalStates.contains(event.state) || periodicStates.contains(event.state)) {
            route(event.state, event.update);
        }
    }

    /**
     * Diffs the room's stored scopes against the scopes of the given services. For example, if
     * room "Den" had {A, B} and its services now give {B, C}, then A is removed from Den's set and
     * Den is removed from scopeToRooms[A], dropping that key if no room is left. C is then added
     * to both maps, and B is left as it is. An empty services list removes every scope and the
     * room itself.
     */
    void addServiceList(String roomName, List<Service> services) {
        Set<String> previousScopes = roomToScopes.get(roomName);
        Set<String> receivedScopes = new HashSet<>();

        // Services that share a scope collapse into one entry here.
        for (Service service : services) {
            receivedScopes.add(service.getStateScope());
        }

        // Null on the first call for a room, so there is nothing to remove.
        if (previousScopes != null) {
            // An explicit iterator is needed so scopes can be removed while looping.
            for (Iterator<String> iterator = previousScopes.iterator(); iterator.hasNext();) {
                String scope = iterator.next();
                if (!receivedScopes.contains(scope)) {
                    Set<Room> rooms = scopeToRooms.get(scope);
                    if (rooms != null) {
                        rooms.remove(new Room(roomName));
                        if (rooms.isEmpty()) {
                            scopeToRooms.remove(scope);
                        }
                    }
                    // This edits the set stored in roomToScopes directly, so no put is needed.
                    iterator.remove();
                }
            }
        }

        // The room's scope set is created only when at least one scope arrives, so an empty list
        // for a new room adds nothing to either map.
        for (String serviceScope : receivedScopes) {
            if (previousScopes == null) {
                previousScopes = new HashSet<>();
                roomToScopes.put(roomName, previousScopes);
            }
            // Only scopes that are new for this room touch scopeToRooms, so an unchanged scope
            // adds no duplicate Room.
            if (!previousScopes.contains(serviceScope)) {
                previousScopes.add(serviceScope);
                Set<Room> rooms = scopeToRooms.get(serviceScope);
                if (rooms == null) {
                    rooms = new HashSet<>();
                    scopeToRooms.put(serviceScope, rooms);
                }
                rooms.add(new Room(roomName));
            }
        }

        // Drops a room that has no scopes left, so roomToScopes only ever holds rooms with at
        // least one scope.
        if (previousScopes != null && previousScopes.isEmpty()) {
            roomToScopes.remove(roomName);
        }
        // Runs on every call; registerCurrentStates itself skips re-registering when the resulting
        // sets have not changed.
        registerCurrentStates();
    }

    /**
     * Each static getter builds the key as scope + "." + state name, reads it from Savant.states
     * and converts it through SavantMessages. A null or invalid type returns a fixed default
     * without reading anything.
     */
    public static String getArtworkURI(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentArtworkPath");
            return SavantMessages.getStringValue(value);
        }
        return null;
    }

    /**
     * Returns 0 when the type is null or invalid.
     */
    public static int getCurrentProgress(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentProgress");
            return SavantMessages.getIntValue(value);
        }
        return 0;
    }

    public static String getCurrentElapsedTime(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentElapsedTime");
            return SavantMessages.getStringValue(value);
        }
        return null;
    }

    public static String getCurrentRemainingTime(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentRemainingTime");
            return SavantMessages.getStringValue(value);
        }
        return null;
    }

    /**
     * Satellite radio keeps its artist in a separate state, so the key is chosen by the service id
     * prefix. An id starting with "SVC_AV_SATELLITERADIO" reads CurrentSatelliteArtistName, and
     * any other id reads CurrentArtistName.
     */
    public static String getCurrentArtistName(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value;
            String serviceId = serviceType.getServiceId();
            if (serviceId.startsWith("SVC_AV_SATELLITERADIO")) {
                value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentSatelliteArtistName");
            }
            else {
                value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentArtistName");
            }
            return SavantMessages.getStringValue(value);
        }
        return null;
    }

    /**
     * The fallback here is 2, unlike the other int getter, which falls back to 0.
     */
    public static int getCurrentPlayType(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".TransportSet");
            return SavantMessages.getIntValue(value);
        }
        return 2;
    }

    /**
     * Splits a comma-separated list; "Play,Pause" gives ["Play", "Pause"]. The guard matters
     * because "".split(",") would give [""], while null or empty now gives an empty list. Parts
     * are not trimmed, so "Play, Pause" yields " Pause".
     */
    private static List<String> generateTransportActions(String transportString) {
        List<String> transportValues = new ArrayList<>();
        if (transportString != null && !transportString.isEmpty()) {
            transportValues.addAll(Arrays.asList(transportString.split(",")));
        }
        return transportValues;
    }

    /**
     * Uses the same satellite prefix switch as getCurrentArtistName, reading
     * CurrentSatelliteSongTitle for satellite radio.
     */
    public static String getCurrentSongName(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value;
            String serviceId = serviceType.getServiceId();
            if (serviceId.startsWith("SVC_AV_SATELLITERADIO")) {
                value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentSatelliteSongTitle");
            }
            else {
                value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentSongName");
            }
            return SavantMessages.getStringValue(value);
        }
        return null;
    }

    public static String getSatelliteChannelName(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentSatelliteChannelName");
            return SavantMessages.getStringValue(value);
        }
        return null;
    }

    /**
     * Starts from CurrentStation and overrides it for tuner and TV services. AM, FM and multiband
     * radio use the tuner frequency when it is non-empty. Satellite TV and TV use the major
     * channel number, with the minor number added when both are present. If the needed value is
     * empty, the CurrentStation value stands.
     */
    public static String getCurrentStation(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            String serviceId = serviceType.getServiceId();
            String scope = serviceType.getStateScope();

            String value = SavantMessages.getStringValue(Savant.states.getContentStateValue(scope + ".CurrentStation"));

            if (serviceId.startsWith("SVC_AV_AMRADIO") || serviceId.startsWith("SVC_AV_FMRADIO") ||
                    serviceId.startsWith("SVC_AV_MULTIBANDRADIO")) {
                String frequency = SavantMessages.getStringValue(Savant.states.getContentStateValue(scope + ".CurrentTunerFrequency"));
                if (!TextUtils.isEmpty(frequency)) {
                    value = frequency;
                }
            } else if (serviceId.startsWith("SVC_AV_SATELLITETV") || serviceId.startsWith("SVC_AV_TV")) {
                String majorNumber = SavantMessages.getStringValue(Savant.states.getContentStateValue(scope + ".CurrentMajorChannelNumber"));
                String minorNumber = SavantMessages.getStringValue(Savant.states.getContentStateValue(scope + ".CurrentMinorChannelNumber"));
                if (!TextUtils.isEmpty(majorNumber)) {
                    value = majorNumber;
                    // The numbers are joined with no separator, so major "7" and minor "2" give
                    // "72". A minor number on its own is ignored.
                    if(!TextUtils.isEmpty(minorNumber)) {
                        value = value + minorNumber;
                    }
                }
            }
            return value;
        }
        return null;
    }

    public static String getCurrentTrackSource(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".NowPlayingSource");
            return SavantMessages.getStringValue(value);
        }
        return null;
    }

    public static String getCurrentDiskNumber(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentDiskNumber");
            return SavantMessages.getStringValue(value);
        }
        return null;
    }

    public static String getCurrentTrack(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentTrack");
            return SavantMessages.getStringValue(value);
        }
        return null;
    }

    public static String getCurrentChapter(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentChapter");
            return SavantMessages.getStringValue(value);
        }
        return null;
    }

    /**
     * Falls back to false for a null or invalid type.
     */
    public static boolean getCurrentPauseStatus(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentPauseStatus");
            return SavantMessages.getBoolValue(value);
        }
        return false;
    }

    public static boolean getCurrentShuffleStatus(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentShuffleStatus");
            return SavantMessages.getBoolValue(value);
        }
        return false;
    }

    public static boolean getCurrentRepeatStatus(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentRepeatStatus");
            return SavantMessages.getBoolValue(value);
        }
        return false;
    }

    /**
     * The stored int is mapped through MusicRepeatMode.fromInt; a null or invalid type gives
     * REPEAT_OFF.
     */
    public static MusicRepeatMode getCurrentRepeatMode(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".CurrentRepeatMode");
            return MusicRepeatMode.Companion.fromInt(SavantMessages.getIntValue(value));
        }
        return MusicRepeatMode.REPEAT_OFF;
    }

    /**
     * Inverts the RepeatDisabled state, so a scope reporting false yields true. A null or invalid
     * type yields false, which means not supported.
     */
    public static boolean isRepeatSupported(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".RepeatDisabled");
            return !SavantMessages.getBoolValue(value);
        }
        return false;
    }

    /**
     * Same inversion as isRepeatSupported, applied to ShuffleDisabled.
     */
    public static boolean isShuffleSupported(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".ShuffleDisabled");
            return !SavantMessages.getBoolValue(value);
        }
        return false;
    }

    /**
     * Falls back to false for a null or invalid type.
     */
    public static boolean isSongLiked(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".SongLiked");
            return SavantMessages.getBoolValue(value);
        }
        return false;
    }

    /**
     * Falls back to null for a null or invalid type.
     */
    public static String getNowPlayingSourceTitle(ServiceType serviceType) {
        if (serviceType != null && serviceType.isValid()) {
            Object value = Savant.states.getContentStateValue(serviceType.getStateScope() + ".NowPlayingSourceTitle");
            return SavantMessages.getStringValue(value);
        }
        return null;
    }

    /**
     * Builds the cross product of every scope of every room with the name lists. Two distinct
     * scopes give 64 general strings, plus 6 progress strings when periodic states are enabled. A
     * scope shared by several rooms collapses in the set, so it is counted once.
     */
    private void registerCurrentStates() {
        Set<String> newGeneral = new HashSet<>();
        // Left null while disabled; every use of it below sits behind the same flag.
        Set<String> newPeriodics = periodicStatesEnabled ? new HashSet<String>() : null;

        for (int i=0; i<roomToScopes.size(); i++) {
            Set<String> scopes = roomToScopes.valueAt(i);
            for (String scope : scopes) {
                for (String stateName : stateNames) {
                    newGeneral.add(scope + "." + stateName);
                }

                if (periodicStatesEnabled) {
                    for (String periodicName : periodicStateNames) {
                        newPeriodics.add(scope + "." + periodicName);
                    }
                }
            }
        }

        // The field is replaced before the provider is handed over, so the provider reports the
        // new set. If the sets are equal, Savant.states is not called again.
        if (areSetsDifferent(generalStates, newGeneral)) {
            generalStates = newGeneral;
            Savant.states.addContentStates(baseStateProvider);
        }
        // The flag is checked first, so a null newPeriodics never reaches areSetsDifferent.
        if (periodicStatesEnabled && areSetsDifferent(periodicStates, newPeriodics)) {
            periodicStates = newPeriodics;
            Savant.states.addContentStates(periodicStatesProvider);
        }

    }

    /**
     * Equal sizes plus an empty difference means the sets are equal. For example, {a, b} against
     * {a, c} has the same size but leaves {b}, so the result is true. Two empty sets give false.
     */
    private boolean areSetsDifferent(Set<String> set1, Set<String> set2) {
        if (set1.size() != set2.size()) {
            return true;
        }
        if (set1.size() > 0) {
            Set<String> diff = new HashSet<>(set1);
            diff.removeAll(set2);
            return diff.size() > 0;
        }
        return false;
    }

    /**
     * Does nothing when the flag already has the requested value. Enabling builds the progress
     * strings from the rooms known right now, and later room changes keep them current through
     * registerCurrentStates.
     */
    public void setPeriodicStatesEnabled(boolean enabled) {
        if (enabled) {
            if (!periodicStatesEnabled) {
                periodicStatesEnabled = true;
                Set<String> newPeriodics = new HashSet<>();
                for (int i=0; i<roomToScopes.size(); i++) {
                    Set<String> scopes = roomToScopes.valueAt(i);
                    for (String scope : scopes) {
                        if (periodicStatesEnabled) {
                            for (String periodicName : periodicStateNames) {
                                newPeriodics.add(scope + "." + periodicName);
                            }
                        }
                    }
                }
                if (areSetsDifferent(periodicStates, newPeriodics)) {
                    periodicStates = newPeriodics;
                    Savant.states.addContentStates(periodicStatesProvider);
                }
            }
        }
        else {
            if (periodicStatesEnabled) {
                periodicStatesEnabled = false;
                // The set is cleared in place, so the provider and onContentStateEvent both see it
                // empty at once. Enabling again then finds the sets different whenever any scope
                // exists, and registers them anew.
                periodicStates.clear();
                Savant.states.removeContentStates(periodicStatesProvider, true);
            }
        }
    }


    /**
     * Splits the full state into scope and name through SavantMessages. The update is dropped if
     * either part is null or no room uses the scope. Each event gets a new ArrayList built from
     * the room set, so later changes to scopeToRooms do not alter events already posted.
     */
    private void route(String state, SavantMessages.StateUpdate update) {
        if (state == null) return;

        String name = SavantMessages.getStateName(state);
        String scope = SavantMessages.getStateScope(state);

        if (name == null || scope == null) {
            return;
        }

        Set<Room> rooms = scopeToRooms.get(scope);
        if (rooms == null) {
            return;
        }

        // Metadata field codes: 0 song, 1 album, 2 artist, 3 satellite channel, 4 satellite
        // category, 5 station and 6 source. The satellite states share their codes with the
        // general ones. Names with no case are ignored silently.
        switch (name) {
            case "CurrentSongName":
            case "CurrentSatelliteSongTitle":
                SavantBus.shared.post(new NowPlayingMetadataEvent(
                        new ArrayList<>(rooms),
                        scope,
                        0,
                        update.getStringValue()
                ));
                return;
            case "CurrentAlbumName":
            case "CurrentSatelliteAlbumName":
                SavantBus.shared.post(new NowPlayingMetadataEvent(
                        new ArrayList<>(rooms),
                        scope,
                        1,
                        update.getStringValue()
                ));
                return;
            case "CurrentArtistName":
            case "CurrentSatelliteArtistName":
                SavantBus.shared.post(new NowPlayingMetadataEvent(
                        new ArrayList<>(rooms),
                        scope,
                        2,
                        update.getStringValue()
                ));
                return;
            // Either state posts the same string twice, first with code 6 and then with code 1.
            case "NowPlayingSource":
                // fall through
            case "CurrentStreamingServiceVisible":
                SavantBus.shared.post(new NowPlayingMetadataEvent(
                        new ArrayList<>(rooms),
                        scope,
                        6,
                        update.getStringValue()
                ));
                // the same value is also posted as album metadata
                SavantBus.shared.post(new NowPlayingMetadataEvent(
                        new ArrayList<>(rooms),
                        scope,
                        1,
                        update.getStringValue()
                ));
                return;
            case "CurrentSatelliteChannelName":
                SavantBus.shared.post(new NowPlayingMetadataEvent(
                        new ArrayList<>(rooms),
                        scope,
                        3,
                        update.getStringValue()
                ));
                return;
            case "CurrentSatelliteCategoryName":
                SavantBus.shared.post(new NowPlayingMetadataEvent(
                        new ArrayList<>(rooms),
                        scope,
                        4,
                        update.getStringValue()
                ));
                return;
            case "CurrentStation":
            case "CurrentTunerFrequency":
                SavantBus.shared.post(new NowPlayingMetadataEvent(
                        new ArrayList<>(rooms),
                        scope,
                        5,
                        update.getStringValue()
                ));
                return;
            // Either channel number rebuilds the station from both values stored in Savant.states,
            // not from the update itself, joined as in getCurrentStation. If the major number is
            // empty, null is posted.
            case "CurrentMajorChannelNumber":
            case "CurrentMinorChannelNumber":
                String station = null;
                String majorNumber = SavantMessages.getStringValue(Savant.states.getContentStateValue(scope + ".CurrentMajorChannelNumber"));
                String minorNumber = SavantMessages.getStringValue(Savant.states.getContentStateValue(scope + ".CurrentMinorChannelNumber"));

                if (!TextUtils.isEmpty(majorNumber)) {
                    station = majorNumber;
                    if(!TextUtils.isEmpty(minorNumber)) {
                        station = station + minorNumber;
                    }
                }
                SavantBus.shared.post(new NowPlayingMetadataEvent(
                        new ArrayList<>(rooms),
                        scope,
                        5,
                        station
                ));
                return;
            // Location codes: 0 disk, 1 track and 2 chapter.
            case "CurrentDiskNumber":
                SavantBus.shared.post(new NowPlayingLocationEvent(
                        new ArrayList<>(rooms),
                        scope,
                        0,
                        update.getStringValue()
                ));
                return;
            case "CurrentTrack":
                SavantBus.shared.post(new NowPlayingLocationEvent(
                        new ArrayList<>(rooms),
                        scope,
                        1,
                        update.getStringValue()
                ));
                return;
            case "CurrentChapter":
                SavantBus.shared.post(new NowPlayingLocationEvent(
                        new ArrayList<>(rooms),
                        scope,
                        2,
                        update.getStringValue()
                ));
                return;
            case "CurrentArtworkPath":
                SavantBus.shared.post(new NowPlayingArtworkEvent(
                        new ArrayList<>(rooms),
                        scope,
                        update.getStringValue()
                ));
                return;
            // Progress codes: 0 progress as an int, 1 elapsed time, 2 remaining time, 3 pause
            // status and 4 seek allowed.
            case "CurrentProgress":
                SavantBus.shared.post(new NowPlayingProgressEvent(
                        new ArrayList<>(rooms),
                        scope,
                        0,
                        update.getIntValue().intValue()
                ));
                return;
            case "CurrentElapsedTime":
                SavantBus.shared.post(new NowPlayingProgressEvent(
                        new ArrayList<>(rooms),
                        scope,
                        1,
                        update.getStringValue()
                ));
                return;
            case "CurrentRemainingTime":
                SavantBus.shared.post(new NowPlayingProgressEvent(
                        new ArrayList<>(rooms),
                        scope,
                        2,
                        update.getStringValue()
                ));
                return;
            case "CurrentPauseStatus":
                SavantBus.shared.post(new NowPlayingProgressEvent(
                        new ArrayList<>(rooms),
                        scope,
                        3,
                        update.getBoolValue().booleanValue()
                ));
                return;
            // The value is inverted, so SeekDisabled true posts false under code 4.
            case "SeekDisabled":
                SavantBus.shared.post(new NowPlayingProgressEvent(
                        new ArrayList<>(rooms),
                        scope,
                        4,
                        !update.getBoolValue()
                ));
                return;
            // Repeat status codes: availability true gives 0 and false gives 1, while
            // RepeatDisabled true gives 1 and false gives 0. So "available" and "not disabled"
            // both post 0. The shuffle cases below use the same scheme.
            case "IsRepeatStatusAvailable":
                SavantBus.shared.post(new NowPlayingRepeatStatusEvent(
                        new ArrayList<>(rooms),
                        scope,
                        update.getBoolValue() ? 0 : 1
                ));
                return;
            case "RepeatDisabled":
                SavantBus.shared.post(new NowPlayingRepeatStatusEvent(
                        new ArrayList<>(rooms),
                        scope,
                        update.getBoolValue() ? 1 : 0
                ));
                return;
            case "IsShuffleStatusAvailable":
                SavantBus.shared.post(new NowPlayingShuffleStatusEvent(
                        new ArrayList<>(rooms),
                        scope,
                        update.getBoolValue() ? 0 : 1
                ));
                return;
            case "ShuffleDisabled":
                SavantBus.shared.post(new NowPlayingShuffleStatusEvent(
                        new ArrayList<>(rooms),
                        scope,
                        update.getBoolValue() ? 1 : 0
                ));
                return;
            // The status itself uses codes 2 for on and 3 for off, apart from the 0 and 1
            // availability codes.
            case "CurrentShuffleStatus":
                SavantBus.shared.post(new NowPlayingShuffleStatusEvent(
                        new ArrayList<>(rooms),
                        scope,
                        update.getBoolValue() ? 2 : 3
                ));
                return;
            // The int value is passed through unchanged.
            case "TransportSet":
                SavantBus.shared.post(new NowPlayingTransportSetEvent(
                        new ArrayList<>(rooms),
                        scope,
                        update.getIntValue()
                ));
                return;
            // The comma-separated string is split by generateTransportActions, so a null or empty
            // value posts an empty list.
            case "CurrentTransportActions":
                SavantBus.shared.post(new NowPlayingTransportActions(
                        new ArrayList<>(rooms),
                        scope,
                        generateTransportActions(update.getStringValue())
                ));
                return;
            case "CurrentRepeatStatus":
                SavantBus.shared.post(new NowPlayingRepeatStatusEvent(
                        new ArrayList<>(rooms),
                        scope,
                        update.getBoolValue() ? 2 : 3
                ));
                return;
            // Converted with the same fromInt mapping as getCurrentRepeatMode.
            case "CurrentRepeatMode":
                SavantBus.shared.post(new NowPlayingRepeatModeEvent(
                        new ArrayList<>(rooms),
                        scope,
                        MusicRepeatMode.Companion.fromInt(update.getIntValue())
                ));
                return;
            case "NowPlayingSourceTitle":
                SavantBus.shared.post(new NowPlayingSourceTitleEvent(
                        new ArrayList<>(rooms),
                        scope,
                        update.getStringValue()
                ));
                return;
            // The value is JSON text parsed into a refresh event. It is posted only when both from
            // and to are non-empty and the timestamp differs from the last one posted, so two
            // updates with the same timestamp post once. Malformed JSON or a null string throws,
            // and the exception is swallowed, leaving lastRefreshTime unchanged.
            case "refreshLMQ":
                try {
                    SavantMusicRefreshEvent event = SavantMusicRefreshEvent.parseRefreshEvent(new JSONObject(update.getStringValue()));
                    if (!event.getFrom().isEmpty() && !event.getTo().isEmpty() && lastRefreshTime != event.getTimestamp()) {
                        lastRefreshTime = event.getTimestamp();
                        SavantBus.shared.post(event);
                    }
                } catch (JSONException | NullPointerException e) {
                    // intentionally blank
                }
                return;
            // The boolean is passed through unchanged.
            case "SongLiked":
                SavantBus.shared.post(new NowPlayingSongLikedEvent(
                        new ArrayList<>(rooms),
                        scope,
                        update.getBoolValue()
                ));
                return;
        }
    }

    /**
     * Clears all four collections in place. The sets held by the providers now report empty and
     * route finds no rooms, until addServiceList runs again. It leaves periodicStatesEnabled,
     * lastRefreshTime and the bus registration as they were.
     */
    public void reset() {
        periodicStates.clear();
        generalStates.clear();
        scopeToRooms.clear();
        roomToScopes.clear();
    }
}

/*
 * Adapts the static Savant SDK facade to the HomeModel contract. Queries for rooms, entities,
 * active services, settings and state values are read straight from the SDK. Outgoing messages,
 * log uploads and content-state registrations are passed to it. Incoming traffic arrives two ways:
 * SDK events posted on the Otto bus reach the busForwarder subscriber, and raw state updates reach
 * stateListener. Each handler hands its data to an inherited forward method. onStart wires up both
 * paths and dispose tears them down, so the two are meant to be called as a pair.
 */
package savant.savantmvp.model.sdk;

import com.selrono.Savant;
import com.selrono.control.events.camera.CameraUpdateEvent;
import com.selrono.control.events.logs.LogsRequestedEvent;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.control.events.states.env.RoomBrightnessEvent;
import com.selrono.control.events.states.env.RoomFanLevelEvent;
import com.selrono.control.events.states.env.RoomFanStateEvent;
import com.selrono.control.events.states.env.RoomFansOnCountEvent;
import com.selrono.control.events.states.env.RoomLightStatusEvent;
import com.selrono.control.events.states.env.RoomShadeLevelEvent;
import com.selrono.control.events.states.env.RoomShadeStatusEvent;
import com.selrono.control.events.states.env.RoomShadeSummaryEvent;
import com.selrono.control.events.states.env.SleepTimerIsActiveEvent;
import com.selrono.control.events.states.env.SleepTimerRemainingTimeEvent;
import com.selrono.control.events.states.global.CloudVideoStorageStatusEvent;
import com.selrono.control.events.states.global.KeyPadRoomUpdateEvent;
import com.selrono.control.events.states.service.ActiveServiceListStateEvent;
import com.selrono.control.events.states.service.ActiveServiceStateEvent;
import com.selrono.control.events.states.trueimage.ColorFavoritesUpdateEvent;
import com.selrono.control.events.states.trueimage.TrueImageDefinitionsUpdateEvent;
import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent;
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.control.events.systemstatus.TransportFailureEvent;
import com.selrono.control.events.transfer.LogUploadEvent;
import com.selrono.core.connection.SavantConnection;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.customscreens.SavantCustomScreenData;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.images.SavantImageManager;
import com.selrono.core.settings.SettingsManager;
import com.selrono.core.state.StateManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProductionHomeModel extends HomeModel {
    /**
     * busForwarder and stateListener are set by field initializers that run right after this super
     * call, so both exist by the time onStart registers them.
     */
    public ProductionHomeModel(Bus bus) {
        super(bus);
    }

    @Override
    public void onStart() {
        // Otto scans busForwarder for its @Subscribe methods and from then on delivers each posted
        // event to the method whose parameter type matches.
        bus.register(busForwarder);
        Savant.control.addStateListener(stateListener);
    }

    @Override
    public void dispose() {
        // Both removals must be given the same objects that onStart registered, which is why they
        // are held in fields instead of being created here.
        bus.unregister(busForwarder);
        Savant.control.removeStateListener(stateListener);
    }

    /**
     * Kept in a field because each evaluation of a method reference makes a new object; reusing
     * this one lets removeStateListener in dispose find the listener added in onStart. Every state
     * update the connection reports goes to forwardAllStateUpdate.
     */
    private final SavantConnection.StateListener stateListener = this::forwardAllStateUpdate;

    @Override
    public void sendMessage(SavantMessages.MessageBase messageBase) {
        // Convenience overload that passes a null ResultListener, for callers that don't need the
        // outcome of the message.
        sendMessage(messageBase, null);
    }

    @Override
    public void sendMessage(SavantMessages.MessageBase messageBase, SavantConnection.ResultListener resultListener) {
        Savant.control.sendMessage(messageBase, resultListener);
    }

    @Override
    public void uploadLogs(String description, String ticketId) {
        Savant.control.uploadLogs(description, ticketId);
    }

    @Override
    public void addContentStates(StateManager.ContentStateProvider contentStateProvider) {
        // Adding and removing both go to Savant.states, so a provider added here should later be
        // removed through removeContentStates with the same instance.
        Savant.states.addContentStates(contentStateProvider);
    }

    @Override
    public void removeContentStates(StateManager.ContentStateProvider contentStateProvider) {
        Savant.states.removeContentStates(contentStateProvider);
    }

    /**
     * Ordinary states and content states are looked up through two separate SDK calls; this one
     * covers ordinary states, and getCachedContentStateValue covers content states.
     */
    protected Object getCachedStateValue(String uniqueIdentifier) {
        return Savant.states.getStateValue(uniqueIdentifier);
    }

    @Override
    protected Object getCachedContentStateValue(String uniqueIdentifier) {
        return Savant.states.getContentStateValue(uniqueIdentifier);
    }

    public Service getActiveService(Room room) {
        // Reads the SDK's service values on every call; nothing is cached in this model, and the
        // same holds for the list and all-services variants.
        return Savant.states.getServiceValues().getActiveService(room);
    }

    public List<Service> getActiveServiceList(Room room) {
        return Savant.states.getServiceValues().getActiveServiceList(room);
    }

    /**
     * Falls back to an immutable empty list when the connection is not ready, no data is loaded,
     * or the data has no room list, so callers never get null. Adding to that fallback throws
     * UnsupportedOperationException. Otherwise the list from the data is returned without being
     * copied here.
     */
    public List<Room> getRooms() {
        List<Room> rooms = Collections.emptyList();
        if (Savant.control.isReady()) {
            SavantData data = Savant.control.getData();
            if (data != null) {
                List<Room> allRooms = data.getAllRooms();
                if (allRooms != null) {
                    rooms = allRooms;
                }
            }
        }

        return rooms;
    }

    /**
     * Collects entities for each scope in the order given and concatenates them into a new mutable
     * list. Scopes are not merged, so an entity matched by two scopes appears twice: scopes
     * yielding 3 and 2 entities give a list of 5. No scopes, a not-ready connection or missing
     * data all yield an empty list.
     */
    public List<SavantEntities.Entity> getEntities(EntityScope... entityScopes) {
        List<SavantEntities.Entity> entities = new ArrayList<>();
        if (Savant.control.isReady()) {
            SavantData data = Savant.control.getData();
            if (data != null) {
                for (EntityScope scope : entityScopes) {
                    List<SavantEntities.Entity> dataList =
                            data.getEntities(scope.getRoom(), scope.getZone(), scope.getService());

                    // A null or empty result for one scope is skipped, and the remaining scopes
                    // are still gathered.
                    if (dataList != null && !dataList.isEmpty()) {
                        entities.addAll(dataList);
                    }
                }
            }
        }

        return entities;
    }

    public List<Service> getAllActiveServices() {
        return Savant.states.getServiceValues().getAllActiveServices();
    }

    public SavantCustomScreenData getCustomScreenData() {
        return Savant.control.getData().getCustomScreens();
    }

    /**
     * The current room comes from the SDK context as a Room, while getStartRoomId returns only an
     * identifier from the control connection.
     */
    public Room getCurrentRoom() {
        return Savant.context.getRoom();
    }

    public String getStartRoomId() {
        return Savant.control.getStartRoom();
    }

    public Map<String, Object> getClimateSchedulerSettings() {
        return Savant.states.getGlobalValues().getClimateSchedulerSettings();
    }

    public StateManager.GlobalValues getGlobalValues() {
        return Savant.states.getGlobalValues();
    }

    public SettingsManager.GlobalSettings getGlobalSettings() {
        return Savant.settings.getGlobalSettings();
    }

    public SettingsManager.UserSettings getUserSettings() {
        return Savant.settings.getUserSettings();
    }

    public StateManager.TrueImageValues getTrueImageValues() {
        return Savant.states.getTrueImageValues();
    }

    public SavantImageManager getImageManager() {
        return Savant.images;
    }

    /**
     * Returns the SDK's stream directly; subscribing to and disposing of the Flowable are left to
     * the caller.
     */
    public Flowable<CameraUpdateEvent> observeCloudCameraStreams() {
        return Savant.control.observeCloudCameraStreams();
    }

    Object busForwarder = new Object() {
        @Subscribe
        public void onContentState(ContentStateEvent contentStateEvent) {
            // Only the update payload of the content event is forwarded, not the event itself.
            forwardContentStateUpdate(contentStateEvent.update);
        }

        @Subscribe
        public void onHomeReady(HomeReadyEvent homeReadyEvent) {
            forwardHomeReady(homeReadyEvent);
        }

        @Subscribe
        public void onHomeConnectionFailureEvent(HomeConnectionFailureEvent homeConnectionFailureEvent) {
            forwardHomeConnectionFailureEvent(homeConnectionFailureEvent);
        }

        @Subscribe
        public void onHomeAuthChallengeEvent(HomeAuthChallengeEvent homeAuthChallengeEvent) {
            forwardHomeAuthChallengeEvent(homeAuthChallengeEvent);
        }

        @Subscribe
        public void onHomeConnectionFailureEvent(TransportFailureEvent transportEvent) {
            forwardTransportFailureEvent(transportEvent);
        }

        @Subscribe
        public void onLogRequest(LogsRequestedEvent onLogRequestEvent) {
            // The event object is not passed on, because forwardLogRequest takes no arguments.
            forwardLogRequest();
        }

        @Subscribe
        public void onRoomBrightness(RoomBrightnessEvent eventBus) {
            forwardRoomBrightness(eventBus);
        }

        @Subscribe
        public void onRoomLightsOn(RoomLightStatusEvent eventBus) {
            forwardRoomLightsOn(eventBus);
        }

        @Subscribe
        public void onRoomShadeLevel(RoomShadeLevelEvent eventBus) {
            forwardRoomShadeLevel(eventBus);
        }

        @Subscribe
        public void onRoomShadeSummary(RoomShadeSummaryEvent eventBus) {
            forwardRoomShadeSummary(eventBus);
        }

        @Subscribe
        public void onRoomShadeOpen(RoomShadeStatusEvent eventBus) {
            forwardRoomShadeOpen(eventBus);
        }

        @Subscribe
        public void onRoomFansOnCount(RoomFansOnCountEvent eventBus) {
            forwardRoomFansOnCount(eventBus);
        }

        @Subscribe
        public void onRoomFansOn(RoomFanStateEvent eventBus) {
            forwardRoomFansOn(eventBus);
        }

        @Subscribe
        public void onRoomFanLevel(RoomFanLevelEvent eventBus) {
            forwardRoomFanLevel(eventBus);
        }
        
        // Updates to the single active service and to the whole active-service list arrive as
        // separate event types and are forwarded separately.
        @Subscribe
        public void onActiveServiceStateUpdate(ActiveServiceStateEvent activeServiceStateEvent) {
            forwardActiveServiceUpdate(activeServiceStateEvent);
        }

        @Subscribe
        public void onActiveServiceListStateUpdate(ActiveServiceListStateEvent activeServiceListStateEvent) {
            forwardActiveServiceListUpdate(activeServiceListStateEvent);
        }

        // The sleep timer's active flag and its remaining time come as separate events, each with
        // its own forward method.
        @Subscribe
        public void onServiceSleepTimerActiveUpdate(SleepTimerIsActiveEvent sleepTimerIsActiveEvent) {
            forwardServiceSleepTimerActiveUpdate(sleepTimerIsActiveEvent);
        }

        @Subscribe
        public void onServiceSleepTimerRemainingTimeUpdate(SleepTimerRemainingTimeEvent sleepTimerRemainingTimeEvent) {
            forwardServiceSleepTimerRemainingTimeUpdate(sleepTimerRemainingTimeEvent);
        }

        @Subscribe
        public void onLogUploadUpdate(LogUploadEvent logUploadEvent) {
            forwardLogUpload(logUploadEvent);
        }

        @Subscribe
        public void onTrueImageDefinitionsUpdate(TrueImageDefinitionsUpdateEvent trueImageDefinitionsUpdateEvent) {
            forwardTrueImageEvent(trueImageDefinitionsUpdateEvent);
        }

        @Subscribe
        public void onColorFavoritesUpdate(ColorFavoritesUpdateEvent colorFavoritesUpdateEvent) {
            forwardColorFavoriteEvent(colorFavoritesUpdateEvent);
        }

        // Keypad room and cloud video storage status come from the global state events, unlike the
        // per-room environment events above.
        @Subscribe
        public void onKeyPadRoomUpdate(KeyPadRoomUpdateEvent keyPadRoomUpdateEvent) {
            forwardKeyPadRoomUpdate(keyPadRoomUpdateEvent);
        }

        @Subscribe
        public void onCloudStorageStatusUpdate(CloudVideoStorageStatusEvent cloudVideoStorageStatusEvent) {
            forwardCloudStorageStatus(cloudVideoStorageStatusEvent);
        }
    };
}

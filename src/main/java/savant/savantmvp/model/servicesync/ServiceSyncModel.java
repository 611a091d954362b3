/*
 * Decides when the app should follow the service active in a room and publishes those decisions as
 * Rx streams, along with screen on/off and home-sync-complete events. onStart registers a screen
 * broadcast receiver and subscribes to HomeModel. Each active-service list update is filtered by
 * the loaded ScreenSyncConfig and mapped to the matching active service. It is emitted on
 * syncNotifier only if it differs from syncedService, which subscribers update through
 * confirmServiceSynced. Home-ready events reload the config from local settings on an io thread.
 * dispose undoes onStart, and Android's unregisterReceiver throws if the receiver was not
 * registered first.
 */
package savant.savantmvp.model.servicesync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selrono.Savant;
import com.selrono.control.events.states.service.ActiveServiceListStateEvent;
import com.selrono.control.utility.JSONLoader;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.AutoStartModel;
import savant.savantmvp.model.sdk.HomeModel;

public class ServiceSyncModel implements AutoStartModel {

    private static final String TAG = "ServiceSyncModel";

    private static final Gson GSON_PARSER;

    private static final IntentFilter screenActionFilter = new IntentFilter();

    static {
        // Both Service adapters are registered so the syncService field of ScreenSyncConfig goes
        // through them when setScreenSyncConfig writes the stored JSON and loadScreenSyncConfig
        // reads it.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Service.class, Service.GSON_SERIALIZER);
        gsonBuilder.registerTypeAdapter(Service.class, Service.GSON_DESERIALIZER);
        GSON_PARSER = gsonBuilder.create();

        screenActionFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenActionFilter.addAction(Intent.ACTION_SCREEN_OFF);

        screenActionFilter.addAction("com.savant.screen.SCREEN_ON");
        screenActionFilter.addAction("com.savant.screen.SCREEN_OFF");
    }

    /**
     * Carries one decision from the sync pipeline: activeService is null when the room has nothing
     * to follow, and determineServiceToSync passes false for forceSync.
     */
    static class ActiveServiceSyncUpdate {
        public Room room;
        public Service activeService;
        public boolean forceSync;

        public ActiveServiceSyncUpdate(Room room, Service activeService, boolean forceSync){
            this.room = room;
            this.activeService = activeService;
            this.forceSync = forceSync;
        }
    }

    public interface SyncConfigFactory {
        ScreenSyncConfig createDefaultSyncConfig();
    }

    final Context context;
    final HomeModel homeModel;
    final AsyncSchedulers schedulers;
    private final PublishSubject<ActiveServiceSyncUpdate> syncNotifier;
    private final PublishSubject<Boolean> sleepNotifier;
    private final PublishSubject<SyncEvent> homeSyncComplete;
    private final BroadcastReceiver screenObserver;
    /**
     * Atomic because loadScreenSyncConfig writes it on an io thread and setScreenSyncConfig on the
     * caller's thread, while the filter reads it on the main thread.
     */
    private final AtomicReference<ScreenSyncConfig> syncConfig;
    private final CompositeDisposable disposables;
    private SyncConfigFactory defaultConfigFactory;
    /**
     * Holds the last service that subscribers confirmed, which shouldCallSyncNotifier uses as the
     * baseline for dropping repeated updates.
     */
    private Service syncedService;

    /**
     * Held weakly so this long-lived model does not keep a foreground action model alive after its
     * owner goes away.
     */
    private WeakReference<SyncActionModel> foregroundActionModel;

    @Override
    public void onStart() {
        context.registerReceiver(screenObserver, screenActionFilter);

        // The thread hops keep the config filter, the logging and the syncedService check on the
        // main thread, where syncedService is also cleared, and move only the list scan to
        // computation.
        disposables.add(homeModel.observeActiveServiceListUpdate()
                .observeOn(schedulers.mainThread())
                .filter(this::filterActiveServiceListUpdate)
                // Map to service to sync, based on events
                .observeOn(schedulers.computation())
                .map(this::determineServiceToSync)
                .observeOn(schedulers.mainThread())
                .doOnNext(this::printSyncLogs)
                .filter(activeServiceSyncUpdate -> shouldCallSyncNotifier(activeServiceSyncUpdate.activeService))
                .subscribe(syncNotifier::onNext)
        );

        // Before the first home-ready event syncConfig is null, so the filter above drops every
        // active-service update until this load runs.
        disposables.add(homeModel.observeHomeReady()
                .observeOn(schedulers.io())
                .doOnNext(event -> loadScreenSyncConfig())
                .observeOn(schedulers.mainThread())
                .subscribe(event -> {
                    // forget the last synced service upon config change.
                    if(event.configChanged){
                        // With syncedService null, the next valid active service is emitted even
                        // if it equals the previous one.
                        syncedService = null;
                    }
                })
        );
    }

    @Override
    public void dispose() {
        context.unregisterReceiver(screenObserver);
        disposables.clear();
    }

    /**
     * Subscribers call this after acting on an update; passing null records that nothing is
     * synced, so further empty updates are dropped.
     */
    public void confirmServiceSynced(Service service){
        if(service != null){
            syncedService = service.copy();
        } else {
            syncedService = null;
        }
        Log.d(TAG, "Confirmed service sync : " + (syncedService != null ? syncedService.getServiceString() : null) );
    }

    public Observable<ActiveServiceSyncUpdate> observeServiceSync(){
        return syncNotifier;
    }

    public Observable<SyncEvent> observeHomeSyncComplete(){
        return homeSyncComplete;
    }

    public void notifyHomeSyncComplete(SyncEvent event){
        homeSyncComplete.onNext(event);
    }

    public void attachForegroundActionModel(SyncActionModel actionModel) {
        if(getForegroundActionModel() != actionModel){
            foregroundActionModel = new WeakReference<>(actionModel);
        }
    }

    public SyncActionModel getForegroundActionModel(){
        if(foregroundActionModel != null)
            return foregroundActionModel.get();

        return null;
    }

    public void detachForegroundActionModel(SyncActionModel actionModel) {
        // Only the currently attached model can detach itself, so a late detach from a replaced
        // model leaves the newer one in place.
        if(getForegroundActionModel() != null && getForegroundActionModel() == actionModel){
            foregroundActionModel = null;
        }
    }

    public Service getSyncedService() {
        return syncedService;
    }

    public void setDefaultConfigFactory(SyncConfigFactory factory){
        defaultConfigFactory = factory;
    }

    public void setScreenSyncConfig(ScreenSyncConfig config) {
        // The in-memory value is set first, and the JSON goes under the same key that
        // loadScreenSyncConfig reads, so it is what the next home-ready reload picks up.
        syncConfig.set(config);
        // Save to local settings
        JSONObject json = JSONLoader.StringToJSONObject(GSON_PARSER.toJson(config));
        Savant.settings.getLocalSettings().put("screen_sync_config", json);
        Log.d(TAG, "Set Service Sync Config : " + json.toString());
    }

    public ScreenSyncConfig getScreenSyncConfig() {
        return syncConfig.get();
    }

    private synchronized void loadScreenSyncConfig() {
        JSONObject jsonSettings = (JSONObject) Savant.settings.getLocalSettings().get("screen_sync_config");

        // The stored config comes first, then the default factory, then syncInactiveCurrentRoom.
        // The factory therefore matters only when nothing is stored, and it must be set before
        // home ready fires.
        if (jsonSettings != null ) {
            String json = jsonSettings.toString();
            syncConfig.set(GSON_PARSER.fromJson(json, ScreenSyncConfig.class));
        } else {
            if(defaultConfigFactory != null){
                syncConfig.set(defaultConfigFactory.createDefaultSyncConfig());
            } else {
                syncConfig.set(ScreenSyncConfig.syncInactiveCurrentRoom());
            }
        }

        Log.d(TAG, "Loaded Service Sync Config : " + GSON_PARSER.toJson(syncConfig.get()));
    }

    private boolean filterActiveServiceListUpdate(ActiveServiceListStateEvent event){
        ScreenSyncConfig config = syncConfig.get();
        // A missing config or mode drops the update. For example, in
        // SERVICE_SYNC_WITH_SPECIFIC_ROOM with syncRoomId "A", an update for room "A" passes and
        // one for room "B" is dropped, while a null syncRoomId drops all of them.
        if( config != null && config.syncMode != null){
            switch (config.syncMode){
                case NO_SYNCING:
                    return false;
                case SYNC_INACTIVE_CURRENT_ROOM:
                case PIN_TO_SCREEN:
                    return true;
                case SERVICE_SYNC_WITH_CURRENT_ROOM:
                    return event.room.equals(homeModel.getCurrentRoom());
                case SERVICE_SYNC_WITH_SPECIFIC_ROOM:
                    String roomId = ( getScreenSyncConfig() != null ? getScreenSyncConfig().getSyncRoomId() : null );
                    return event.room.id().equals(roomId);
            }
        }
        return false;
    }

    private ActiveServiceSyncUpdate determineServiceToSync(ActiveServiceListStateEvent event){
        Service serviceToSync = null;
        // Picks the entry in the event's list that equals HomeModel's active service for that
        // room. An empty list or no match leaves it null, which shouldCallSyncNotifier treats as a
        // request to clear the sync.
        Service userActiveService = homeModel.getActiveService(event.room);
        if(event.services != null && !event.services.isEmpty()){
            for (Service svc : event.services){
                if(svc.equals(userActiveService)){
                    serviceToSync = svc;
                    break;
                }
            }
        }

        return new ActiveServiceSyncUpdate(
                event.room,
                serviceToSync,
                false);
    }

    private boolean shouldCallSyncNotifier(Service activeService){
        // Example with syncedService X: an update with X is dropped, one with Y is emitted, and
        // one with null is emitted because X is valid. After confirmServiceSynced(null), further
        // null updates are dropped.
        if(activeService != null && activeService.isValid()){
            if(!activeService.equals(syncedService)){
                return true;
            }
        } else {
            return syncedService != null && syncedService.isValid();
        }
        return false;
    }

    private void printSyncLogs(ActiveServiceSyncUpdate syncUpdate){
        Log.d(TAG, String.format("Received Active Service Update : Room - \"%s\", Already-synced service - \"%s\", Destination Service - \"%s\"",
                syncUpdate.room,
                syncedService != null ? syncedService.getServiceString() : null,
                syncUpdate.activeService != null ? syncUpdate.activeService.getServiceString() : null)
        );
    }

    public ServiceSyncModel(Context context, HomeModel homeModel, AsyncSchedulers schedulers){

        syncNotifier = PublishSubject.create();
        sleepNotifier = PublishSubject.create();
        homeSyncComplete = PublishSubject.create();
        syncConfig = new AtomicReference<>();
        disposables = new CompositeDisposable();
        this.context = context;
        this.homeModel = homeModel;
        this.schedulers = schedulers;
        // Screen off emits true and screen on emits false, and a null action or any other action
        // emits nothing.
        this.screenObserver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals("com.savant.screen.SCREEN_OFF")) {
                    sleepNotifier.onNext(true);
                } else if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals("com.savant.screen.SCREEN_ON")) {
                    sleepNotifier.onNext(false);
                }
            }
        };
    }

    /**
     * This is a plain PublishSubject, so a subscriber only gets screen changes received after it
     * subscribes.
     */
    protected PublishSubject<Boolean> observeScreenSleep(){
        return sleepNotifier;
    }
}

/*
 * Turns sleep/wake and active-service updates from the shared ServiceSyncModel into SyncEvent
 * emissions that callers receive through observeServiceSync. The lifecycle methods wire it up:
 * onCreate subscribes to screen sleep, onStart subscribes to service updates, onResume registers
 * this instance as the foreground model, and onDestroy detaches it and disposes everything.
 * initialize supplies the ActionConfig and tag that gate most branches. Events normally go
 * straight to actionNotifier. During a configured startup window they may instead be dropped, or
 * passed through delayBuffer, which is throttled and terminates after its first delivery.
 */
package savant.savantmvp.model.servicesync;

import android.util.Log;

import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.servicesync.param.Screen;
import savant.savantmvp.model.servicesync.param.SyncMode;

public class SyncActionModel {
	private static final String TAG = SyncActionModel.class.getSimpleName();

	private String modelTag;

	/**
	 * Output stream for every SyncEvent this model produces; subscribers attach through
	 * observeServiceSync.
	 */
	private final PublishSubject<SyncEvent> actionNotifier = PublishSubject.create();
	/**
	 * Holds SERVICE_SYNC events raised during startup when delayStartUpSync is set; initialize
	 * routes it into actionNotifier.
	 */
	private final PublishSubject<SyncEvent> delayBuffer = PublishSubject.create();
	private final CompositeDisposable subscriptions = new CompositeDisposable();
	/**
	 * Kept separately so onStop can drop only the service-update subscription and onStart can
	 * create a fresh one.
	 */
	private Disposable activeServiceSub;

	final ServiceSyncModel syncModel;
	final AsyncSchedulers schedulers;

	private ActionConfig actionConfig;
	/**
	 * True from the moment the startup timer is subscribed until startupDuration ms later; stays
	 * false when the duration is zero or negative.
	 */
	private boolean isStartingUp;

	public SyncActionModel(ServiceSyncModel syncModel, AsyncSchedulers schedulers) {
		this.syncModel = syncModel;
		this.schedulers = schedulers;
	}

	public void onCreate() {
		// subscription for screen sleep events
		subscriptions.add(createScreenEventDisposable());
	}

	public void onStart() {
		activeServiceSub = createActiveServiceSyncUpdateDisposable();
		subscriptions.add(activeServiceSub);
	}

	public void onResume() {
		syncModel.attachForegroundActionModel(this);
	}

	public void onPause() {}

	public void onStop() {
		// CompositeDisposable.remove also disposes the subscription; the screen-sleep subscription
		// stays active until onDestroy.
		if (activeServiceSub != null) {
			subscriptions.remove(activeServiceSub);
		}
	}

	public void onDestroy() {
		syncModel.detachForegroundActionModel(this);
		// clear disposes the contents but leaves the composite reusable, so a later onCreate or
		// onStart can add to it again.
		subscriptions.clear();
	}

	public void initialize(ActionConfig actionConfig, String modelTag) {
		this.actionConfig = actionConfig;
		this.modelTag = modelTag;

		// doOnSubscribe raises the flag at once, and the delayed false clears it; for example,
		// 2000 keeps isStartingUp true for about two seconds.
		if (actionConfig.startupDuration() > 0) {
			subscriptions.add(Observable.just(false)
					.doOnSubscribe(disposable -> isStartingUp = true)
					.delay(this.actionConfig.startupDuration(), TimeUnit.MILLISECONDS)
					.observeOn(schedulers.mainThread())
					.subscribe(startingUp -> isStartingUp = startingUp));

		}

		Observable<SyncEvent> buffer = delayBuffer;
		//only throttle if at least our threshold
		if (this.actionConfig.startupDuration() >= 500) {
			buffer = delayBuffer.throttleLast(this.actionConfig.startupDuration(), TimeUnit.MILLISECONDS);
		}
		subscriptions.add(buffer.observeOn(schedulers.mainThread())
			.subscribe(event -> {
					actionNotifier.onNext(event);
					syncModel.confirmServiceSynced(event.serviceToSync);
					// Completing the subject makes later onNext calls on it no-ops, so at most one
					// buffered startup event ever reaches actionNotifier.
					delayBuffer.onComplete();
				},
				e -> Log.e(TAG, modelTag + " : Error in delay buffer : " + e.getMessage())
			)
		);
	}

	public Observable<SyncEvent> observeServiceSync() {
		// The logging runs once per subscriber for each emitted event.
		return actionNotifier.doOnNext(this::printSyncLogs);
	}

	/**
	 * roomId stays null without a room; type is the service string, or for PIN_TO_SCREEN without a
	 * service the screen name.
	 */
	private void printSyncLogs(SyncEvent event) {
		String roomId = null;
		if (event.roomToSync != null)
			roomId = event.roomToSync.id();
		String type = null;
		String formatString = null;
		switch (event.syncAction) {
			case SERVICE_SYNC:
				if (event.serviceToSync != null)
					type = event.serviceToSync.getServiceString();
				formatString = "\"%s\" is syncing with \"%s\"'s active service : %s\nevent: %s";
				break;
			case PIN_TO_SCREEN:
				if (event.serviceToSync != null)
					type = event.serviceToSync.getServiceString();
				else if (event.screenToSync != null)
					type = event.screenToSync.name();

				formatString = "\"%s\" is pinning to \"%s\"'s %s screen\nevent: %s";
				break;
		}
		Log.d("ServiceSync", "Current Room Context : " + syncModel.homeModel.getCurrentRoom());
		Log.d("ServiceSync", String.format(formatString, modelTag, roomId, type, event.toString()));
	}

	/**
	 * Three outcomes. In inactive mode with a valid active service in a room that disallows
	 * independent services, the update is only confirmed. Otherwise, if syncWhileAwake or
	 * forceSync is set, a SERVICE_SYNC event is built. Failing both, it is confirmed unless
	 * syncUponWakeup is set, in which case the wake-up path handles it.
	 */
	private Disposable createActiveServiceSyncUpdateDisposable() {
		return syncModel.observeServiceSync()
				.subscribe(event -> {
					ScreenSyncConfig syncConfig = syncModel.getScreenSyncConfig();
					// only confirm without syncing when sync mode is sync inactive and the room has a valid active service
					final boolean ignoreSceneListing = syncConfig != null
							&& syncConfig.getSyncMode() == SyncMode.SYNC_INACTIVE_CURRENT_ROOM &&
							event.activeService != null && event.activeService.isValid()
							&& !event.room.allowsIndependentServices;

					// check if we are starting up and ignoring sync
					boolean skipSync = actionConfig != null && actionConfig.syncWhileAwake();
					// These read false when initialize has not run, so only forced updates produce
					// events then.
					boolean syncUponWakeup = actionConfig != null && actionConfig.syncUponWakeup();
					boolean startUpSync = isStartingUp && actionConfig.ignoreStartUpSync();
					boolean delayStartUpSync = isStartingUp && actionConfig.delayStartUpSync();

					if (ignoreSceneListing) {
						syncModel.confirmServiceSynced(event.activeService);
					} else if (skipSync || event.forceSync) {
						SyncEvent.Builder builder = SyncEvent.build();
						builder.room(event.room);
						builder.service(event.activeService);
						builder.syncAction(SyncEvent.SyncAction.SERVICE_SYNC);
						builder.forceSync(event.forceSync);

						SyncEvent syncEvent = builder.create();
						// delayStartUpSync is checked first, so when both startup flags are set
						// the event is buffered rather than dropped; outside startup both are
						// false and the event is emitted directly.
						if (delayStartUpSync) {
							delayBuffer.onNext(syncEvent);
						} else if (!startUpSync) {
							actionNotifier.onNext(syncEvent);
						}
					} else if (!syncUponWakeup) {
						syncModel.confirmServiceSynced(event.activeService);
					}
				}, e -> Log.e(TAG, "Error while receiving service sync update : " + e.getMessage())
		);
	}

	/**
	 * Only the instance registered as foreground reacts, and only if its config syncs upon wakeup.
	 * Sleep pins the static screen. Wake goes to transitionToActiveServiceScreen in PIN_TO_SCREEN
	 * mode and to syncUponWakeUp for every other mode. A null config does nothing.
	 */
	private Disposable createScreenEventDisposable() {
		return syncModel.observeScreenSleep()
				.filter(asleep -> syncModel.getForegroundActionModel() == this)
				.filter(asleep -> actionConfig != null && actionConfig.syncUponWakeup())
				.subscribe(isAsleep -> {
					if (isAsleep) {
						transitionToStaticServiceScreen();
					} else {
						ScreenSyncConfig syncConfig = syncModel.getScreenSyncConfig();

						if(syncConfig != null) {
							switch (syncConfig.getSyncMode()) {
								case PIN_TO_SCREEN:
									transitionToActiveServiceScreen();
									break;
								case SERVICE_SYNC_WITH_CURRENT_ROOM:
								case SERVICE_SYNC_WITH_SPECIFIC_ROOM:
								default:
									syncUponWakeUp();
									break;
							}
						}
					}
				});
	}

	private void syncUponWakeUp() {
		ScreenSyncConfig syncConfig = syncModel.getScreenSyncConfig();

		//check if null and has sync mode
		if (syncConfig != null && syncConfig.syncMode != null) {

			//check room
			String roomId = syncConfig.getSyncMode() == SyncMode.SERVICE_SYNC_WITH_SPECIFIC_ROOM ?
					syncModel.getScreenSyncConfig().getSyncRoomId()
					//get the room using the room context if tracked and return current room
					: syncModel.homeModel.getCurrentRoom() != null ? syncModel.homeModel.getCurrentRoom().id() :
					//otherwise use SyncService's room
					syncModel.getSyncedService() != null ? syncModel.getSyncedService().zone : null;
			// blockingFirst(null) yields null when no room id matches, including when roomId is
			// null.
			Room room = Observable.fromIterable(syncModel.homeModel.getRooms())
					.filter(r -> r.id().equals(roomId)).blockingFirst(null);

			switch (syncConfig.syncMode) {
				case SYNC_INACTIVE_CURRENT_ROOM:
				case SERVICE_SYNC_WITH_SPECIFIC_ROOM:
				case SERVICE_SYNC_WITH_CURRENT_ROOM: {
					if (room != null) {
						Service service = syncModel.homeModel.getActiveService(room);
						boolean hasActiveService = service != null && service.isValid();

						// sync the room if service off sync is enabled and there is no active service
						if (actionConfig != null && actionConfig.syncServiceOff() && !hasActiveService) {
							// notify only if the action syncs upon wakeup
							if (actionConfig != null && actionConfig.syncUponWakeup()) {
								actionNotifier.onNext(SyncEvent.build().room(room).service(service).syncAction(SyncEvent.SyncAction.SERVICE_SYNC).forceSync(false).create());
							}
							syncModel.confirmServiceSynced(service);
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * For pinned screens other than now-playing, the event carries the configured room, screen,
	 * service and tab. The room is null when no id matches. Now-playing sends only the screen.
	 */
	private void transitionToStaticServiceScreen() {
		ScreenSyncConfig syncConfig = syncModel.getScreenSyncConfig();

		if (syncConfig != null && syncConfig.syncMode == SyncMode.PIN_TO_SCREEN) {
			if (syncConfig.syncScreen != Screen.NOW_PLAYING_SERVICE) { //get room
				Room room = Observable.fromIterable(syncModel.homeModel.getRooms()).filter(r -> r.id()
						.equals(syncConfig.getSyncRoomId())).blockingFirst(null);
				actionNotifier.onNext(SyncEvent.build().room(room).screen(syncConfig.syncScreen).service(syncConfig.getSyncService()).tab(syncConfig.getInitialTab()).syncAction(SyncEvent.SyncAction.PIN_TO_SCREEN).forceSync(false).create());
			} else {
				actionNotifier.onNext(SyncEvent.build().screen(syncConfig.syncScreen).syncAction(SyncEvent.SyncAction.PIN_TO_SCREEN).create());
			}
		}
	}

	/**
	 * Every wake event is flagged isWakeUp. A ROOM screen with no matching room, and any screen
	 * not tested below, emits nothing.
	 */
	private void transitionToActiveServiceScreen() {
		ScreenSyncConfig syncConfig = syncModel.getScreenSyncConfig();

		if (syncConfig != null && syncConfig.syncMode == SyncMode.PIN_TO_SCREEN) {
			Room room = Observable.fromIterable(syncModel.homeModel.getRooms()).filter(r -> r.id()
					.equals(syncConfig.getSyncRoomId())).blockingFirst(null);

			// With a matched room, a valid active service pins now-playing, otherwise the room
			// screen. Without a room, any active service anywhere pins now-playing, otherwise
			// home.
			if(syncConfig.syncScreen == Screen.NOW_PLAYING_SERVICE)	{
				if (room != null) {
					Service service = syncModel.homeModel.getActiveService(room);
					boolean hasActiveService = service != null && service.isValid();

					if(hasActiveService) {
						//refresh the service from the system before syncing
						service.populateFromSystem();
						actionNotifier.onNext(SyncEvent.build().room(room)
								.screen(Screen.NOW_PLAYING_SERVICE)
								.service(service)
								.syncAction(SyncEvent.SyncAction.PIN_TO_SCREEN)
								.isWakeUp(true)
								.create());
					} else {
						actionNotifier.onNext(SyncEvent.build().room(room)
								.screen(Screen.ROOM)
								.syncAction(SyncEvent.SyncAction.PIN_TO_SCREEN)
								.isWakeUp(true)
								.create());
					}
				} else if (!syncModel.homeModel.getAllActiveServices().isEmpty()) { //go to nowPlaying when we have an active service
					actionNotifier.onNext(SyncEvent.build().screen(Screen.NOW_PLAYING_SERVICE)
							.syncAction(SyncEvent.SyncAction.PIN_TO_SCREEN)
							.isWakeUp(true)
							.create());
				} else {
					actionNotifier.onNext(SyncEvent.build().screen(Screen.HOME)
							.syncAction(SyncEvent.SyncAction.PIN_TO_SCREEN)
							.isWakeUp(true)
							.create());
				}
			} else if(syncConfig.syncScreen == Screen.HOME) {
				actionNotifier.onNext(SyncEvent.build().screen(Screen.HOME)
						.syncAction(SyncEvent.SyncAction.PIN_TO_SCREEN)
						.isWakeUp(true)
						.create());
			} else if(syncConfig.syncScreen == Screen.SCENES) {
				actionNotifier.onNext(SyncEvent.build().screen(Screen.SCENES)
						.room(room)
						.syncAction(SyncEvent.SyncAction.PIN_TO_SCREEN)
						.isWakeUp(true)
						.create());
			} else if(syncConfig.syncScreen == Screen.ROOM) {
				if (room != null) {
					actionNotifier.onNext(SyncEvent.build().screen(Screen.ROOM)
							.room(room)
							.syncAction(SyncEvent.SyncAction.PIN_TO_SCREEN)
							.isWakeUp(true)
							.create());
				}
			} else if (syncConfig.syncScreen == Screen.SPECIFIC_SERVICE) {
				actionNotifier.onNext(SyncEvent.build().screen(Screen.SPECIFIC_SERVICE)
						.room(room)
						.service(syncConfig.getSyncService())
						.tab(syncConfig.getInitialTab())
						.syncAction(SyncEvent.SyncAction.PIN_TO_SCREEN)
						.isWakeUp(true)
						.create());
			}
		}
	}
}

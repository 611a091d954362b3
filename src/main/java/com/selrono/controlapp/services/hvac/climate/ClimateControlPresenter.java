/*
 * Presenter for a thermostat screen that shows one page per climate zone and turns user input into
 * thermostat commands. HVAC entities are loaded twice, once for the current scope and once without
 * scope. The scoped list builds the ThermostatPage map and the toolbar. The unscoped list builds
 * the zone-distribution picker and the entity lookup used for schedule editing. Each linked page
 * binds its view to its ThermostatModel streams through restartables whose IDs are offsets from
 * the page's base ID. The selected zone (currentZone, mirrored into currentZoneSubject) drives the
 * background, home/away and schedule-summary streams. User changes go through debounced subjects
 * that call the thermostat setters.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.os.Bundle;
import android.text.TextUtils;

import com.selrono.Savant;
import com.selrono.control.messaging.hvac.HVACBoundsModel;
import com.selrono.control.messaging.hvac.HVACRequests;
import com.selrono.control.messaging.hvac.SavantSchedule;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.controlapp.services.hvac.HVACSchedulerDataModel;
import com.selrono.controlapp.services.hvac.climate.scheduling.SavantScheduleModel;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.UIManifest;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.presenters.BaseActivityPresenter;
import com.selrono.elements.utillities.ClimateUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalTime;

import savant.savantmvp.model.environmental.climate.ClimateModel;
import savant.savantmvp.model.environmental.climate.HVACState;
import savant.savantmvp.model.environmental.climate.HomeAwayStatus;
import savant.savantmvp.model.environmental.climate.TemperatureMode;
import savant.savantmvp.model.environmental.climate.ThermostatModel;
import savant.savantmvp.model.sdk.EntityScope;

/**
 * Restartables registered here deliver to a ClimateControlActivity view. The page-level ones
 * ignore that view and write to the ClimateControlPage captured when they were added.
 */
public class ClimateControlPresenter extends BaseActivityPresenter<ClimateControlActivity> {

    private static final String TAG = "ClimateControlPresenter";

    /**
     * Values returned by bottomViewType(), which bottomButtonClicked() switches on.
     */
    public static final int BOTTOM_VIEW_SCHEDULE = 1;
    public static final int BOTTOM_VIEW_HOMEAWAY = 2;
    public static final int BOTTOM_VIEW_NONE = 0;

    /**
     * Offsets added to a page's base restartable ID, which is 1000 × (index + 1), to give that
     * page's stream IDs. For example, the second page has base 2000, so its cool point runs under
     * 2100 and its linked-status stream under 2111. The offsets span 100 to 111, so pages spaced
     * 1000 apart do not overlap.
     */
    private static final int COOL_POINT = 100;
    private static final int HEAT_POINT = COOL_POINT + 1;
    private static final int SINGLE_SET_POINT = COOL_POINT + 2;
    private static final int ECO_ICON = COOL_POINT + 3;
    private static final int FAN_MODE = COOL_POINT + 4;
    private static final int CURRENT_HUMIDITY = COOL_POINT + 5;
    private static final int CURRENT_TEMPERATURE = COOL_POINT + 6;
    private static final int TEMPERATURE_MODE = COOL_POINT + 7;
    private static final int HOME_AWAY_MODE = COOL_POINT + 8;
    private static final int REMOTE_TEMPERATURE = COOL_POINT + 9;
    private static final int TEMPERATURE_TOLERANCE = COOL_POINT + 10;
    private static final int IS_DEVICE_LINKED = COOL_POINT + 11;

    /**
     * Debounce windows in milliseconds used by setupSubjects: set points, modes, humidity and
     * tolerance wait 500 ms; home/away waits 1500 ms.
     */
    private static final long SET_POINT_THROTTLE = 500;
    private static final long HOME_AWAY_THROTTLE = 1500;

    private static final long REQUEST_TIMEOUT = 5;

    /**
     * ONE_THOUSAND spaces page base IDs and converts seconds to milliseconds.
     * getTimeOfTheDayInMillis multiplies hours by HOUR_IN_MINUTE and minutes by MINUTE_SECOND.
     */
    private static final int ONE_THOUSAND = 1000;
    private static final int MINUTE_SECOND = 60;
    private static final int HOUR_IN_MINUTE = 3600;



    /**
     * Compared with the current page's currentSchedule in shouldOpenHoldActivity.
     */
    private static final CharSequence NO_SCHEDULE = "No Schedule";
    /**
     * Restartables
     */
    private final int BACKGROUND = getNextID();
    /**
     * Presenter-wide restartable IDs from getNextID(). Each is registered once in
     * globalRestartables and later started or stopped by ID.
     */
    private final int HOME_AWAY_STATUS = getNextID();
    private final int HOME_AWAY_SUPPORTED = getNextID();
    private final int CURRENT_SCHEDULE_UPDATE = getNextID();
    private final int LINK_CLIMATE_OPTIONS = getNextID();
    private final int LOAD_ENTITIES = getNextID();
    private final int LOAD_ALL_ENTITIES = getNextID();
    private final int SCHEDULE_MAP = getNextID();
    private final int SHOW_CLIMATE_OPTIONS = getNextID();
    private final int SELECTION_SCHEDULES = getNextID();


    /**
     * Source of entity lists, schedules, scheduler settings and the ThermostatModel for each
     * entity.
     */
    private ClimateModel model;
    private Bundle serviceArgs;
    /**
     * Options panel that LINK_CLIMATE_OPTIONS deliveries are applied to. It is set by
     * linkClimateOptions and cleared by unLinkClimateOptions, or when the selected page is
     * unlinked.
     */
    private ClimateOptionView currentClimateOptionsView;

    /**
     * Computed once in onCreate by checkSupportScheduling; bottomViewType reads it.
     */
    private boolean supportScheduling;

    /**
     * Every HVAC entity in the system, keyed by zone; an entity with a repeated zone overwrites
     * the earlier one. It is rebuilt from the unscoped load, feeds the distribution list, and lets
     * getScheduleDataModel find the entity for a schedule's zone.
     */
    private Map<String, SavantEntities.HVACEntity> allEntites = new HashMap<>();
    /**
     * Schedules keyed by name. The map is cleared and refilled on each SCHEDULE_MAP delivery, and
     * the same map instance is pushed into scheduleDataSubject each time.
     */
    private Map<String, SavantSchedule> scheduleMap = new HashMap<>();

    /**
     * Zone scope read from the service arguments, replaced by onDistributionSelected, and passed
     * into both EntityScope entries of observeEntities.
     */
    private String scopedZone = null;
    /**
     * Zone of the selected page, or null before any page is selected. Methods that call
     * pages.get(currentZone) and then read a field need a selected zone that is present in pages.
     */
    private String currentZone = null;

    /**
     * Each user change is paired with the ThermostatModel current at the moment of the change. A
     * debounced write therefore still reaches the thermostat the user was adjusting, even if
     * another page is selected before the debounce fires.
     */
    private PublishSubject<Pair<ThermostatModel, Integer>> coolSubject = PublishSubject.create();
    private PublishSubject<Pair<ThermostatModel, Integer>> heatSubject = PublishSubject.create();
    private PublishSubject<Pair<ThermostatModel, Integer>> sspSubject = PublishSubject.create();
    private PublishSubject<Pair<ThermostatModel, Integer>> humiditySubject = PublishSubject.create();
    private PublishSubject<Pair<ThermostatModel, Integer>> humidifySubject = PublishSubject.create();
    private PublishSubject<Pair<ThermostatModel, Integer>> deHumidifySubject = PublishSubject.create();
    private PublishSubject<Pair<ThermostatModel, Integer>> tempModeSubject = PublishSubject.create();
    private PublishSubject<Pair<ThermostatModel, Integer>> fanModeSubject = PublishSubject.create();
    /**
     * Besides the debounced write, observeHomeAwayStatus reads this subject to show a tapped state
     * at once and to hold back backend echoes.
     */
    private PublishSubject<Pair<ThermostatModel, HomeAwayStatus>> homeAwaySubject = PublishSubject.create();
    private PublishSubject<Pair<ThermostatModel, Boolean>> toleranceSubject = PublishSubject.create();
    /**
     * BehaviorSubjects replay their latest value, so SELECTION_SCHEDULES and
     * CURRENT_SCHEDULE_UPDATE receive the current zone and schedule map even when they start
     * later. Both streams wait until each subject has emitted once.
     */
    private BehaviorSubject<String> currentZoneSubject = BehaviorSubject.create();
    private BehaviorSubject<Map<String, SavantSchedule>> scheduleDataSubject = BehaviorSubject.create();


    /**
     * Thermostat pages keyed by zone. They are filled by onEntitiesLoaded, and linkView,
     * unLinkView and the current-zone helpers look them up by zone.
     */
    public HashMap<String, ThermostatPage> pages = new HashMap<>();

    /**
     * Per-zone state shared between linking, selection and schedule display.
     */
    public static class ThermostatPage {
        public String zone;
        public SavantEntities.HVACEntity entity;
        public ThermostatModel model;
        public boolean isLinked = false;
        /**
         * Base ID; the page's streams run under this value plus the offsets above.
         */
        public int restartableID;
        /**
         * Name of the schedule last matched for this zone by generateScheduleInfoViewUpdate. It is
         * left unchanged when no schedule matches.
         */
        public String currentSchedule;
        /**
         * Copied from the entity's supportAwayStatus; when true, bottomViewType returns
         * BOTTOM_VIEW_HOMEAWAY.
         */
        public boolean isNest;


        public ThermostatPage(int restartableID, SavantEntities.HVACEntity entity, String zone, ThermostatModel model) {
            this.restartableID = restartableID;
            this.entity = entity;
            this.zone = zone;
            this.model = model;
            this.isNest = entity.supportAwayStatus;
        }
    }

    /**
     * The request gets one less than the result code: the chosen row's index in climate_hold_options.
     */
    public void onHoldResult(int hours){
        // Needs a selected page, because it reads the zone from the current thermostat model.
        HVACRequests.holdRequest(getCurrentThermostatModel().getZone(), hours - 1);
    }

    @Override
    protected void onCreate(Bundle savedState, boolean reconstructing) {
        // The order matters. scopedZone must be set before LOAD_ALL_ENTITIES starts, because
        // observeEntities reads it when the factory runs. Restartables must be registered before
        // they are started. The input subjects are wired before any user change can arrive.
        super.onCreate(savedState, reconstructing);

        //stuff from that came from the intent arguments
        serviceArgs = arguments.getBundle("service_args");
        model = getModels().climateModel;

        if (serviceArgs != null) {
            scopedZone = serviceArgs.getString("service_zone");
        }

        supportScheduling = checkSupportScheduling();

        globalRestartables();

        setupSubjects();

        // Loads the unscoped and scoped lists together. LOAD_ENTITIES alone is used later, after a
        // distribution change.
        start(LOAD_ALL_ENTITIES);
    }

    /**
     * The view's tag is its zone and must already be a key in pages; otherwise the lookup returns
     * null and the next line fails. The first page linked while no zone is selected becomes the
     * selected page.
     */
    public void linkView(ClimateControlPage view) {
        String zone = (String) view.getTag();

        ThermostatPage thermostatPage = pages.get(zone);
        // The model is started only once; a page that is linked again reuses its running model.
        if (!thermostatPage.model.isStarted()) {
            thermostatPage.model.start();
        }

        thermostatPage.isLinked = true;
        /**
         * Set up all the updatable ui elements
         */
        startPageRestartables(thermostatPage.restartableID, view, thermostatPage.model);

        if (TextUtils.isEmpty(currentZone)) {
            onPageSelected(zone);
        }

    }

    /**
     * currentZone is set before the background restartables start, because their factories call
     * getCurrentThermostatModel when they run.
     */
    public void onPageSelected(String zone) {
        currentZone = zone;
        currentZoneSubject.onNext(zone);
        startBackgroundRestartables();
    }

    /**
     * The null check covers tags whose pages were cleared, for example after
     * onDistributionSelected. If the unlinked page was the selected one, the zone-bound streams
     * stop and currentZone is cleared, so the next linkView selects its own page.
     */
    public void unLinkView(ClimateControlPage view) {
        String zone = (String) view.getTag();

        ThermostatPage thermostatPage = pages.get(zone);
        if (thermostatPage != null && thermostatPage.isLinked) {
            if (TextUtils.equals(currentZone, zone)) {
                stopBackgroundRestartables();
                currentZone = null;
                currentClimateOptionsView = null;
            }

            stopPageRestartables(thermostatPage.restartableID);
            thermostatPage.isLinked = false;
        }
    }

    @Override
    protected void onSave(Bundle state) {
        super.onSave(state);
    }

    @Override
    protected void onDestroy() {
        // Each page's thermostat model is stopped before the map is emptied; once cleared,
        // unLinkView finds no page for a tag and does nothing.
        super.onDestroy();

        for (ThermostatPage thermostatPage : pages.values()) {
            thermostatPage.model.stop();
        }
        pages.clear();
    }


    /**********************************************************************************************
     * Restartables
     *********************************************************************************************/

    private void globalRestartables() {
        // onEntitiesLoaded runs inside the observable, which rebuilds pages and starts
        // SCHEDULE_MAP before the view receives the data. The distribution toggle flag is true
        // only with no room context and more than one entity in the whole system.
        restartableLatestCache(LOAD_ENTITIES, () -> observeEntities().map(entities -> onEntitiesLoaded(entities)), (view, data) -> {
            view.setToolbarModels(generateToolbarItemsFromModels(data), Savant.context.getRoom() == null && allEntites.size() > 1);
            view.setUIModels(data);
        });

        // zipWith pairs the nth unscoped list with the nth scoped list. Here onEntitiesLoaded runs
        // in the view callback. The distribution picker is shown only when more than one item
        // results; for example, the scoped item plus two zone items gives three.
        restartableLatestCache(LOAD_ALL_ENTITIES, () -> observeScopelessEntities().zipWith(observeEntities(), ImmutablePair::new), (view, pair) -> {

            ArrayList<DistributionItem> distList = onAllEntitiesLoaded(pair.left);
            if (distList.size() > 1) {
                view.setDistributionItems(distList);
            }

            ArrayList<ClimatePageDataModel> data = onEntitiesLoaded(pair.right);
            view.setToolbarModels(generateToolbarItemsFromModels(data), Savant.context.getRoom() == null && allEntites.size() > 1);
            view.setUIModels(data);
        });

        // combineLatest emits once both schedules and scheduler settings have arrived, and again
        // whenever either changes. Bounds built from the settings are passed into schedule
        // parsing. Schedules that share a name keep the last one.
        restartableLatestCache(SCHEDULE_MAP, () -> Observable.combineLatest(model.observeSchedules(), model.observeSchedulerSettings(), ImmutablePair::new), (hvacPresenter, pair) -> {

            final Map<String, Map<Object, Object>> allSchedules = pair.getLeft();
            final Map<String, Object> settingsMap = pair.getRight();
            final HVACBoundsModel bounds = new HVACBoundsModel(settingsMap);

            final List<SavantSchedule> schedules = SavantSchedule.generateSchedulesFromObject(allSchedules, bounds);

            scheduleMap.clear();
            for (SavantSchedule schedule : schedules) {
                scheduleMap.put(schedule.getScheduleName(), schedule);
            }

            scheduleDataSubject.onNext(scheduleMap);
        });

        // Emits a fresh sorted list whenever the schedule map or the selected zone changes, but
        // only after both have emitted. It is started by bottomButtonClicked and stopped by
        // clearScheduleSelection and onDistributionSelected.
        restartableLatestCache(SELECTION_SCHEDULES, () ->
                Observable.combineLatest(scheduleDataSubject, currentZoneSubject, (map, currentZoneName) -> generateScheduleModels(map, currentZoneName)), ClimateControlActivity::publishSchedules);

        // The thermostat is captured when the restartable starts. startWith(IDLE) resets the
        // background before the first real state. Observable.never() keeps the stream silent while
        // no zone is selected.
        restartableLatestCache(BACKGROUND, () -> {
            if (getCurrentThermostatModel() != null) {
                return getCurrentThermostatModel().observeHVACState().startWith(HVACState.IDLE);
            } else {
                return Observable.never();
            }
        }, ClimateControlActivity::setBackgroundState);


        restartableLatestCache(HOME_AWAY_STATUS, () -> {
            return observeHomeAwayStatus(getCurrentThermostatModel());
        }, ClimateControlActivity::setHomeAwayStatus);

        // Evaluated once per start, so it reflects the page selected when
        // startBackgroundRestartables last ran.
        restartableLatestCache(HOME_AWAY_SUPPORTED, () -> {
            return Observable.just(supportsHomeAndAway());
        }, ClimateControlActivity::setHomeAwaySupported);

        // Emits only after all five sources have a value. throttleLast(300 ms) passes on only the
        // last update in each window, so bursts of state changes collapse into one view update on
        // the main thread.
        restartableLatestCache(CURRENT_SCHEDULE_UPDATE, () -> {
            if (getCurrentThermostatModel() != null) {
                return Observable.combineLatest(
                        currentZoneSubject,
                        getCurrentThermostatModel().observeCurrentSchedule(),
                        scheduleDataSubject,
                        getCurrentThermostatModel().observeIsHolding(),
                        getCurrentThermostatModel().observeHoldUntil(),
                        (currentZoneName, currentSchedule, schedules, isHolding, holdUntil) -> generateScheduleInfoViewUpdate(schedules, currentZoneName, currentSchedule, isHolding, holdUntil))
                        .throttleLast(300, TimeUnit.MILLISECONDS)
                        .observeOn(getUtilsModel().schedulers.mainThread());

            } else {
                return Observable.never();
            }
        }, ClimateControlActivity::scheduleUpdate);

        // Each emission is a consumer that updates one control. It is applied to whatever
        // currentClimateOptionsView holds at delivery time.
        restartableLatestCache(LINK_CLIMATE_OPTIONS, () -> {
            if (getCurrentThermostatModel() != null) {
                return observeClimateOptions(getCurrentThermostatModel());
            } else {
                return Observable.never();
            }
        }, (presenter, optionsConsumer) -> {
            optionsConsumer.accept(currentClimateOptionsView);
        });

        // restartableFirst delivers the first combined value only: the current page's entity plus
        // the scheduler settings. That opens the options panel, which is then linked to live
        // updates. With no selected zone the entity stream never emits, so nothing opens.
        restartableFirst(SHOW_CLIMATE_OPTIONS, () -> {
            Observable<SavantEntities.HVACEntity> currentEntity = currentZone != null ? Observable.just(pages.get(currentZone).entity) : Observable.never();
            Observable<Map<String, Object>> scheduleSettings = model.observeSchedulerSettings();
            return Observable.combineLatest(currentEntity, scheduleSettings, ImmutablePair::new);
        }, (view, pair) -> {
            ClimateOptionView optionView = view.startClimateOptions(pair.getLeft(), pair.getRight());
            linkClimateOptions(optionView);
        });

    }

    /**
     * Nine streams are always bound. Remote temperature, tolerance and linked status are bound
     * only when the entity supports them.
     */
    private void startPageRestartables(int thermostatRestartableID, ClimateControlPage view, ThermostatModel model) {
        addPageRestartable(thermostatRestartableID + TEMPERATURE_MODE, model.observeTemperatureMode(), view::setTemperatureMode);
        addPageRestartable(thermostatRestartableID + COOL_POINT, model.observeCoolPoint(), view::setCoolPoint);
        addPageRestartable(thermostatRestartableID + HEAT_POINT, model.observeHeatPoint(), view::setHeatPoint);
        addPageRestartable(thermostatRestartableID + SINGLE_SET_POINT, model.observeTemperatureSingleSetpoint(), view::setSingleSetPoint);
        addPageRestartable(thermostatRestartableID + ECO_ICON, model.observeEnergySaving(), view::setEcoIconEnabled);
        addPageRestartable(thermostatRestartableID + FAN_MODE, model.observeGEnergized(), view::setFanMode);
        addPageRestartable(thermostatRestartableID + CURRENT_HUMIDITY, model.observeHumidity(), view::setCurrentHumidityValue);
        addPageRestartable(thermostatRestartableID + CURRENT_TEMPERATURE, model.observeTemperature(), view::setCurrentTempValue);
        addPageRestartable(thermostatRestartableID + HOME_AWAY_MODE, observeHomeAwayStatus(model), view::setHomeAway);

        if (model.getHVACEntity().hasExternalTemp) {
            addPageRestartable(thermostatRestartableID + REMOTE_TEMPERATURE, model.observeRemoteTemp(), view::setRemoteTemp);
        }

        if (model.getHVACEntity().hasTemperatureTolerance()) {
            // The tolerance text is paired with an auto-mode flag. Switching the mode to MODE_AUTO
            // therefore re-emits the same text with true.
            Observable<String> toleranceStateObservable = model.observeTemperatureTolerance().map(f -> model.getHVACEntity().formatTemperature(f));
            Observable<Boolean> autoMode = model.observeTemperatureMode().map(mode -> mode == TemperatureMode.MODE_AUTO);

            addPageRestartable(thermostatRestartableID + TEMPERATURE_TOLERANCE,
                    Observable.combineLatest(toleranceStateObservable, autoMode, ImmutablePair::new),
                    pair -> view.setTemperatureTolerance(pair.getLeft(), pair.getRight()));
        }

        // Only entities with "OAuth2" authentication watch their linked status; a false value
        // shows the unlinked dialog.
        if (model.getHVACEntity().authentication.equals("OAuth2")) {
            addPageRestartable(thermostatRestartableID + IS_DEVICE_LINKED,
                    model.observeLinkedStatus(), linked -> showUnlinkedDialog(linked));
        }

    }

    /**
     * Stops all twelve offsets used by startPageRestartables, including the optional ones.
     */
    private void stopPageRestartables(int thermostatRestartableID) {
        stop(thermostatRestartableID + COOL_POINT);
        stop(thermostatRestartableID + HEAT_POINT);
        stop(thermostatRestartableID + SINGLE_SET_POINT);
        stop(thermostatRestartableID + ECO_ICON);
        stop(thermostatRestartableID + FAN_MODE);
        stop(thermostatRestartableID + CURRENT_HUMIDITY);
        stop(thermostatRestartableID + CURRENT_TEMPERATURE);
        stop(thermostatRestartableID + TEMPERATURE_MODE);
        stop(thermostatRestartableID + HOME_AWAY_MODE);
        stop(thermostatRestartableID + REMOTE_TEMPERATURE);
        stop(thermostatRestartableID + TEMPERATURE_TOLERANCE);
        stop(thermostatRestartableID + IS_DEVICE_LINKED);
    }

    /**
     * The factory returns the observable captured here, so each restart resubscribes to that same
     * stream. The restartable is started immediately after it is registered.
     */
    private <T> void addPageRestartable(int restartableID, Observable<T> o, Consumer<T> onNext) {
        restartableLatestCache(restartableID, () -> o, (view, data) -> {
            onNext.accept(data);
        });

        start(restartableID);
    }

    static <T> Observable<T> _lambda$addPageRestartable$19(Observable<T> o) {
        return o;
    }

    /**
     * These streams read the selected thermostat when started, so they are restarted on each page
     * selection. LINK_CLIMATE_OPTIONS is started only through linkClimateOptions.
     */
    private void startBackgroundRestartables() {
        start(BACKGROUND);
        start(HOME_AWAY_STATUS);
        start(HOME_AWAY_SUPPORTED);
        start(CURRENT_SCHEDULE_UPDATE);
    }

    /**
     * Also stops LINK_CLIMATE_OPTIONS, so an open options panel stops receiving updates from the
     * page being left.
     */
    private void stopBackgroundRestartables() {
        stop(BACKGROUND);
        stop(HOME_AWAY_STATUS);
        stop(HOME_AWAY_SUPPORTED);
        stop(CURRENT_SCHEDULE_UPDATE);
        stop(LINK_CLIMATE_OPTIONS);
    }

    /**********************************************************************************************
     * Methods
     *********************************************************************************************/

    private ArrayList<ClimatePageDataModel> onEntitiesLoaded(List<SavantEntities.Entity> entities) {
        // Each scoped entity is cast to HVACEntity. Data models are keyed by label while pages are
        // keyed by zone: two entities with the same label give one data model, and a zone already
        // in pages is replaced. The returned list follows HashMap value order. The third entity
        // gets base ID 3000, so its cool point runs under 3100.
        Map<String, ClimatePageDataModel> map = new HashMap<>();

        for (int i = 0; i < entities.size(); ++i) {
            SavantEntities.Entity entity = entities.get(i);
            SavantEntities.HVACEntity hvacEntity = (SavantEntities.HVACEntity) entity;

            ClimatePageDataModel data = new ClimatePageDataModel(new HVACBoundsModel(hvacEntity, model.getSchedulerSettings()), entity.zone);
            map.put(entity.label, data);

            ThermostatModel thermostatModel = model.thermostatModelForEntity(entity);
            pages.put(data.zone, new ThermostatPage(ONE_THOUSAND * (i + 1), hvacEntity, data.zone, thermostatModel));

        }

        ArrayList<ClimatePageDataModel> list = new ArrayList<>(map.values());

        //now the entities are loaded so the schedule list should be loaded and published to the activity.
        start(SCHEDULE_MAP);

        return list;
    }

    /**
     * The first item is for scopedZone and is flagged true; its entity is null when scopedZone is
     * null or unknown. One unflagged item is then added per known zone. LinkedHashSet keeps
     * insertion order, so the scoped item comes first.
     */
    private ArrayList<DistributionItem> onAllEntitiesLoaded(List<SavantEntities.Entity> allEntities) {

        allEntites.clear();

        for (SavantEntities.Entity entity : allEntities) {
            allEntites.put(entity.zone, (SavantEntities.HVACEntity) entity);
        }

        Collection<DistributionItem> distList = new LinkedHashSet<>();
        distList.add(new DistributionItem(scopedZone, true, allEntites.get(scopedZone)));

        for (SavantEntities.HVACEntity entity : allEntites.values()) {
            distList.add(new DistributionItem(entity.zone, false, entity));
        }

        return new ArrayList<>(distList);
    }


    /**
     * Returns null when no zone is selected.
     */
    private ThermostatModel getCurrentThermostatModel() {
        if (pages != null && currentZone != null) {
            return pages.get(currentZone).model;
        }
        return null;
    }

    /**
     * Scopes both the dual set point and single set point HVAC services to the current room, when
     * one exists, and to scopedZone.
     */
    private Observable<List<SavantEntities.Entity>> observeEntities() {
        Room room = Savant.context.getRoom();

        Service hvacServices = Service.fromServiceID("SVC_ENV_HVAC");
        if (room != null) {
            hvacServices.zone = room.name;
        }

        Service singleSetPointService = Service.fromServiceID("SVC_ENV_SINGLE_SETPOINT_HVAC");
        if (room != null) {
            singleSetPointService.zone = room.name;
        }

        EntityScope[] entityScope = new EntityScope[]{
                new EntityScope(room, scopedZone, hvacServices),
                new EntityScope(room, scopedZone, singleSetPointService)};

        return model.getEntities(entityScope);
    }

    /**
     * Same two services with no room or zone, so every HVAC entity in the system is returned.
     */
    private Observable<List<SavantEntities.Entity>> observeScopelessEntities() {
        EntityScope[] scopeless = new EntityScope[]{
                new EntityScope(null, null, Service.fromServiceID("SVC_ENV_HVAC")),
                new EntityScope(null, null, Service.fromServiceID("SVC_ENV_SINGLE_SETPOINT_HVAC"))};

        return model.getEntities(scopeless);
    }


    /**
     * Merges six streams: temperature mode, fan mode, humidify, dehumidify, humidity and
     * tolerance. Each maps its value to a consumer that updates the matching options control.
     */
    private Observable<Consumer<ClimateOptionView>> observeClimateOptions(ThermostatModel model) {
        List<Observable<Consumer<ClimateOptionView>>> observables = new ArrayList<>(5);

        observables.add(model.observeTemperatureMode().map(mode -> controlView -> {
            controlView.updateTemperatureMode(mode);
        }));

        observables.add(model.observeFanMode().map(mode -> controlView -> {
            controlView.updateFanMode(mode);
        }));

        observables.add(model.observeHumidifyPoint().map(hPoint -> controlView -> {
            controlView.updateHumdifyPoint(hPoint);
        }));

        observables.add(model.observeDehumidifyPoint().map(dhPoint -> controlView -> {
            controlView.updateDehumdifyPoint(dhPoint);
        }));

        observables.add(model.observeHumidityPoint().map(humidityPoint -> controlView -> {
            controlView.updateHumdityPoint(humidityPoint);
        }));

        observables.add(model.observeTemperatureTolerance().map(tolerence -> controlView -> {
            controlView.updateTemperatureTolerance(tolerence);
        }));

        return Observable.merge(observables);
    }

    /**
     * Combines backend status with the user's own taps for this model. A tap is shown at once
     * (update) and also emits 1 into showState, which switches away from backend updates. After 5
     * seconds without taps, debouncedUpdate emits 2, which resubscribes to the backend and
     * re-emits the model's current status. For example, tapping AWAY at 0 s shows AWAY; the write
     * goes out at 1.5 s; backend echoes are ignored until 5 s, when the model's stored status is
     * shown.
     */
    private Observable<HomeAwayStatus> observeHomeAwayStatus(ThermostatModel model) {
        Observable<HomeAwayStatus> backendUpdate =
                model != null ? model.observeHomeAwayStatus() : Observable.never();

        Observable<HomeAwayStatus> update = homeAwaySubject
                .filter(pair -> pair.getLeft().equals(model))
                .map(Pair::getRight);

        Observable<HomeAwayStatus> debouncedUpdate = homeAwaySubject
                .filter(pair -> pair.getLeft().equals(model))
                .map(Pair::getRight)
                .debounce(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread());

        Observable<Integer> showState = Observable.merge(update.map((HomeAwayStatus a) -> 1), debouncedUpdate.map((HomeAwayStatus status) -> 2));

        // startWith(2) lets backend updates through from the start, before any tap.
        return Observable.merge(
                showState.startWith(2).switchMap(integer -> {
                    if (integer == 1) {
                        return Observable.never();
                    } else {
                        return backendUpdate;
                    }
                }),
                update,
                debouncedUpdate.map((HomeAwayStatus status) -> {
                    return model != null ? model.getHomeAwayStatus() : HomeAwayStatus.HOME;
                })
        );
    }


    public void onClimateOptionsClicked() {
        start(SHOW_CLIMATE_OPTIONS);
    }

    /**
     * Returns true for any current schedule other than "No Schedule", including null.
     */
    public boolean shouldOpenHoldActivity() {
        return !TextUtils.equals(NO_SCHEDULE, pages.get(currentZone).currentSchedule);
    }

    public void clearScheduleSelection() {
        stop(SELECTION_SCHEDULES);
    }

    /**
     * The order matters. currentZone is cleared so the next linked page becomes selected.
     * scopedZone is updated before LOAD_ENTITIES so observeEntities uses the new scope. Old
     * thermostat models are stopped and pages emptied before the reload builds new ones.
     */
    public void onDistributionSelected(DistributionItem item) {
        currentZone = null;
        scopedZone = item.zone;

        stop(SELECTION_SCHEDULES);
        for (ClimateControlPresenter.ThermostatPage thermostatPage : pages.values()) {
            thermostatPage.model.stop();
        }
        pages.clear();
        start(LOAD_ENTITIES);
    }

    /**
     * Trace of the cases: scheduling supported and isNest false gives 1 (schedule); isNest true
     * gives 2 (home/away) whatever the scheduling support; otherwise 0.
     */
    public int bottomViewType() {
        if (supportScheduling && !pages.get(currentZone).isNest) {
            return BOTTOM_VIEW_SCHEDULE;
        } else if (pages.get(currentZone).isNest) {
            return BOTTOM_VIEW_HOMEAWAY;
        } else {
            return BOTTOM_VIEW_NONE;
        }
    }

    /**
     * true maps to HOME and false to AWAY. The pair feeds both the 1.5 s debounced write and the
     * immediate display in observeHomeAwayStatus.
     */
    public void setHomeAwayStatus(boolean status) {
        ThermostatModel model = pages.get(currentZone).model;
        if (model != null) {
            if (status)
                homeAwaySubject.onNext(Pair.of(model, HomeAwayStatus.HOME));
            else
                homeAwaySubject.onNext(Pair.of(model, HomeAwayStatus.AWAY));
        }
    }

    /**
     * Returns true only for the home/away view. For the schedule view it starts the schedule list
     * and returns false; for no bottom view it returns false.
     */
    public boolean bottomButtonClicked() {
        switch (bottomViewType()) {
            case BOTTOM_VIEW_HOMEAWAY:
                return true;
            case BOTTOM_VIEW_SCHEDULE:
                start(SELECTION_SCHEDULES);
                return false;
        }
        return false;
    }

    /**
     * The view is stored before the restartable starts, so the first delivery finds it.
     */
    public void linkClimateOptions(ClimateOptionView optionView) {
        currentClimateOptionsView = optionView;
        start(LINK_CLIMATE_OPTIONS);
    }

    /**
     * The restartable is stopped before the view reference is dropped.
     */
    public void unLinkClimateOptions() {
        stop(LINK_CLIMATE_OPTIONS);
        currentClimateOptionsView = null;
    }

    private void showUnlinkedDialog(boolean linked) {
        if (!linked) {
            executeOnView(ClimateControlActivity::showUnlinkedDialogBox);
        }
    }

    /**********************************************************************************************
     * Util Methods
     *********************************************************************************************/

    private boolean checkSupportScheduling() {
        int hvacMode = 0; //0 classic
        SavantData savantData = Savant.control.getData();

        if (savantData != null) {
            UIManifest uiManifest = savantData.getUIManifest();
            if (uiManifest != null) {
                // a manifest without settings is treated as non-classic
                hvacMode = 1;
                if (uiManifest.settings != null) {

                    String mode = uiManifest.settings.hvacMode;
                    hvacMode = mode != null && mode.equals("classic") ? 0 : 1;

                }
            }
        }

        return (!Savant.control.isDemoMode() && hvacMode == 0) ? false : true;
    }


    /**
     * When both the page and its current schedule are found, the schedule name is recorded on the
     * page. The view type is 7 while holding, with no names listed, or 8 with the schedule's name.
     * Icon and descriptors come from getDescriptor. Otherwise the type is 5 if any schedule exists
     * and 6 if none, with icon 0 and empty lists.
     */
    private ScheduleViewUpdate generateScheduleInfoViewUpdate(Map<String, SavantSchedule> schedules, String currentZoneName, String currentSchedule, boolean isHolding, String holdUntil) {

        int viewType;
        List<String> scheduleNames = new ArrayList<>();
        int iconType = 0;
        List<String> descriptors = new ArrayList<>();

        ThermostatPage page = pages.get(currentZoneName);
        SavantSchedule schedule = schedules.get(currentSchedule);

        if (page != null && schedule != null) {
            page.currentSchedule = currentSchedule;

            if (isHolding) {
                viewType = 7;
            } else {
                viewType = 8;
                scheduleNames.add(currentSchedule);
            }

            Pair<Integer, List<String>> pair = getDescriptor(schedule, isHolding, holdUntil);
            iconType = pair.getLeft();
            descriptors = pair.getRight();

        } else if (schedules.values().size() > 0) {
            viewType = 5;

        } else {
            viewType = 6;
        }

        return new ScheduleViewUpdate(viewType, scheduleNames, iconType, descriptors);
    }

    /**
     * Only the schedule whose name equals the page's current schedule can be marked holding, and
     * only if the thermostat reports holding. With no current schedule every model is marked not
     * holding. The map keys iterated here are schedule names, and the result is sorted by
     * SavantScheduleModel's natural order.
     */
    private List<SavantScheduleModel> generateScheduleModels(Map<String, SavantSchedule> schedules, String currentZoneName) {
        List<SavantScheduleModel> schedulesModelList = new ArrayList<>();

        String currentSchedule = null;

        ThermostatPage thermostatPage = pages.get(currentZoneName);

        if (thermostatPage != null) currentSchedule = thermostatPage.currentSchedule;

        if (currentSchedule != null) {
            // state type 29: whether the thermostat is holding
            Object value = Savant.states.getContentStateValue(pages.get(currentZone).entity.stateFromType(29));
            boolean isHolding = SavantMessages.getBoolValue(value);

            for (String zoneName : schedules.keySet()) {
                SavantScheduleModel currentScheduleModel = new SavantScheduleModel(schedules.get(zoneName));
                currentScheduleModel.setIsHolding(isHolding && TextUtils.equals(currentSchedule, schedules.get(zoneName).getScheduleName()));
                schedulesModelList.add(currentScheduleModel);
            }
        } else {
            for (String zoneName : schedules.keySet()) {
                SavantScheduleModel currentScheduleModel = new SavantScheduleModel(schedules.get(zoneName));
                currentScheduleModel.setIsHolding(false);
                schedulesModelList.add(currentScheduleModel);
            }
        }


        Collections.sort(schedulesModelList);

        return schedulesModelList;
    }

    /**
     * Returns null for an unknown schedule name, or when the schedule's first zone is not in
     * allEntites. The schedule's zone collection must not be empty, since iterator().next() is
     * called on it.
     */
    public HVACSchedulerDataModel getScheduleDataModel(String scheduleName) {
        HVACSchedulerDataModel dataModel = null;
        SavantSchedule schedule = scheduleMap.get(scheduleName);

        if (schedule != null) {
            String scheduleZone = schedule.zones.iterator().next();
            SavantEntities.HVACEntity entity = allEntites.get(scheduleZone);
            if (entity != null) {
                dataModel = HVACSchedulerDataModel.forEditSchedule(Savant.control.getData(), entity,
                        schedule);
            }
        }

        return dataModel;
    }

    public HVACSchedulerDataModel newScheduleDataModel() {
        HVACBoundsModel boundsModel = new HVACBoundsModel(model.getSchedulerSettings());
        // Midpoints are truncated by the int cast. For example, temperature bounds 50 and 85 give
        // 67.5, which becomes 67; humidity bounds 30 and 60 give 45.
        int middleTemp = (int) ((boundsModel.temperatureMaxPoint + boundsModel.temperatureMinPoint) / 2.0f);
        int middleHumidity = (int) ((boundsModel.humidityMaxPoint + boundsModel.humidityMinPoint) / 2.0f);

        HVACSchedulerDataModel dataModel = HVACSchedulerDataModel.forNewSchedule(Savant.control.getData(),
                pages.get(currentZone).entity, null, middleTemp, middleHumidity);
        // The set points are adjusted against the same bounds after creation, and the new schedule
        // is marked as running all year.
        HVACSchedulerDataModel.correctSetPoints(boundsModel, dataModel);
        dataModel.getDaySchedule().setIsAllYear(true);

        return dataModel;
    }


    /**
     * Zone names in the same order as the data list, so toolbar entries line up with the pages.
     */
    private List<String> generateToolbarItemsFromModels(ArrayList<ClimatePageDataModel> dataModels) {

        List<String> backingList = new ArrayList<>();

        for (ClimatePageDataModel model : dataModels) {
            backingList.add(model.zone);
        }

        return backingList;
    }


    /**
     * Chooses the icon tag 1, 3 or 4, which getDescriptor also uses to decide which values to
     * show. For a climate service that is holding, auto gives 1, heat or cool gives 3, and other
     * modes give 4. For other services that are holding, auto, heat or cool give 3, else 4. When
     * not holding, dual set points give 1 and anything else gives 3.
     */
    private int getDescriptorType(boolean isHolding, SavantSchedule.SetPoint point) {

        if (ServiceGrouping.isClimateService(pages.get(currentZone).entity.service.serviceID, false)) {

            final TemperatureMode mode = ClimateUtils.getCorrectMode(pages.get(currentZone).entity,
                    TemperatureMode.MODE_AUTO);

            if (isHolding) {
                switch (mode) {
                    case MODE_HEAT:
                    case MODE_COOL:
                        return 3;
                    case MODE_AUTO:
                        return 1;
                    default:
                        return 4;
                }
            }

            if (point.saveType == SavantSchedule.SavePointType.DUAL_SETPOINTS) {
                return 1;
            }

            return 3;
        }

        if (isHolding) {
            final TemperatureMode mode = ClimateUtils.getCorrectMode(pages.get(currentZone).entity,
                    TemperatureMode.MODE_AUTO);

            switch (mode) {
                case MODE_AUTO:
                case MODE_HEAT:
                case MODE_COOL:
                    return 3;
                default:
                    return 4;
            }
        }

        if (point.saveType == SavantSchedule.SavePointType.DUAL_SETPOINTS) {
            return 1;
        }

        return 3;
    }

    /**
     * With the points in ascending time order, the loop leaves currentSetPoint at the latest point
     * not after now. Before the first point of the day it falls back to the last point. The next
     * point wraps by modulo. For example, with points at 06:00 and 18:00: at 12:00 current is
     * 06:00 and next is 18:00; at 05:00 current is 18:00 and next is index (1 + 1) % 2 = 0, which
     * is 06:00. At least one set point is needed.
     */
    private Pair<Integer, List<String>> getDescriptor(SavantSchedule schedule, boolean isHolding, String holdUntil) {

        Calendar cal = Calendar.getInstance();
        SavantSchedule.SetPoint currentSetPoint = null;
        SavantSchedule.SetPoint nextSetPoint = null;

        List<SavantSchedule.SetPoint> sortedPoints = ClimateUtils.getSortedTempPoints(schedule.temperatureSetPoints);

        for (int i = 0, size = sortedPoints.size(); i < size; ++i) {

            final LocalTime localTime = LocalTime.parse(sortedPoints.get(i).getTime());
            final int timeMillis = localTime.getMillisOfDay();
            if (getTimeOfTheDayInMillis(cal) >= timeMillis) {
                currentSetPoint = sortedPoints.get(i);
            }
        }

        if (currentSetPoint == null) {
            currentSetPoint = sortedPoints.get(sortedPoints.size() - 1);
        }

        int currentIndex = sortedPoints.indexOf(currentSetPoint);

        nextSetPoint = sortedPoints.get((currentIndex + 1) % sortedPoints.size());

        List<String> descriptors = new ArrayList<>();
        int tag = 0;
        if (currentSetPoint != null) {
            tag = getDescriptorType(isHolding, currentSetPoint);


            // Tags 1 and 3 add values. While holding, the live set points are used. Otherwise tag
            // 1 adds both stored points, for example 68.4 and 74.6 giving "68" and "75", and tag 3
            // adds the single point picked by save type; other save types add none. Tag 4 adds no
            // values. The time string is appended last in every case.
            if (tag == 3 || tag == 1) {

                if (isHolding) {
                    final List<String> values = getSetPointValues();
                    descriptors.addAll(values);
                } else if (tag == 1) {
                    descriptors.add(String.valueOf(Math.round(currentSetPoint.getSetPoint1())));
                    descriptors.add(String.valueOf(Math.round(currentSetPoint.getSetPoint2())));
                } else {
                    switch (currentSetPoint.saveType) {
                        case ONLY_LOWER:
                            descriptors.add(String.valueOf(Math.round(currentSetPoint.getSetPoint1())));
                            break;
                        case ONLY_UPPER:
                            descriptors.add(String.valueOf(Math.round(currentSetPoint.getSetPoint2())));
                            break;
                        case ONLY_DESIRED:
                            descriptors.add(String.valueOf(Math.round(currentSetPoint.getSingleSetPoint())));
                            break;
                    }
                }
            }

            descriptors.add(getTime(nextSetPoint, isHolding, holdUntil));
        }


        return Pair.of(tag, descriptors);
    }


    /**
     * Seconds are ignored. For example, 14:30 gives 14 × 3600 × 1000 + 30 × 60 × 1000 =
     * 52,200,000.
     */
    private int getTimeOfTheDayInMillis(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * HOUR_IN_MINUTE * ONE_THOUSAND +
                calendar.get(Calendar.MINUTE) * MINUTE_SECOND * ONE_THOUSAND;
    }

    /**
     * While holding, the hold end time is shown instead of the next set point's time.
     */
    private String getTime(SavantSchedule.SetPoint nextSetPoint, boolean isHolding, String holdUntil) {
        if (isHolding) {
            return holdUntil;
        } else {
            return nextSetPoint.getFormattedTimeString();
        }
    }

    /**
     * Reads live set points for the current entity based on its mode, with MODE_AUTO as the
     * fallback. A climate service in auto gives heat then cool; heat or cool gives one value;
     * other modes give none. Other services give the single set point for heat, cool or auto. A
     * null entity or mode gives an empty list.
     */
    private List<String> getSetPointValues() {
        List<String> values = new ArrayList<>();

        if (pages.get(currentZone).entity != null) {
            final TemperatureMode mode = ClimateUtils.getCorrectMode(pages.get(currentZone).entity,
                    TemperatureMode.MODE_AUTO);

            if (mode != null) {
                // state types: 2 heat point, 1 cool point, 26 single set point
                if (ServiceGrouping.isClimateService(pages.get(currentZone).entity.service.serviceID, false)) {
                    switch (mode) {
                        case MODE_AUTO:
                            values.add(String.valueOf(SavantMessages.getIntValue(Savant.states.getContentStateValue(pages.get(currentZone).entity.stateFromType(2)))));
                            values.add(String.valueOf(SavantMessages.getIntValue(Savant.states.getContentStateValue(pages.get(currentZone).entity.stateFromType(1)))));
                            break;
                        case MODE_HEAT:
                            values.add(String.valueOf(SavantMessages.getIntValue(Savant.states.getContentStateValue(pages.get(currentZone).entity.stateFromType(2)))));
                            break;
                        case MODE_COOL:
                            values.add(String.valueOf(SavantMessages.getIntValue(Savant.states.getContentStateValue(pages.get(currentZone).entity.stateFromType(1)))));
                            break;
                    }
                } else {
                    switch (mode) {
                        case MODE_HEAT:
                        case MODE_COOL:
                        case MODE_AUTO:
                            values.add(String.valueOf(SavantMessages.getIntValue(Savant.states.getContentStateValue(pages.get(currentZone).entity.stateFromType(26)))));
                            break;
                    }
                }
            }

        }

        return values;
    }

    /**********************************************************************************************
     * Setters
     *********************************************************************************************/


    private void setupSubjects() {
        add(coolSubject.debounce(SET_POINT_THROTTLE, TimeUnit.MILLISECONDS).subscribe(pair -> pair.getLeft().setCoolPoint(pair.getRight())));
        add(heatSubject.debounce(SET_POINT_THROTTLE, TimeUnit.MILLISECONDS).subscribe(pair -> pair.getLeft().setHeatPoint(pair.getRight())));
        add(sspSubject.debounce(SET_POINT_THROTTLE, TimeUnit.MILLISECONDS).subscribe(pair -> pair.getLeft().setSingleSetPoint(pair.getRight())));
        // humidity level types: 1 humidity, 2 humidify, 3 dehumidify
        add(humidifySubject.debounce(SET_POINT_THROTTLE, TimeUnit.MILLISECONDS).subscribe(pair -> pair.getLeft().setHumidityLevel(2, pair.getRight())));
        add(deHumidifySubject.debounce(SET_POINT_THROTTLE, TimeUnit.MILLISECONDS).subscribe(pair -> pair.getLeft().setHumidityLevel(3, pair.getRight())));
        add(humiditySubject.debounce(SET_POINT_THROTTLE, TimeUnit.MILLISECONDS).subscribe(pair -> pair.getLeft().setHumidityLevel(1, pair.getRight())));
        add(tempModeSubject.debounce(SET_POINT_THROTTLE, TimeUnit.MILLISECONDS).subscribe(pair -> pair.getLeft().setClimateMode(pair.getRight())));
        add(fanModeSubject.debounce(SET_POINT_THROTTLE, TimeUnit.MILLISECONDS).subscribe(pair -> pair.getLeft().setFanMode(pair.getRight())));
        add(homeAwaySubject.debounce(HOME_AWAY_THROTTLE, TimeUnit.MILLISECONDS).subscribe(pair -> pair.getLeft().setHomeAwayStatus(pair.getRight())));
        add(toleranceSubject.debounce(SET_POINT_THROTTLE, TimeUnit.MILLISECONDS).subscribe(pair -> pair.getLeft().updateTemperatureTolerance(pair.getRight())));
    }

    /**
     * Top maps to the cool point and Bottom to the heat point. Each call captures the model
     * selected at call time.
     */
    public void progressChangedSingleSetPoint(int value) {
        sspSubject.onNext(Pair.of(getCurrentThermostatModel(), value));
    }

    public void progressChangedTop(int value) {
        coolSubject.onNext(Pair.of(getCurrentThermostatModel(), value));
    }

    public void progressChangedBottom(int value) {
        heatSubject.onNext(Pair.of(getCurrentThermostatModel(), value));
    }

    /**
     * Slider floats are rounded with Math.round; for example, 45.5 becomes 46 and 45.4 becomes 45.
     */
    public void onHumidifyLevelChanged(float progress) {
        humidifySubject.onNext(Pair.of(getCurrentThermostatModel(), Math.round(progress)));
    }

    public void onDehumidifyLevelChanged(float progress) {
        deHumidifySubject.onNext(Pair.of(getCurrentThermostatModel(), Math.round(progress)));
    }

    public void onHumidityLevelChanged(float progress) {
        humiditySubject.onNext(Pair.of(getCurrentThermostatModel(), Math.round(progress)));
    }

    public void onTemperatureModeChanged(int mode) {
        tempModeSubject.onNext(Pair.of(getCurrentThermostatModel(), mode));
    }

    public void onFanModeChange(int fanMode) {
        fanModeSubject.onNext(Pair.of(getCurrentThermostatModel(), fanMode));
    }

    public void onToleranceChange(boolean isTolerance) {
        toleranceSubject.onNext(Pair.of(getCurrentThermostatModel(), isTolerance));
    }

    public void onScheduleActivation(String scheduleName, boolean shouldActivate){
        // The request is sent on the io scheduler, so sendMessage does not run on the calling
        // thread.
        add(Completable.fromAction(() -> Savant.control.sendMessage(HVACRequests.activateScheduleRequest(scheduleName, shouldActivate))).subscribeOn(Schedulers.io()).subscribe());

    }

    /**
     * Returns false while no page is selected.
     */
    boolean supportsHomeAndAway(){
        ThermostatModel model = getCurrentThermostatModel();
        return model != null && model.supportsHomeAwayStatus();
    }

    /**
     * With no selected page the user is treated as home.
     */
    boolean userIsHome(){
        ThermostatModel model = getCurrentThermostatModel();
        return (model != null ? model.getHomeAwayStatus() : HomeAwayStatus.HOME) == HomeAwayStatus.HOME;
    }


}

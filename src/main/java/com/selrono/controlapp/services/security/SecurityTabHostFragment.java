/*
 * Hosts a two-tab security screen, with partitions and sensors, for one chosen security service,
 * and keeps the active tab's content fragment supplied with data. On start and on each home-ready
 * event it gathers the security services from the shared data, fills the spinner, and selects the
 * saved service or the first one. Selecting a service loads its entities into a partition list, a
 * sensor list and a map from each sensor state to its sensor. Sensor state events from the bus
 * update the mapped sensor and are batched for 500 ms before the counts and the changed sensors
 * are pushed to the content. A content fragment passed to setCurrentContentFragment gets the
 * cached lists, counts and any pending filter; the chosen service and tab are kept in local
 * settings and restored in onCreateView.
 */
package com.selrono.controlapp.services.security;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;

import com.selrono.Savant;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.controlapp.R;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.state.StateManager;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SecurityTabHostFragment extends SavantServiceFragment implements SavantToolbar.OnToolbarItemClickedListener {

    private static final String TAG = "SecurityTabHostFragment";
    private FragmentTabHost mTabHost;
    public static final String PARTITIONS_TAB = "partitions_tab";
    public static final String SENSORS_TAB = "sensors_tab";
    private static final String SERVICE_KEY = "SavantService";
    /**
     * Debounce window in milliseconds: the first sensor event schedules one update this long
     * ahead, and later events in that window only join the pending set.
     */
    private static final long SENSOR_BACKOFF = 500L;
    private Handler mHandler;
    /**
     * Non-null only while a batched sensor update is scheduled; onContentStateEvent checks it to
     * avoid posting a second runnable.
     */
    private Runnable mSensorBackoff;
    private List<Service> mSecurityServices;
    private Service mSelectedService;
    List<SecuritySensor> mSensors;
    /** Currently fetched list of partition entities from the selected Savant Service */
    List<SavantEntities.SecurityEntity> mPartitions;
    /**
     * Union of these two sets is what getStates reports; the partition set is copied from the
     * content fragment, and the sensor set is filled when a service is selected.
     */
    Set<String> mSensorStates, mPartitionStates;
    /** Mapping of our SecuritySensors to all possible states to Notify us of events. */
    Map<String, SecuritySensor> mSensorStateMap;
    /**
     * State names changed since the last updateSensors; the sensors behind them are the ones
     * reported through onSensorsUpdated, and the set is emptied after each update.
     */
    private Set<String> mPendingSensorUpdates;
    private boolean mHasTabs;
    private int mNumTabs;
    /** The content fragment currently populating the current tab */
    private SecurityContentFragment mCurrentContent;
    private Spinner mServiceSpinner;
    private ArrayAdapter<Service> mAdopter;

    /**
     * A value of -1 means no status filter is pending; together with mFilterRoom this holds a
     * filter until the next content fragment is attached.
     */
    private int mFilterStatus = -1;
    private Room mFilterRoom;

    /**
     * Summary counts computed by updateSensors and replayed to every newly attached content
     * fragment.
     */
    int mReadyCount = 0;
    int mTroubleCount = 0;
    int mCriticalCount = 0;
    int mUnknownCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with no content; setCurrentContentFragment later supplies it, and the methods
        // below treat null as nothing to notify.
        mCurrentContent = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_security_tabhost, container, false);

        // Restores the service saved by setServiceSelection; refreshSecurityServices later matches
        // it against the available list to choose the spinner position.
        String securityServiceString = Savant.settings.getLocalSettings().getString("security-service");
        if (securityServiceString != null) {
            mSelectedService =  new Service(securityServiceString);
        }
        mSensors = new ArrayList<>();
        mSecurityServices = new ArrayList<>();
        mSensorStates = new HashSet<>();
        mPartitionStates = new HashSet<>();
        mPendingSensorUpdates = new HashSet<>();
        mSensorStateMap = new HashMap<>();
        // Created here so the batched sensor runnable is posted to the looper of the thread
        // building the view.
        mHandler = new Handler();

        mServiceSpinner = rootView.findViewById(R.id.spinnerSecuritySystems);
        if (mServiceSpinner != null) {
            mAdopter = new SecurityGothamSpinnerAdapter<>(getActivity());
            mServiceSpinner.setAdapter(mAdopter);
            mServiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Guards against a position that is outside the service list, so only
                    // positions backed by a loaded service change the selection.
                    if (mSecurityServices.size() > pos) {
                        setServiceSelection(mSecurityServices.get(pos));
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //Do nothing.
                }
            });
        }

        SavantToolbar toolbar = rootView.findViewById(R.id.header);
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true);
        toolbar.withTitle(R.string.security);
        toolbar.setListener(this);

        mTabHost = rootView.findViewById(android.R.id.tabhost);
        // The tab host must be set up with the child fragment manager before refreshTabs adds
        // tabs, because the tab contents are child fragments.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        refreshTabs();
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Saving the tag here lets the next onCreateView reopen on the same tab.
                Savant.settings.getLocalSettings().put("security-tab", tabId);
                // All icons are cleared first so that only the new current tab keeps the highlight
                // tint.
                clearTabIndication();
                setCurrentTabIndication();
            }
        });

        boolean jumpToSensorsTab = false;        // marker for whether we open on sensors tab

        // Check if we should jump to Sensors tab
        if (savedInstanceState == null) {
            Bundle args = getArguments();

            if (args != null) {
                // Only on a fresh creation, not a restore, this argument opens the sensors tab
                // filtered to the current room with no status filter (-1).
                if (args.getBoolean("security_show_room_status", false)) {
                    Room room = Savant.context.getRoom();
                    jumpToSensorsTab(room, -1);
                    jumpToSensorsTab = true;
                }
            }
        }

        if (!jumpToSensorsTab) {
            String curTab = Savant.settings.getLocalSettings().getString("security-tab");
            // Setting a tab by tag needs tabs to exist, so a saved tab is ignored when refreshTabs
            // added none.
            if (curTab != null && mNumTabs > 0) {
                mTabHost.setCurrentTabByTag(curTab);
            }
        }

        // refreshTabs finishes the activity when it finds no tabs; this check skips tinting in
        // that case, since there is then no tab view to look up.
        if (!getActivity().isFinishing()) {
            setCurrentTabIndication();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        refreshSecurityServices();
    }

    @Subscribe
    public void onHomeReadyEvent(HomeReadyEvent ready) {
        // Home data may have changed, so both tabs and services are rebuilt from the new data.
        refreshTabs();
        refreshSecurityServices();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events, both home-ready and sensor state changes, are received only between onResume
        // and onPause.
        Savant.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    public void refreshTabs() {
        // Rebuilds from scratch: both tabs are added only if some room has security, and the loop
        // stops at the first such room, so mNumTabs ends as 0 or 2.
        mTabHost.clearAllTabs();
        boolean hasTabs = false;
        mNumTabs = 0;

        SavantData data = Savant.control.getData();
        if (data != null) {
            List<Room> roomList = data.getAllRooms();
            boolean hasSecurity = false;
            for (Room room : roomList) {
                if (room.hasSecurity || hasSecurity) {
                    hasSecurity = true;

                    mTabHost.addTab(
                            mTabHost.newTabSpec(PARTITIONS_TAB).setIndicator(
                                    createTabIndicator(getActivity(), R.drawable.grid_white48px)),
                            SecurityPartitionsFragment.class, null);

                    mTabHost.addTab(mTabHost.newTabSpec(SENSORS_TAB).setIndicator(
                                    createTabIndicator(getActivity(), R.drawable.icon_list_white48px)),
                            SecuritySensorsFragment.class, null);

                    mNumTabs += 2;
                    break;
                }
            }
            hasTabs = hasSecurity;
        }

        TabWidget tabWidget = mTabHost.getTabWidget();
        mHasTabs = hasTabs;
        if (tabWidget != null) {
            if (!hasTabs) {
                tabWidget.setVisibility(View.INVISIBLE);
            } else {
                tabWidget.setVisibility(View.VISIBLE);
            }
        }
        // With no tabs, either because there is no data or because no room has security, the user
        // sees a no-connection toast and the hosting activity is finished.
        if (mNumTabs == 0) {
            Log.e(TAG, "Lost Connection to the host, unable to get data. ");
            Toast.makeText(getActivity(), getResources().getString(R.string.no_wifi), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    public void setCurrentContentFragment(SecurityContentFragment currentContent) {
        // Dialogs of the previous content are dismissed only when it is being replaced by a
        // different fragment, not when the same one registers again.
        if (mCurrentContent != null && mCurrentContent != currentContent ) {
            mCurrentContent.dismissDialogs();
        }
        mCurrentContent = currentContent;
        // Replays the cached service list, entities and counts so that a newly shown tab starts in
        // step with this host without waiting for the next event.
        mCurrentContent.onSecurityServiceListUpdated(mSecurityServices, mSelectedService);
        mCurrentContent.onSecurityServiceUpdated(mSelectedService, mPartitions, mSensors);
        mCurrentContent.onSummaryUpdate(mReadyCount, mTroubleCount, mCriticalCount, mUnknownCount);

        // A pending filter is applied once and then reset, so it affects only the first content
        // fragment attached after jumpToSensorsTab.
        if (mFilterRoom != null || mFilterStatus > -1) {
            mCurrentContent.setFilterOptions(mFilterRoom, mFilterStatus);

            mFilterRoom = null;
            mFilterStatus = -1;
        }
    }

    public void jumpToSensorsTab(Room room, int status) {
        // The filter is stored rather than applied directly; it reaches the sensors content when
        // that fragment is passed to setCurrentContentFragment.
        mFilterRoom = room;
        mFilterStatus = status;

        if (mNumTabs > 0) {
            mTabHost.setCurrentTabByTag(SecurityTabHostFragment.SENSORS_TAB);
        }
    }

    public void getPartitionStates() {
        // Cleared even when no content is attached, so the partition states always reflect the
        // current content and are never stale.
        mPartitionStates.clear();
        if (mCurrentContent != null) {
            Set<String> contentStates = mCurrentContent.getStates();
            if (contentStates.size() > 0) {
                mPartitionStates.addAll(contentStates);
            }

            // Update the UI with the current values of the fetched states.
            updateContentStates();
        }
    }

    @Override
    public Set<String> getStates() {
        Set<String> states = new HashSet<>();
        states.addAll(mPartitionStates);
        states.addAll(mSensorStates);
        return states;
    }

    @Subscribe
    public void onContentStateEvent(ContentStateEvent event) {
        String state = event.state;
        // Only states belonging to a loaded sensor are handled; partition states arriving here are
        // ignored.
        if (mSensorStateMap.containsKey(state)) {
            SecuritySensor sensor = mSensorStateMap.get(state);
            sensor.handleStateUpdate(event.update);
            mPendingSensorUpdates.add(state);
            // Batching: for example, events at 0, 100 and 400 ms produce one updateSensors call at
            // about 500 ms, which covers all three states.
            if (mSensorBackoff == null) {
                mSensorBackoff = new Runnable() {
                    @Override
                    public void run() {
                        updateSensors();
                        // Cleared after the update so that the next event after this batch starts
                        // a new 500 ms window.
                        mSensorBackoff = null;
                    }};
                mHandler.postDelayed(mSensorBackoff, SENSOR_BACKOFF);
            }
        }
    }

    // Builds the icon view shown as a tab's indicator.
    private View createTabIndicator(Context context, int drawable) {
        View tabIndicatorView = LayoutInflater.from(context).inflate(R.layout.security_tab_indicator, null);
        ImageView tabIcon = tabIndicatorView.findViewById(R.id.tabsIcon);

        if (tabIndicatorView != null) {
            tabIcon.setVisibility(View.VISIBLE);
            tabIcon.setImageDrawable(getResources().getDrawable(drawable));
        } else {
            tabIcon.setVisibility(View.GONE);
        }

        return tabIndicatorView;
    }

    private void refreshSecurityServices() {
        SavantData data = Savant.control.getData();

        // The list is emptied before the data check, so with no data the spinner and content
        // receive an empty service list.
        mSecurityServices.clear();
        // If the Selected Service is no longer in the available services for the
        // current content, reset that.
        if (data != null) {
            List<Service> availableServices = new ArrayList<>();
            // Queries both security service IDs with one template object, changing its serviceID
            // between the two lookups.
            Service security = new Service();
            security.serviceID = "SVC_ENV_SECURITYSYSTEM";
            availableServices.addAll(data.getServices(security));
            security.serviceID = "SVC_ENV_USERLOGIN_SECURITYSYSTEM";
            availableServices.addAll(data.getServices(security));

            Map<String, Service> serviceMap = new HashMap<>();
            for (Service svc : availableServices) {
                // Services whose component, logical component, variant and service ID all match
                // collapse to one entry, and a later duplicate replaces an earlier one.
                String serviceMapKey = svc.component + "-" + svc.logicalComponent + "-" + svc.variantID + "-" + svc.serviceID;
                serviceMap.put(serviceMapKey, svc);
            }
            if (serviceMap.size() > 0) {
                mSecurityServices.addAll(serviceMap.values());
                // Sorting by toString gives the spinner and the index search below a stable
                // alphabetical order.
                Collections.sort(mSecurityServices, new Comparator<Service>() {
                    @Override
                    public int compare(Service o1, Service o2) {
                        return o1.toString().compareTo(o2.toString());
                    }});
            }
        }

        if (mAdopter != null) {
            mAdopter.clear();
            if (mSecurityServices.size() > 0) {
                mAdopter.addAll(mSecurityServices);
            }
            mAdopter.notifyDataSetChanged();
        }
        // Pass the new list to the current content, if it's there.
        if (mCurrentContent != null) {
            mCurrentContent.onSecurityServiceListUpdated(mSecurityServices, mSelectedService);
        }
        // This could be either 0, if we're just getting started, or if the
        // saved service is no longer available, set to the top spot in the list.
        if (mSecurityServices.size() > 0) {
            // Defaults to the first service when nothing was saved or the saved service is no
            // longer in the list.
            int selectedIndex = 0;
            if (mSelectedService != null) {
                for (int i = 0; i < mSecurityServices.size(); i++) {
                    if (mSelectedService.equals(mSecurityServices.get(i))) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            // Nulled before the call so setServiceSelection does not take the same-service
            // shortcut, which forces the entities to reload for the fresh data.
            mSelectedService = null;
            if (mServiceSpinner != null) {
                // Setting the spinner may fire onItemSelected for the same service, but by then it
                // matches mSelectedService and the reload is skipped.
                mServiceSpinner.setSelection(selectedIndex);
            }
            setServiceSelection(mSecurityServices.get(selectedIndex));
        }
    }

    /**
     * Set the services selection for the security fragment
     * @param service - the service to view
     */
    public void setServiceSelection(Service service) {
        Log.d(TAG, "Security Service Selected: " + service);
        boolean updateServiceList = true;
        // Reselecting the current service skips the reload while cached partitions or sensors
        // exist; because mSensors is created in onCreateView and only ever cleared, this is the
        // case for any reselection made after the view exists.
        if (mSelectedService != null && service != null && mSelectedService.equals(service)) {
            if (mPartitions != null || mSensors != null) {
                updateServiceList = false;
            }
        }
        mSelectedService = service;
        if (updateServiceList && service != null) {
            // Everything derived from the previous service is dropped before loading, so no sensor
            // of the old service stays mapped to a state.
            mPartitions = null;
            if (mSensors != null) {
                mSensors.clear();
            }
            mSensorStates.clear();
            mSensorStateMap.clear();
            mPendingSensorUpdates.clear();
            SavantData data = Savant.control.getData();
            StateManager states = Savant.states;
            if (data != null) {
                List<SavantEntities.Entity> entities = data.getEntities(null, null, mSelectedService);
                if (entities.size() > 0) {
                    mPartitions = new ArrayList<>();
                    for (SavantEntities.Entity entity : entities) {
                        if (entity instanceof SavantEntities.SecurityEntity) {
                            // Security entities of type 2 become partitions and those of type 1
                            // become sensors; any other type is ignored.
                            if (entity.type == 2) {
                                mPartitions.add((SavantEntities.SecurityEntity) entity);
                            } else if (entity.type == 1) {
                                // Instantiate a new SecuritySensor with this entity.
                                SecuritySensor sensor = new SecuritySensor((SavantEntities.SecurityEntity) entity);
                                mSensors.add(sensor);
                                Set<String> states_set = entity.getStates();
                                mSensorStates.addAll(states_set);
                                for (String secstate : states_set) {
                                    mSensorStateMap.put(secstate, sensor);
                                }
                                // Each sensor's current status, comment and bypass values are read
                                // from the state manager right away, so the tab shows them before
                                // any change event arrives.
                                String statusState = entity.stateFromType(1);
                                String commentsState = entity.stateFromType(2);
                                String bypassedState = entity.stateFromType(3);
                                if (statusState != null) {
                                    Object statusVal = states.getContentStateValue(statusState);
                                    if (statusVal != null) {
                                        Integer intStatusVal = SavantMessages.getIntValue(statusVal);
                                        if (intStatusVal != null) {
                                            sensor.status = intStatusVal;
                                            // Marking the status state as pending makes the
                                            // updateSensors call below report this sensor as
                                            // changed; a comment value alone is not marked.
                                            mPendingSensorUpdates.add(statusState);
                                        }
                                    }
                                }
                                if (commentsState != null) {
                                    Object comment = states.getContentStateValue(commentsState);
                                    if (comment != null) {
                                        sensor.details = comment.toString();
                                    }
                                }
                                if (bypassedState != null) {
                                    Object bypassState = states.getContentStateValue(bypassedState);
                                    if (bypassState != null) {
                                        Boolean boolBypassedState = SavantMessages.getBoolValue(bypassState);
                                        if (boolBypassedState != null) {
                                            sensor.bypassOn = boolBypassedState;
                                            mPendingSensorUpdates.add(bypassedState);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Recounts the summary and reports the sensors marked above, then pushes the full new
            // service data to the content.
            updateSensors();
            if (mCurrentContent != null) {
                mCurrentContent.onSecurityServiceUpdated(mSelectedService, mPartitions, mSensors);
            }
            updateContentStates();
        }
        // Save the new selected service.
        String selectedServiceString = null;
        if (mSelectedService != null) {
            selectedServiceString = mSelectedService.getServiceString();
        }
        // A null selection is saved as null, and the next onCreateView then creates no service
        // from it.
        Savant.settings.getLocalSettings().put("security-service", selectedServiceString);
    }

    /** Update the UI with new states for my sensors and pass a summary to the current content. */
    private void updateSensors() {
        // Counts are rebuilt from every sensor on each call; for example, statuses 0, 0, 2 and 5
        // give ready 2, trouble 0, critical 1 and unknown 1.
        mReadyCount = 0;
        mTroubleCount = 0;
        mCriticalCount = 0;
        mUnknownCount = 0;
        for (SecuritySensor sensor : mSensors) {
            if (sensor.status == 0) {
                mReadyCount++;
            } else if (sensor.status == 1) {
                mTroubleCount++;
            } else if (sensor.status == 2) {
                mCriticalCount++;
            } else {
                mUnknownCount++;
            }
        }
        if (mCurrentContent != null) {
            mCurrentContent.onSummaryUpdate(mReadyCount, mTroubleCount, mCriticalCount, mUnknownCount);
            // A set, so a sensor whose status and bypass states both changed is reported only
            // once.
            Set<SecuritySensor> sensors = new HashSet<>();
            for (String state : mPendingSensorUpdates) {
                SecuritySensor sensor = mSensorStateMap.get(state);
                if (sensor != null) {
                    sensors.add(sensor);
                }
            }
            mCurrentContent.onSensorsUpdated(sensors);
        }
        // Cleared even with no content attached; a content fragment attached later still gets the
        // full sensor list through setCurrentContentFragment.
        mPendingSensorUpdates.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mTabHost = null;
    }

    public void clearTabIndication() {
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            View tv = mTabHost.getTabWidget().getChildTabViewAt(i);
            ImageView tabsIcon = tv.findViewById(R.id.tabsIcon);
            if (tabsIcon != null && tabsIcon.getDrawable() != null) {
                // mutate() keeps the tint change from spreading to other views that share the same
                // drawable state.
                tabsIcon.getDrawable().mutate().clearColorFilter();
            }
        }
    }

    public void setCurrentTabIndication() {
        View curTabView = mTabHost.getTabWidget().getChildTabViewAt(mTabHost.getCurrentTab());
        ImageView tabsIcon = curTabView.findViewById(R.id.tabsIcon);
        if (tabsIcon != null && tabsIcon.getDrawable() != null) {
            // Highlights the current tab's icon by multiplying it with the theme shade colour;
            // clearTabIndication undoes this.
            tabsIcon.getDrawable().mutate().setColorFilter(getResources().getColor(
                            R.color.color04shade01), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    protected int getToolBarId() {
        return R.id.header;
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType button) {
        switch (button) {
            // The left toolbar button, set up in onCreateView as a down arrow, acts as a back
            // press on the hosting activity.
            case LEFT:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }
}

/*
 * Drives the home screen's room panel: it shows the selected room's name (or the home alias), a
 * paged dock of service tiles, and an activity feed band with now-playing text. onResume
 * subscribes the throttled refresh subject, registers on the event bus and reloads the dock and
 * feed; onPause undoes this and saves the dock page. Bus events refresh the feed or reload the
 * dock, but a dock reload that arrives while the panel is visible is only flagged and then done in
 * setUserVisibleHint once the panel is swiped away. Tile taps and long presses go to ServicesUtils
 * launches, bottom-sheet pickers or micro-interaction dialogs. Feed text goes through
 * setActivityMessage, which renders at once or after a short delay via mActivityFeedRunnable.
 */
package com.selrono.controlapp.rooms;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selrono.Savant;
import com.selrono.animations.sonos.AudioBarAnimationView;
import com.selrono.control.events.bluetooth.BLEDeviceDiscoveryEvent;
import com.selrono.control.events.edm.EDMDiscoveredComponentsUpdateEvent;
import com.selrono.control.events.states.global.DeviceStateUpdateEvent;
import com.selrono.control.events.states.global.OAuthAuthorizedEvent;
import com.selrono.control.events.states.media.NowPlayingMetadataEvent;
import com.selrono.control.events.states.media.NowPlayingProgressEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.dev.DevFeaturesFragment;
import com.selrono.controlapp.dev.daylight.status.DaylightStatusFragment;
import com.selrono.controlapp.dialogs.MicroInteractionClimateFragment;
import com.selrono.controlapp.framework.BaseFragmentActivity;
import com.selrono.controlapp.framework.nav.ScreenBuilder;
import com.selrono.controlapp.home.HomeActivity;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.home.HomePanelFragment;
import com.selrono.controlapp.services.CustomScreenEntry;
import com.selrono.controlapp.services.DeviceItem;
import com.selrono.controlapp.services.HomeDataHelper;
import com.selrono.controlapp.services.ServiceEntry;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.controlapp.services.ServicesPagerAdapter;
import com.selrono.controlapp.services.ServicesStatusUpdatedEvent;
import com.selrono.controlapp.services.customscreen.CustomScreenActivity;
import com.selrono.controlapp.services.customscreen.ScreenIndexSheetItem;
import com.selrono.controlapp.services.security.locks.DoorLockMicroInteractionFragment;
import com.selrono.controlapp.services.security.locks.GarageDoorMicroInteractionFragment;
import com.selrono.controlapp.utilities.ActivityFeedUtils;
import com.selrono.controlapp.utilities.MicroInteractionUtils;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.controlapp.utilities.SingleClickHelper;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.UIManifest;
import com.selrono.core.data.customscreens.ScreenIndex;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.discovery.bluetooth.SavantBTDevice;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.pager.SavantViewPager;
import com.selrono.elements.utillities.ClimateUtils;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.BottomSheetSimple;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.slidelayouts.TransitionDraggableLayout;
import com.selrono.uielements.views.PagerRecyclerIndicator;
import com.selrono.uielements.views.PagerRecyclerView;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Acts as listener for tile clicks, bottom-sheet picks, toolbar buttons, feed clicks and the
 * host's data-loaded callback. The host must be a HomeActivity, because onAttach, onDestroy and
 * several handlers cast getActivity() to it.
 */
public class RoomDetailFragment extends SavantFragment implements ServicesPagerAdapter.ServicesItemClickListener,
        BottomSheetSimple.BottomSheetListener<DeviceItem>, SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener, HomeActivity.OnDataLoadedListener {
    private static final String TAG = RoomDetailFragment.class.getSimpleName();

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String CURRENT_ROOM = "current_room";
    private static final String PAGE = "page";
    private static final String DIRTY_STATE = "dirty_state";

    /**
     * Delay in milliseconds before replacing activity text that is already on screen, so quick
     * successive messages collapse into the last one.
     */
    private static final int ACTIVITY_FEED_BACKOFF = 400;

    /**
     * A null room stands for the whole home: the label shows the alias or the home string, and the
     * dock lists all services.
     */
    private Room mRoom;

    /**
     * True until the first dock load. While it is true, onCreateView hides the dock and indicator,
     * and loadServicesDock reveals them once after a 150 ms delay.
     */
    private boolean mFirstLayout = true;
    private HomeImageHelper mImageHelper;
    private ServicesPagerAdapter mAdapter;
    private PagerRecyclerView mServiceRecycler;
    private PagerRecyclerIndicator mIndicator;
    private SavantViewPager mPanelPager;
    private SavantFontTextView mRoomLabel;
    private SavantFontTextView mLabelMessage;
    private SavantFontTextView mLabelSubMessage;
    private AudioBarAnimationView mNowPlayingIcon;
    private RelativeLayout mActivityLayout;

    //Data saved across layout recreation.
    private int currentPage;
    /**
     * Shared by tile taps and feed taps, so a tap on either one can block a quick second tap on
     * the other.
     */
    private SingleClickHelper singleClickHelper = new SingleClickHelper();

    /**
     * Created in onCreate; onDestroy drops its pending messages and nulls it.
     */
    private Handler mHandler;

    //Discovery updates to activity feed
    private boolean mDiscoveryLock = true;
    /**
     * BLE devices reported as found and not yet lost; duplicates are skipped on add.
     */
    private ArrayList<SavantBTDevice> mBTDevices;

    //Tap counter for opening the development area
    private int roomLabelTaps = 0;
    /**
     * Receives refresh requests from service updates; the subscription made in onResume throttles
     * them so the adapter is notified at most once per 500 ms window.
     */
    private PublishSubject<Boolean> dataSetEventNotifier;
    /**
     * Created in each onResume and disposed in onPause, so it relies on the normal
     * resume-before-pause order.
     */
    private Disposable dataSetEventSubscription;
    /**
     * Set when a service update arrives while this panel is visible; cleared by loadServicesDock;
     * kept across recreation.
     */
    private boolean mDirtyServiceDock = false;


    /**
     * The runnable is created once so the same instance can be posted on and removed from
     * mRoomLabel by removeCallbacks.
     */
    public RoomDetailFragment() {

        mActivityFeedRunnable = () -> updateMessageLabels();
    }

    /**
     * Registers for the host's data-loaded callback; onDestroy clears it again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeActivity) activity).setOnDataLoadedListener(this);
    }

    /**
     * While this panel is visible, the enclosing pager ignores touches on pager_container, so
     * horizontal swipes in the service dock do not page the panels.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mPanelPager != null) {
            if (isVisibleToUser)
                mPanelPager.addIgnoreTouchEventResId(R.id.pager_container);
            else
                mPanelPager.removeIngoreTouchEventResId(R.id.pager_container);
        }
        // Refresh service dock after it's finished swiping away from the area.
        if (mDirtyServiceDock && !isVisibleToUser && isResumed())
            loadServicesDock();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onDestroy clears and nulls this handler.
        mHandler = new Handler();
        mImageHelper = new HomeImageHelper(0, true);
        // The number of tiles per dock page comes from a resource integer.
        mAdapter = new ServicesPagerAdapter(getResources().getInteger(R.integer.services_pager_items_count), true);
        // On first creation mRoom is still null here; loadServicesDock sets the room again on
        // every load.
        mAdapter.setRoom(mRoom);
        mAdapter.setListener(this);

        // Restores the page, room and dirty flag written by onSaveInstanceState.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(PAGE);
            mRoom = savedInstanceState.getParcelable(CURRENT_ROOM);
            mDirtyServiceDock = savedInstanceState.getBoolean(DIRTY_STATE);
        }

        mBTDevices = new ArrayList<>();
        dataSetEventNotifier = PublishSubject.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_details, container, false);

        // The container is assumed to be the SavantViewPager that hosts the panels; any other
        // parent fails this cast.
        mPanelPager = (SavantViewPager) container;

        mServiceRecycler = view.findViewById(R.id.servicesRecycler);
        // Hidden on first layout until the first dock load shows it.
        mServiceRecycler.setVisibility(mFirstLayout ? View.GONE : View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mServiceRecycler.setLayoutManager(layoutManager);
        mServiceRecycler.setAdapter(mAdapter);

        mIndicator = view.findViewById(R.id.indicator);
        mIndicator.setVisibility(mFirstLayout ? View.GONE : View.VISIBLE);
        mIndicator.setRecyclerView(mServiceRecycler);

        final SavantToolbar toolbar = view.findViewById(R.id.tool_bar);
        setupToolbar(toolbar);

        // Follow the currently selected room; a changed selection starts again at the first page.
        final Room currentRoomSelection = Savant.context.getRoom();
        // EqualsBuilder treats two nulls as equal, so staying on the whole home keeps the saved
        // page. For example, a restored Kitchen room with Den now selected becomes Den, starting
        // on page 0.
        if (!new EqualsBuilder().append(mRoom, currentRoomSelection).isEquals()) {
            mRoom = currentRoomSelection;
            currentPage = 0; // reset current page
        }

        mRoomLabel = view.findViewById(R.id.room_label);
        mRoomLabel.setOnClickListener(this::onRoomLabelTapped);
        // The room name is shown when a room is set; otherwise the UI manifest's home-screen alias
        // is used if it is non-empty, else the home string.
        if (mRoom != null) {
            mRoomLabel.setText(mRoom.name);
        } else {
            String roomAlias = null;
            SavantData savantData = Savant.control.getData();
            if (savantData != null) {
                UIManifest.Settings settings = savantData.getUIManifestSettings();
                if (settings != null) {
                    String alias = settings.homeScreenAlias;
                    if (alias != null && !alias.isEmpty()) {
                        roomAlias = settings.homeScreenAlias;
                    }
                }
            }
            mRoomLabel.setText(TextUtils.isEmpty(roomAlias) ? getString(R.string.home) : roomAlias);
        }
        // Replaces the daylight child fragment on every view creation.
        setupDaylightStatusBar();

        // Records an analytics event saying whether the loaded room image file exists.
        mImageHelper.setImageUpdateListener((imgFile) ->
                AppAnalytics.recordHomeScreenEvent(mRoom, imgFile != null && imgFile.exists())
        );
        mImageHelper.setImageTarget(view.findViewById(R.id.room_image));

        mActivityLayout = view.findViewById(R.id.activity_feed);
        mActivityLayout.setOnClickListener(this);

        mLabelMessage = view.findViewById(R.id.tvMessage);
        mLabelSubMessage = view.findViewById(R.id.tvIsPlaying);
        mNowPlayingIcon = view.findViewById(R.id.ivNowPlayingIcon);
        // Fills the feed right away, before bus events start arriving in onResume.
        refreshActivityFeed();

        return view;
    }

    /**
     * Counts taps on the room label. After three taps the log says 2 more; the fifth tap opens the
     * dev features screen, resets the count to 0, and the log then reads 5 more.
     */
    private void onRoomLabelTapped(View label) {
        roomLabelTaps++;
        // Every fifth tap opens the development area.
        if (roomLabelTaps >= 5) {
            new ScreenBuilder(DevFeaturesFragment.class).withActivity(BaseFragmentActivity.class)
                    .withAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom_fast).build().startActivity(requireContext());

            roomLabelTaps = 0;
        }
        Log.d("AndroidDev", (5 - roomLabelTaps) + " more taps for development area");
    }

    /**
     * The throttled subscription is made before bus registration so that onNext calls from bus
     * events have a live subscriber.
     */
    @Override
    public void onResume() {
        super.onResume();
        subscribeToDataSetEvents();
        Savant.bus.register(this);
        mAdapter.onResume();
        refreshActivityFeed();
        loadServicesDock();
    }

    /**
     * Disposing drops any throttled refresh still pending. The recycler's page is saved so that
     * onSaveInstanceState and the first-layout reveal can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        unsubscribeToDataSetEvents();
        Savant.bus.unregister(this);
        mAdapter.onPause();
        currentPage = mServiceRecycler.getCurrentPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(PAGE, currentPage);
        outState.putParcelable(CURRENT_ROOM, mRoom);
        outState.putBoolean(DIRTY_STATE, mDirtyServiceDock);
    }

    /**
     * The feed runnable is posted on mRoomLabel, so it must be removed there before the view goes
     * away.
     */
    @Override
    public void onDestroyView() {
        mImageHelper.setImageUpdateListener(null);
        mRoomLabel.removeCallbacks(mActivityFeedRunnable);
        super.onDestroyView();
    }

    /**
     * Clears the data-loaded listener set in onAttach and drops pending handler work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ((HomeActivity) getActivity()).setOnDataLoadedListener(null);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Returns the parent only when it is a HomePanelFragment, otherwise null; the toolbar handlers
     * then do nothing.
     */
    private HomePanelFragment getHomePanel() {
        return (getParentFragment() != null && getParentFragment() instanceof HomePanelFragment) ?
                (HomePanelFragment) getParentFragment() : null;
    }

    /**
     * The left button opens the settings panel, the right button opens the scenes panel, and the
     * center button collapses the host's room screen.
     */
    @Override
    public void onToolbarItemClicked(View item, SavantToolbar.ButtonType type) {
        switch (type) {
            case LEFT:
                if (getHomePanel() != null) {
                    getHomePanel().setCurrentPanel(HomePanelFragment.Panel.SETTINGS);
                }
                break;
            case RIGHT:
                if (getHomePanel() != null) {
                    getHomePanel().setCurrentPanel(HomePanelFragment.Panel.SCENES);
                }
                break;
            case CENTER:
                ((HomeActivity) getActivity()).toggleRoomScreen(TransitionDraggableLayout.State.COLLAPSED);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_feed)
            onActivityFeedButtonClicked();
    }

    /**
     * throttleLast emits only the latest value at the end of each 500 ms window, on the main
     * thread. For example, three updates within 200 ms cause one notifyDataSetChanged; false
     * values cause none.
     */
    private void subscribeToDataSetEvents() {
        dataSetEventSubscription = dataSetEventNotifier
                .throttleLast(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) // Throttle adapter refreshes.
                .subscribe(shouldRefresh -> {
                    if (shouldRefresh) {
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void unsubscribeToDataSetEvents() {
        dataSetEventSubscription.dispose();
    }

    /**
     * Refreshes when showing the whole home, or when the event lists this room.
     */
    @Subscribe
    public void onNowPlayingMetadataUpdate(NowPlayingMetadataEvent event) {
        if (mRoom == null || (event.rooms.contains(mRoom))) {
            refreshActivityFeed();
        }
    }

    /**
     * Only progress events of type 3 refresh the feed; all other types are ignored.
     */
    @Subscribe
    public void onProgressUpdated(NowPlayingProgressEvent progressEvent) {
        if (progressEvent.type == 3) {
            refreshActivityFeed();
        }
    }

    /**
     * Service status changes may alter both the tile contents and the now-playing text.
     */
    @Subscribe
    public void onServicesUpdatedEvent(ServicesStatusUpdatedEvent event) {
        // Reload the dock right away only while it isn't visible; otherwise mark it dirty.
        if (!this.getUserVisibleHint()) {
            loadServicesDock();
        } else {
            mDirtyServiceDock = true;
        }
        // Tile redraws go through the throttled subject and are skipped while the dock is empty.
        if (mAdapter.getItemCount() > 0) {
            dataSetEventNotifier.onNext(true);
        }
        refreshActivityFeed();
    }

    /**
     * Ignored while mDiscoveryLock is set.
     */
    @Subscribe
    public void onEDMComponentsDiscoveryUpdate(EDMDiscoveredComponentsUpdateEvent event) {
        if (mDiscoveryLock)
            return;

        refreshActivityFeed();
    }

    @Subscribe
    public void onDeviceDiscoveryUpdate(BLEDeviceDiscoveryEvent discoveryEvent) {
        if (mDiscoveryLock)
            return;

        // Type 1 adds a device not yet held; any other type removes a held device. The feed
        // refreshes only when the set actually changes.
        if (discoveryEvent.type == 1) {
            if (!mBTDevices.contains(discoveryEvent.device)) {
                Log.d(TAG, "device found " + discoveryEvent.device);
                mBTDevices.add(discoveryEvent.device);
                refreshActivityFeed();
            }
        } else {
            if (mBTDevices.contains(discoveryEvent.device)) {
                Log.d(TAG, "device lost " + discoveryEvent.device);
                mBTDevices.remove(discoveryEvent.device);
                refreshActivityFeed();
            }
        }

    }

    /**
     * Only device state events of type 0 refresh the feed.
     */
    @Subscribe
    public void onDeviceStateUpdate(DeviceStateUpdateEvent deviceStateEvent) {
        if (deviceStateEvent.type == 0) {
            refreshActivityFeed();
        }
    }

    @Subscribe
    public void onOAuthEvent(OAuthAuthorizedEvent event) {
        refreshActivityFeed();
    }

    /**
     * Called by HomeActivity once its home data is loaded, so the dock can fill from it.
     */
    @Override
    public void onDataLoadFinished() {
        loadServicesDock();
    }

    /**
     * Checks run in a fixed order and the first match wins: the click debounce, whole-home music
     * streamers (feature level 9 or higher with more than one device), the generic picker check,
     * climate, pool/spa, triggers, custom screens, and finally the first device.
     */
    @Override
    public void onServiceItemClicked(final ServiceEntry entry) {
        // Lock services items from multiple clicks quickly
        if (!singleClickHelper.isClickAllowed())
            return;

        final List<DeviceItem> devices = entry.devices;
        final BottomSheetSimple pickerDialog = BottomSheetSimple.getActiveDialog(getActivity().getSupportFragmentManager());

        // In whole-home view with several music devices, this opens the streamer list instead of a
        // single service.
        if (mRoom == null && Savant.control.getFeatureLevel() >= 9 && ServiceTypes.isSavantMusic(entry.getSavantDevice()) && entry.devices.size() > 1) {
            ServicesUtils.launchMusicStreamers(getActivity());
            return;
        }

        // Returns when ServicesUtils decided a device picker is needed; it receives the active
        // sheet so it can work with one that is already showing.
        if (ServicesUtils.mustShowPickerToSelectDevices(getActivity(), pickerDialog, this, entry)) {
            return;
        }

        // In a room, the first device whose first service maps to a known climate entity is
        // launched; if none does, nothing launches and a message is logged.
        if (devices.size() >= 1 && ServiceGrouping.isClimateService(entry.getSavantDevice().serviceID, true)) {
            if (mRoom != null) {
                boolean serviceIsNotFound = true;
                for (DeviceItem item : devices) {
                    Service service = item.device.getFirstService();
                    if (ClimateUtils.getEntityForService(service, ((HomeActivity) getActivity()).getHomeData().getAllClimateEntities()) != null) {
                        ServicesUtils.launchRoomService(getActivity(), item.device, item.completeDevice, null, item.status, false, true, false, false);
                        serviceIsNotFound = false;
                        break;
                    }
                }

                if (serviceIsNotFound) {
                    Log.d(TAG, "Could not find Entity for Service");
                }
            } else {

                // Builds one picker item per climate entity, keyed by entity label. Each entity
                // takes the device whose first service ID matches its own; if none matches, it
                // keeps the previously chosen device, starting with the first. Entities sharing a
                // label keep only the last one.
                Map<String, DeviceItem> entityItemMap = new HashMap<>();
                List<SavantEntities.HVACEntity> entities = ((HomeActivity) getActivity()).getHomeData().getAllClimateEntities();

                DeviceItem device = devices.get(0);
                Service service;
                boolean deviceMatchesEntity;
                for (SavantEntities.HVACEntity entityItem : entities) {

                    service = device.device.getFirstService();
                    // Example: entities A (service 1) and B (service 2) with devices d1 (service
                    // 1) and d2 (service 2) give A to d1 and B to d2. That is two items, so the
                    // picker is shown.
                    deviceMatchesEntity = service.serviceID.equals(entityItem.service.serviceID);

                    if (!deviceMatchesEntity) {
                        for (DeviceItem deviceItem : devices) {
                            service = deviceItem.device.getFirstService();
                            deviceMatchesEntity = service.serviceID.equals(entityItem.service.serviceID);
                            if (deviceMatchesEntity) {
                                device = deviceItem;
                                break;
                            }
                        }
                    }
                    DeviceItem deviceItem = new DeviceItem(device.device);
                    deviceItem.scopeLabel = entityItem.label;
                    entityItemMap.put(deviceItem.scopeLabel, deviceItem);
                }

                List<DeviceItem> items = new ArrayList<>(entityItemMap.values());
                // Sorted by DeviceItem's natural ordering so the picker order is stable.
                Collections.sort(items);

                // A single entity launches directly with its label as scope; more than one shows
                // the picker.
                if (items.size() == 1) {
                    DeviceItem item = items.get(0);
                    ServicesUtils.launchHomeService(getActivity(), item.device, item.completeDevice, item.scopeLabel, null, null, item.status, false, true, false);
                } else {
                    ServicesUtils.showPickerToSelectDevices(getActivity(), pickerDialog, this, items);
                }

            }
        } else if (devices.size() > 1 && ServiceTypes.isPoolSpa(entry.getSavantDevice())) {
            if (Savant.context.getRoom() != null) {
                DeviceItem device = devices.get(0);
                ServicesUtils.launchRoomService(getActivity(), device.device, device.completeDevice, null, device.status, false, true, false, false);
            } else {
                ServicesUtils.showPickerToSelectDevices(getActivity(), pickerDialog, this, devices);
            }
        } else if (devices.size() >= 1 && ServiceTypes.isTrigger(entry.getSavantDevice())) {
            // Collects every service of every trigger device, plus the set of distinct zones, to
            // pass as launch extras.
            Set<String> scopes = new HashSet<>();
            List<Service> services = new ArrayList<>();
            for (DeviceItem listDeviceItem : devices) {
                for (Service service : listDeviceItem.device.services) {
                    scopes.add(service.zone);
                    services.add(service);
                }
            }

            Bundle extras = new Bundle();
            // These casts require entry.devices to be an ArrayList; services is always one here.
            extras.putParcelableArrayList("services", (ArrayList<Service>) services);
            extras.putStringArrayList("scopes", new ArrayList<>(scopes));
            extras.putParcelableArrayList("device_items", (ArrayList<DeviceItem>) devices);

            // One zone, or a room view, launches the room service; triggers spread over several
            // zones in whole-home view launch the home service instead.
            if (scopes.size() == 1 || mRoom != null) {
                DeviceItem item = devices.get(0);
                ServicesUtils.launchRoomService(getActivity(), item.device, item.completeDevice, extras, item.status, false, true, false, false);
            } else {
                DeviceItem item = devices.get(0);
                ServicesUtils.launchHomeService(getActivity(), item.device, item.completeDevice, item.scopeLabel, extras, null, item.status, false, true, false);
            }

        } else if (entry instanceof CustomScreenEntry) {
            launchCustomScreenService((CustomScreenEntry) entry);
        } else if (!devices.isEmpty()) {

            if (mRoom != null) {
                DeviceItem item = devices.get(0);
                ServicesUtils.launchRoomService(getActivity(), item.device, item.completeDevice, null, item.status, false, true, false, false);
            } else {
                DeviceItem item = devices.get(0);
                ServicesUtils.launchHomeService(getActivity(), item.device, item.completeDevice, item.scopeLabel, null, null, item.status, false, true, false);
            }
        }
    }

    /**
     * Does nothing for a null entry or when there are no screen indices. One index launches
     * directly; several show a bottom sheet, and the chosen index launches with the same service
     * zone.
     */
    private void launchCustomScreenService(CustomScreenEntry entry) {
        if (entry == null) return;

        List<ScreenIndex> indices = entry.getIndices();
        if (indices == null || indices.isEmpty()) return;

        final String zone = entry.getService().zone;
        if (indices.size() == 1) {
            CustomScreenActivity.launch(getActivity(), indices.get(0), zone);
        } else {
            List<ScreenIndexSheetItem> sheetItems = getSheetItems(indices);
            BottomSheetSimple<ScreenIndexSheetItem> dialog = new BottomSheetSimple<>();
            // Sheet sizes are given in layout rows and columns through DimenUtils, so they scale
            // with the device grid.
            dialog.setSheetItems(sheetItems).setItemHeight(DimenUtils.rows(getActivity(), 6))
                    .setItemTextSize(getResources().getDimensionPixelSize(R.dimen.body))
                    .setListDividerMargin(DimenUtils.columns(getActivity(), 4))
                    .setListFadeLength(DimenUtils.rows(getActivity(), 2))
                    .setListMarginTop(DimenUtils.rows(getActivity(), 28))
                    .setListMarginBottom(DimenUtils.rows(getActivity(), 3))
                    .setListener(item -> CustomScreenActivity.launch(getActivity(), item.getIndex(), zone));
            dialog.show(getChildFragmentManager(), "Screen Indices");
        }
    }

    /**
     * Wraps each index in a sheet item, keeping the list order.
     */
    private List<ScreenIndexSheetItem> getSheetItems(List<ScreenIndex> indices) {
        int count = indices.size();
        List<ScreenIndexSheetItem> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(new ScreenIndexSheetItem(indices.get(i)));
        }
        return items;
    }

    /**
     * Always returns true, so the long press is consumed even when no dialog appears. The room
     * argument picks the whole-home or per-room branch, while the per-room maps are looked up with
     * mRoom.
     */
    @Override
    public boolean onServiceItemLongClicked(final ServiceEntry entry, View view, final Room room) {
        if (getActivity() != null && isVisible() && entry.getSavantDevice() != null) {
            if (ServiceGrouping.isClimateService(entry.getSavantDevice().serviceID, true)) {
                ArrayList<MicroInteractionClimateFragment.EntityItem> items;
                if (room == null) {
                    items = MicroInteractionUtils.getValidClimateItems(((HomeActivity) getActivity()).getHomeData().getAllClimateEntities());
                } else {
                    items = MicroInteractionUtils.getValidClimateItems(((HomeActivity) getActivity()).getHomeData().getRoomToClimateEntities().get(mRoom));
                }
                // No climate dialog is shown when no valid climate items are found.
                if (!items.isEmpty()) {
                    MicroInteractionClimateFragment.newInstance(items, view)
                            .show(getActivity().getSupportFragmentManager(), null);
                }
            } else if (ServiceGrouping.isDoorLock(entry.getSavantDevice().serviceID)) {
                ArrayList<SavantEntities.DoorLockEntity> doorLocks = new ArrayList<>();
                if (room == null) {
                    // A null entity list, or a room with no map entry, makes addAll throw; this is
                    // caught, so nothing is shown and only a log line is written.
                    try {
                        doorLocks.addAll(((HomeActivity) getActivity()).getHomeData().getAllDoorLockEntities());
                        DoorLockMicroInteractionFragment.newInstance(doorLocks, view, true)
                                .show(getActivity().getSupportFragmentManager(), null);
                    } catch (NullPointerException e) {
                        Log.d(TAG, "onServiceItemLongClicked: No Door Lock Entities found.");
                    }
                } else {
                    try {
                        doorLocks.addAll(((HomeActivity) getActivity()).getHomeData().getRoomToDoorLockEntities().get(mRoom));
                        DoorLockMicroInteractionFragment.newInstance(doorLocks, view, false)
                                .show(getActivity().getSupportFragmentManager(), null);
                    } catch (NullPointerException e) {
                        Log.d(TAG, "onServiceItemLongClicked: No Door Lock Entities found.");
                    }
                }
            } else if (ServiceGrouping.isGarage(entry.getSavantDevice().serviceID)) {
                ArrayList<SavantEntities.GarageEntity> garages = new ArrayList<>();
                if (room == null) {
                    try {
                        garages.addAll(((HomeActivity) getActivity()).getHomeData().getAllGarageEntities());
                        GarageDoorMicroInteractionFragment.newInstance(garages, view)
                                .show(getActivity().getSupportFragmentManager(), null);
                    } catch (NullPointerException e) {
                        Log.d(TAG, "onServiceItemLongClicked: No Garage Door Entities found.");
                    }
                } else {
                    try {
                        garages.addAll(((HomeActivity) getActivity()).getHomeData().getRoomToGarageEntities().get(mRoom));
                        GarageDoorMicroInteractionFragment.newInstance(garages, view)
                                .show(getActivity().getSupportFragmentManager(), null);
                    } catch (NullPointerException e) {
                        Log.d(TAG, "onServiceItemLongClicked: No Garage Door Entities found.");
                    }
                }
            } else {
                // Other services use the generic micro-interaction, whose actions are sent as
                // requests scoped to the given room.
                MicroInteractionUtils.showMicroInteraction(getActivity().getSupportFragmentManager(), entry, room, view,
                        (v, state) -> MicroInteractionUtils.sendRequest(v, state, room));
            }
        }
        return true;
    }

    //Bottom sheet callback
    @Override
    public void onSheetItemSelected(DeviceItem item) {
        if (mRoom != null) {
            ServicesUtils.launchRoomService(getActivity(), item.device, item.completeDevice, null, item.status, false, true, false, true);
        } else {
            ServicesUtils.launchHomeService(getActivity(), item.device, item.completeDevice, item.scopeLabel, null, null, item.status, false, true, true);
        }
    }

    /**
     * Taps are acted on only while now-playing text exists, that is, while the band is shown. The
     * second feed line tells the launcher whether a sub-message was displayed.
     */
    private void onActivityFeedButtonClicked() {
        // Only call event if band is shown
        if (!TextUtils.isEmpty(mNowPlayingString)) {
            if (!singleClickHelper.isClickAllowed())
                return;

            boolean hasSubMessage = !TextUtils.isEmpty(mLabelSubMessage.getText());
            HomeDataHelper homeDataHelper = ((HomeActivity) getActivity()).getHomeData();
            ActivityFeedUtils.launchServiceCurrentlyPlaying(getActivity(), homeDataHelper, mRoom, hasSubMessage);
        }
    }

    // Holds the current activity message.
    private String mCurrentMessage1;
    /**
     * Messages waiting to be rendered by mActivityFeedRunnable; they are set only when the primary
     * text changes.
     */
    private String mCurrentMessage2;
    /**
     * Latest primary now-playing text; when it is empty, the band is hidden and feed taps are
     * ignored.
     */
    private String mNowPlayingString;
    private Runnable mActivityFeedRunnable;
    private boolean mShowNowplaying;
    /**
     * updateMessageLabels uses this to pause or resume the animated icon.
     */
    private boolean mIsPaused; // Whether the now playing audio is paused.

    /**
     * getNowPlayingMessage returns the primary and secondary texts plus a paused flag. A non-null
     * secondary text marks the feed as playing, which shows the animated icon.
     */
    private void refreshActivityFeed() {
        Pair<Pair<String, String>, Boolean> playingInfo = ActivityFeedUtils.getNowPlayingMessage(getActivity(), mRoom);
        Pair<String, String> playingParams = playingInfo.first;
        mNowPlayingString = playingParams.first;
        if (!TextUtils.isEmpty(mNowPlayingString)) {
            setActivityMessage(mNowPlayingString, playingParams.second, playingParams.second != null, playingInfo.second);
        } else {
            showActivityLayout(false);
        }

    }

    /**
     * Rebuilds the dock from the host's home data. A room with a non-empty room map gets its own
     * services; otherwise all services are used. Null data leaves the dock empty, and a missing
     * activity skips the reload entirely.
     */
    private void loadServicesDock() {
        HomeActivity activity = (HomeActivity) getActivity();

        if (activity == null)
            return;
        HomeDataHelper data = activity.getHomeData();

        mAdapter.clear();

        if (data != null) {
            mAdapter.setRoom(mRoom);

            if (mRoom != null && !data.getRoomToServices().isEmpty()) {
                mAdapter.addAll(data.getServicesForRoom(mRoom));
            } else if (!data.getAllServices().isEmpty()) {
                mAdapter.addAll(data.getAllServices());
            }
        }

        mAdapter.notifyDataSetChanged();
        // The dock now matches the data, so no reload is pending.
        mDirtyServiceDock = false;
        // Only the first load after creation reveals the dock. The 150 ms delay lets the adapter
        // lay out before the saved page is restored.
        if (mFirstLayout && mServiceRecycler != null) {
            mFirstLayout = false;

            mServiceRecycler.postDelayed(() -> {
                mIndicator.setVisibility((mAdapter.getItemCount() >= 0) ? View.VISIBLE : View.GONE);
                mServiceRecycler.setVisibility((mAdapter.getItemCount() >= 0) ? View.VISIBLE : View.GONE);
                mServiceRecycler.setCurrentPage(currentPage);
            }, 150);
        }
    }

    /**
     * A new primary text replaces the stored messages and cancels any pending render. An empty
     * label renders at once; otherwise the render waits 400 ms. For example, with A shown, B
     * arriving and then C 100 ms later cancels B, and only C appears.
     */
    private void setActivityMessage(String message1, String message2, boolean isPlaying, boolean isPaused) {
        if (!TextUtils.isEmpty(message1)) {
            mShowNowplaying = isPlaying;
            mIsPaused = isPaused;

            // The label holds HTML rendered by Html.fromHtml, so text containing markup never
            // equals its rendered form and always counts as new.
            if (!message1.equals(mLabelMessage.getText().toString())) {
                mCurrentMessage1 = message1;
                mCurrentMessage2 = message2;
                mRoomLabel.removeCallbacks(mActivityFeedRunnable);
            }

            // An empty label means the band was just cleared by showActivityLayout(false), so
            // there is no old text to hold on screen.
            if (mLabelMessage.getText().length() == 0) {
                mActivityFeedRunnable.run();
            } else {
                mRoomLabel.postDelayed(mActivityFeedRunnable, ACTIVITY_FEED_BACKOFF);
            }

        } else {
            showActivityLayout(false);
        }
    }

    /**
     * Makes the band visible, renders the primary text as HTML, and selects the label so its
     * marquee can run.
     */
    private void updateMessageLabels() {
        showActivityLayout(true);

        Spanned message1Html = Html.fromHtml(mCurrentMessage1);
        mLabelMessage.setText(message1Html);
        mLabelMessage.setSelected(true);

        // With a sub-message, the primary text is one marquee line above it; without one, the
        // primary text may wrap to two lines, ends in an ellipsis, and the sub-label is hidden.
        if (!TextUtils.isEmpty(mCurrentMessage2)) {
            mLabelMessage.setSingleLine();
            mLabelMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);

            mLabelSubMessage.setVisibility(View.VISIBLE);
            mLabelSubMessage.setText(mCurrentMessage2);
        } else {
            mLabelMessage.setSingleLine(false);
            mLabelMessage.setMaxLines(2);
            mLabelMessage.setEllipsize(TextUtils.TruncateAt.END);
            mLabelSubMessage.setText(mCurrentMessage2);

            mLabelSubMessage.setVisibility(View.GONE);
        }

        // The bars animation shows only while playing, and it follows the paused flag.
        mNowPlayingIcon.setVisibility(mShowNowplaying ? View.VISIBLE : View.GONE);
        if (mShowNowplaying) {
            if (mIsPaused) {
                mNowPlayingIcon.pause();
            } else {
                mNowPlayingIcon.resume();
            }
        }
    }

    /**
     * Puts a new DaylightStatusFragment into its container through the child fragment manager.
     */
    private void setupDaylightStatusBar() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment daylightStatus = new DaylightStatusFragment();
        transaction.replace(R.id.daylight_fragment_container, daylightStatus);

        transaction.commit();
    }

    /**
     * Showing the band shrinks the room label's bottom margin to row02, but only when the band was
     * not yet visible. Hiding it cancels any pending render, clears both labels so the next
     * message renders at once, and restores the row08 margin.
     */
    private void showActivityLayout(boolean isShow) {
        if (isShow) {
            RelativeLayout.LayoutParams layoutParams;
            if (mActivityLayout.getVisibility() != View.VISIBLE) {
                layoutParams = (RelativeLayout.LayoutParams) mRoomLabel.getLayoutParams();
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.row02);
                mRoomLabel.setLayoutParams(layoutParams);
                mActivityLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mRoomLabel.removeCallbacks(mActivityFeedRunnable);

            mLabelMessage.setText(null);
            mLabelSubMessage.setText(null);

            if (mActivityLayout.getVisibility() != View.GONE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRoomLabel.getLayoutParams();
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.row08);
                mRoomLabel.setLayoutParams(layoutParams);
                mActivityLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The center text shows the rooms string; clicks on all three buttons go to
     * onToolbarItemClicked.
     */
    private void setupToolbar(SavantToolbar toolbar) {
        toolbar.withCenterText(getString(R.string.rooms), null, true);

        toolbar.withLeftText(R.string.settings, true);
        toolbar.withRightText(R.string.scenes, true);

        toolbar.setListener(this);
    }

}

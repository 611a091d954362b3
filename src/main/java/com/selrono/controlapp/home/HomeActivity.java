/*
 * Runs the home screen: a grid of rooms with their services, a draggable layer that expands into a
 * per-room HomePanelFragment, and a group selector that filters which rooms the grid shows. A
 * loader fills the long-lived HomeDataHelper. That helper then feeds the room adapter, and the
 * GroupSelectorPresenter drives the selector through the GroupSelectorView methods. Bus events
 * refresh single rows directly, or the whole grid through a throttled subject. Screen sync events
 * from the base activity pass provideSyncCriteria before pinToScreen selects the room, panel or
 * service screen. Setup is split by lifecycle: bus and helper in onStart/onStop, the throttled
 * refresh subscription in onResume/onPause.
 */
package com.selrono.controlapp.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.Savant;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.events.states.service.ServicesOrderUpdateEvent;
import com.selrono.control.utility.ListUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.dialogs.MicroInteractionClimateFragment;
import com.selrono.controlapp.framework.connection.ConnectionMonitor;
import com.selrono.controlapp.notifications.IntentNavigation;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.rooms.RoomMenuAdapter;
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
import com.selrono.controlapp.utilities.MicroInteractionUtils;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.controlapp.utilities.SingleClickHelper;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.customscreens.ScreenIndex;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.images.SavantImageManager;
import com.selrono.elements.utillities.ClimateUtils;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.itemDecoration.SpacesItemDecoration;
import com.selrono.layoutmanagers.WrapLinearLayoutManager;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.BottomSheetSimple;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.slidelayouts.TransitionDraggableLayout;
import com.selrono.uielements.views.ShadowRecyclerView;
import com.squareup.otto.Subscribe;
import com.evrino.mvi.di.MviViewModelFactory;
import com.evrino.mvi.di.MviViewModelFactoryOwner;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollState;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import savant.savantmvp.model.servicesync.ActionConfig;
import savant.savantmvp.model.servicesync.SyncEvent;

/**
 * Acts as the listener for its own adapters, pager, toolbar, bottom sheets and loader, so most
 * public methods here are callbacks invoked by those components rather than by other screens.
 */
@SuppressWarnings("unchecked")
public class HomeActivity extends ControlActivity implements
        RoomMenuAdapter.RoomMenuCallbacks,
        TransitionDraggableLayout.PageTransformer,
        ServicesPagerAdapter.ServicesItemClickListener,
        BottomSheetSimple.BottomSheetListener<DeviceItem>,
        LoaderManager.LoaderCallbacks<HomeDataHelper>,
        SavantToolbar.OnToolbarItemClickedListener,
        GroupSelectorView,
        RoomGroupSelectorAdapter.GroupSelectionCallback,
        MviViewModelFactoryOwner {

    public static final String EXTRA_SHOW_DIRTY_CONFIG_DIALOG = "extra_show_dirty_config_dialog";

    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Filled by appComponent.inject in onCreate and handed out through getViewModelFactory.
     */
    @Inject
    @NonNull
    public MviViewModelFactory viewModelFactory;

    @Override
    public MviViewModelFactory getViewModelFactory() {
        return viewModelFactory;
    }

    /**
     * The loader id ties initLoader in onCreate to the callbacks below. SHORT_FADE and ANIM_LENGTH
     * are animation durations in milliseconds. OVER_SCROLL_THRESHOLD is compared against dp values
     * produced by pxToDp.
     */
    private static final int LOADER_ID = 10;
    private static final long SHORT_FADE = 150;
    private static final long ANIM_LENGTH = 300;
    private static final float OVER_SCROLL_THRESHOLD = 64;
    private GroupSelectorPresenter presenter;

    private ShadowRecyclerView mRoomRecyclerView;
    private GridLayoutManager mLayoutManager;
    private TransitionDraggableLayout mPager;
    private SavantToolbar mToolbar;
    private SavantFontTextView mGroupLabel;
    private RecyclerView mGroupRecycler;
    private View mToolbarDivider;

    private RoomMenuAdapter mAdapter;
    private RoomGroupSelectorAdapter mRoomGroupAdapter;
    private OnDataLoadedListener mDataListener;
    private HomeDataHelper mHomeData;
    /**
     * Running sum of every vertical scroll delta since the last showRooms reset, in pixels;
     * toggleGroupSelector uses it to snap the grid to a row boundary.
     */
    private int mRoomScrollOffset;

    private IOverScrollDecor mVertOverScrollEffect;
    /**
     * Set from the "navigating_from_room" extra of each new intent; while true, a HOME pin request
     * passes the sync criteria even if home is already showing.
     */
    private boolean roomScreenToggleNeeded = false;

    /**
     * Requests for a full grid refresh; only true values cause notifyDataSetChanged, and the
     * subscription exists only between onResume and onPause.
     */
    private PublishSubject<Boolean> notifyDataSetChangedEventNotifier;

    private CompositeDisposable dataSetChangedSubscriptions;

    /**
     * Gates onServiceItemClicked so rapid repeated taps do not launch several service screens.
     */
    private SingleClickHelper singleClickHelper = new SingleClickHelper();

    /**
     * Injected in onCreate and attached to this activity at the end of it.
     */
    @Inject
    public ConnectionMonitor connectionMonitor;

    @Override
    protected boolean allowVolumeRockers() {
        return true;
    }

    /**
     * Volume keys fall back to the home context only when no room is selected in the shared
     * context.
     */
    @Override
    protected boolean useVolumeHomeContextFallback() {
        return Savant.context.getRoom() == null;
    }

    @Override
    protected boolean allowMemoryTrimManager() {
        return false;
    }

    @Override
    protected boolean allowReconnectManager() {
        return false;
    }

    /**
     * Injection runs before super.onCreate so the injected fields exist before any base-class
     * setup. initLoader only registers the loader; LoaderManager delivers results to
     * onLoadFinished once the activity is started, by which time mAdapter and presenter below
     * exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((Control) getApplication()).appComponent.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooms);
        dataSetChangedSubscriptions = new CompositeDisposable();

        // Init cache data helper class
        mHomeData = new HomeDataHelper(getApplicationContext());

        // Call data loader
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        String currentGroup;
        // On a fresh start the group defaults to "all rooms" and the detail fragment is added
        // once. After recreation the fragment manager restores that fragment, and the group comes
        // from the "data_model" key written in onSaveInstanceState.
        if (savedInstanceState == null) {

            currentGroup = getResources().getString(R.string.all_rooms);
            // Set up embedded fragment
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();

            // The initial panel is read as a serializable extra and cast; without that extra it is
            // null.
            Fragment fragment = HomePanelFragment.newInstance(
                    (HomePanelFragment.Panel) getIntent().getSerializableExtra("initial_selected_panel"));

            ft.add(R.id.room_detail_fragment_frame, fragment, "content_fragment_tag");
            ft.commit();
        } else {
            currentGroup = savedInstanceState.getString("data_model");
        }

        // Landscape layouts add equal side padding to the rooms container, one column02 dimension
        // on each side.
        if (Control.isLandscape()) {
            int dePadding = getResources().getDimensionPixelSize(R.dimen.column02);
            findViewById(R.id.rooms_container).setPadding(dePadding, 0, dePadding, 0);
        }

        initializeAdaptersAndRoomView();
        identifyGroupSelectorViews();
        String allRoomsLabel = getResources().getString(R.string.all_rooms);
        // The presenter is given the restored or default group plus the all-rooms label, and talks
        // back to this activity through GroupSelectorView.
        presenter = new GroupSelectorPresenter(this, currentGroup, allRoomsLabel);
        // Created here; subscribeToDataSetEvents attaches to it on every onResume.
        notifyDataSetChangedEventNotifier = PublishSubject.create();
        connectionMonitor.attach(this);
    }

    /**
     * Acts only on wake-up events that name a screen. It first selects the room and expands the
     * detail layer on the ROOMS panel, and the switch may then change panel or launch a service.
     * notifyHomeSyncComplete runs for every event, including ones that changed nothing.
     */
    @Override
    protected void pinToScreen(SyncEvent syncEvent) {
        if (syncEvent.screenToSync != null && syncEvent.isWakeUp) {
            setRoomScreen(syncEvent.roomToSync);
            setCurrentPanel(HomePanelFragment.Panel.ROOMS);
            switch (syncEvent.screenToSync) {
                case SCENES:
                    setCurrentPanel(HomePanelFragment.Panel.SCENES);
                    break;
                case NOW_PLAYING_SERVICE:
                    ServicesUtils.launchServiceCurrentlyPlaying(this, syncEvent.roomToSync, true);
                    break;
                case SPECIFIC_SERVICE:
                    pinToSpecificService(syncEvent);
                    break;
                default:
                    break;
            }
        }
        models.syncModel.notifyHomeSyncComplete(syncEvent);
    }

    /**
     * Routes by the service's numeric type. Every branch except the default launches something,
     * and the Bundle carries "disable_animation" so the target screen opens without its
     * transition.
     */
    private void pinToSpecificService(SyncEvent syncEvent) {
        if (syncEvent.serviceToSync != null) {
            Bundle extras = new Bundle();
            extras.putBoolean("disable_animation", true);
            switch (syncEvent.serviceToSync.getType()) {
                case 1:
                    // The room id is added only when the event names a room; the service string
                    // and initial tab are always added.
                    if (syncEvent.roomToSync != null)
                        extras.putString("room", syncEvent.roomToSync.id());
                    extras.putString("service", syncEvent.serviceToSync.getServiceString());
                    extras.putString("initial_tab", syncEvent.tabToSync);

                    IntentNavigation.navigateToLighting(this, extras, false);
                    break;
                case 2:
                    // Zone travels only together with a room; without a room the climate screen
                    // receives just the service string.
                    if (syncEvent.roomToSync != null) {
                        extras.putString("room", syncEvent.roomToSync.id());
                        extras.putString("zone", syncEvent.serviceToSync.zone);
                    }
                    extras.putString("service", syncEvent.serviceToSync.getServiceString());
                    IntentNavigation.navigateToClimate(this, extras, false);
                    break;
                case 5:
                    IntentNavigation.navigateToEnergy(this, extras, false);
                    break;
                case 3:
                case 4:
                    // Types 3 and 4 wrap the raw service in a SavantDevice and DeviceItem and
                    // launch that device directly, with a different flag set than the click
                    // handlers use.
                    DeviceItem deviceItem = new DeviceItem(new SavantDevice(syncEvent.serviceToSync));
                    ServicesUtils.launchRoomService(this,
                            deviceItem.device,
                            deviceItem.completeDevice,
                            null,
                            deviceItem.status,
                            true,
                            true,
                            true,
                            false);
                    break;
                // Unknown types only log; nothing is shown to the user.
                default:
                    Log.e(TAG, "Intent Navigation doesn't support this service : " + syncEvent.serviceToSync.toString());
                    break;
            }
        }
    }

    /**
     * Paired with onStop in reverse order: the helper resumes before bus registration, so bus
     * handlers see live helper state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mHomeData.onResume();
        Savant.bus.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribes first, then forces one refresh so changes that arrived while paused are
        // shown.
        subscribeToDataSetEvents();

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the presenter's current group under "data_model", read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("data_model", presenter.getCurrentGroup());
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear, not dispose, so the same CompositeDisposable can accept the subscription again on
        // the next onResume.
        unSubscribeToDataSetEvents();
    }

    /**
     * Stops the adapter and leaves the bus before pausing the helper, so no bus event reaches a
     * paused helper.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mAdapter.onStop();
        Savant.bus.unregister(this);
        mHomeData.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the callbacks that point back at this activity and nulls mAdapter; the bus
        // handlers and onLoaderReset check mAdapter for null.
        mAdapter.setServiceCallbacks(null);
        mAdapter.setRoomCallbacks(null);
        mAdapter = null;
        mToolbar.setListener(null);
    }

    @Override
    public void onBackPressed() {
        // When the presenter's intercept check returns true, back is consumed. Otherwise an
        // expanded detail layer on the ROOMS panel collapses, and only in every other case does
        // the activity handle back normally.
        if (presenter.onInterceptTouchEvent())
            return;
        if (mPager != null &&
            mPager.getTransitionState() == TransitionDraggableLayout.State.EXPANDED &&
            getCurrentPanel() == HomePanelFragment.Panel.ROOMS) {
            toggleRoomScreen(TransitionDraggableLayout.State.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Recomputed on every new intent, so a flag from an earlier intent never persists.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            roomScreenToggleNeeded = extras.getBoolean("navigating_from_room", false);
        } else {
            roomScreenToggleNeeded = false;
        }
    }

    @Override
    public void onToolbarItemClicked(View button, SavantToolbar.ButtonType type) {
        if (presenter.onInterceptTouchEvent())
            return;
        // Only the centre button acts: it clears the selected room and opens the detail layer for
        // the whole home.
        if (type == SavantToolbar.ButtonType.CENTER) {
            Savant.context.setRoom(null);
            toggleRoomScreen(TransitionDraggableLayout.State.EXPANDED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 15 with RESULT_OK and a non-empty "component_ids" list, and
        // then starts applying configuration with progress and completion messages.
        if (requestCode == 15 &&
            resultCode == Activity.RESULT_OK &&
            !ListUtils.isEmpty(data.getStringArrayListExtra("component_ids"))) {
            AppUtils.startApplyConfig(HomeActivity.this, getString(R.string.remote_setup_in_progress), getString(R.string.remote_setup_complete), R.drawable.stock_remote_base);
        }
    }

    private void subscribeToDataSetEvents() {
        // throttleLatest emits the first event at once and then at most the latest one per 500 ms
        // window on the main thread. For example, ten events within 100 ms give two refreshes: one
        // immediately and one at the end of the window.
        dataSetChangedSubscriptions.add(notifyDataSetChangedEventNotifier
                .throttleLatest(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(notifyAdapter -> {
                    if (notifyAdapter)
                        mAdapter.notifyDataSetChanged();
                }));
    }

    private void unSubscribeToDataSetEvents() {
        dataSetChangedSubscriptions.clear();
    }

    @Subscribe
    public void onServicesUpdatedEvent(ServicesStatusUpdatedEvent servicesStatusUpdatedEvent) {
        // A room-specific update rebinds every row whose room matches, with no early exit. An
        // update without a room becomes a throttled full refresh instead.
        if (mAdapter != null && mLayoutManager != null) {
            if (servicesStatusUpdatedEvent.room != null) {
                int rooms = mAdapter.getItemCount();
                for (int i = 0; i < rooms; i++) {
                    if (servicesStatusUpdatedEvent.room.equals(mAdapter.getItem(i).room)) {
                        mAdapter.notifyItemChanged(i);
                    }
                }
            } else {
                notifyDataSetChangedEventNotifier.onNext(true);
            }
        }
    }

    @Subscribe
    public void onRoomServiceUpdate(ServicesOrderUpdateEvent updateEvent) {
        if (mAdapter != null) {
            // Finds the row by building a new RoomItem for the room, so this relies on RoomItem
            // equality; a room not in the grid (-1) is ignored.
            int position = mAdapter.indexOf(new RoomItem(updateEvent.room));
            if (position != -1) {
                // The flag is set before notifyItemChanged so the rebind sees it.
                mAdapter.getItem(position).needServiceSort = true;
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    @Subscribe
    public void onRoomImageDownloaded(SavantImageEvent event) {
        // Reacts only to room images with event type 0 or 1, matched by room name; only the first
        // matching row is rebound.
        if (mAdapter != null
                && event.imageType == SavantImageManager.ImageType.ROOM
                && (event.eventType == 0 || event.eventType == 1)) {
            int rooms = mAdapter.getItemCount();
            for (int i = 0; i < rooms; i++) {
                if (mAdapter.getItem(i).room.name.equals(event.imageName)) {
                    mAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @NonNull
    @Override
    protected ActionConfig provideScreenSyncActionConfig() {
        ActionConfig.Builder builder = ActionConfig.build();
        // A wake-up sync is requested only while no data recovery is in progress.
        builder.syncUponWakeup(() -> !isRecoveringData());
        return builder.create();
    }

    @NonNull
    @Override
    protected Predicate<SyncEvent> provideSyncCriteria() {
        // Returning false drops a pin request that would show what is already on screen. Actions
        // other than PIN_TO_SCREEN, events without a target screen, and screen types not listed
        // all pass.
        return syncEvent -> {
            switch (syncEvent.syncAction) {
                case PIN_TO_SCREEN:
                    Room currentRoom = Savant.context.getRoom();
                    if (syncEvent.screenToSync != null) {
                        switch (syncEvent.screenToSync) {
                            case SCENES:
                                if (isShowingDetailFragment()) {
                                    // && binds tighter than ||, so this reads: both rooms null, or
                                    // the event's room equals the current room. For example,
                                    // SCENES for the current room while the SCENES panel is open
                                    // is dropped.
                                    if (syncEvent.roomToSync == null && currentRoom == null ||
                                            (syncEvent.roomToSync != null && syncEvent.roomToSync.equals(currentRoom))) {
                                        if (getCurrentPanel() == HomePanelFragment.Panel.SCENES) {
                                            return false;
                                        }
                                    }
                                }
                                break;
                            case HOME:
                                // HOME is dropped when the whole-home ROOMS panel is already
                                // expanded, unless a navigation from a room asked for the toggle.
                                if (isShowingDetailFragment() &&
                                    currentRoom == null &&
                                    getCurrentPanel() == HomePanelFragment.Panel.ROOMS &&
                                    !roomScreenToggleNeeded) {
                                    return false;
                                }
                                break;
                            case ROOM:
                                // ROOM is dropped only when that same room is already open on the
                                // ROOMS panel.
                                if (isShowingDetailFragment() && currentRoom != null
                                        && currentRoom.equals(syncEvent.roomToSync)
                                        && getCurrentPanel() == HomePanelFragment.Panel.ROOMS) {
                                    return false;
                                }
                                break;
                            default:
                                return true;
                        }
                    }
                    break;
            }
            return true;
        };
    }

    /**
     * Only PIN_TO_SCREEN events are acted on; other sync actions are ignored here.
     */
    @Override
    protected void onScreenSyncEvent(SyncEvent event) {
        if (event.syncAction == SyncEvent.SyncAction.PIN_TO_SCREEN) {
            pinToScreen(event);
        }
    }

    private void initializeAdaptersAndRoomView() {
        mRoomRecyclerView = findViewById(R.id.rooms_grid);
        // The column count comes from resources, so it can differ per device configuration.
        int numColumns = getResources().getInteger(R.integer.rooms_grid_num_columns);

        mLayoutManager = new GridLayoutManager(this, numColumns);

        // Set recyclerview configurations
        mRoomRecyclerView.setLayoutManager(mLayoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.row005);
        mRoomRecyclerView.addItemDecoration(new SpacesItemDecoration(spacing));
        // Turning off change animations makes notifyItemChanged rebind rows in place instead of
        // cross-fading them, which matters given how often service updates rebind rows.
        RecyclerView.ItemAnimator animator = mRoomRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        mRoomRecyclerView.setHasFixedSize(true);

        // While presenter.onInterceptTouchEvent returns true, the grid takes every event except
        // ACTION_UP away from its items, so room tiles do not react.
        mRoomRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return e.getAction() != MotionEvent.ACTION_UP && presenter.onInterceptTouchEvent();
            }
        });

        mAdapter = new RoomMenuAdapter();
        mAdapter.setRoomCallbacks(this);
        mAdapter.setServiceCallbacks(this);

        mRoomRecyclerView.setAdapter(mAdapter);

        setOverScroll();
        // mRoomScrollOffset is only updated here and reset in showRooms; any other change to the
        // grid's content height makes it drift from the true position.
        mRoomRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mRoomScrollOffset += dy;
            }
        });

        // The pager stacks the grid and the detail frame, and its transform callbacks come to
        // transformPage below.
        mPager = findViewById(R.id.rooms_grid_container);
        // A fully transparent covered-fade color means the pager adds no tint over the covered
        // layer.
        mPager.setCoveredFadeColor(0x00000000);
        mPager.setPageTransform(this);

        mToolbar = findViewById(R.id.tool_bar);
        mToolbar.setListener(this);
    }

    private void identifyGroupSelectorViews() {
        mGroupLabel = findViewById(R.id.group_selector);
        mGroupRecycler = findViewById(R.id.group_recyler);
        // The divider id comes from a different R class than the other views.
        mToolbarDivider = findViewById(com.selrono.controlapp.pro.R.id.divider);
    }

    /**
     * Creates the group adapter each time it is called, routes label clicks to the presenter, and
     * pads the grid top by row14 to leave room for the label.
     */
    @Override
    public void showGroupSelector() {
        mRoomGroupAdapter = new RoomGroupSelectorAdapter();
        mRoomGroupAdapter.setSelectionCallback(this);
        mGroupRecycler.setLayoutManager(new WrapLinearLayoutManager(this));

        mGroupRecycler.setAdapter(mRoomGroupAdapter);

        mGroupLabel.setOnClickListener(view -> presenter.onGroupLabelClick());

        int topPadding = getResources().getDimensionPixelSize(R.dimen.row14);
        mRoomRecyclerView.setPadding(0, topPadding, 0, 0);
    }

    /**
     * Hides the selector views and uses the smaller row09 top padding.
     */
    @Override
    public void hideGroupSelector() {
        mGroupRecycler.setVisibility(View.GONE);
        mGroupLabel.setVisibility(View.GONE);
        mToolbarDivider.setVisibility(View.GONE);

        int topPadding = getResources().getDimensionPixelSize(R.dimen.row09);
        mRoomRecyclerView.setPadding(0, topPadding, 0, 0);
    }

    @Override
    public void toggleGroupSelector() {

        // Cancelling first makes the new animation start from wherever a running one left the
        // grid.
        mRoomRecyclerView.animate().cancel();

        // Before the grid moves down, it scrolls back by the remainder of the offset over one row
        // pitch (tile height plus spacing) to land on a row boundary. For example, with a 200 px
        // pitch and a 450 px offset it scrolls by -50.
        if (!presenter.isGroupSelectorExpanded()) {
            float viewHeight = getResources().getDimension(R.dimen.row44);
            float rowSpacing = getResources().getDimension(R.dimen.row005);
            float nextRowPosition = viewHeight + rowSpacing;
            mRoomRecyclerView.scrollBy(0, (int) -(mRoomScrollOffset % nextRowPosition));
        }

        float offset = getResources().getDimension(R.dimen.row02);
        // The target y is 0 when the presenter reports expanded; otherwise the grid moves below
        // the group list by that list's measured height plus a row02 gap.
        mRoomRecyclerView
                .animate()
                .setInterpolator(new DecelerateInterpolator())
                .y(presenter.isGroupSelectorExpanded() ? 0 : mGroupRecycler.getMeasuredHeight() + offset)
                .setDuration(ANIM_LENGTH)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        presenter.onAnimationStart();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Uses INVISIBLE rather than GONE, so the list stays measured and
                        // getMeasuredHeight keeps a value for the next toggle.
                        if (presenter.isGroupSelectorExpanded()) {
                            mGroupRecycler.setVisibility(View.INVISIBLE);
                        }
                        presenter.onAnimationEnd();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        presenter.onAnimationCancel();
                    }
                });

        // Toolbar icons, label and divider fade in over ANIM_LENGTH when the presenter reports
        // expanded, and fade out over the shorter SHORT_FADE otherwise.
        float alphaValue = presenter.isGroupSelectorExpanded() ? 1 : 0;
        long animLength = presenter.isGroupSelectorExpanded() ? ANIM_LENGTH : SHORT_FADE;
        mToolbar.getRightIcon()
                .animate()
                .alpha(alphaValue)
                .setDuration(animLength);
        mToolbar.getLeftIcon()
                .animate()
                .alpha(alphaValue)
                .setDuration(animLength);
        mGroupLabel
                .animate()
                .alpha(alphaValue)
                .setDuration(animLength);
        mToolbarDivider
                .animate()
                .alpha(alphaValue)
                .setDuration(animLength);
        // Made visible immediately so the list is shown while the grid slides; onAnimationEnd may
        // hide it again.
        mGroupRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the whole list, then scrolls to the top.
     */
    @Override
    public void showRooms(List<RoomItem> rooms) {
        mAdapter.clear();
        mAdapter.AddAll(rooms);
        mAdapter.notifyDataSetChanged();
        mRoomRecyclerView.scrollToPosition(0);
        // Reset by hand to match the top position, so the row snapping in toggleGroupSelector
        // starts from zero.
        mRoomScrollOffset = 0;
    }

    /**
     * Needs mRoomGroupAdapter, which only exists after showGroupSelector has run.
     */
    @Override
    public void setCurrentGroupLabel(String label) {
        mRoomGroupAdapter.setCurrentSelection(label);
        mGroupLabel.setText(label);
    }

    @Override
    public void showRoomGroups(Set<String> roomGroups) {
        mRoomGroupAdapter.addAll(roomGroups);
    }

    /**
     * Restores the grid's look for the collapsed selector and re-creates the overscroll effect
     * that stopRecyclerViewScroll detached.
     */
    @Override
    public void endCloseAnimation() {
        mRoomRecyclerView.setClipToPadding(false);
        mRoomRecyclerView.setBackgroundColor(getResources().getColor(R.color.color02shade01));
        mGroupRecycler.scrollToPosition(0);
        setOverScroll();
    }

    /**
     * Clips the grid to its padding and clears its background while the selector opens.
     */
    @Override
    public void startOpenAnimation() {
        mRoomRecyclerView.setClipToPadding(true);
        mRoomRecyclerView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onGroupSelected(String group) {
        presenter.onGroupSelected(group);
    }

    /**
     * Detaches the current overscroll effect; setOverScroll later installs a new instance in the
     * field.
     */
    @Override
    public void stopRecyclerViewScroll() {
        mRoomRecyclerView.stopScroll();
        mVertOverScrollEffect.detach();
    }

    /**
     * Allow and disallow touch transitions of the room pager
     */
    public void allowTransitions(boolean transitionAllowed) {
        if (mPager != null) {
            mPager.setTouchEnabled(transitionAllowed);
        }
    }

    /**
     * Click listener to toggle rooms
     *
     * @param clickedRoom room instance clicked
     */
    @Override
    public void onRoomClicked(Room clickedRoom) {
        // The room is set in the shared context before expanding, so the fresh HomePanelFragment
        // created in toggleRoomScreen sees it.
        if (ScreenUtils.clickAllowed()) {
            Savant.context.setRoom(clickedRoom);
            toggleRoomScreen(TransitionDraggableLayout.State.EXPANDED);
        }
    }

    /**
     * Click listener for bottom sheet items
     *
     * @param item clicked service item
     */
    @Override
    public void onSheetItemSelected(DeviceItem item) {
        // A device picked from a bottom sheet launches with the first flag false, unlike the
        // direct launch in pinToSpecificService.
        ServicesUtils.launchRoomService(this,
                item.device,
                item.completeDevice,
                null,
                item.status,
                false,
                true,
                true,
                true);
    }

    /**
     * Click listener top launch appropriate service screen depending of the service type
     *
     * @param item clicked service item
     */
    @Override
    public void onServiceItemClicked(ServiceEntry item) {
        if (!singleClickHelper.isClickAllowed())
            return;

        // When mustShowPickerToSelectDevices returns true, this method launches nothing.
        BottomSheetSimple activeDialog = BottomSheetSimple.getActiveDialog(getSupportFragmentManager());
        if (!ServicesUtils.mustShowPickerToSelectDevices(this, activeDialog, this, item)) {

            //Custom case for climate, launches the first device with a climate entity
            if (ServiceTypes.isClimate(item.getSavantDevice())) {
                // For climate, only the first device whose first service maps to a loaded climate
                // entity is launched; if none maps, the click only logs.
                boolean climateEntityFound = false;
                for (DeviceItem deviceItem : item.devices) {
                    if(ClimateUtils.getEntityForService(deviceItem.device.getFirstService(),
                            mHomeData.getAllClimateEntities()) != null) {
                        climateEntityFound = true;

                        ServicesUtils.launchRoomService(
                                this,
                                deviceItem.device,
                                deviceItem.completeDevice,
                                null,
                                deviceItem.status,
                                false,
                                true,
                                true,
                                false);
                        break;
                    }
                }

                if(!climateEntityFound)
                    Log.d(TAG, "Could not find Entity for Service");
            } else if (ServiceTypes.isTrigger(item.getSavantDevice())) {
                //For triggers, pass the services of all devices
                ArrayList savantServices = new ArrayList<>();
                // For triggers, the services of every device are merged into one "services" list,
                // and the screen is launched through the first device.
                for (DeviceItem deviceItem : item.devices)
                    savantServices.addAll(deviceItem.device.services);
                Bundle extras = new Bundle();
                extras.putParcelableArrayList("services", savantServices);
                DeviceItem deviceItem = item.devices.get(0);
                ServicesUtils.launchRoomService(this,
                        deviceItem.device,
                        deviceItem.completeDevice,
                        extras,
                        deviceItem.status,
                        false,
                        true,
                        true,
                        false);
                return;
            } else if (item instanceof CustomScreenEntry) {
                // Custom screens follow their own path, which may show a picker sheet.
                launchCustomScreenService((CustomScreenEntry) item);
            } else if (!item.devices.isEmpty()) {

                // Any other entry opens its first device; an entry with no devices does nothing.
                DeviceItem deviceItem = item.devices.get(0);
                ServicesUtils.launchRoomService(this,
                        deviceItem.device,
                        deviceItem.completeDevice,
                        null,
                        deviceItem.status,
                        false,
                        true,
                        true,
                        false);
            }
        }

    }

    /**
     * Returns early for a null entry or no indices. Otherwise it selects a Room built from the
     * service zone, opens a single index directly, or for several indices shows a sheet whose
     * choice launches with the same zone.
     */
    private void launchCustomScreenService(@Nullable final CustomScreenEntry item) {

        if (item == null) return;

        List<ScreenIndex> indices = item.getIndices();

        if (indices == null || indices.isEmpty()) return;

        final String zone = item.getService().zone;

        Room screenRoom = new Room(zone);
        Savant.context.setRoom(screenRoom);

        if (indices.size() == 1) {
            CustomScreenActivity.launch(this, indices.get(0), zone);
        } else {
            List<ScreenIndexSheetItem> sheetItems = getSheetItems(indices);
            BottomSheetSimple<ScreenIndexSheetItem> sheet = new BottomSheetSimple<>();
            // Sheet sizes are given in the layout's row and column units.
            sheet.setSheetItems(sheetItems)
                    .setItemHeight(DimenUtils.rows(this, 6))
                    .setItemTextSize(getResources().getDimensionPixelSize(R.dimen.body))
                    .setListDividerMargin(DimenUtils.columns(this, 4))
                    .setListFadeLength(DimenUtils.rows(this, 2))
                    .setListMarginTop(DimenUtils.rows(this, 28))
                    .setListMarginBottom(DimenUtils.rows(this, 3))
                    .setListener(sheetItem -> CustomScreenActivity.launch(this, sheetItem.getIndex(), zone));
            sheet.show(getSupportFragmentManager(), "Screen Indices");
        }
    }

    /**
     * A null list yields an empty result; otherwise one sheet item per index, in the same order.
     */
    private List<ScreenIndexSheetItem> getSheetItems(@Nullable final List<ScreenIndex> indices) {
        int indexSize = indices != null ? indices.size() : 0;
        List<ScreenIndexSheetItem> sheetItems = new ArrayList<>(indexSize);
        for (int i = 0; i < indexSize; i++) {
            ScreenIndexSheetItem sheetItem = new ScreenIndexSheetItem(indices.get(i));
            sheetItems.add(sheetItem);
        }
        return sheetItems;
    }

    /**
     * Always returns true, so the long click counts as handled even when the entry has no device
     * or no dialog appears.
     */
    @Override
    public boolean onServiceItemLongClicked(ServiceEntry serviceEntry, View clickedView, Room room) {

        if (serviceEntry.getSavantDevice() != null) {
            if (ServiceGrouping.isClimateService(serviceEntry.getSavantDevice().serviceID, true)) {

                // Climate uses only the valid entities mapped to this room; if there are none,
                // nothing is shown.
                ArrayList<MicroInteractionClimateFragment.EntityItem> climateEntities = MicroInteractionUtils.getValidClimateItems(mHomeData.getRoomToClimateEntities().get(room));

                if (!climateEntities.isEmpty()) {

                    MicroInteractionClimateFragment fragment = MicroInteractionClimateFragment.newInstance(climateEntities, clickedView);
                    fragment.show(getSupportFragmentManager(), null);
                }
            } else if (ServiceGrouping.isDoorLock(serviceEntry.getSavantDevice().serviceID)) {

                ArrayList<SavantEntities.DoorLockEntity> doorLockEntities = new ArrayList<>();
                try {
                    // A room without a door-lock entry makes addAll throw NullPointerException;
                    // the catch turns that into a log line and no dialog.
                    doorLockEntities.addAll(mHomeData.getRoomToDoorLockEntities().get(room));

                    DoorLockMicroInteractionFragment fragment = DoorLockMicroInteractionFragment.newInstance(doorLockEntities, clickedView, false);
                    fragment.show(getSupportFragmentManager(), null);
                } catch (NullPointerException e) {
                    Log.d(TAG, "onServiceItemLongClicked: No Door Lock Entities found.");
                }
            } else if (ServiceGrouping.isGarage(serviceEntry.getSavantDevice().serviceID)) {

                ArrayList<SavantEntities.GarageEntity> garageEntities = new ArrayList<>();
                try {
                    // Same pattern for garages: a missing room entry ends in the log line without
                    // a dialog.
                    garageEntities.addAll(mHomeData.getRoomToGarageEntities().get(room));
                    GarageDoorMicroInteractionFragment.newInstance(garageEntities, clickedView).show(getSupportFragmentManager(), null);
                } catch (NullPointerException e) {
                    Log.d(TAG, "onServiceItemLongClicked: No Garage Entities found.");
                }
            } else {
                // Every other service gets the generic micro-interaction, whose value changes are
                // sent for this room.
                MicroInteractionUtils.showMicroInteraction(getSupportFragmentManager(), serviceEntry, room, clickedView,
                        (service, value) -> MicroInteractionUtils.sendRequest(service, value, room));
            }
        }

        return true;
    }

    /**
     * Set callback for data load finished
     *
     * @param listener callback interface
     */
    @SuppressWarnings("WeakerAccess")
    public void setOnDataLoadedListener(OnDataLoadedListener listener) {
        // Holds a single listener, so each call replaces the previous one; it is invoked from
        // onLoadFinished.
        mDataListener = listener;
    }

    /**
     * Show and hide room screen
     */
    public void toggleRoomScreen(TransitionDraggableLayout.State state) {
        // EXPANDED always swaps in a new HomePanelFragment, even if the layer is already open.
        // COLLAPSED is only posted when the layer is not already collapsed.
        if (mPager == null) {
            return;
        }

        switch (state) {
            case EXPANDED:

                // Reset panel to home
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.room_detail_fragment_frame, new HomePanelFragment(), "content_fragment_tag");
                ft.commit();
                // Running the transaction right away lets callers such as pinToScreen find the new
                // fragment through getHomePanelFragment immediately after this call.
                fm.executePendingTransactions();

                // The state change is posted so it runs after the work currently on the view's
                // queue.
                mPager.post(() -> mPager.setTransitionState(TransitionDraggableLayout.State.EXPANDED));
                break;
            case COLLAPSED:

                // Animate page closing
                if (mPager.getTransitionState() != TransitionDraggableLayout.State.COLLAPSED) {
                    mPager.post(() -> mPager.setTransitionState(TransitionDraggableLayout.State.COLLAPSED));
                }
                break;
        }
    }

    /**
     * Used by pinToScreen; a null room opens the whole-home view.
     */
    private void setRoomScreen(Room room) {
        Savant.context.setRoom(room);
        toggleRoomScreen(TransitionDraggableLayout.State.EXPANDED);
    }

    /**
     * Return whether or not we are showing detail fragment
     *
     * @return true if the detail fragment is expanded
     */
    public boolean isShowingDetailFragment() {
        return (mPager != null && mPager.getTransitionState() == TransitionDraggableLayout.State.EXPANDED);
    }

    /**
     * @return reference to HomeData instance
     */
    public HomeDataHelper getHomeData() {
        return mHomeData;
    }

    /**
     * Looks up by the same tag used by add in onCreate and by replace in toggleRoomScreen; null if
     * neither has run.
     */
    public HomePanelFragment getHomePanelFragment() {
        return (HomePanelFragment) getSupportFragmentManager().findFragmentByTag("content_fragment_tag");
    }

    public HomePanelFragment.Panel getCurrentPanel() {
        HomePanelFragment homePanelFragment = getHomePanelFragment();
        if (homePanelFragment != null) {
            return homePanelFragment.getCurrentPanel();
        }
        return null;
    }

    /**
     * Changes the panel only when a fragment exists and shows a different panel.
     */
    private void setCurrentPanel(HomePanelFragment.Panel panel) {
        HomePanelFragment homePanelFragment = getHomePanelFragment();
        if (homePanelFragment != null && homePanelFragment.getCurrentPanel() != panel) {
            homePanelFragment.setCurrentPanel(panel);
        }
    }

    /*
     * LoaderManager callbacks for setting up services
     */

    @Override
    public Loader<HomeDataHelper> onCreateLoader(int id, Bundle args) {
        return new HomeServicesLoader(this);
    }

    /**
     * Copies each loaded collection into the existing mHomeData instead of replacing it, so
     * everything already holding mHomeData keeps a valid reference.
     */
    @Override
    public void onLoadFinished(Loader<HomeDataHelper> loader, HomeDataHelper data) {
        mHomeData.setDevicesById(data.getDevicesById());
        mHomeData.setAllServices(data.getAllServices());
        mHomeData.setAllClimateEntities(data.getAllClimateEntities());
        mHomeData.setAllDoorLockEntities(data.getAllDoorLockEntities());
        mHomeData.setAllGarageEntities(data.getAllGarageEntities());
        mHomeData.setRooms(data.getRooms());
        mHomeData.setRoomToServices(data.getRoomToServices());
        mHomeData.setRoomToClimateEntities(data.getRoomToClimateEntities());
        mHomeData.setRoomToDoorLockEntities(data.getRoomToDoorLockEntities());
        mHomeData.setRoomToGarageEntities(data.getRoomToGarageEntities());

        // Service states are refreshed after all maps are set, because they depend on the new
        // devices and services.
        mHomeData.refreshServiceStates();

        if (mDataListener != null) {
            mDataListener.onDataLoadFinished();
        }
        // The adapter is cleared and given the helper; the room list itself comes from the
        // presenter, which receives the loaded data next.
        mAdapter.clear();
        mAdapter.setHomeData(mHomeData);

        this.presenter.onHomeDataLoaded(data);
    }

    /**
     * The null check covers resets after onDestroy has nulled mAdapter; in that case the presenter
     * is not told either.
     */
    @Override
    public void onLoaderReset(Loader<HomeDataHelper> loader) {
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();

            this.presenter.onLoaderReset();
        }
    }

    @Override
    public void resetGroupAdapter() {
        mRoomGroupAdapter.clear();
    }

    /**
     * The pager calls this with progress for each layer, where 1 is fully shown for the
     * foreground.
     */
    @Override
    public void transformPage(View page, TransitionDraggableLayout.Layout layout, float progress) {
        switch (layout) {
            case FOREGROUND:

                // Expand the home screen
                float scale = 1.0f + (1.0f - progress);
                // Scale is 2 - progress: progress 1 gives 1.0, 0.5 gives 1.5, 0 gives 2.0, so the
                // detail grows outward as it leaves.
                page.setScaleY(scale);
                page.setScaleX(scale);

                int bgColor = getResources().getColor(R.color.color02shade01);
                // Background and room image alpha follow progress linearly, from 0 to 255.
                int bgAlpha = (int) (255 * progress);
                int background = ColorUtils.setAlphaComponent(bgColor, bgAlpha);

                // Text and side panels stay hidden until the last eighth of the transition.
                // progress 0.875 or lower gives 0, and 0.95 gives 1 - 0.05 * 8 = 0.6.
                float percentVisible = Math.max(1.0f - ((1.0f - progress) * 8.0f), 0.0f);
                int textColor = getResources().getColor(R.color.color01shade01);
                int alpha = (int) (255 * percentVisible);
                int textValue = ColorUtils.setAlphaComponent(textColor, alpha);

                View sides = page.findViewById(R.id.layout_home_sides);
                View detailContainer = page.findViewById(R.id.room_detail_container);
                ImageView roomImage = page.findViewById(R.id.room_image);
                TextView label = page.findViewById(R.id.room_label);
                View dayLightContainer = page.findViewById(com.selrono.controlapp.pro.R.id.dayLightContainer);
                View pagerContainer = page.findViewById(R.id.pager_container);
                View activityFeed = page.findViewById(R.id.activity_feed);

                // The panel views are styled only when the room image exists; after that only the
                // side view is null-checked.
                if (roomImage != null) {
                    detailContainer.setBackgroundColor(background);
                    roomImage.setImageAlpha(bgAlpha);
                    label.setTextColor(textValue);
                    if (sides != null) {
                        sides.setAlpha(percentVisible);
                    }
                    dayLightContainer.setAlpha(percentVisible);
                    pagerContainer.setAlpha(percentVisible);
                    activityFeed.setAlpha(percentVisible);
                }

                break;

            case BACKGROUND:

                // From (0.85 to 1)
                float newScale = 0.85f + (0.15f * (1f - progress));

                // For example, progress 0.5 gives 0.85 + 0.075 = 0.925.
                page.setScaleY(newScale);
                page.setScaleX(newScale);
                break;
        }
    }

    /**
     * Listener for when the detail screen transitions between expanded and collapsed at the end
     * of the animation.
     */
    @Override
    public void onTransitionChanged(TransitionDraggableLayout.State state) {
        // Only the collapsed end state acts: it clears the room and rebinds every row. The
        // expanded end state is ignored here.
        if (state == TransitionDraggableLayout.State.COLLAPSED) {
            // No room selected
            Savant.context.setRoom(null);

            // Notify adapter
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keep screen on methods
     */
    @SuppressWarnings("unused")
    private void keepScreenOn() {
        // Keeps the display awake while this window is visible; allowScreenToSleep removes the
        // same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressWarnings("unused")
    private void allowScreenToSleep() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Listener for receiving data loaded callback
     */
    @SuppressWarnings("WeakerAccess")
    public interface OnDataLoadedListener {
        /**
         * Runs after the loaded data has been copied into the helper and before the adapter is
         * reset.
         */
        void onDataLoadFinished();
    }

    /**
     * Each call attaches a new decorator and overwrites mVertOverScrollEffect; onCreate and
     * endCloseAnimation both call it.
     */
    private void setOverScroll() {

        mVertOverScrollEffect = OverScrollDecoratorHelper.setUpOverScroll(mRoomRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        mVertOverScrollEffect.setOverScrollUpdateListener((decor, state, offset) -> {

            // offset is converted to dp, so the threshold means the same physical distance on
            // every screen density.
            float dp = pxToDp(offset);
            float alpha;
            // Past 64 dp the toolbar icons and label are fully hidden, and the bounce-back after
            // release opens the detail layer for whatever room is currently in context.
            if(dp > OVER_SCROLL_THRESHOLD){
                alpha = 0f;
                if(state == IOverScrollState.STATE_BOUNCE_BACK){
                    toggleRoomScreen(TransitionDraggableLayout.State.EXPANDED);
                }
            } else {
                // Below the threshold alpha falls linearly, for example 32 dp gives 0.5.
                alpha = 1f - (dp / OVER_SCROLL_THRESHOLD);
            }

            mToolbar.getLeftIcon().setAlpha(alpha);
            mToolbar.getRightIcon().setAlpha(alpha);
            mGroupLabel.setAlpha(alpha);
        });
    }

    /**
     * Divides by densityDpi / 160 and truncates. At 480 dpi the factor is 3, so 200 px becomes 66
     * dp, just over the 64 dp threshold.
     */
    private int pxToDp(float px){
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int)(px / (metrics.densityDpi / 160f));
    }
}

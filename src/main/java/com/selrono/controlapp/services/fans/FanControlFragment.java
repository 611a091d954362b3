/*
 * Lets the user set fan speed for one room. A room with at most one fan gets a single options
 * button group, and a room with several gets a list with an all-fans row on top. The fan list
 * comes from a FanEntityLoader started in onResume, and onLoadFinished chooses which of the two
 * views to show. Commands go out through FanRequests, while bus events update the button group and
 * the rows. After each change, a 3000 ms back-off keeps incoming events from redrawing the pending
 * choice until it expires; mFanRunnable holds it for the button group and each item's
 * backOffRunnable holds it for a row.
 */
package com.selrono.controlapp.services.fans;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.Savant;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.control.events.states.env.RoomFanLevelEvent;
import com.selrono.control.messaging.environment.FanRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.services.fans.data.FanEntityItem;
import com.selrono.controlapp.services.fans.data.FanEntityLoader;
import com.selrono.controlapp.view.selection.OptionsButtonLayout;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FanControlFragment extends SavantServiceFragment implements SavantToolbar.OnToolbarItemClickedListener, LoaderManager.LoaderCallbacks<List<FanEntityItem>>, OptionsButtonLayout.OnCheckedChangeListener, FanControlAdapter.FanAdapterCallback {

    /**
     * Loader id passed to initLoader; LoaderManager reuses an existing loader with this id rather
     * than creating a new one on each resume.
     */
    private static final int LOADER_ID = 16;
    private Handler mHandler;

    private OptionsButtonLayout buttonGroup;
    private RecyclerView recyclerView;
    private FanControlAdapter fanControlAdapter;

    /**
     * Bundle key under which newInstance stores the room and onCreate reads it back.
     */
    private static final String CURRENT_ROOM = "current_room";

    /**
     * Back-off in milliseconds, used by both mFanRunnable and each item's backOffRunnable.
     */
    private static final int BACK_OFF_DELAY = 3000;
    private HomeImageHelper mImageHelper;
    /**
     * Room passed through newInstance; when it is null, getRoomScope falls back to
     * Savant.context.getRoom().
     */
    private Room mRoomOverride;
    /**
     * Pending refresh scheduled by onCheckedChanged; while it is non-null, onFanLevelEvent ignores
     * events, and onPause cancels it.
     */
    private Runnable mFanRunnable;

    public static FanControlFragment newInstance(Room room) {
        FanControlFragment fragment = new FanControlFragment();
        Bundle args = new Bundle();
        args.putParcelable(CURRENT_ROOM, room);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageHelper = new HomeImageHelper();

        if (getArguments() != null) {
            mRoomOverride = getArguments().getParcelable(CURRENT_ROOM);
        }

        mHandler = new Handler();
        // Created here rather than in onViewCreated, so the same adapter and its items outlive a
        // recreated view.
        fanControlAdapter = new FanControlAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SavantToolbar toolbar = view.findViewById(R.id.tool_bar);
        toolbar.withCenterText(getRoomScope().name, getString(R.string.fans), false);
        toolbar.withRightText(R.string.all_fans, true);
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true);
        toolbar.setListener(this);

        mImageHelper.setImageTarget((ImageView) view.findViewById(com.selrono.controlapp.pro.R.id.background_image));

        recyclerView = view.findViewById(R.id.fans_recycler_view);
        RecyclerView.ItemAnimator itemAnimator =recyclerView.getItemAnimator();
        // Turning off change animations keeps the frequent notifyItemChanged refreshes from
        // cross-fading rows as states arrive.
        if (itemAnimator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(fanControlAdapter);
        fanControlAdapter.setListener(this);
        // The list and the button group both start hidden; onLoadFinished shows exactly one of
        // them.
        recyclerView.setVisibility(View.GONE);

        buttonGroup = view.findViewById(R.id.options_button_widget);
        buttonGroup.setOnCheckedChangeListener(this);
        buttonGroup.setOptions(getResources().getTextArray(R.array.fan_options));

        if (Control.isLandscape()) {
            buttonGroup.setOrientation(LinearLayout.HORIZONTAL);
            int measure = getResources().getDimensionPixelSize(R.dimen.column04);
            buttonGroup.setPadding(measure, 0, measure, 0);
        } else {
            buttonGroup.setOrientation(LinearLayout.VERTICAL);
            int paddingVertical = getResources().getDimensionPixelSize(R.dimen.brightness_padding_top_bottom);
            buttonGroup.setPadding(0, paddingVertical, 0, paddingVertical);
        }
        buttonGroup.setVisibility(View.GONE); // Hidden until the fan list has loaded

        // Checks the button that matches the room's current fan level.
        updateFanUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so bus events reach the fragment only
        // while it is resumed.
        Savant.bus.register(this);
        getLoaderManager().initLoader(LOADER_ID, null, this);
        updateFanUI();
        // onDestroy sets mHandler to null, so it is recreated here when that has happened.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
        if (mFanRunnable != null) {
            mHandler.removeCallbacks(mFanRunnable);
            mFanRunnable = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending runnable on this handler, including each item's backOffRunnable,
        // before the handler is released.
        mHandler.removeCallbacksAndMessages(null);
        setSlideDownEnabled(true);
        mHandler = null;
        mImageHelper = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fan_controls, container, false);
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType which) {
        // LEFT (the down arrow) finishes the activity; RIGHT (the all-fans text) goes back
        // instead.
        switch (which) {
            case LEFT:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case RIGHT:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public Set<String> getStates() {
        // Collects the state names of every item in the adapter; the HashSet drops names shared by
        // several fans.
        Set<String> states = new HashSet<>();
        List<FanEntityItem> fanItems = fanControlAdapter.getItems();
        for (FanEntityItem item : fanItems) {
            states.addAll(item.entity.getStates());
        }
        return states;
    }

    @Subscribe
    public void onContentStateEvent(ContentStateEvent event) {
        List<FanEntityItem> fanItems = fanControlAdapter.getItems();

        // Each item that owns the changed state gets its mode re-derived from the string value.
        // The row is redrawn only when no back-off is running for it; otherwise the new mode waits
        // until backOffRunnable refreshes the row.
        for (int i = 0; i < fanItems.size(); i++) {
            FanEntityItem item = fanItems.get(i);
            if (item.containsState(event.state)) {
                item.mode = generateModeFromString(event.getStringValue());

                if (!item.trackingTouch) {
                    fanControlAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Maps "Off" to 0, "Low" to 1, "Med" to 2 and "High" to 3, and anything else to -1; a null
     * state throws NullPointerException in the string switch.
     */
    public int generateModeFromString(String state) {
        switch (state) {
            case "Off":
                return 0;
            case "Low":
                return 1;
            case "Med":
                return 2;
            case "High":
                return 3;
            default:
                return -1;
        }
    }

    @Subscribe
    public void onFanLevelEvent(RoomFanLevelEvent event) {
        // Ignored while mFanRunnable is pending, so a button choice made just now is not
        // overwritten by an older level.
        if (event.room.equals(getRoomScope()) && mFanRunnable == null) {
            if (event.room.equals(getRoomScope())) {
                updateFanUI();
                // Position 0 is the all-fans row when the list is shown; its mode comes from the
                // room's level percentage.
                if (((fanControlAdapter.getItems().size()) > 0)) {
                    FanEntityItem fanItem = fanControlAdapter.getItems().get(0);

                    fanItem.mode = generateModeFromLevel(event.fanLevel);
                    if (!fanItem.trackingTouch) {
                        // The all fans item is at the top of the list always
                        fanControlAdapter.notifyItemChanged(0);
                    }
                }
            }
        }
    }

    private void updateFanUI() {
        String level;
        final boolean fansOn = Savant.states.getEnvironmentalValues().getFanOn(getRoomScope());

        if (fansOn) {
            final int fanLevel = Savant.states.getEnvironmentalValues().getFanLevelByRoom(getRoomScope());
            // Same thresholds as generateModeFromLevel: 50 gives med, 71 gives high, 10 gives low,
            // and 0 or below gives off.
            if (fanLevel > 70) {
                level = getString(R.string.high);
            } else if (fanLevel > 35) {
                level = getString(R.string.med);
            } else if (fanLevel > 0) {
                level = getString(R.string.low);
            } else {
                level = getString(R.string.off);
            }
        } else {
            level = getString(R.string.off);
        }

        // buttonGroup stays null until onViewCreated has run.
        if (buttonGroup != null && level != null) {
            buttonGroup.check(level);
        }


    }

    private Room getRoomScope() {
        return mRoomOverride == null ? Savant.context.getRoom() : mRoomOverride;
    }

    @Override
    public void onCheckedChanged(OptionsButtonLayout group, View checkedButton, boolean fromUser) {
        // Only user presses send a request; the button's tag string, such as "Med", is converted
        // through generateModeFromString.
        if (fromUser && checkedButton.getTag() instanceof String) {
            FanRequests.setGlobalFanLevel(getRoomScope(), generateModeFromString((String) checkedButton.getTag()));
        }

        // Ignore incoming fan level events until the back-off delay has passed, then refresh the UI
        if (mFanRunnable != null) {
            // Each change, user or programmatic, restarts the back-off: the old runnable is
            // cancelled, so only the newest one fires, 3000 ms after the last change.
            mHandler.removeCallbacks(mFanRunnable);
        }

        mFanRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the refresh when the fragment is not resumed, but still clears
                // mFanRunnable so level events are accepted again.
                if (isResumed()) {
                    updateFanUI();
                }
                mFanRunnable = null;
            }
        };

        mHandler.postDelayed(mFanRunnable, BACK_OFF_DELAY);
    }

    @Override
    public Loader<List<FanEntityItem>> onCreateLoader(int id, Bundle args) {
        return new FanEntityLoader(getActivity(), getRoomScope(), false);
    }

    @Override
    public void onLoadFinished(Loader<List<FanEntityItem>> loader, List<FanEntityItem> fans) {
        // More than one fan shows the list with an all-fans row prepended, while zero or one fan
        // shows the single button group instead; for example, three fans give a four-row list with
        // the all-fans row at position 0.
        if (fans.size() > 1) {
            buttonGroup.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            fanControlAdapter.clear();
            Room roomScope = getRoomScope();
            // A synthetic entity built from the room stands for all fans and is labelled with the
            // all-fans string.
            SavantEntities.FanEntity universalFan = new SavantEntities.FanEntity(roomScope.id, roomScope.id, null);
            universalFan.label = getContext().getString(R.string.all_fans);
            fanControlAdapter.add(new FanEntityItem(universalFan));
            fanControlAdapter.addAll(fans);
            // add and addAll do not notify, so the whole list is refreshed here.
            fanControlAdapter.notifyDataSetChanged();

            if (isResumed()) {
                updateContentStates();
            }

        } else {
            buttonGroup.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<FanEntityItem>> loader) {
        fanControlAdapter.clear();
    }

    @Override
    public void onEntityModeChanged(final FanEntityItem item, int index, int pos) {
        // Position 0 is the all-fans row, whose index 0 to 3 is sent as a room-wide level; every
        // other row switches its own entity.
        if (pos == 0) {
            FanRequests.setGlobalFanLevel(getRoomScope(), index);
        } else {
            // Make request to change fan switch status
            FanRequests.setSwitchStatus(item.entity, index);
        }
        // While trackingTouch is set, onContentStateEvent and onFanLevelEvent update the mode
        // without redrawing the row.
        item.trackingTouch = true;

        // A second press within the back-off cancels the earlier runnable, so the delay restarts
        // from the latest press.
        if (item.backOffRunnable != null) {
            mHandler.removeCallbacks(item.backOffRunnable);
        }

        // An individual fan that reports no states returns here with no back-off scheduled.
        if (!item.hasState() && pos != 0){
            // If this fan does not send states, don't even bother setting a back off delay
            return;
        }

        item.backOffRunnable = new Runnable() {
            @Override
            public void run() {
                // The item is looked up again because its position may have changed during the
                // delay; -1 means it has left the list, for example after a reload.
                if (fanControlAdapter != null) {
                    int index = fanControlAdapter.indexOf(item);
                    if (index != -1) {
                        fanControlAdapter.notifyItemChanged(index);
                    }
                }
                item.backOffRunnable = null;
                item.trackingTouch = false;
            }
        };

        mHandler.postDelayed(item.backOffRunnable, BACK_OFF_DELAY);


    }

    private int generateModeFromLevel(int level)  {
        // Above 70 gives 3, above 35 gives 2, above 0 gives 1, otherwise 0; for example, 36 gives
        // 2 and 35 gives 1.
        return (level > 70) ? 3 : (level > 35) ? 2 : (level > 0) ? 1 : 0;
    }
}

/*
 * Shows the adjustable shade loads of one room as a list and turns slider and switch gestures into
 * shade requests. In onResume it registers on the bus, reposts cached content states and starts
 * loader 15, and onLoadFinished fills the adapter with entities of types 2, 4 and 5. Each incoming
 * ContentStateEvent stores a level in the matching items, and their rows redraw unless a touch is
 * being tracked. When a slider is released or a switch is toggled, a runnable posted on mHandler
 * redraws the row 2000 ms later and clears the tracking flags. The room comes from the
 * "current_room" argument, or else from the global context.
 */
package com.selrono.controlapp.services.shades;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.Savant;
import com.selrono.control.events.SavantBus;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.control.messaging.shades.ShadeRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.services.shades.data.ShadeEntityItem;
import com.selrono.controlapp.services.shades.data.ShadeEntityLoader;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShadesLoadsFragment extends SavantServiceFragment implements
        ShadesControlAdapter.ShadeControlListener,
        LoaderManager.LoaderCallbacks<List<ShadeEntityItem>> {
    /**
     * Created once in onCreate, so it outlives the view. Its item list is what getStates and
     * onContentStateEvent scan.
     */
    private ShadesControlAdapter mShadeAdapter;
    /**
     * Read from the "current_room" argument. When it is null, getRoomScope follows the global
     * current room instead.
     */
    private Room mRoomOverride;
    private Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShadeAdapter = new ShadesControlAdapter();
        mShadeAdapter.setListener(this);

        if (getArguments() != null) {
            mRoomOverride = getArguments().getParcelable("current_room");
        }

        // A Handler built with no Looper uses the calling thread's looper, so the back-off
        // runnables run on the thread that ran onCreate.
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_env_loads_control, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.env_recycler_view);

        // Avoid invalidating .notifyItemChanged() on animation
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if ( animator instanceof SimpleItemAnimator ) {((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);}

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(mShadeAdapter);

        return view;
    }

    /**
     * Reposts the cached value of every state the loaded items report, as a ContentStateEvent on
     * SavantBus.shared. States with no cached value (null) are skipped. It runs before initLoader,
     * so it only covers items from an earlier load. On a first resume the list is empty and
     * nothing is posted.
     */
    private void updateCachedContentStates() {
        Set<String> states = getStates();
        for (String state: states) {
            Object value = Savant.states.getContentStateValue(state);
            if (value != null) {
                SavantMessages.StateUpdate update = new SavantMessages.StateUpdate();
                update.state = state;
                update.value = value;

                SavantBus.shared.post(new ContentStateEvent(update));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Savant.bus.register(this);
        updateCachedContentStates();
        getLoaderManager().initLoader(15, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here matches the register call in onResume. Events that arrive while
        // paused are missed, and onResume reposts the cached values to cover them.
        Savant.bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending back-off runnable so none runs after destroy. mHandler is null from
        // here on, so the gesture callbacks below must not arrive after this point.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Collects the union of every loaded entity's state names. The HashSet collapses a state
     * shared by several entities into one entry. Items whose entity is null contribute nothing.
     */
    @Override
    public Set<String> getStates() {
        Set<String> states = new HashSet<>();
        List<ShadeEntityItem> items = mShadeAdapter.getItems();
        for (ShadeEntityItem item : items) {
            if (item.entity != null) {
                states.addAll(item.entity.getStates());
            }
        }
        return states;
    }

    /**
     * Scans all items, because one state can match several of them. The percentage is stored even
     * during a touch and only the redraw is held back, so the delayed back-off redraw shows the
     * latest reported level.
     */
    @Subscribe
    public void onContentStateEvent(ContentStateEvent event) {
        List<ShadeEntityItem> items = mShadeAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            ShadeEntityItem item = items.get(i);
            if (item.containsState(event.state)) {
                item.percentage = event.getIntValue();
                if (!item.trackingTouch) {
                    mShadeAdapter.notifyItemChanged(i);
                }
            }

        }
    }

    @Override
    public void onEntityProgressStarted(final ShadeEntityItem item, int progress) {
        // A back-off from an earlier release may still be pending. Cancelling it stops it from
        // clearing trackingTouch in the middle of this new drag.
        if (item.trackingTouch && item.backOffRunnable != null) {
            mHandler.removeCallbacks(item.backOffRunnable);
        }
        item.trackingTouch = true;
    }

    @Override
    public void onEntityProgressChanged(ShadeEntityItem item, int progress) {
        // PUSH items send every intermediate level while dragging. Other command types send only
        // the final level, in onEntityProgressStopped.
        if (item.getCommandType() == ShadeEntityItem.CommandType.PUSH) {
            ShadeRequests.setVariableLevel(item.entity, progress);
        }
    }

    @Override
    public void onEntityProgressStopped(final ShadeEntityItem item, int progress) {
        // Sent on every release whatever the command type, so a PUSH item may send its last level
        // twice.
        ShadeRequests.setVariableLevel(item.entity, progress);
        // Stored on the item so a new touch or toggle can cancel it. Example: released at 40,
        // device reports 35 after 500 ms. The percentage becomes 35, but the row shows 35 only
        // when this runs at 2000 ms.
        item.backOffRunnable = new Runnable() {
            @Override
            public void run() {
                if (mShadeAdapter != null) {
                    // The position is looked up again because the list may have been reloaded
                    // within the 2 s. List.indexOf gives -1 (the value of NO_POSITION) when the
                    // item is gone, and the redraw is then skipped.
                    int index = mShadeAdapter.indexOf(item);
                    if (index != RecyclerView.NO_POSITION) {
                        mShadeAdapter.notifyItemChanged(index);
                    }
                }
                item.backOffRunnable = null;
                item.trackingTouch = false;
            }
        };
        mHandler.postDelayed(item.backOffRunnable, 2000);
    }

    @Override
    public void onEntityStatusChanged(final ShadeEntityItem item, boolean isChecked) {
        // The switch command goes out at once. Any pending back-off is replaced, and this path
        // leaves trackingTouch unchanged.
        ShadeRequests.setSwitchStatus(item.entity, isChecked);

        if (item.backOffRunnable != null) {
            mHandler.removeCallbacks(item.backOffRunnable);
        }

        // An item without state gets no update to redraw from, so no delayed refresh is scheduled
        // for it.
        if (item.hasState()) {
            item.backOffRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mShadeAdapter != null) {
                        int index = mShadeAdapter.indexOf(item);
                        if (index != RecyclerView.NO_POSITION) {
                            mShadeAdapter.notifyItemChanged(index);
                        }
                    }
                    item.backOffRunnable = null;
                }
            };
            mHandler.postDelayed(item.backOffRunnable, 2000);
        }
    }

    @NonNull
    @Override
    public Loader<List<ShadeEntityItem>> onCreateLoader(int id, @Nullable Bundle args) {
        return new ShadeEntityLoader(getActivity(), getRoomScope(), false);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<ShadeEntityItem>> loader, List<ShadeEntityItem> items) {
        mShadeAdapter.clear();
        for (ShadeEntityItem item: items) {
            // Only entity types 2, 4 and 5 are kept, and any other type is dropped. Types 1 and 3
            // are the ones ShadesSceneFragment keeps.
            switch (item.entity.type) {
                case 2:
                case 4:
                case 5:
                    mShadeAdapter.add(item);
                    break;
            }
        }

        mShadeAdapter.notifyDataSetChanged();
        // The inherited state refresh for the new item set runs only while the fragment is
        // resumed.
        if (isResumed()) {
            updateContentStates();
        }
    }


    @Override
    public void onLoaderReset(@NonNull Loader<List<ShadeEntityItem>> loader) {
        // The loader's data is no longer valid, so the rows built from it are removed.
        if (mShadeAdapter != null) {mShadeAdapter.clear();}
    }

    /**
     * The override wins. Otherwise the global room is read on every call, so two calls can return
     * different rooms.
     */
    private Room getRoomScope() {
        if (mRoomOverride != null) {
            return mRoomOverride;
        }
        return Savant.context.getRoom();
    }
}

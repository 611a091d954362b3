/*
 * Lists a room's scene-button shade entities (types 1 and 3) and sends press, release and hold
 * commands for them. Loader 15 fills a ShadesSceneAdapter. Each incoming ContentStateEvent stores
 * a level in the matching items and redraws their rows unless a touch is being tracked. A press
 * starts tracking and cancels any pending back-off. A release on an item with state flips the
 * button's selected look at once, then redraws and ends tracking 2000 ms later. The room comes
 * from the "current_room" argument, or else from the global context.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.control.messaging.shades.ShadeRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.services.shades.data.ShadeEntityItem;
import com.selrono.controlapp.services.shades.data.ShadeEntityLoader;
import com.selrono.core.data.room.Room;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

//Fragment used to display UI for scene button control
public class ShadesSceneFragment extends SavantServiceFragment implements
        ShadesSceneAdapter.ShadesScenesButtonListener,
        LoaderManager.LoaderCallbacks<List<ShadeEntityItem>> {
    /**
     * Created in onCreate and kept across view recreation. Its items feed getStates and event
     * matching.
     */
    private ShadesSceneAdapter mSceneAdapter;
    private Room mRoomOverride;
    private Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSceneAdapter = new ShadesSceneAdapter();
        mSceneAdapter.setListener(this);

        if (getArguments() != null) {
            mRoomOverride = getArguments().getParcelable("current_room");
        }

        // Runs the delayed back-off runnables on the looper of the thread that ran onCreate.
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_env_scenes_control, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);

        recyclerView.setVerticalFadingEdgeEnabled(true);
        recyclerView.setAdapter(mSceneAdapter);
        // Fixed size is allowed here because the RecyclerView's own dimensions do not depend on
        // the adapter's contents.
        recyclerView.setHasFixedSize(true);

        //Landscape uses a padded two column grid
        if (Control.isLandscape()) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            // The same pixel padding is applied on left and right, and only in landscape.
            int padding = getResources().getDimensionPixelSize(R.dimen.column05);
            recyclerView.setPadding(padding, 0, padding, 0);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Savant.bus.register(this);

        // Unlike ShadesLoadsFragment, no cached states are reposted before the loader starts.
        getLoaderManager().initLoader(15, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending back-offs are dropped and the handler is nulled, so button callbacks must not
        // arrive after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Collects the union of every loaded entity's state names, with duplicates removed. Items
     * whose entity is null contribute nothing.
     */
    @Override
    public Set<String> getStates() {
        Set<String> states = new HashSet<>();
        List<ShadeEntityItem> items = mSceneAdapter.getItems();
        for (ShadeEntityItem item: items) {
            if (item.entity != null) {
                states.addAll(item.entity.getStates());
            }
        }
        return states;
    }

    /**
     * Every matching item gets the new percentage, but rows being touched are not redrawn until
     * their back-off runs.
     */
    @Subscribe
    public void onContentStateEvent(ContentStateEvent event) {
        List<ShadeEntityItem> items = mSceneAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            ShadeEntityItem item = items.get(i);
            if (item.containsState(event.state)) {
                item.percentage = event.getIntValue();
                if (!item.trackingTouch) {
                    mSceneAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onEntityButtonPressed(View view, ShadeEntityItem item) {
        // Tracking starts before the command is sent, and the cancelled back-off can no longer end
        // it during this press.
        item.trackingTouch = true;
        if (item.backOffRunnable != null) {
            mHandler.removeCallbacks(item.backOffRunnable);
        }

        ShadeRequests.sendSceneButtonPressCommand(item.entity, item.isOn());
    }

    @Override
    public void onEntityButtonReleased(View view, final ShadeEntityItem item) {
        // Sent with the item's on state from before any local change, the same value the press
        // used.
        ShadeRequests.sendSceneButtonReleaseCommand(item.entity, item.isOn());

        if (item.backOffRunnable != null) {
            mHandler.removeCallbacks(item.backOffRunnable);
        }

        if (item.hasState()) {
            // Shows the expected toggled look at once without changing the item. If item.isOn()
            // still returns the old value when the redraw runs at 2000 ms, the old look comes
            // back.
            view.setSelected(!item.isOn());

            item.backOffRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mSceneAdapter != null) {
                        int index = mSceneAdapter.indexOf(item);
                        if (index != RecyclerView.NO_POSITION) {
                            mSceneAdapter.notifyItemChanged(index);
                        }
                    }

                    item.backOffRunnable = null;
                    item.trackingTouch = false;
                }
            };
            mHandler.postDelayed(item.backOffRunnable, 2000);
        }
    }

    @Override
    public void onEntityButtonHold(View view, ShadeEntityItem item) {
        // A hold only sends its command. Tracking and back-off are left as they are.
        ShadeRequests.sendSceneButtonHoldCommand(item.entity, item.isOn());
    }

    @NonNull
    @Override
    public Loader<List<ShadeEntityItem>> onCreateLoader(int id, @Nullable Bundle args) {
        return new ShadeEntityLoader(getActivity(), getRoomScope(), false);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<ShadeEntityItem>> loader, List<ShadeEntityItem> items) {
        mSceneAdapter.clear();
        for (ShadeEntityItem item: items) {
            // Only entity types 1 and 3 become scene buttons, and any other type is dropped.
            switch (item.entity.type) {
                case 1:
                case 3:
                    mSceneAdapter.add(item);
                    break;
            }
        }

        mSceneAdapter.notifyDataSetChanged();
        // The inherited state refresh for the new items runs only while the fragment is resumed.
        if (isResumed()) {
            updateContentStates();
        }
    }

    /**
     * The override wins. Otherwise the global current room is read on each call.
     */
    private Room getRoomScope() {
        if (mRoomOverride != null) {
            return mRoomOverride;
        }
        return Savant.context.getRoom();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<ShadeEntityItem>> loader) {
        // The loader's data is no longer valid, so the buttons built from it are removed.
        if (mSceneAdapter != null) {mSceneAdapter.clear();}
    }
}

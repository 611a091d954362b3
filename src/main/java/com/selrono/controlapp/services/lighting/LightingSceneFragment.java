/*
 * Lists the lighting scene buttons of one room, loaded by LightEntityLoader and filtered to entity
 * types 1 and 4. getStates joins the states of the listed entities, and each ContentStateEvent
 * stores a new percentage on every matching item, rebinding it unless a touch is being tracked.
 * Press, release and hold send scene commands. After a release, an item with state shows the
 * opposite of isOn at once and is rebound from its real state after a two-second back-off, which
 * also ends touch tracking. The bus is registered from onCreate to onDestroy, and the loader is
 * started on each resume.
 */
package com.selrono.controlapp.services.lighting;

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
import com.selrono.control.messaging.environment.LightRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.dev.lighting.tabhost.LightingTabHostArgs;
import com.selrono.controlapp.services.lighting.data.LightEntityItem;
import com.selrono.controlapp.services.lighting.data.LightEntityLoader;
import com.selrono.core.data.room.Room;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LightingSceneFragment extends SavantServiceFragment implements LightingSceneAdapter.LightingScenesButtonListener,
        LoaderManager.LoaderCallbacks<List<LightEntityItem>> {

    private LightingSceneAdapter mSceneAdapter;
    private Handler mHandler;
    private Room mRoomOverride;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSceneAdapter = new LightingSceneAdapter();
        mSceneAdapter.setListener(this);
        // Registered for the fragment's whole life, so state events reach the adapter even while
        // paused or without a view.
        Savant.bus.register(this);

        if (getArguments() != null) {
            LightingTabHostArgs args = getArguments().getParcelable("mvi:arg");

            if (args != null) {
                mRoomOverride = args.getRoom();
            } else {
                mRoomOverride = getArguments().getParcelable(LightingTabHostFragment.CURRENT_ROOM);
            }
        }

        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_env_scenes_control, container, false);
        RecyclerView mSceneRecyclerView = view.findViewById(R.id.recycler);
        mSceneRecyclerView.setVerticalFadingEdgeEnabled(true);
        mSceneRecyclerView.setAdapter(mSceneAdapter);
        mSceneRecyclerView.setHasFixedSize(true);

        if (Control.isLandscape()) {
            mSceneRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            int padding = getResources().getDimensionPixelSize(R.dimen.column05);
            mSceneRecyclerView.setPadding(padding, 0, padding, 0);
        } else {
            mSceneRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes, initLoader reuses the existing loader with id 15, so onCreateLoader
        // and its room lookup run only once.
        getLoaderManager().initLoader(15, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Savant.bus.unregister(this);
        // Removes every pending back-off runnable so none rebinds rows after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public Set<String> getStates() {
        Set<String> states = new HashSet<>();
        for (LightEntityItem item : mSceneAdapter.getItems()) {
            if (item.entity != null) {
                states.addAll(item.entity.getStates());
            }
        }
        return states;
    }

    @Subscribe
    public void onContentStateEvent(ContentStateEvent event) {
        List<LightEntityItem> items = mSceneAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            LightEntityItem item = items.get(i);
            // Every item holding this state is updated, not just the first.
            if (item.containsState(event.state)) {
                // Stored even during touch tracking; the value shows at the next rebind, such as
                // the one the back-off runnable triggers.
                item.percentage = event.getIntValue();
                if (!item.trackingTouch) {
                    mSceneAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onEntityButtonPressed(@NonNull View view, @NonNull LightEntityItem entityItem) {
        // Only the back-off runnable clears this, and that runnable is scheduled only for items
        // with state.
        entityItem.trackingTouch = true;
        // Cancels a pending back-off so a rebind cannot overwrite the button while it is held.
        if (entityItem.backOffRunnable != null) mHandler.removeCallbacks(entityItem.backOffRunnable);
        LightRequests.sendSceneButtonPressCommand(entityItem.entity, entityItem.isOn());
    }

    @Override
    public void onEntityButtonReleased(@NonNull View view, @NonNull LightEntityItem entityItem) {
        LightRequests.sendSceneButtonReleaseCommand(entityItem.entity, entityItem.isOn());
        if (entityItem.backOffRunnable != null) mHandler.removeCallbacks(entityItem.backOffRunnable);
        // Items without state get no optimistic flip and no timed rebind.
        if (entityItem.hasState()) {
            // Show the expected state now; rebind from real state after the back-off delay.
            view.setSelected(!entityItem.isOn());
            entityItem.backOffRunnable = () -> {
                if (mSceneAdapter != null) {
                    int index = mSceneAdapter.indexOf(entityItem);
                    // Index -1 means the item has left the list through a reload, so nothing is
                    // rebound.
                    if (index != -1) mSceneAdapter.notifyItemChanged(index);
                }
                entityItem.backOffRunnable = null;
                entityItem.trackingTouch = false;
            };
            // The back-off is two seconds from the release; a new press before then cancels it.
            mHandler.postDelayed(entityItem.backOffRunnable, 2000);
        }
    }

    @Override
    public void onEntityButtonHold(@NonNull View view, @NonNull LightEntityItem entityItem) {
        LightRequests.sendSceneButtonHoldCommand(entityItem.entity, entityItem.isOn());
    }

    @Override
    public Loader<List<LightEntityItem>> onCreateLoader(int id, Bundle args) {
        // getRoomScope is read here, when the loader is created.
        return new LightEntityLoader(getActivity(), getRoomScope(), false);
    }

    @Override
    public void onLoadFinished(Loader<List<LightEntityItem>> loader, List<LightEntityItem> data) {
        // The list is rebuilt from the full load result each time.
        mSceneAdapter.clear();
        for (LightEntityItem lightEntityItem : data) {
            // Only entities of type 1 or 4 become buttons; all other items are skipped.
            switch (lightEntityItem.entity.type) {
                case 1:
                case 4:
                    mSceneAdapter.add(lightEntityItem);
                    break;
            }
        }

        mSceneAdapter.notifyDataSetChanged();
        if (isResumed()) updateContentStates();
    }

    private Room getRoomScope() {
        return mRoomOverride == null ? Savant.context.getRoom() : mRoomOverride;
    }

    @Override
    public void onLoaderReset(Loader<List<LightEntityItem>> loader) {
        // Clears the buttons once the loader's data is no longer available.
        if (mSceneAdapter != null) mSceneAdapter.clear();
    }
}

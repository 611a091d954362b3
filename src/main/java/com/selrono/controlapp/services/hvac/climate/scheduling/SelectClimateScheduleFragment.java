/*
 * Shows the schedule list through SelectClimateScheduleAdapter and switches to an empty-state view
 * when there are no schedules. onCreate builds the adapter from saved state or arguments, and
 * onViewCreated attaches it and a swipe touch helper to the recycler. The fragment itself is the
 * adapter's click listener and turns delete clicks into deleteSchedule. setListener may be called
 * before or after onCreate, because the callback is also stored here and handed over later.
 */
package com.selrono.controlapp.services.hvac.climate.scheduling;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.adapters.SwipeOptionTouchHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectClimateScheduleFragment extends Fragment implements SelectClimateScheduleAdapter.OnScheduleClickedListener {

    public static final String TAG = "Climate_Schedule_Fragment";

    /**
     * One key serves both the arguments bundle and the saved state.
     */
    private static String KEY_SCHEDULES = "Schedules";

    private RecyclerView mRecycler;
    private View mEmptyStateView;
    private SelectClimateScheduleAdapter mAdapter;
    /**
     * Kept so that a callback set before onCreate can be passed to the adapter once it exists.
     */
    private WeakReference<SelectClimateScheduleAdapter.ScheduleAdapterCallback> mListener;

    public SelectClimateScheduleFragment() {}

    public void setListener(SelectClimateScheduleAdapter.ScheduleAdapterCallback listener) {
        mListener = new WeakReference<>(listener);
        // If the adapter already exists, it gets the callback at once. Otherwise onCreate passes
        // it on.
        if (mAdapter != null) {
            mAdapter.setListener(listener);
        }
    }

    public static SelectClimateScheduleFragment newInstance(List<SavantScheduleModel> schedules) {
        SelectClimateScheduleFragment fragment = new SelectClimateScheduleFragment();
        Bundle args = new Bundle();
        // A null list leaves the key absent, and onCreate then falls back to an empty list.
        if(schedules != null) {
            ArrayList<SavantScheduleModel> items = new ArrayList<>(schedules);
            args.putParcelableArrayList(KEY_SCHEDULES, items);
        }
        fragment.setArguments(args);
        return fragment;
    }


    public void updateSchedules(List<SavantScheduleModel> schedules){
        if(mAdapter != null){
            // The cast needs the caller to pass an ArrayList. setEmptyState below needs the view
            // to have been created.
            mAdapter.addAll((ArrayList<SavantScheduleModel>) schedules);
        }
        setEmptyState(schedules.isEmpty());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<SavantScheduleModel> schedules = null;

        // Saved state is checked first. Arguments are read only when there is no saved state.
        if (savedInstanceState != null) {
            schedules = savedInstanceState.getParcelableArrayList(KEY_SCHEDULES);
        } else if (getArguments() != null) {
            schedules = getArguments().getParcelableArrayList(KEY_SCHEDULES);
        }
        if(schedules == null) {
            schedules = new ArrayList<>();
        }
        mAdapter = new SelectClimateScheduleAdapter(schedules);
        if (mListener != null && mListener.get() != null) {
            mAdapter.setListener(mListener.get());
        }
        // Delete clicks from rows come back to this fragment.
        mAdapter.setScheduleClickedListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's live list, so deletions and updates since creation survive a
        // restore.
        outState.putParcelableArrayList(KEY_SCHEDULES, (ArrayList<SavantScheduleModel>) mAdapter.getItems());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycler = view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Attaching the adapter sets its recycler reference, which deleteSchedule needs before it
        // acts.
        mRecycler.setAdapter(mAdapter);

        mEmptyStateView = view.findViewById(R.id.empty_state_layout);
        // The initial visibility follows whatever list onCreate loaded.
        setEmptyState(mAdapter.getItems().isEmpty());

        SwipeOptionTouchHelper callback = new SwipeOptionTouchHelper();
        // The helper is attached to the recycler to handle touch gestures on its rows.
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecycler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_schedule_edit, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Exactly one of the list and the empty-state view is visible. The view fields exist only
     * after onViewCreated.
     */
    public void setEmptyState(boolean isEmpty){
        if(isEmpty){
            mRecycler.setVisibility(View.GONE);
            mEmptyStateView.setVisibility(View.VISIBLE);
        } else {
            mEmptyStateView.setVisibility(View.GONE);
            mRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScheduleClicked(SavantScheduleModel model) {
        //no-op nothing happens here when the schedule is clicked.
    }

    @Override
    public void onScheduleDeleteClicked(SavantScheduleModel model, int position) {
        // The position is the one captured when the row was opened.
        mAdapter.deleteSchedule(position);
    }
}

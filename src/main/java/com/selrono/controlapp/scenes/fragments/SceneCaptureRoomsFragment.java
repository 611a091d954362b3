/*
 * Shows the rooms of a scene capture as a checklist and keeps the capture model's room and service
 * selections in step as the user taps rows. It reads the shared model from the hosting activity
 * through unchecked casts. The activity must be a SceneServiceEditor and, on some paths, also a
 * SceneCaptureActivity, SceneServiceSetupActivity or SetupActivity. Checking a room gives every
 * service item under it the same status, and the Next footer is shown only while at least one room
 * is checked. The overflow icon stores the chosen room's title on the activity and moves to the
 * next setup step. Returning here refreshes the list and footer through setUserVisibleHint.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.models.CaptureRoomModel;
import com.selrono.controlapp.setup.SetupActivity;
import com.selrono.controlapp.setup.scenes.SceneCaptureActivity;
import com.selrono.controlapp.setup.scenes.SceneServiceEditor;
import com.selrono.controlapp.setup.scenes.SceneServiceSetupActivity;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.uielements.SavantToolbar;

import java.util.List;

public class SceneCaptureRoomsFragment extends SavantFragment implements SceneCaptureListAdapter.SelectionListener {

    private SceneCaptureListAdapter mAdapter;
    private View mFooter;

    public SceneCaptureRoomsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_simple_header_list_footer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A finishing activity is about to be torn down, so no views or model wiring are set up.
        if (getActivity().isFinishing()) {
            return;
        }

        if (((SceneServiceEditor) getActivity()).getSceneModel() == null) {
            // If the model is null, then we terminate this activity since we can't do anything
            getActivity().finish();
            return;
        }

        RecyclerView recyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SceneCaptureListAdapter();
        // The adapter gets the activity's model object itself, so status changes made in the
        // adapter and in this fragment land in the same data.
        mAdapter.setModel((CaptureRoomModel) ((SceneServiceEditor) getActivity()).getSceneModel());
        mAdapter.setSelectionListener(this);

        recyclerView.setAdapter(mAdapter);

        mFooter = view.findViewById(R.id.navigation_bar);
        setupFooter();
        setupHeader((SavantToolbar) view.findViewById(R.id.header));
    }

    private void setupHeader(SavantToolbar toolbar) {
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        toolbar.withCenterText(getString(R.string.rooms), getString(R.string.scenes_capture), false);
        toolbar.setListener(new SavantToolbar.OnToolbarItemClickedListener() {
            @Override
            public void onToolbarItemClicked(View v, SavantToolbar.ButtonType type) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    private void setupFooter() {
        Button positiveButton = mFooter.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        positiveButton.setText(R.string.next);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SceneServiceSetupActivity) getActivity()).onSceneServiceEditFinished();
            }
        });

        // Hides the whole navigation bar, not just the button, when no room is checked. This is
        // checked again after each toggle and each time the page becomes visible.
        if (!isAtLeastOneSelected()) {
            mFooter.setVisibility(View.GONE);
        } else {
            mFooter.setVisibility(View.VISIBLE);
        }
    }

    private boolean isAtLeastOneSelected() {
        CaptureRoomModel captureModel = ((SceneCaptureActivity) getActivity()).getSceneModel();
        // Returns on the first checked room. An empty room list gives false and keeps the footer
        // hidden.
        for (RoomItem roomItems : captureModel.mRoomItems) {
            if (roomItems.status) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRoomStatusChanged(RoomItem item, boolean isSelected) {
        // Walks the rooms by index until it finds the changed room, then gives every service under
        // it the new status. For example, unchecking a room with three services sets all three to
        // false. The loop bound is the map's size, while entries are read from mRoomItems.
        item.status = isSelected;
        CaptureRoomModel captureModel = (CaptureRoomModel) ((SceneServiceEditor) getActivity()).getSceneModel();
        for (int index = 0; index < captureModel.mRoomToServices.size(); index++) {
            if (captureModel.mRoomItems.get(index).equals(item)) {
                List<CaptureRoomModel.CaptureServiceItem> capturedServiceItems = captureModel.mRoomToServices.get(captureModel.mRoomItems.get(index));
                for (CaptureRoomModel.CaptureServiceItem item2 : capturedServiceItems) {
                    item2.status = isSelected;
                }
                // Room entries are treated as unique, so the first match ends the search.
                break;
            }
        }
        setupFooter();
    }

    /**
     * The room is stored by title, and the services picker matches that title against room titles
     * to find the service list.
     */
    @Override
    public void onOverflowButtonPressed(RoomItem item) {
        ((SceneCaptureActivity) getActivity()).setSelectedRoom(item.title());
        ((SetupActivity) getActivity()).next(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is null until onViewCreated has run, and this hint can arrive earlier. The
        // refresh picks up changes made on the services page, which can change room statuses.
        if (isVisibleToUser) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                setupFooter();
            }
        }
    }
}

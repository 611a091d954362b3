/*
 * Lists the capturable services of one room, chosen earlier by title, and writes the user's checks
 * back into the shared capture model. loadData scans the model's room-to-services map for the room
 * whose title matches the activity's selected room, then hands that room's list to the generic
 * list base class. Service statuses decide which rows start checked. Leaving by Done or by the
 * toolbar back icon sets the room's own status to whether any service is still selected, so the
 * rooms page shows it when it becomes visible again.
 */
package com.selrono.controlapp.scenes.fragments;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.models.CaptureRoomModel;
import com.selrono.controlapp.setup.scenes.SceneCaptureActivity;
import com.selrono.controlapp.setup.scenes.SceneServiceEditor;
import com.selrono.controlapp.view.selection.GenericListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneCaptureSubServicesPicker extends GenericListFragment<CaptureRoomModel.CaptureServiceItem> {

    private RoomItem mRoomItem;
    private List<CaptureRoomModel.CaptureServiceItem> mCaptureServiceItems;

    public SceneCaptureSubServicesPicker() {
        // Required empty public constructor
    }

    @Override
    protected boolean autoRefresh() {
        return true;
    }

    @Override
    protected boolean needsAtLeastOneItemSelected() {
        return false;
    }

    @Override
    protected boolean displayLoader() {
        return false;
    }

    @Override
    protected void loadData(String argument) {
        CaptureRoomModel model = (CaptureRoomModel) ((SceneServiceEditor) getActivity()).getSceneModel();
        for (Map.Entry<RoomItem, List<CaptureRoomModel.CaptureServiceItem>> entry : model.mRoomToServices.entrySet()) {
            // Matching is by title, so if two rooms share a title, the first one in map order
            // wins. When no room matches, or the activity is not a SceneCaptureActivity and the
            // scope is null, nothing is loaded and mRoomItem stays null.
            if (entry.getKey().title().equals(getRoomScope())) {
                mRoomItem = entry.getKey();
                mCaptureServiceItems = entry.getValue();
                onResultUpdate(mCaptureServiceItems);
                break;
            }
        }
    }

    @Override
    protected ArrayList<CaptureRoomModel.CaptureServiceItem> getPreCheckedItems(ArrayList<CaptureRoomModel.CaptureServiceItem> items) {
        ArrayList<CaptureRoomModel.CaptureServiceItem> preCheckedItems = new ArrayList<>();
        for (CaptureRoomModel.CaptureServiceItem item : items) {
            if (item.status) {
                preCheckedItems.add(item);
            }
        }
        return preCheckedItems;
    }

    private String getRoomScope() {
        if (getActivity() instanceof SceneCaptureActivity) {
            return ((SceneCaptureActivity) getActivity()).getSelectedRoom();
        }
        return null;
    }

    @Override
    protected void onSelectedItems(List<CaptureRoomModel.CaptureServiceItem> selectedSavanteItems) {
        super.onSelectedItems(selectedSavanteItems);
        if (mRoomItem != null) {
            // An empty selection unchecks the room, and any selected service checks it.
            mRoomItem.status = !selectedSavanteItems.isEmpty();
        }
        // Confirming the selection also closes the page and returns to the rooms list.
        getActivity().onBackPressed();
    }

    @Override
    protected void onToolbarLeftItemClicked() {
        if (mRoomItem != null) {
            mRoomItem.status = hasAtLeastOneItemSelected();
        }
        super.onToolbarLeftItemClicked();
    }

    @Override
    protected void onItemSelection(CaptureRoomModel.CaptureServiceItem item, boolean isSelected) {
        super.onItemSelection(item, isSelected);
        // Gives the toggled item its new status when its id appears in this room's list, so the
        // model's item carries the check.
        for (CaptureRoomModel.CaptureServiceItem capturedItem : mCaptureServiceItems) {
            if (item.id().equals(capturedItem.id())) {
                item.status = isSelected;
            }
        }
    }

    @Override
    protected String getPrimaryButtonLabel() {
        return getString(R.string.done);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The header subtitle shows the selected room's title. It is set only once the fragment is
        // resumed and its views exist.
        if (isVisibleToUser && isResumed()) {
            updateHeaderTitleSubtitle(getString(R.string.services), getRoomScope());
        }
    }
}

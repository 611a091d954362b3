/*
 * Shows the rooms of an AV scene as toggle rows and shows a Next footer only while at least one
 * room is switched on. The room list comes from the host activity's scene model, which must be a
 * CreateAVServiceItem. Each toggle changes the status and selectedServiceVariant fields of the
 * NowPlayingItem it was given. Switching on a room that has more than one service for its device
 * first opens a bottom sheet to pick the service. Back either finishes the activity or steps back
 * in guided setup, and Next calls onSceneServiceEditFinished on the host.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.scenes.SceneRoomsVolumeAdapter;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.models.CreateAVServiceItem;
import com.selrono.controlapp.setup.GuidedSetupActivity;
import com.selrono.controlapp.setup.scenes.SceneServiceEditor;
import com.selrono.controlapp.utilities.OrderUtils;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.BottomSheetSimple;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneRoomsVolumeFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener, SceneRoomsVolumeAdapter.OnSceneRoomActivatedListener {

  /**
   * Replaced by a new adapter on every setupList call, so any reference held elsewhere can go out
   * of date.
   */
  protected SceneRoomsVolumeAdapter mAdapter;
  /**
   * Set only at the end of onViewCreated, after the list and footer exist, so setUserVisibleHint
   * never rebuilds a list whose RecyclerView is still null.
   */
  protected boolean isViewCreated;
  private RecyclerView mRecyclerView;
  private View mFooter;
  public static SceneRoomsVolumeFragment newInstance(SavantDevice device){
    Bundle arguments = new Bundle();
    arguments.putParcelable("selected_service",device);
    SceneRoomsVolumeFragment fragment = new SceneRoomsVolumeFragment();
    fragment.setArguments(arguments);
    return fragment;
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_simple_header_list_footer,container,false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A finishing activity gets no setup, and isViewCreated stays false.
    if (getActivity().isFinishing()) {
      return;
    }
    // With no scene item in ScenesController the host activity is closed and none of the views are
    // set up.
    if(ScenesController.getInstance().getSceneItem() == null){
      getActivity().finish();
      return;
    }
    setupHeader(view.findViewById(R.id.header));
    mRecyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
    setupList();
    mFooter = view.findViewById(R.id.navigation_bar);
    // Must follow setupList, because setupFooter reads mAdapter.getRooms() and would hit a null
    // adapter if called first.
    setupFooter();
    isViewCreated = true;
  }

  private void setupFooter() {
    // Called again after every toggle so that the footer tracks the current selection.
    mFooter.setVisibility(atLeastOneRoomChecked() ? View.VISIBLE : View.GONE);
    SavantFontButton navButton = mFooter.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
    navButton.setText(R.string.next);
    navButton.setOnClickListener(this);
  }

  /**
   * Returns true at the first room whose status is true; an empty room list gives false and hides
   * the footer.
   */
  private boolean atLeastOneRoomChecked() {
    for (NowPlayingItem roomItem : mAdapter.getRooms()) {
      if(roomItem.status)
        return true;
    }
    return false;
  }

  private void setupList() {
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    mAdapter = new SceneRoomsVolumeAdapter();
    // Casts the host to SceneServiceEditor and its model to CreateAVServiceItem; any other host or
    // model type throws ClassCastException here.
    CreateAVServiceItem  createAVServiceItem = (CreateAVServiceItem)((SceneServiceEditor)getActivity()).getSceneModel();
    List<NowPlayingItem> roomVolumes = createAVServiceItem.mRoomVolumes;
    // An empty room-volume list is not handed to the adapter, so the new adapter keeps whatever
    // rooms it starts with.
    if(!roomVolumes.isEmpty()){
      mAdapter.setRooms(roomVolumes);
    }
    mAdapter.setListener(this);
    mRecyclerView.setAdapter(mAdapter);
  }

  private void setupHeader(SavantToolbar header) {
    header.withTitle(R.string.rooms);
    header.withLeftIcon(R.drawable.ic_left_48, true);
    header.setListener(this);
  }

  /**
   * Each time the page becomes visible after its view exists, the list is rebuilt from the current
   * scene model; the footer is not refreshed here.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if(isVisibleToUser && isViewCreated) {
      setupList();
    }
  }

  @Override public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
    switch (buttonType) {
      case LEFT:
        // When editing an existing scene, back closes the activity; otherwise the host must be a
        // GuidedSetupActivity and back moves to the previous setup page.
        if(getActivity() != null) {
          //check if it is editing
          if (((SceneServiceEditor) getActivity()).isEditing())
            getActivity().finish();
          else
            ((GuidedSetupActivity) getActivity()).previous();
        }
        break;
    }
  }

  @Override
  public void onClick(View v) {
    ((SceneServiceEditor)getActivity()).onSceneServiceEditFinished();
  }

  /**
   * Rows call this when tapped, passing their holder so the row can be redrawn after the toggle.
   */
  @Override
  public void onSceneRoomActivatedListener(final SceneRoomsVolumeAdapter.ViewHolder holder, final NowPlayingItem item) {

    //if there are more than one multi-room service in the room
    List<Service> services = item.device.getServicesForRoom(item.room);

    // The service picker appears only when the room is being switched on and has at least two
    // services; turning a room off, or a room with one service, toggles at once. Example: status
    // false with 2 services opens the sheet, while status true with 2 services toggles directly.
    if(services.size() > 1 && !item.status){
      // Services are sorted only when OrderUtils asks for it, using a comparator built for this
      // device's identifier.
      if(OrderUtils.shouldOrderServices()) {
        Collections.sort(services, OrderUtils.getServiceComparator(item.device.identifier));
      }
     new BottomSheetSimple<BottomSheetSimple.SimpleSheetItem>().setItemHeight(DimenUtils.rows(getContext(), 6))
         .setItemImageSize(getContext().getResources().getDimensionPixelSize(R.dimen.padding7))
         .setItemTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.body))
         .setItemActiveImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.icon_keypad_dot_white48px, null))
         .setListDividerMargin(DimenUtils.columns(getContext(), 4))
         .setListFadeLength(DimenUtils.rows(getContext(), 2))
         .setListMarginTop(DimenUtils.rows(getContext(), 24))
         .setListMarginBottom(DimenUtils.rows(getContext(), 3))
         .setSheetItems(sheetItemsFromServices(services))
         .setListener(sheetItem -> {
           // The chosen service is stored before the status flips, then the row and footer are
           // redrawn just as in the direct path below.
           item.selectedServiceVariant = (Service) sheetItem.object;
           item.status = !item.status;
           holder.toggleView(item);
           setupFooter();
         })
         .showDialog(((FragmentActivity) getContext()).getSupportFragmentManager());
        // Returning here leaves the toggle to the sheet callback; falling through would flip
        // status now and again on selection.
        return;
    }
    item.status = !item.status;
    holder.toggleView(item);
    setupFooter();
  }

  /**
   * Each sheet item is labelled with the service alias and carries the Service in its object
   * field, which the selection callback casts back.
   */
  private List<BottomSheetSimple.SimpleSheetItem> sheetItemsFromServices(List<Service> services) {
    List<BottomSheetSimple.SimpleSheetItem> simpleSheetItems = new ArrayList<>();
    for (Service service : services) {
      BottomSheetSimple.SimpleSheetItem simpleSheetItem = new BottomSheetSimple.SimpleSheetItem(service.alias);
      simpleSheetItem.object =service;
      simpleSheetItems.add(simpleSheetItem);
    }
    return simpleSheetItems;
  }
}

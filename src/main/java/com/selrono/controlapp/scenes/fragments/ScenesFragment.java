/*
 * Shows the scenes for the current room, or for the whole home, as a one-column grid (two in
 * landscape), and turns taps, toolbar buttons and dialog choices into scene manager calls and
 * dialogs. The adapter is built in onCreate and is started and stopped with the fragment. Bus
 * events arrive only between onResume and onPause; they refresh the list, switch between the grid
 * and the empty-state view, and update the room subtitle. Editing a scene or its timer first
 * fetches the scene behind a cancellable loader, then opens the settings screen or a countdown
 * picker. Before a countdown replaces a non-countdown schedule, the user is asked to confirm.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.selrono.Savant;
import com.selrono.control.events.rooms.RoomUpdateEvent;
import com.selrono.control.events.scenes.SceneHistoryStateEvent;
import com.selrono.control.events.scenes.ScenesListUpdateEvent;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.messaging.SchedulingSettings;
import com.selrono.control.scenes.ScenesManager;
import com.selrono.controlapp.R;
import com.selrono.controlapp.adapters.SceneSwipeTouchHelper;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.dialogs.AddScenesDialogFragment;
import com.selrono.controlapp.dialogs.MessageDialogFragment;
import com.selrono.controlapp.dialogs.SceneConfirmDeleteDialog;
import com.selrono.controlapp.home.HomePanelFragment;
import com.selrono.controlapp.scenes.ScenesAdapter;
import com.selrono.controlapp.setup.scenes.ScenesSetupUtils;
import com.selrono.controlapp.view.cards.dialog.TitleMessageButtonLinkCardView;
import com.selrono.core.data.room.Room;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.itemDecoration.SpacesItemDecoration;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.BottomSheetSimple;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.views.ShadowRecyclerView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ScenesFragment extends SavantFragment
        implements SavantToolbar.OnToolbarItemClickedListener, 
                   ScenesAdapter.OnSceneClickedListener,
                   AddScenesDialogFragment.AddSceneDialogListener {

    private SavantToolbar mToolBar;
    private ShadowRecyclerView mRecyclerView;
    /**
     * The room scope shown as the toolbar subtitle. A null value means the whole home and shows
     * the home string.
     */
    private Room mRoom;
    private ScenesAdapter mScenesAdapter;
    private SceneSwipeTouchHelper itemTouchHelperCallback;
    private FrameLayout mZeroStateLayout;
    /**
     * Kept in a field so the override card's buttons can dismiss the dialog that holds them. The
     * dialog is created only after the card's listener is built, so the listener must read this
     * field rather than a local.
     */
    private AlertDialog mSceneScheduleOverrideDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so it already exists when onCreateView hands it to the swipe helper
        // and the grid. Lifecycle callbacks and visibility changes may also refresh it.
        mScenesAdapter = new ScenesAdapter ( getActivity() );
        mScenesAdapter.setListener(this);

        if (savedInstanceState != null) {
            // Restores the room that onSaveInstanceState stored under the same key. On a fresh
            // start mRoom stays null, which means the whole home.
            mRoom = savedInstanceState.getParcelable("current_navigation_scope");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_sides, container, false);
        mRecyclerView = view.findViewById(R.id.grid);
        // Starts with one column. In landscape the same manager is switched to two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(layoutManager);

        if(Control.isLandscape()){
            layoutManager.setSpanCount(2);
        }

        // add swipe gestures
        itemTouchHelperCallback = new SceneSwipeTouchHelper(mScenesAdapter);
        // The swipe callback is given the adapter, so the adapter must already exist from
        // onCreate.
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mRecyclerView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.row005)));
        // This replaces the DefaultItemAnimator set just above, so list changes are applied
        // without item animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mScenesAdapter);

        mToolBar = view.findViewById(R.id.tool_bar);
        mToolBar.withLeftIcon(R.drawable.ic_left_48, true);
        mToolBar.withRightIcon(R.drawable.ic_plus_48, true);
        mToolBar.withTitle(R.string.scenes);
        // Uses the room restored in onCreate, if any; otherwise shows the home string.
        mToolBar.withSurTitle(mRoom != null ? mRoom.toString() : getString(R.string.home));
        mToolBar.setListener(this);

        // Its visibility and the grid's are set only in onScenesListUpdateEvent, so until the
        // first list event neither is changed here.
        mZeroStateLayout = view.findViewById(R.id.empty_state_layout);

        return view;
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        // LEFT switches the parent panel to the rooms panel, and does nothing when the fragment is
        // not nested in a HomePanelFragment. RIGHT opens the add-scene dialog.
        switch (buttonType) {
            case LEFT:
                if (getHomePanel() != null) {
                    getHomePanel().setCurrentPanel(HomePanelFragment.Panel.ROOMS);
                }
                break;
            case RIGHT:
                // Launch add scene dialog
                AddScenesDialogFragment.newInstance(getActivity().getSupportFragmentManager(), this);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ties the adapter's own start and stop to the fragment's, paired with onStop below.
        mScenesAdapter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribers receive bus events only while registered, so events posted while the
        // fragment is paused do not reach it. The list stays as it was until a later event or
        // visibility change.
        Savant.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mScenesAdapter.onStop();
    }

    private HomePanelFragment getHomePanel() {
        // Returns null when the parent is missing or is another fragment type, so callers must
        // check the result before using it.
        if (getParentFragment() != null && getParentFragment() instanceof HomePanelFragment) {
            return (HomePanelFragment) getParentFragment();
        }
        return null;
    }

    @Subscribe
    public void onScenesListUpdateEvent(ScenesListUpdateEvent event) {
        // The adapter reloads first, so the item count below reflects the new list. For example, 0
        // items sets up and shows the empty-state view and hides the grid; 3 items hides the empty
        // state and shows the grid.
        mScenesAdapter.updateScenesList();
        if (mScenesAdapter.getItemCount() > 0) {
            mZeroStateLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // Runs every time the list is empty, so the blurred background image is loaded again
            // on each such event.
            setupZeroStateLayout();
            mZeroStateLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSceneHistoryUpdateEvent(SceneHistoryStateEvent event) {
        // Refreshes only while the fragment is not marked visible to the user. A visible list
        // changes only on a list update event. The null check covers events that arrive before
        // onCreate.
        if (!getUserVisibleHint() && mScenesAdapter != null) {
            mScenesAdapter.updateScenesList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Recorded each time the fragment becomes visible, not once per creation.
            AppAnalytics.getSavantAnalytics().recordEvent("Scenes Navigation");
        }

        // Leaving view refreshes the adapter. This can be called before onCreate, while
        // mScenesAdapter is still null, hence the check.
        if (!isVisibleToUser && mScenesAdapter != null) {
            mScenesAdapter.updateScenesList();
        }
    }

    @Subscribe
    public void onRoomUpdateEvent(RoomUpdateEvent event) {
        mRoom = event.room;
        // Needs mToolBar, which is set by onCreateView. Bus registration only starts in onResume,
        // after the view exists. A null room shows the home string, as in onCreateView.
        mToolBar.getSurTitle().setText(mRoom != null ? mRoom.toString() : getString(R.string.home));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onCreate reads back. The room may be null.
        outState.putParcelable("current_navigation_scope", mRoom);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSceneClicked(SavantScene.SceneItem scene) {
        // Applies the scene at once, without fetching it first, unlike the edit and timer paths.
        Savant.scenes.applyScene(scene, null);
        AppAnalytics.getSavantAnalytics().recordSceneEvent("Scene Recall", scene);
    }

    @Override
    public void onSceneEditClicked(SavantScene.SceneItem scene) {
        handleEditScene(scene);
    }

    @Override
    public void onSceneTimerClicked(SavantScene.SceneItem scene) {
        handleEditTimer(scene);
    }

    @Override
    public void onSceneDeleteClicked(SavantScene.SceneItem scene) {
        handleRemoveScene(scene);
    }

    private void showCountdownPicker(final SavantScene.SceneItem item) {
        // Reuses a bottom sheet already active in the fragment manager. Only a newly built sheet
        // gets items and a listener, so a reused sheet keeps the listener, and the scene item, it
        // was built with.
        BottomSheetSimple bottomSheet = BottomSheetSimple.getActiveDialog(getFragmentManager());

        if (bottomSheet == null) {
            bottomSheet = new BottomSheetSimple<>()
                    .setItemHeight(DimenUtils.rows(getActivity(), 6f))
                    .setItemTextSize(getResources().getDimensionPixelSize(R.dimen.body))
                    .setListDividerMargin(DimenUtils.columns(getActivity(), 4f))
                    .setListFadeLength(DimenUtils.rows(getActivity(), 2f));

            // Items come from a string array and an int array. Each int becomes the item's resId,
            // which the listener uses as the countdown value.
            bottomSheet.setSheetItems(BottomSheetSimple.createActionList(
                    getResources().getStringArray(R.array.scenes_schedule_time_countdown_strings),
                    getResources().getIntArray(R.array.scenes_schedule_time_countdown_values)
            ));
            bottomSheet.setListener((BottomSheetSimple.BottomSheetListener<BottomSheetSimple.SimpleSheetItem>) sheetItem -> {
                // A value of 0 means switching the countdown off. Any other value sets it. For
                // example, a value of 30 gives scheduledTime 30.0f, type "countdown" and isActive
                // true.
                if (sheetItem.resId != 0) {
                    // activate or update a scene automatic revert
                    if (item.schedule == null) {
                        item.schedule = new SchedulingSettings();
                    }
                    item.schedule.scheduledTime = (float) sheetItem.resId;
                    item.schedule.type = "countdown";
                    item.isActive = true;
                    // The scene is updated with the new schedule before activation is requested
                    // from the scene manager.
                    Savant.scenes.updateScene(item);
                    Savant.scenes.activateSceneSchedule(item);
                    AppAnalytics.getSavantAnalytics().recordSceneEvent("Scene Activate Schedule", item);
                } else {
                    // deactivating a countdown automatic revert
                    if (item.schedule == null) {
                        // nothing to deactivate
                        return;
                    }
                    item.isActive = false;
                    // Only a countdown schedule is removed. Any other schedule type stays on the
                    // item, and only isActive is cleared before the update and deactivate calls.
                    if (item.schedule.type.equals("countdown")) {
                        item.schedule = null;
                        // Clear the scheduled flag along with the countdown
                        item.isScheduled = false;
                    }
                    Savant.scenes.updateScene(item);
                    Savant.scenes.deactivateSceneSchedule(item);
                    AppAnalytics.getSavantAnalytics().recordSceneEvent("Scene Deactivate Schedule", item);
                }
            });
        }

        // Shows the sheet whether it was just built or reused.
        bottomSheet.showDialog(getFragmentManager());
    }

    private void setupZeroStateLayout() {
        // Setup background image
        ImageView backgroundImage = mZeroStateLayout.findViewById(com.selrono.controlapp.pro.R.id.background_image);

        // Both the placeholder and the error image are the default artwork. The image is fitted
        // and center-cropped to the view, then blurred before display.
        RequestCreator creator = Picasso.get().load(getZeroStateBackground());
        creator.placeholder(R.drawable.default_no_image_artwork_small);
        creator.error(R.drawable.default_no_image_artwork_small);
        creator.fit();
        creator.centerCrop();
        creator.transform(new BlurTransformation(getActivity(), 20));
        creator.into(backgroundImage);

        // Setup zero state content
        SavantFontTextView title = mZeroStateLayout.findViewById(R.id.title);
        SavantFontTextView subTitle = mZeroStateLayout.findViewById(R.id.subTitle);
        SavantFontButton button = mZeroStateLayout.findViewById(com.selrono.controlapp.pro.R.id.button);
        SavantFontTextView footer = mZeroStateLayout.findViewById(R.id.footer);

        title.setText(R.string.set_the_scene);
        subTitle.setText(R.string.set_the_scene_message);
        footer.setText(R.string.or_tap_the_plus);

        button.setText(R.string.get_started);
        // Opens the same add-scene dialog as the toolbar's plus button, with this fragment as
        // listener.
        button.setOnClickListener(v -> AddScenesDialogFragment.newInstance(getActivity().getSupportFragmentManager(), this));
    }

    @Override
    public void onSceneCapturePressed() {
        // Dismissing the loader cancels the pending capture request through the given callback.
        AppUtils.showLoader(getActivity(), 
                            () -> Savant.scenes.cancelCaptureRequest());

        Savant.scenes.captureNewScene(new ScenesManager.OnSceneCapturedListener() {
            @Override
            public void onSceneCaptured(SavantScene.SceneItem newScene) {
                // Prevents crash if the activity gets destroyed in the background
                if(getActivity() == null) {
                    return;
                }
                // The loader is hidden before the capture flow starts. The flow needs the host to
                // be an AppCompatActivity for the cast.
                AppUtils.hideLoader(getActivity());
                ScenesSetupUtils.startCaptureFlow((AppCompatActivity) getActivity(), newScene);
            }

            @Override
            public void onSceneCaptureFailed() {
                // Prevents crash if the activity gets destroyed in the background
                if(getActivity() == null) {
                    return;
                }
                AppUtils.hideLoader(getActivity());
                Toast.makeText(getActivity(), getString(R.string.scene_captured_failed_message), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onSceneCreatePressed() {
        ScenesSetupUtils.startAddServiceFlow(this, true, false);
    }

    private void handleEditScene(final SavantScene.SceneItem item) {
        // The full scene is fetched before the settings screen opens. Dismissing the loader
        // cancels the fetch.
        AppUtils.showLoader(getActivity(), 
                            () -> Savant.scenes.cancelFetchRequest());

        Savant.scenes.fetchScene(item, new ScenesManager.OnSceneFetchedListener() {
            @Override
            public void onSceneFetched(SavantScene.SceneItem item) {
                // Prevents crash if the activity gets destroyed in the background
                if(getActivity() == null) {
                    return;
                }

                AppUtils.hideLoader(getActivity());
                // Opens settings with the fetched item, which shadows the list item passed to
                // handleEditScene.
                ScenesSetupUtils.startSceneSettingsActivity((AppCompatActivity) getActivity(), item);
            }

            @Override
            public void onSceneFetchFailed() {
                // Prevents crash if the activity gets destroyed in the background
                if(getActivity() == null) {
                    return;
                }

                AppUtils.hideLoader(getActivity());
                Toast.makeText(getActivity(), getString(R.string.scene_fetch_failed_message), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void handleEditTimer(final SavantScene.SceneItem item) {
        // Same fetch-behind-loader pattern as handleEditScene. The fetched scene decides what the
        // timer button shows.
        AppUtils.showLoader(getActivity(), () -> Savant.scenes.cancelFetchRequest());

        Savant.scenes.fetchScene(item, new ScenesManager.OnSceneFetchedListener() {
            @Override
            public void onSceneFetched(SavantScene.SceneItem item) {
                // Prevents crash if the activity gets destroyed in the background
                if (getActivity() == null) {
                    return;
                }

                AppUtils.hideLoader(getActivity());

                // Example: no schedule, or a schedule of type "countdown", opens the picker at
                // once. Any other type first shows a confirm card, where index 0 dismisses it and
                // opens the picker and index 1 only dismisses it.
                if (item.schedule != null) {
                    // A non-countdown schedule is only overwritten after the user confirms
                    if (!item.schedule.type.equals("countdown")) {
                        // Show an overwrite dialog
                        TitleMessageButtonLinkCardView card = new TitleMessageButtonLinkCardView(getActivity())
                                .withMessage(R.string.scene_timer_override_message)
                                .withButton(R.string.continue_label)
                                .withLink(R.string.cancel)
                                .withListener((v, index) -> {
                                    switch (index) {
                                        case 0:
                                            // Set after the card is built, but before either
                                            // button can be pressed. The check guards against
                                            // calling dismiss on null.
                                            if (mSceneScheduleOverrideDialog != null) {
                                                mSceneScheduleOverrideDialog.dismiss();
                                            }
                                            showCountdownPicker(item);
                                            break;
                                        case 1:
                                            if (mSceneScheduleOverrideDialog != null) {
                                                mSceneScheduleOverrideDialog.dismiss();
                                            }
                                            break;
                                    }
                                });

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setView(card);

                        // Overwritten on each timer edit, so only the most recent override dialog
                        // can be dismissed from its card.
                        mSceneScheduleOverrideDialog = builder.create();
                        mSceneScheduleOverrideDialog.show();
                    } else {
                        showCountdownPicker(item);
                    }
                } else {
                    showCountdownPicker(item);
                }
            }

            @Override
            public void onSceneFetchFailed() {
                // Prevents crash if the activity gets destroyed in the background
                if(getActivity() == null) {
                    return;
                }

                AppUtils.hideLoader(getActivity());
                Toast.makeText(getActivity(), getString(R.string.scene_fetch_failed_message), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void handleRemoveScene(SavantScene.SceneItem item) {
        // The scene id, image key, global flag and custom-image flag travel in the bundle to the
        // confirmation dialog class. This fragment does not delete the scene itself.
        Bundle bundle = new Bundle();
        bundle.putString("scene_id", item.id);
        bundle.putString("image_key", item.imageKey);
        bundle.putBoolean("scene_is_global", item.isGlobal);
        bundle.putBoolean("has_custom_image", item.hasCustomImage);

        String title = getString(R.string.scene_delete_warning_title);
        // A global scene gets its own warning text. Both messages are formatted with the scene's
        // name.
        String message = getString(item.isGlobal ?
                                   R.string.scene_delete_global_warning_message : 
                                   R.string.scene_delete_warning_message, 
                                   item.name);

        MessageDialogFragment.newInstance(getActivity(), SceneConfirmDeleteDialog.class, title, message, bundle);
    }

    private int getZeroStateBackground() {
        // Always returns the same drawable, whatever the room scope.
        return R.drawable.img_empty_home;
    }

}

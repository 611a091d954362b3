/*
 * Lets the user choose an image for the scene being edited, either from a stock list or from a
 * newly picked photo, and then commits that choice. onCreateView reads the settings flag first,
 * because the toolbar and the footer both branch on it. It then builds the list, toolbar and
 * footer and reconnects any open image picker. Selecting a row or picking a photo reveals the
 * footer. The footer button writes the image into the shared scene item held by ScenesController.
 * In the new-scene flow it then creates the scene; from settings it uploads the new image and
 * returns to the previous screen.
 */
package com.selrono.controlapp.scenes.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.scenes.ScenesManager;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.imagepicking.ImagePicker;
import com.selrono.controlapp.imagepicking.ImagePickerUtils;
import com.selrono.controlapp.scenes.SceneStockImageAdapter;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.setup.scenes.ScenesBundleUtils;
import com.selrono.controlapp.view.selection.RowController;
import com.selrono.controlapp.view.selection.SingleChoiceMode;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SceneImagePickerFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener,
        RowController.ClickListener, ImagePicker.PickerListener {

    private SceneStockImageAdapter mSceneStockImageAdapter;
    private RecyclerView mRecyclerView;
    private View mFooter;
    /**
     * Set from the arguments in onCreateView. When true, the settings flow is used, where the
     * footer button only swaps the image; when false, the new-scene flow is used, where the button
     * also creates the scene.
     */
    private boolean mIsFromSettings;

    /**
     * The flag is kept in the arguments bundle so it survives fragment recreation, and
     * onCreateView reads it back through ScenesBundleUtils.
     */
    public static SceneImagePickerFragment newInstance(boolean isFromSettings) {
        SceneImagePickerFragment fragment = new SceneImagePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_settings", isFromSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scenes_image_list, container, false);

        if (getArguments() != null) {
            mIsFromSettings = ScenesBundleUtils.getIsFromSettings(getArguments());
        }

        mRecyclerView = view.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        // The list must exist before setUpFooter runs, because the footer's initial visibility
        // reads the adapter's last selected position.
        setUpList();

        SavantToolbar toolbar = view.findViewById(R.id.header);
        setupToolbar(toolbar);
        setUpFooter(view.findViewById(R.id.navigation_bar));
        // If an image picker is already attached to the activity's fragment manager, it is pointed
        // at this instance so that a photo picked there still reaches this list.
        restoreActiveImagePicker();
        return view;
    }

    private void setupToolbar(SavantToolbar toolbar) {
        // From settings the toolbar shows only its titles and gets no listener, so the plus and
        // back icons act only in the new-scene flow.
        if (mIsFromSettings) {
            toolbar.withCenterText(getString(R.string.select_a_photo), getString(R.string.edit),false);
        } else  {
            toolbar.withCenterText(getString(R.string.select_a_photo), getString(R.string.scene_add_scene),false );
            toolbar.withRightIcon(R.drawable.ic_plus_48, true);
            toolbar.withLeftIcon(R.drawable.ic_left_48, true);
            toolbar.setListener(this);
        }
    }

    private void setUpList() {
        List<String> models = new ArrayList<>(Savant.images.getDemoSceneImageKeys());
        // The footer buttons later read the row chosen in this adapter through
        // getLastSelectedPosition.
        mSceneStockImageAdapter = new SceneStockImageAdapter(mRecyclerView, new SingleChoiceMode(), models);
        mRecyclerView.setAdapter(mSceneStockImageAdapter);
        mSceneStockImageAdapter.setClickListener(this);
    }

    private void setUpFooter(View view) {
        mFooter = view;

        View footer = view.findViewById(R.id.linearContainer);
        footer.setBackgroundResource(R.color.color02shade02);

        SavantFontButton nextButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        if (!mIsFromSettings) {
            nextButton.setText(R.string.next);
            nextButton.setOnClickListener(v -> {
                // Nothing is committed when ScenesController holds no scene item.
                SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
                if (sceneItem == null) {
                    return;
                }
                // The old custom image is deleted on the host under its current key before
                // imageKey is overwritten below, because that key is what names it.
                if (!TextUtils.isEmpty(sceneItem.imageKey) && sceneItem.hasCustomImage) {
                    Savant.images.deleteImageOnHost("scene." + sceneItem.imageKey, sceneItem.isGlobal);
                }
                sceneItem.hasCustomImage = false;
                sceneItem.fadeTime = 3.0f;
                sceneItem.imageKey = mSceneStockImageAdapter.getModels().get(mSceneStockImageAdapter.getLastSelectedPosition()).imageKey;
                final SceneStockImageAdapter.StockImageModel sceneStockImageModel = mSceneStockImageAdapter.getModels().get(mSceneStockImageAdapter.getLastSelectedPosition());
                // For a custom row, the temporary photo is first written to the scene image path
                // for the new key and only then flagged as custom. Both steps happen before the
                // upload call below.
                if (sceneStockImageModel.isCustom) {
                    ImagePickerUtils.moveTempImageToFile(requireContext(), Savant.images.getSceneImagePath(sceneItem.imageKey, sceneItem.isGlobal));
                    sceneItem.hasCustomImage = true;
                }
                Savant.images.uploadImageToHost(sceneItem, Bitmap.CompressFormat.JPEG, null);
                // A scheduled scene takes the schedule being edited in ScenesController and starts
                // active; any other scene has its schedule cleared and stays inactive. The
                // schedule is read before endEditSchedule ends the edit session.
                if (sceneItem.isScheduled) {
                    sceneItem.schedule = ScenesController.getInstance().getSchedule();
                    sceneItem.isActive = true;
                } else {
                    sceneItem.schedule = null;
                    sceneItem.isActive = false;
                }
                ScenesController.getInstance().endEditSchedule();
                // On success, and on error code 1, an analytics event is recorded and the activity
                // closes. Code 2 closes without recording. Code 100 hides the loader and moves the
                // Navigable activity to its next step. Any other code does nothing.
                Savant.scenes.createNewScene(sceneItem, new ScenesManager.OnSceneCreateListener() {
                    @Override
                    public void onSceneCreateSuccess() {
                        recordSceneCreation();
                        close();
                    }

                    @Override
                    public void onSceneCreateFailed(int errorCode) {
                        switch (errorCode) {
                            case 1:
                                recordSceneCreation();
                                close();
                                break;
                            case 2:
                                close();
                                break;
                            case 100:
                                if (getActivity() != null) {
                                    AppUtils.hideLoader(getActivity());
                                    ((Navigable) getActivity()).next(null);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The loader is shown after the create request is issued and is hidden again in
                // close() or in the code 100 branch.
                AppUtils.showLoader(getActivity());
            });
        } else {
            nextButton.setText(R.string.done);
            nextButton.setOnClickListener(v -> {
                // With no selected row, nothing is changed and the screen simply goes back. With a
                // selection, the stock key replaces the image and RESULT_OK reports the change to
                // the caller. No temporary image is moved in this flow, and hasCustomImage stays
                // false.
                if (mSceneStockImageAdapter.getLastSelectedPosition() >= 0) {
                    SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
                    if (sceneItem == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(sceneItem.imageKey) && sceneItem.hasCustomImage) {
                        Savant.images.deleteImageOnHost("scene." + sceneItem.imageKey, sceneItem.isGlobal);
                    }
                    sceneItem.hasCustomImage = false;
                    sceneItem.imageKey = mSceneStockImageAdapter.getModels().get(mSceneStockImageAdapter.getLastSelectedPosition()).imageKey;
                    Savant.images.uploadImageToHost(sceneItem, Bitmap.CompressFormat.JPEG, null);
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().onBackPressed();
            });
        }

        // At creation the footer shows only if the adapter already reports a selection; after
        // that, onItemClicked and onImagePicked show it.
        if (mSceneStockImageAdapter.getLastSelectedPosition() >= 0) {
            enableFooter(true);
        } else {
            enableFooter(false);
        }
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        switch (type) {
            case RIGHT:
                // The plus icon opens the photo picker, whose result arrives in onImagePicked.
                showImagePicker();
                break;
            case LEFT:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    private void showImagePicker() {
        ImagePicker imagePicker = new ImagePicker.Builder().compressSize(1024).create();
        imagePicker.setPickerListener(this);
        imagePicker.show(getFragmentManager());
    }

    @Override
    public void onItemClicked(int position, boolean checked) {
        enableFooter(true);
    }

    @Override
    public void onImagePicked(String imageKey, File customImageFile) {
        // The picked photo gets a new random UUID as its key and is inserted as the first row. The
        // file arguments are not read here; in the new-scene flow, the Next handler later moves
        // the temporary image to the path for this key.
        String newImageKey = UUID.randomUUID().toString();
        mSceneStockImageAdapter.addCustomImageToFirstRow(newImageKey);
        enableFooter(true);
    }

    public void restoreActiveImagePicker() {
        ImagePicker activePicker = ImagePicker.getActivePicker(getActivity().getSupportFragmentManager());
        if (activePicker != null) {
            activePicker.setPickerListener(this);
        }
    }

    /**
     * Shows or hides the footer and sets the list padding to match: the top padding is always 9
     * rows, and 8 rows of bottom padding are added only while the footer is visible.
     */
    private void enableFooter(boolean enabled) {
        if (enabled) {
            mFooter.setVisibility(View.VISIBLE);
            mRecyclerView.setPaddingRelative(0, DimenUtils.rows(getActivity(), 9f), 0, DimenUtils.rows(getActivity(), 8f));
        } else {
            mRecyclerView.setPaddingRelative(0, DimenUtils.rows(getActivity(), 9f), 0, 0);
            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * The item is read again from ScenesController at call time. An empty id logs the event as
     * Scene Created, and any other id logs it as Scene Captured.
     */
    private void recordSceneCreation() {
        final SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
        AppAnalytics.getSavantAnalytics().recordSceneEvent(TextUtils.isEmpty(sceneItem.id) ? "Scene Created" : "Scene Captured", sceneItem);
    }

    /**
     * Does nothing when the fragment has no activity; otherwise it hides the loader before
     * finishing the activity.
     */
    private void close() {
        if (getActivity() != null) {
            AppUtils.hideLoader(getActivity());
            getActivity().finish();
        }
    }

}

/*
 * Shows a screen for renaming the shared scene, prefilled with its current name, and submits the
 * name either as an update or as a new scene. onViewCreated reads the scene from the
 * ScenesController singleton, fills the field and instruction text, and wires the button. Pressing
 * the button writes the typed name into the scene, calls Savant.scenes and shows a loader. The two
 * listeners route the results: success closes the activity, and a create first records an
 * analytics event. Failures go through handleFail. setIsEditing must be called before the button
 * is pressed, or the default false sends a create.
 */
package com.selrono.controlapp.scenes.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.scenes.ScenesManager;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;

public class NameCollisionSceneFragment extends SavantFragment {

    @BindView(R.id.instructions)
    SavantFontTextView instructions;

    @BindView(R.id.scene_name)
    EditText sceneName;

    @BindView(R.id.header)
    SavantToolbar toolbar;

    @BindView(com.selrono.controlapp.pro.R.id.positive_button)
    SavantFontButton button;

    /**
     * This is the scene taken from the controller when the view is created; the button writes the
     * edited name into it before each request.
     */
    private SavantScene.SceneItem scene;
    private boolean isEditing;

    /**
     * Scene creation listener that records the new scene and closes the flow after successfully creating a scene
     */
    ScenesManager.OnSceneCreateListener createdListener = new ScenesManager.OnSceneCreateListener() {
        @Override
        public void onSceneCreateSuccess() {
            recordSceneCreation();
            close();
        }

        @Override
        public void onSceneCreateFailed(int error) {
            handleFail(error);
        }
    };

    /**
     * Scene update listener that closes the flow after successfully updating a scene
     */
    ScenesManager.OnSceneUpdateListener updateListener = new ScenesManager.OnSceneUpdateListener() {
        @Override
        public void onSceneUpdateSuccess() {
            close();
        }

        @Override
        public void onSceneUpdateFailed(int error) {
            handleFail(error);
        }
    };

    /**
     * Error 100 hides the loader and refills the view so another name can be tried. Error 2 just
     * closes. Error 1 also closes, but for a create it first records the creation event as on
     * success. Any other code matches no case and nothing happens.
     */
    private void handleFail(int error) {

        switch (error) {
            case 100:
                AppUtils.hideLoader(getActivity());
                updateView();
                break;

            case 2:
                close();
                break;

            case 1:
                if (!isEditing) {
                    recordSceneCreation();
                }
                close();
                break;

        }
    }

    public static NameCollisionSceneFragment newInstance() {
        return new NameCollisionSceneFragment();
    }

    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_name_collision_scene, container, false);
        // Fills the four annotated fields through the generated binder; they must be bound before
        // onViewCreated uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scene = ScenesController.getInstance().getSceneItem();
        updateView();

        button.setText(R.string.next);
        button.setOnClickListener(v -> {
            // The name is read from the field at click time and written into the scene before
            // either request is sent.
            scene.name = sceneName.getEditableText().toString();
            if (isEditing) {
                Savant.scenes.updateScene(scene, updateListener);
            } else {
                Savant.scenes.createNewScene(scene, createdListener);
            }
            // The loader is shown after the request is issued; close or handleFail with error 100
            // hides it again.
            AppUtils.showLoader(getActivity());
        });

        toolbar.withTitle(getString(R.string.scene_name_your_scene));
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);

        // Only LEFT is handled, and it behaves like the system back button.
        toolbar.setListener((toolbar, btn) -> {
            switch (btn) {
                case LEFT:
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
            }
        });
    }

    /**
     * Parse the scene and populate the UI
     */
    private void updateView() {
        // This guards the getContext calls below while the fragment is not attached, for example
        // when a failure callback comes after it has left its activity.
        if (getContext() == null) {
            return;
        }

        SavantScene.SceneItem scene = ScenesController.getInstance().getSceneItem();
        sceneName.setText(scene.name);
        // The scene's name is passed as the format argument of the instruction string.
        String instructionText = getContext().getString(R.string.scene_name_collision_instructions, scene.name);
        instructions.setText(instructionText);
    }

    /**
     * Send over the scene creation or capture event
     */
    private void recordSceneCreation() {
        // TextUtils.isEmpty treats null and "" alike, so a scene without an id is reported as
        // "Scene Created", and any other scene as "Scene Captured".
        AppAnalytics.getSavantAnalytics().recordSceneEvent(TextUtils.isEmpty(scene.id) ? "Scene Created" : "Scene Captured", scene);
    }

    /**
     * Exit out of the scene creation flow
     */
    private void close() {
        // Hides the loader and finishes the hosting activity, which ends the flow. Nothing happens
        // while the fragment has no activity.
        if (getActivity() != null) {
            AppUtils.hideLoader(getActivity());
            getActivity().finish();
        }
    }
}

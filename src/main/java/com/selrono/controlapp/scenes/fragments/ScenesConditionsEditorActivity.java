package com.selrono.controlapp.scenes.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.R;
import com.selrono.controlapp.notifications.fragments.SceneConditionTypePickerFragment;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.models.SceneModel;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.controlapp.setup.scenes.SceneServiceEditor;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Used in Scenes editor, when the user is viewing or editing a schedule for a scene
 */
public class ScenesConditionsEditorActivity extends FragmentWrapperActivity implements SceneServiceEditor {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the layout holding the background view is in place. If that
        // view isn't found, no background art is loaded.
        setupBackground();
    }

    protected int getLayout(){
        return R.layout.fragment_anchor_background;
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        //only show the condition picker when a scene is selected
        if (ScenesController.getInstance().getSceneItem() != null) {
            return SceneConditionTypePickerFragment.newInstance();
        }
        else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // The schedule edit is ended only after the normal back handling has run.
        super.onBackPressed();
        //leaving the editor ends the schedule edit
        ScenesController.getInstance().endEditSchedule();
    }

    @Override
    public boolean isFromSettings() {
        return true;
    }

    @Override
    public boolean isEditing() {
        //always going to be editing scene schedules
        return true;
    }

    @Override
    public SceneModel getSceneModel() {
        //scene schedules aren't part of the scene model, they are handled by the ScenesController
        return null;
    }

    /**
     * Called after the editing flow is finished.  The editor should then finish themselves
     */
    @Override
    public void onSceneServiceEditFinished() {
        // RESULT_OK tells the caller that the editing flow finished rather than being backed out
        // of.
        setResult(Activity.RESULT_OK);
        this.finish();
    }

    //setup background art for blur view
    private void setupBackground(){
        SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();

        if(sceneItem == null){
            return;
        }

        ImageView mBackground = findViewById(R.id.background);
        if (mBackground != null){
            SavantImageManager.RequestBuilder builder = Savant.images.requestFile(sceneItem);
            // send() hands back a File for the small artwork, which Picasso then loads.
            builder.transferTimeOut(3000);
            builder.size(SavantImageManager.ImageSize.SMALL);
            File file = builder.send();
            RequestCreator request = Picasso.get().load(file);
            // Placeholder and error share the default art, so a slow or failed fetch still shows
            // an image.
            request.placeholder(R.drawable.default_no_image_artwork_small);
            request.error(R.drawable.default_no_image_artwork_small);
            request.fit();
            request.centerCrop();
            // Picasso applies this blur after fit and centerCrop have sized the image to the view.
            request.transform(new BlurTransformation(this, 20));
            request.into(mBackground);
        }
    }
}

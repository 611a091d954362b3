/*
 * Edits the scene held by ScenesController, covering its name, picture, fade time and shared
 * (global) flag, and writes each change directly onto that shared SceneItem. onCreate binds the
 * views and fills each row from the scene. The rows open bottom sheets or a confirmation dialog,
 * and their callbacks update the scene and the row text. A picked picture goes through permission
 * checks, another activity and onActivityResult, then a single-thread executor hands it to the UI
 * thread, which stores it under a fresh key, uploads it and reloads both image views. Done moves a
 * custom image into the other scope when the global flag changed, and onBackPressed copies the
 * typed name into the scene and sets the result.
 */
package com.selrono.controlapp.scenes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.Savant;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.dialogs.MessageDialogFragment;
import com.selrono.controlapp.imagepicking.ImagePickerUtils;
import com.selrono.controlapp.setup.scenes.ScenesSetupUtils;
import com.selrono.controlapp.utilities.PermissionUtils;
import com.selrono.controlapp.view.cards.message.runtimepermissions.ExternalStorageCameraExplanatoryActivity;
import com.selrono.controlapp.view.listitems.ImagePickerListItemView;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.BottomSheetSimple;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

/*
 * This activity will display a scene to the user with the current configurations.
 * It is possible to change the name, image, fade time and global status of a scene.
 */
public class SceneSettingsEditActivity extends ControlActivity {
    private static final String TAG = SceneSettingsEditActivity.class.getSimpleName();
    /**
     * Each entry is a string resource id that serves as a sheet label and, through the item's
     * resId, as a case value in mImagePickerListener's switch.
     */
    private static final int[] IMAGE_PICKER_OPTIONS = {R.string.browse_default_photos, R.string.image_picker_take_photo, R.string.image_picker_choose_photo};

    @BindView(R.id.name)
    EditText mNameRow;

    @BindView(R.id.image_picker_row)
    ImagePickerListItemView mImageRow;

    @BindView(R.id.fade_time_row)
    MultiTextListItemView mFadeTimeRow;

    @BindView(R.id.global_scene)
    SelectableTextListItemView mGlobalSceneRow;

    @BindView(R.id.navigation_bar)
    View mFooter;

    /**
     * Holds the global flag as it was when the row was set up; the Done handler compares it with
     * the scene's current flag. It stays false if there was no scene.
     */
    private boolean originalGlobalStatus;

    /**
     * With one worker thread, picked images are processed in submission order; the executor is
     * shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /*
     * The standard android lifecycle events
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene);
        // Must run after setContentView so the annotated views exist, and every setup call below
        // depends on these fields.
        ButterKnife.bind(this);

        // The scene comes from ScenesController, not from the intent; when it is null the name
        // field stays empty, and the image, fade and global rows are left unfilled.
        SavantScene.SceneItem scene = ScenesController.getInstance().getSceneItem();
        if(scene != null) {
            mNameRow.setText(scene.name);
        }

        mNameRow.setTypeface(SavantFont.regular);
        mNameRow.clearFocus();

        mImageRow.setTitle(getString(R.string.scenes_photo));
        mFadeTimeRow.setTitle(getString(R.string.scenes_fade_time));
        mFadeTimeRow.setRightDrawable(R.drawable.ic_masterlist_arrow);

        setupNavigationBar();
        setupTooBar();

        // Both image setups request the same scene image file, and only the background applies a
        // blur.
        setupBackground();
        setupImageRow();
        setupFadeTimeRow();
        setupGlobalSceneRow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity is subscribed only between onStart and onStop, so
        // onSavantImageUpdateReceived receives no events outside that window.
        Savant.bus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Savant.bus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        // shutdown refuses new tasks but lets an already submitted image task finish, and that
        // task then posts its work to the UI thread.
        executor.shutdown();
        super.onDestroy();
    }

    private void setupNavigationBar() {
        Button navigationButton = (SavantFontButton) mFooter.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        navigationButton.setText(R.string.done);
        // Custom images are stored per scope, so when the global flag differs from
        // originalGlobalStatus the file is moved to the other scope under a new key before the
        // screen closes.
        navigationButton.setOnClickListener(v -> {
            SavantScene.SceneItem scene = ScenesController.getInstance().getSceneItem();
            if(scene.hasCustomImage && originalGlobalStatus != scene.isGlobal) {
                // The moved file gets a new random key. The old key is still used below to delete
                // the host copy before scene.imageKey is replaced.
                String newKey = UUID.randomUUID().toString();
                File sourceFile = Savant.images.getSceneImageFile(scene.imageKey, originalGlobalStatus);
                File destinationFile = Savant.images.getSceneImagePath(newKey, scene.isGlobal);

                if(sourceFile != null) {
                    try {
                        // Commons IO moveFile throws if the destination exists, so any file
                        // already there is removed first.
                        FileUtils.deleteQuietly(destinationFile);
                        FileUtils.moveFile(sourceFile, destinationFile);

                        // The host copy is deleted under the old key and old scope, and only then
                        // is the key swapped, so the upload receives the updated scene.
                        Savant.images.deleteImageOnHost(scene.getImageKey(), originalGlobalStatus);
                        scene.imageKey = newKey;

                        Savant.images.uploadImageToHost(scene, null, null);
                    }
                    catch(IOException e) {
                        Log.e(TAG, String.format(Locale.getDefault(), "Error converting scene image \"%s\" from %s, Reason : %s",
                                scene.getImageKey(),
                                originalGlobalStatus ? "global to user scope." : "user to global scope.",
                                e.getLocalizedMessage()));
                    }
                }
            }

            // Reached whether or not the scope changed, so the name is saved and the result set in
            // every case.
            onBackPressed();
        });
    }

    private void setupFadeTimeRow() {
        final SavantScene.SceneItem scene = ScenesController.getInstance().getSceneItem();
        if(scene != null) {
            Float fadeTime = scene.fadeTime;

            // The boxed Float is unboxed for this test. A zero fade time shows the none string,
            // and any other value is looked up by matching index.
            if(fadeTime == 0.0f) {
                mFadeTimeRow.setRightText(getString(R.string.none));
            }
            else {
                String fadeTimeString = getStringForFadValue(fadeTime);
                mFadeTimeRow.setRightText(fadeTimeString);
            }

            mFadeTimeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFadeTimeBottomSheet();
                }
            });
        }
    }

    private void setupGlobalSceneRow() {
        final SavantScene.SceneItem scene = ScenesController.getInstance().getSceneItem();
        if(scene != null) {
            // Captured once, before any toggle, as the baseline for the Done handler's scope
            // comparison.
            originalGlobalStatus = scene.isGlobal;

            mGlobalSceneRow.setTitle(getString(R.string.scene_global));
            mGlobalSceneRow.setChecked(scene.isGlobal);
            // The switch itself ignores taps, so the flag changes only through a row click
            // followed by accepting the dialog.
            mGlobalSceneRow.getCompoundButton().setClickable(false);
            mGlobalSceneRow.setOnClickListener(v -> {
                // The dialog picks its text from the scene's current flag, which is read before
                // the toggle below.
                GlobalSceneMessageDialogFragment dialog = GlobalSceneMessageDialogFragment.newInstance(SceneSettingsEditActivity.this);
                if(dialog != null) {
                    // The subscription is added to subscriptions from ControlActivity. On true the
                    // row toggles and its new checked state is copied to scene.isGlobal; on false
                    // nothing changes.
                    subscriptions.add(dialog.observeButtonClicks().subscribe(accepted -> {
                        if (accepted) {
                            mGlobalSceneRow.toggle();
                            scene.isGlobal = mGlobalSceneRow.isChecked();
                        }
                    }));
                }
            });
        }
    }

    /*
     * The string values and integer values are matched by index, so both arrays need to be updated simultaneously.
     */
    private String getStringForFadValue(float searchValue) {
        // Performs a linear search by index. For example, if the values array held 0, 2, 5 and
        // searchValue were 5.0f, the int 5 widens to 5.0f and matches at index 2, so strings[2] is
        // returned. A value with no match returns the literal Not Found text.
        int[] fadeTimeValues = getResources().getIntArray(R.array.scenes_schedule_fade_time_values);
        for(int i=0; i<fadeTimeValues.length; i++) {
            if(fadeTimeValues[i] == searchValue) {
                return getResources().getStringArray(R.array.scenes_schedule_fade_time_strings)[i];
            }
        }

        return "Not Found";
    }

    private void showFadeTimeBottomSheet() {
        // An already showing sheet is shown again instead of stacking a second one, and only a
        // newly created sheet is configured.
        BottomSheetSimple frag = BottomSheetSimple.getActiveDialog(this.getSupportFragmentManager());
        if (frag == null) {
            frag = new BottomSheetSimple();
            frag.setItemHeight(DimenUtils.rows(this, 6.0F));
            frag.setItemTextSize(getResources().getDimensionPixelSize(R.dimen.body));
            frag.setListDividerMargin(DimenUtils.columns(this, 4.0F));
            frag.setListFadeLength(DimenUtils.rows(this, 2.0F));
            // Labels and values come from two parallel arrays, so the same index pairs each label
            // with its fade time.
            frag.setSheetItems(BottomSheetSimple.createActionList(
                    getResources().getStringArray(R.array.scenes_schedule_fade_time_strings),
                    getResources().getIntArray(R.array.scenes_schedule_fade_time_values)));
            frag.setListener(mFadeTimeListener);
        }

        frag.showDialog(this.getSupportFragmentManager());
    }

    private BottomSheetSimple.BottomSheetListener<BottomSheetSimple.SimpleSheetItem> mFadeTimeListener = new BottomSheetSimple.BottomSheetListener<BottomSheetSimple.SimpleSheetItem>() {
        @Override
        public void onSheetItemSelected(BottomSheetSimple.SimpleSheetItem buttonItem) {

            SavantScene.SceneItem scene = ScenesController.getInstance().getSceneItem();
            if(scene != null) {
                // The item's resId is taken as the fade time, widened to float, and the row shows
                // the item's own label without a second lookup.
                int fadeValue = buttonItem.resId;
                scene.fadeTime = (float) fadeValue;

                mFadeTimeRow.setRightText(buttonItem.label());
            }
        }
    };

    private void setupImageRow() {
        SavantScene.SceneItem scene = ScenesController.getInstance().getSceneItem();
        if(scene == null) {
            return;
        }

        // send returns the image file that Picasso loads, and the placeholder drawable covers both
        // loading and a failed load.
        SavantImageManager.RequestBuilder builder = Savant.images.requestFile(scene);
        builder.transferTimeOut(3000);
        builder.size(SavantImageManager.ImageSize.SMALL);

        File imageFile = builder.send();
        RequestCreator creator = Picasso.get().load(imageFile);
        creator.placeholder(R.drawable.default_no_image_artwork_small);
        creator.error(R.drawable.default_no_image_artwork_small);
        // fit combined with centerCrop scales to the view's measured size and crops the overflow;
        // Picasso defers fit until the view is measured.
        creator.fit();
        creator.centerCrop();
        creator.into(mImageRow.getImage());

        // Every refresh sets a new listener, which replaces the previous one.
        mImageRow.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });
    }

    /**
     * Makes the same request as setupImageRow, but blurs the result into the backgroundImage view.
     */
    private void setupBackground() {
        SavantScene.SceneItem scene = ScenesController.getInstance().getSceneItem();
        if(scene == null) {
            return;
        }

        SavantImageManager.RequestBuilder builder = Savant.images.requestFile(scene);
        builder.transferTimeOut(3000);
        builder.size(SavantImageManager.ImageSize.SMALL);

        File imageFile = builder.send();
        RequestCreator creator = Picasso.get().load(imageFile);
        creator.placeholder(R.drawable.default_no_image_artwork_small);
        creator.error(R.drawable.default_no_image_artwork_small);
        creator.fit();
        creator.centerCrop();
        creator.transform(new BlurTransformation(this, 20));
        creator.into((ImageView) findViewById(com.selrono.controlapp.pro.R.id.backgroundImage));
    }
    
    private void showImagePicker() {
        BottomSheetSimple frag = BottomSheetSimple.getActiveDialog(this.getSupportFragmentManager());
        if (frag == null) {
            frag = new BottomSheetSimple();
            frag.setItemHeight(DimenUtils.rows(this, 6.0F));
            frag.setItemTextSize(getResources().getDimensionPixelSize(R.dimen.body));
            frag.setListDividerMargin(DimenUtils.columns(this, 4.0F));
            frag.setListFadeLength(DimenUtils.rows(this, 2.0F));
            // The items come from IMAGE_PICKER_OPTIONS, whose ids match the switch cases in
            // mImagePickerListener.
            frag.setSheetItems(BottomSheetSimple.createActionList(this, IMAGE_PICKER_OPTIONS));
            frag.setListener(mImagePickerListener);
        }
        frag.showDialog(this.getSupportFragmentManager());
    }

    private void setupTooBar() {
        SavantToolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.withCenterText(getString(R.string.scenes_info_title), getString(R.string.edit), false);
    }

    /*
     * This will handle the function of image picking. User choices are contained within the Array IMAGE_PICKER_OPTIONS
     *
     */
    private BottomSheetSimple.BottomSheetListener<BottomSheetSimple.SimpleSheetItem> mImagePickerListener = new BottomSheetSimple.BottomSheetListener<BottomSheetSimple.SimpleSheetItem>() {
        @Override
        public void onSheetItemSelected(BottomSheetSimple.SimpleSheetItem buttonItem) {
            // Each choice calls PermissionUtils.checkPermission with its own code and starts
            // nothing when that returns false. onRequestPermissionsResult resumes the action for
            // codes 3, 4 and 5 when they are granted.
            switch (buttonItem.resId) {
                case R.string.browse_default_photos:
                    if(PermissionUtils.checkPermission(SceneSettingsEditActivity.this, 5, true)) {
                        ScenesSetupUtils.startSceneDefaultImagePickerActivity(SceneSettingsEditActivity.this);
                    }
                    break;

                case R.string.image_picker_take_photo: {
                    // Taking a photo checks code 13 first. If that check fails, an explanatory
                    // activity opens instead, and its OK result under request code 4 leads back to
                    // the camera in onActivityResult.
                    if (PermissionUtils.checkPermission(SceneSettingsEditActivity.this, 13))
                    {
                        if(PermissionUtils.checkPermission(SceneSettingsEditActivity.this, 3, true)) {
                            startCameraAction();
                        }
                    }
                    else {
                        startExternalStorageCameraRationalizationAction();
                    }
                    break;
                }

                case R.string.image_picker_choose_photo:
                    if(PermissionUtils.checkPermission(SceneSettingsEditActivity.this, 4, true)) {
                        startChoosePhotoAction();
                    }

                    break;
            }
        }
    };
    
    @Override
    public void onBackPressed() {

        // Both the Done button and the system back key end here, so the typed name is saved either
        // way. The result is OK only when a scene exists and the views are bound.
        SavantScene.SceneItem scene = ScenesController.getInstance().getSceneItem();
        if(scene != null && mNameRow != null) {
            String name = mNameRow.getText().toString();
            scene.name = name;
            setResult(RESULT_OK);
        }
        else {
            setResult(RESULT_CANCELED);
        }

        super.onBackPressed();
    }

    /*
     * Camera specific action handling
     */
    private void startCameraAction()
    {
        Intent photoCaptureIntent = ImagePickerUtils.getImageCaptureIntent(this);
        // Request code 1 is handled in onActivityResult, which processes the captured photo
        // through handleCameraOutput.
        startActivityForResult(photoCaptureIntent, 1);
    }
    
    private void startExternalStorageCameraRationalizationAction()
    {
        Intent intent = new Intent(this, ExternalStorageCameraExplanatoryActivity.class);
        // Under request code 4, an OK result from this activity calls startCameraAction if check
        // code 3 passes.
        startActivityForResult(intent, 4);
    }
    
    private void startChoosePhotoAction()
    {
        Intent photoCaptureIntent = ImagePickerUtils.getChooseImageIntent();
        // Wraps the pick intent in a chooser with no title, and request code 2 returns the chosen
        // Uri to handleImageSelection.
        startActivityForResult(
            Intent.createChooser(photoCaptureIntent, null),
            2);
    }
    
    private void handleCameraOutput()
    {
        // The task runs on the single worker, and handleImageProcessed then moves the rest of the
        // work to the UI thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                handleImageProcessed();
            }
        });
    }
    
    private void handleImageSelection(final Uri imageUri)
    {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, ahead of handleImageProcessed.
                ImagePickerUtils.getBitmapFromImageSelection(imageUri, SceneSettingsEditActivity.this);
                handleImageProcessed();
            }
        });
    }
    
    private void handleImageProcessed()
    {
        // Runs the scene writes on the UI thread, the same thread as the activity's other
        // handlers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SavantScene.SceneItem scene = ScenesController.getInstance().getSceneItem();
                if (scene == null) {
                    return;
                }

                // Every new picture gets a fresh random key, and the file path depends on the
                // scene's current scope.
                String imageKey = UUID.randomUUID().toString();
                File imageFile = Savant.images.getSceneImagePath(imageKey, scene.isGlobal);

                // Only a scene that already had a custom image has a host copy to delete under its
                // old key.
                if (scene.hasCustomImage) {
                    Savant.images.deleteImageOnHost("scene." + scene.imageKey, scene.isGlobal);
                }

                // The file is moved before the key and flag change, and the upload then receives
                // the new file as JPEG.
                ImagePickerUtils.moveTempImageToFile(getApplicationContext(), imageFile);
                scene.imageKey = imageKey;
                scene.hasCustomImage = true;

                Savant.images.uploadImageToHost(scene, Bitmap.CompressFormat.JPEG, imageFile);

                // Posted as a separate message, so both views reload after this runnable returns.
                new Handler().post(() -> {
                    setupBackground();
                    setupImageRow();
                });
            }
        });
    }
    
    /*
     * Camera and image picking handling
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Results that are not OK are ignored for every request code.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 1: {
                    // The camera photo and the chosen image are processed only while check code 13
                    // passes.
                    if (PermissionUtils.checkPermission(this, 13))
                    {
                        handleCameraOutput();
                    }
                    break;
                }
                
                case 2: {
                    if(PermissionUtils.checkPermission(this, 13))
                    {
                        handleImageSelection(data.getData());
                    }
                    break;
                }
                
                case 4: {
                    if (PermissionUtils.checkPermission(this, 3))
                    {
                        startCameraAction();
                    }
                    break;
                }

                // Returning from the default photo browser
                case 7: {
                    if (PermissionUtils.checkPermission(this, 13))
                    {
                        // The no-argument Handler is bound to this thread's looper, and the reload
                        // runs 500 ms later instead of at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setupBackground();
                                setupImageRow();
                            }
                        }, 500);
                    }
                    
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onSavantImageUpdateReceived(SavantImageEvent event) {
        // Only user or global scene image events are handled, and only eventType 0 or 1 reloads
        // both views.
        SavantImageManager.ImageType type = event.imageType;
        if(type == SavantImageManager.ImageType.USER_SCENE || type == SavantImageManager.ImageType.GLOBAL_SCENE) {
            int action = event.eventType;
            if(action == 0 || action == 1) {
                setupBackground();
                setupImageRow();
            }
        }
    }
    
    /*
     * Permissions handling
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // A denied request starts nothing, and the user has to choose again from the sheet.
        if (PermissionUtils.isGranted(permissions, grantResults))
        {
            switch (requestCode)
            {
                case 3: {
                    startCameraAction();
                    break;
                }
                
                case 4: {
                    startChoosePhotoAction();
                    break;
                }
                case 5: {
                    ScenesSetupUtils.startSceneDefaultImagePickerActivity(SceneSettingsEditActivity.this);
                    break;
                }
            }
        }
    }

    /**
     * Confirmation dialog for sharing or stopping sharing a scene. Its buttons feed clickNotifier,
     * which the global row's click handler subscribes to.
     */
    public static class GlobalSceneMessageDialogFragment extends MessageDialogFragment {
        /**
         * A PublishSubject delivers only to current subscribers, so a click before subscribe would
         * be lost; the row subscribes right after newInstance.
         */
        private PublishSubject<Boolean> clickNotifier = PublishSubject.create();

        public static GlobalSceneMessageDialogFragment newInstance(Activity activity) {
            // The base factory gets an empty title and message, and the getters below supply the
            // real text.
            return (GlobalSceneMessageDialogFragment) MessageDialogFragment.newInstance(activity, GlobalSceneMessageDialogFragment.class, "", "");
        }

        @Override
        protected String getTitle() {
            // Requires a current scene in ScenesController, because its flag is read directly each
            // time the text is needed.
            return getString((ScenesController.getInstance().getSceneItem().isGlobal) ? R.string.scene_global_stop_sharing : R.string.scene_global_share);
        }

        @Override
        protected String getMessage() {
            return getString((ScenesController.getInstance().getSceneItem().isGlobal) ? R.string.scene_global_stop_sharing_instruction : R.string.scene_global_share_instruction);
        }

        @Override
        protected String getButtonLabel() {
            return getString((ScenesController.getInstance().getSceneItem().isGlobal) ? R.string.scene_global_stop_sharing : R.string.scene_global_share_scene);
        }

        @Override
        protected String getLinkLabel() {
            return getString(R.string.cancel);
        }

        public Observable<Boolean> observeButtonClicks() {
            return clickNotifier;
        }

        @Override
        public void onPositive(Button b) {
            super.onPositive(b);
            // Emits true after the base handling. onNegative emits false, and the row toggles only
            // on true.
            clickNotifier.onNext(true);
        }

        @Override
        public void onNegative(TextView b) {
            super.onNegative(b);
            clickNotifier.onNext(false);
        }
    }
}

/*
 * Shows a frameless dialog offering one image from the camera, the gallery or, when stock image
 * keys are supplied, a stock-photo list. Each option first runs a PermissionUtils check. A passing
 * check launches an activity for result. When a check fails, onRequestPermissionsResult restarts
 * the matching action once the permission is granted under the same request code. onActivityResult
 * sends each successful result to a handler that leaves the image in the shared temp file from
 * ImagePickerUtils. onImageSelected then optionally compresses it, moves it to the requested path,
 * clears Picasso's cache for it, reports it to the PickerListener with the caller's tag and
 * dismisses.
 */
package com.selrono.controlapp.imagepicking;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.selrono.control.utility.ListUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.utilities.PermissionUtils;
import com.selrono.controlapp.view.cards.message.runtimepermissions.ExternalStorageCameraExplanatoryActivity;
import com.selrono.core.images.ImageCompressUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker extends DialogFragment implements View.OnClickListener {

    private static final String TAG = ImagePicker.class.getSimpleName();
    /**
     * Must be set through setPickerListener before a pick completes, because onImageSelected calls
     * it without a null check.
     */
    private PickerListener pickerListener;
    private static final String EXTRA_TAG = "tag";
    private static final String PATH = "path";
    private static final String DEFAULT_IMAGE_KEYS = "default_image_keys";
    private static final String COMPRESSION_SIZE = "compression_size";

    /**
     * Handed back unchanged in onImagePicked; null when the Builder never set a tag.
     */
    private String mTag;
    /**
     * Final destination path; when null, the listener receives the temp or compressed file itself.
     */
    private String mPath;
    /**
     * Size passed to ImageCompressUtils; 0, which is what getInt returns when compressSize was
     * never called, skips compression.
     */
    private int mCompressionSize;
    /**
     * Set only on SDK 19 and below, where camera apps get an explicit grant; it is revoked after
     * the camera result or, failing that, in onDestroy.
     */
    private Uri requestedUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as Builder.create does; otherwise getArguments() is null
        // and these reads throw.
        mPath = getArguments().getString(PATH);
        mTag = getArguments().getString(EXTRA_TAG);
        mCompressionSize = getArguments().getInt(COMPRESSION_SIZE);
        setStyle(STYLE_NO_FRAME, R.style.Savant_Theme_TransparentDialog);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Dismisses on the back key's release and consumes that event; every other key event,
        // including the back key-down, is left to default handling.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_image_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root view shares this listener, and its clicks fall into the default branch of
        // onClick, so tapping the background outside the options closes the picker.
        view.setOnClickListener(this);
        view.findViewById(R.id.option_camera).setOnClickListener(this);
        view.findViewById(R.id.option_gallery).setOnClickListener(this);
        // The stock option is made visible and clickable only for a non-empty key list; with no
        // list or an empty one, this step changes nothing.
        if (!ListUtils.isEmpty(getArguments().getStringArrayList(DEFAULT_IMAGE_KEYS))) {
            view.findViewById(R.id.option_default_photos).setVisibility(View.VISIBLE);
            view.findViewById(R.id.option_default_photos).setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases a camera grant that no onActivityResult revoked, for example when the fragment
        // is destroyed while the camera app is open.
        if (requestedUri != null) {
            revokeUriPermission(requestedUri);
        }
    }

    /**
     * Shows under TAG, the same tag getActivePicker looks up; does nothing if this picker is
     * already visible.
     */
    public void show(FragmentManager manager) {
        if (!isVisible()) {
            show(manager, TAG);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not displayed as a dialog, so the fade
        // animation is applied only to dialog display.
        if (getDialog() == null) {
            return;
        }
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismiss();
    }

    /**
     * Returns the picker registered under TAG, or null when the manager is null, no fragment has
     * that tag, or the lookup or cast throws.
     */
    public static ImagePicker getActivePicker(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            try {
                return (ImagePicker) fragmentManager.findFragmentByTag(TAG);
            } catch (Exception e) {
                // Suppress
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Without external storage permission, the camera option first runs the explanatory
        // activity, and its OK result leads back to the camera in onActivityResult. Gallery and
        // stock each need one check. Any other view, which is the root, dismisses.
        switch (v.getId()) {
            case R.id.option_camera:
                // External storage rationalization, then dangerous CAMERA permission.
                if (!PermissionUtils.checkPermission(this, PermissionUtils.EXTERNAL_STORAGE_PERMISSION)) {
                    startExternalStorageCameraRationalizationAction();
                } else if (PermissionUtils.checkPermission(this, PermissionUtils.IMAGE_PICKER_CAMERA_PERMISSION, true)) {
                    startCameraAction();
                }
                break;
            case R.id.option_gallery:
                if (PermissionUtils.checkPermission(this, PermissionUtils.IMAGE_PICKER_GET_IMAGE_FROM_GALLERY_PERMISSION, true)) {
                    startChoosePhotoAction();
                }
                break;
            case R.id.option_default_photos:
                if (PermissionUtils.checkPermission(this, PermissionUtils.IMAGE_PICKER_GET_IMAGE_FROM_STOCK_PERMISSION, true)) {
                    startDefaultImagePicker();
                }
                break;
            default:
                dismiss();
                break;
        }
    }

    private void startDefaultImagePicker() {
        // Hands the stock keys to DefaultImagePickerActivity, which answers with the chosen key
        // under "selected_image_key".
        Intent intent = new Intent(getActivity(), DefaultImagePickerActivity.class);
        intent.putExtra("image_keys", getArguments().getStringArrayList(DEFAULT_IMAGE_KEYS));
        startActivityForResult(intent, ImagePickerUtils.CHOOSE_FROM_STOCK);
    }

    private void startChoosePhotoAction() {
        Intent chooserIntent = Intent.createChooser(ImagePickerUtils.getChooseImageIntent(), null);
        startActivityForResult(chooserIntent, ImagePickerUtils.CHOOSE_PHOTO);
    }

    private void startCameraAction() {
        // The intent's EXTRA_OUTPUT points at the temp file through FileProvider, so the camera
        // writes the full image there.
        Intent captureIntent = ImagePickerUtils.getImageCaptureIntent(getContext());

        // On SDK 19 and below, URI permissions are granted explicitly to the camera apps.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            grantUriPermission(captureIntent);
        }
        startActivityForResult(captureIntent, ImagePickerUtils.TAKE_PHOTO);
    }

    private void startExternalStorageCameraRationalizationAction() {
        Intent explanatory = new Intent(getActivity(), ExternalStorageCameraExplanatoryActivity.class);
        startActivityForResult(explanatory, ImagePickerUtils.EXTERNAL_STORAGE_CAMERA_RATIONALIZATION);
    }

    private void grantUriPermission(Intent intent) {
        // The output URI is kept so onActivityResult or onDestroy can revoke the grant later.
        requestedUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        List<ResolveInfo> resInfoList = getContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Read and write are granted to every activity able to handle the capture intent, since
        // any of them may be the one the user picks.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getContext().grantUriPermission(packageName, requestedUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    private void revokeUriPermission(Uri uri) {
        getContext().revokeUriPermission(uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Revoke the URI permissions granted explicitly on SDK 19 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && requestCode == ImagePickerUtils.TAKE_PHOTO) {
            revokeUriPermission(requestedUri);
            requestedUri = null;
        }
        // Anything but RESULT_OK, such as a cancelled camera or chooser, is ignored and the dialog
        // stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImagePickerUtils.TAKE_PHOTO:
                    // Each result is processed only while external storage permission holds;
                    // otherwise the result is dropped and the dialog stays open.
                    if(PermissionUtils.checkPermission(this, PermissionUtils.EXTERNAL_STORAGE_PERMISSION)) {
                        handleCameraOutput();
                    }
                    break;

                case ImagePickerUtils.CHOOSE_PHOTO:
                    if(PermissionUtils.checkPermission(this, PermissionUtils.EXTERNAL_STORAGE_PERMISSION)) {
                        handleImageSelection(data.getData());
                    }

                    break;

                case ImagePickerUtils.CHOOSE_FROM_STOCK:
                    if(PermissionUtils.checkPermission(this, PermissionUtils.EXTERNAL_STORAGE_PERMISSION)) {
                        handleStockImagePicked(data.getStringExtra("selected_image_key"));
                    }
                    break;

                case ImagePickerUtils.EXTERNAL_STORAGE_CAMERA_RATIONALIZATION:
                    // Returning with OK from the explanatory activity re-checks only the camera
                    // permission before capturing.
                    if (PermissionUtils.checkPermission(this, PermissionUtils.IMAGE_PICKER_CAMERA_PERMISSION)) {
                        startCameraAction();
                    }
                    break;
            }
        }
    }

    private void handleStockImagePicked(String imageKey) {
        // Copies the stock image into the temp file, so all three sources end with the image at
        // the same temp path.
        ImagePickerUtils.copyStockImageToFile(imageKey, ImagePickerUtils.getTempImagePath(requireContext()));
        onImageSelected(ImagePickerUtils.getTempImagePath(requireContext()));
    }

    private void handleImageSelection(Uri imageUri) {
        // Copies the selected content into the temp file, replacing any earlier temp image.
        ImagePickerUtils.getBitmapFromImageSelection(imageUri, getActivity());
        onImageSelected(ImagePickerUtils.getTempImagePath(requireContext()));
    }

    private void handleCameraOutput() {
        // The camera already wrote to the temp file through EXTRA_OUTPUT, so nothing is copied
        // here.
        onImageSelected(ImagePickerUtils.getTempImagePath(requireContext()));
    }

    private void onImageSelected(File image) {
        // Example: compressSize(512) compresses first and shows a loader until the callback;
        // compressSize(0), or no call, delivers at once through the else branch.
        if (mCompressionSize > 0) {
            AppUtils.showLoader(getActivity());
            ImageCompressUtils.CompressImageFile(image, mCompressionSize, Bitmap.CompressFormat.JPEG, new ImageCompressUtils.CompressCallback() {
                @Override
                public void onCompressFinished(File compressedImageFile) {
                    AppUtils.hideLoader(getActivity());
                    File finalImage = compressedImageFile;
                    // With a final path, the temp image is moved there, replacing any file already
                    // at that path, and the listener gets that path's file.
                    if (mPath != null) {
                        finalImage = new File(mPath);
                        ImagePickerUtils.moveTempImageToFile(requireContext(), finalImage);
                    }
                    // Drops Picasso's cached copy of the file, since a new image may now sit at a
                    // path it already cached.
                    Picasso.get().invalidate(finalImage);
                    pickerListener.onImagePicked(mTag, finalImage);
                    dismiss();
                }
            });
        } else {
            File finalImage = image;
            if (mPath != null) {
                finalImage = new File(mPath);
                ImagePickerUtils.moveTempImageToFile(requireContext(), finalImage);
            }
            Picasso.get().invalidate(finalImage);
            pickerListener.onImagePicked(mTag, finalImage);
            dismiss();
        }
    }

    public void setPickerListener(PickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant resumes an action; a denial leaves the dialog open with nothing started.
        if(PermissionUtils.isGranted(permissions, grantResults)) {
            // These codes match those passed to checkPermission in onClick, so each grant resumes
            // the option that asked for it.
            switch (requestCode) {
                case PermissionUtils.IMAGE_PICKER_CAMERA_PERMISSION:
                    startCameraAction();
                    break;

                case PermissionUtils.IMAGE_PICKER_GET_IMAGE_FROM_GALLERY_PERMISSION:
                    startChoosePhotoAction();
                    break;

                case PermissionUtils.IMAGE_PICKER_GET_IMAGE_FROM_STOCK_PERMISSION:
                    startDefaultImagePicker();
                    break;
            }
        }
    }

    /**
     * Called once per successful pick, just before the dialog dismisses.
     */
    public interface PickerListener {
        void onImagePicked(String tag, File image);
    }

    /**
     * Gathers arguments in a Bundle that becomes the fragment's arguments, so onCreate reads them
     * back, including after the system recreates the fragment.
     */
    public static class Builder {
        private Bundle bundle = new Bundle();

        public Builder() {

        }

        public Builder withTag(String tag) {
            bundle.putString(EXTRA_TAG, tag);
            return this;
        }

        public Builder withFinalPath(String path) {
            bundle.putString(PATH, path);
            return this;
        }

        /**
         * A non-empty list enables the stock option, and the same list is forwarded to
         * DefaultImagePickerActivity.
         */
        public Builder allowDefaultPhotos(ArrayList<String> imageKeys) {
            bundle.putStringArrayList(DEFAULT_IMAGE_KEYS, imageKeys);
            return this;
        }

        public Builder compressSize(int size) {
            bundle.putInt(COMPRESSION_SIZE, size);
            return this;
        }

        public ImagePicker create() {
            ImagePicker imagePicker = new ImagePicker();
            imagePicker.setArguments(bundle);
            return imagePicker;
        }
    }
}

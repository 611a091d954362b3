/*
 * Edits one favorite channel's number, name, show-info flag and, for custom channels, its picture,
 * then returns the channel to the hosting activity. onCreate takes the channel and type from the
 * arguments and restored state, and onViewCreated fills the fields from it. Done validates both
 * text fields, copies them into the channel and, for custom channels, stores a newly picked image
 * under a new key, removes the old one from the host, uploads the new one and sends a create or
 * update message when editing. A picked image waits in a fixed temp file until Done, and that file
 * is cleared on a fresh start.
 */
package com.selrono.controlapp.services.av;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.imagepicking.ImagePicker;
import com.selrono.controlapp.imagepicking.ImagePickerUtils;
import com.selrono.controlapp.settings.devicesettings.PanelConfiguration;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.data.SavantFavoriteChannel.Channel;
import com.selrono.core.images.KeyProviderItem;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.KeyboardUtils;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.UUID;

public class AVChannelEditFragment
        extends SavantFragment
        implements ImagePicker.PickerListener, View.OnFocusChangeListener {

    /**
     * Type values travel under the GRACE_NOTE key: only TYPE_CUSTOM allows picking an image and
     * sending create or update messages, and TYPE_GRACE_NOTE_DEFAULT locks the name field.
     */
    public static final int TYPE_CUSTOM = 2;
    public static final int TYPE_GRACE_NOTE_DEFAULT = 1;

    /**
     * Saved-state key that keeps isEditing across recreation, when the channel is no longer null
     * either way.
     */
    private static final String IS_EDIT = "is_edit";

    /**
     * Used both as argument keys and as result-intent extras, which
     * AVFavoriteChannelEditorActivity reads and writes too.
     */
    public static final String CHANNEL = "channel";
    public static final String GRACE_NOTE = "grace_note";

    private EditText channelName, channelNum;
    private CheckBox showChannelInfoCheckBox;
    private ViewGroup showChannelInfoContainer;
    private ImageView image;

    private Channel channel;
    private int type;

    private boolean isAdding;
    /**
     * True when a channel came in through the arguments; when set, Done sends a create or update
     * message for custom channels.
     */
    private boolean isEditing;

    public static AVChannelEditFragment newInstance(Channel channel,
                                                    int type,
                                                    String serviceID,
                                                    boolean isAdding) {
        AVChannelEditFragment fragment = new AVChannelEditFragment();

        Bundle args = new Bundle();
        args.putParcelable(CHANNEL, channel);
        args.putInt(GRACE_NOTE, type);
        args.putString("service_id", serviceID);
        args.putBoolean("is_adding", isAdding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            channel = getArguments().getParcelable(CHANNEL);
            type = getArguments().getInt(GRACE_NOTE);
            isAdding = RemoteBundleUtils.getIsCreating(getArguments());
        }

        // On recreation the saved type overrides the argument, and isEditing is restored, because
        // the null check below no longer tells a new channel from an existing one.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt(GRACE_NOTE);
            isEditing = savedInstanceState.getBoolean(IS_EDIT);
        } else {
            // Only on first creation: removing a leftover temp image keeps an earlier, unsaved
            // pick from showing up as this channel's picture.
            ImagePickerUtils.deleteTempImageFile(requireContext());
            // Must run before the blank Channel is created below, since afterwards channel is
            // never null.
            isEditing = channel != null;
        }

        // A new favorite starts as a blank Channel tagged with the service id from the arguments.
        if (channel == null) {
            channel = new Channel();
            channel.svcType = getArguments().getString("service_id");
        }

        // A picker dialog may outlive the fragment on recreation; listening to it again lets its
        // result still reach this screen.
        restoreActiveImagePicker();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(GRACE_NOTE, type);
        outState.putBoolean(IS_EDIT, isEditing);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_favorite_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        channelName = view.findViewById(R.id.channel_name);
        channelNum = view.findViewById(R.id.channel_number);

        showChannelInfoCheckBox = view.findViewById(R.id.show_channel_info);
        showChannelInfoContainer = view.findViewById(R.id.show_channel_info_container);

        channelNum.setText(channel.channelNum);
        channelName.setText(channel.channelDescription);
        // The show-info checkbox is only offered for channels with an image; otherwise it is
        // hidden, and Done stores whatever checked state it already has.
        if(!TextUtils.isEmpty(channel.imageRef))
            showChannelInfoCheckBox.setChecked(channel.showChannelInfo);
        else
            showChannelInfoContainer.setVisibility(View.GONE);

        channelNum.setTypeface(SavantFont.regular);
        channelName.setTypeface(SavantFont.regular);

        // In landscape the image is hidden while a text field has focus, through onFocusChange, to
        // leave room for the keyboard.
        if (PanelConfiguration.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                PanelConfiguration.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            channelNum.setOnFocusChangeListener(this);
            channelName.setOnFocusChangeListener(this);
        }

        if (type == TYPE_GRACE_NOTE_DEFAULT) {
            channelName.setFocusable(false);
        }

        setupBackground((ImageView) view.findViewById(R.id.background));
        setUpImage((ImageView) view.findViewById(R.id.image));
        setupFooter(view);
        setUpToolBar((SavantToolbar) view.findViewById(R.id.header));
    }

    private void setupBackground(ImageView background) {
        // The stock background is scaled down to 512x512 before blurring, so the blur works on a
        // small bitmap.
        Picasso.get()
                .load(R.drawable.stock_remote_base)
                .resize(512, 512)
                .transform(new BlurTransformation(getActivity(), 10))
                .into(background);
    }

    private void setUpImage(ImageView image) {
        this.image = image;

        // Order of choice: a pending picked temp image first, then an imageRef starting with
        // "http" loaded as a URL, otherwise the imageRef resolved to a local file by the image
        // manager.
        if (getLocalTempImage().exists()) {
            Picasso.get()
                    .load(getLocalTempImage())
                    .centerCrop()
                    .fit()
                    .into(this.image);
        } else if(!TextUtils.isEmpty(channel.imageRef)) {
            //if imageRef is a remote URL
            if (channel.imageRef.startsWith("http")) {
                Picasso.get()
                        .load(channel.imageRef)
                        .centerInside()
                        .fit()
                        .noFade()
                        .into(this.image);
            } else { // if imageRef was not a URL (a local file)
                // A non-URL imageRef is turned into a local file through the image manager, asking
                // for the medium size with a 3000 ms transfer timeout, and Picasso then loads that
                // file.
                SavantImageManager.RequestBuilder requestBuilder = Savant.images.requestFile(channel);
                requestBuilder.size(SavantImageManager.ImageSize.MEDIUM);
                requestBuilder.transferTimeOut(3000);
                File localImage = requestBuilder.send();

                Picasso.get()
                        .load(localImage)
                        .noFade()
                        .fit()
                        .centerInside()
                        .into(this.image);
            }
        }

        // Only custom channels open the picker on tap; other types show a picture the user can't
        // change.
        if (type == TYPE_CUSTOM) {
            this.image.setOnClickListener(view -> showImagePicker());
        } else {
            this.image.setClickable(false);
        }
    }

    /**
     * The existence of this fixed file marks a pending, unsaved image pick for both setUpImage and
     * the Done handler.
     */
    private File getLocalTempImage() {
        File picturesDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(picturesDir, "temp-image.jpg");
    }

    private void setUpToolBar(SavantToolbar toolbar) {
        toolbar.withCenterText(getString(R.string.favorite_information), getString(R.string.add_favorites), false);
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        // Any toolbar tap goes through the activity's back handling, which in
        // AVFavoriteChannelEditorActivity cancels and returns the unedited channel.
        toolbar.setListener((v, which) -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    private void setupFooter(View rootView) {
        View footer = rootView.findViewById(R.id.navigation_bar);
        footer.setVisibility(View.VISIBLE);

        SavantFontButton okay = footer.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        okay.setText(R.string.done);

        okay.setOnClickListener(view -> {

            // Both checks run before branching so that both field errors can be shown at the same
            // time.
            boolean numberIsValid = isChannelNumberValid();
            boolean nameIsValid = isChannelDescriptionValid();

            if (nameIsValid && numberIsValid) {
                // The channel is only changed once both fields are valid, so a failed Done leaves
                // it untouched.
                channel.channelNum = channelNum.getText().toString();
                channel.channelDescription = channelName.getText().toString();
                channel.showChannelInfo = showChannelInfoCheckBox.isChecked();
                if (type == TYPE_CUSTOM) {

                    if (getLocalTempImage().exists()) {
                        // The old ref is kept so its host copy can be deleted once the new image
                        // file is in place.
                        String oldImage = channel.imageRef;

                        // Each replacement gets a new random ref of the form favorites.<uuid>, so
                        // the new image never reuses the old image's key.
                        channel.imageRef = "favorites." + UUID.randomUUID().toString();
                        File downloadPath = Savant.images.getImagePath(channel.getImageKey(), channel.getImageType());
                        ImagePickerUtils.moveTempImageToFile(requireContext(), downloadPath);

                        if (!TextUtils.isEmpty(oldImage)) {
                            Savant.images.deleteImageOnHost(oldImage, false);
                        }

                        // Upload happens only when there is a key and the screen is editing or
                        // adding.
                        if (!TextUtils.isEmpty(channel.getImageKey()) && (isEditing || isAdding)) {
                            KeyProviderItem item = new KeyProviderItem(channel.getImageKey(), channel.getImageType(), false);
                            Savant.images.uploadImageToHost(item, null, null);
                        }
                    }

                    // Set for every valid Done on a custom channel, even when no new image was
                    // picked.
                    channel.hasCustomImage = true;

                    // Only edits talk to the server here: an empty id means the favorite was never
                    // saved, so it is created, otherwise updated; a non-editing save returns the
                    // channel only through the result.
                    if (isEditing) {
                        if (TextUtils.isEmpty(channel.id)) {
                            Savant.control.sendMessage(SavantFavoriteChannel.createFavorite(channel));
                        } else {
                            Savant.control.sendMessage(SavantFavoriteChannel.updateFavorite(channel));
                        }
                    }
                }

                // The caller receives the edited channel and type with RESULT_OK, under the same
                // keys that cancel uses.
                Intent intent = new Intent();
                intent.putExtra(AVChannelEditFragment.CHANNEL, channel);
                intent.putExtra(AVChannelEditFragment.GRACE_NOTE, type);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                if (!nameIsValid) {
                    channelName.setError(getString(R.string.invalid_channel_name));
                }
                if (!numberIsValid) {
                    channelNum.setError(getString(R.string.invalid_channel_number));
                }
            }
        });
    }

    /**
     * Examples: "123", "5-1" and "7.2" pass; "", "7.", "-3" and "1.2.3" fail.
     */
    private boolean isChannelNumberValid() {
        String number = channelNum.getText().toString();
        // Valid Numbers include a string of 0-9 digits, a hyphen followed by more digits, or a single period, then more digit.
        return number.matches("[\\d]+((\\.|\\-)[\\d]+)?");
    }

    private boolean isChannelDescriptionValid() {
        String channelDescription = channelName.getText().toString();
        return !TextUtils.isEmpty(channelDescription);
    }

    /**
     * The picked image is compressed to 512, and this fragment gets the result through
     * onImagePicked.
     */
    private void showImagePicker() {
        ImagePicker picker = new ImagePicker.Builder()
                .compressSize(512)
                .create();
        picker.setPickerListener(this);
        picker.show(getFragmentManager());
    }

    /**
     * Public so it can run from onCreate; finds a picker that is already showing and points it
     * back at this fragment.
     */
    public void restoreActiveImagePicker() {
        ImagePicker picker = ImagePicker.getActivePicker(getActivity().getSupportFragmentManager());
        if (picker != null) {
            picker.setPickerListener(this);
        }
    }

    @Override
    public void onImagePicked(String imagePath, File imageFile) {
        Picasso.get()
                .load(imageFile)
                .centerCrop()
                .fit()
                .into(image);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            KeyboardUtils.hideKeyboard(v);
        }
    }
}

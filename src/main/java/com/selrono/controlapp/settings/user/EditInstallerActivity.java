/*
 * Screen for viewing and editing one installer's access to the current home. It shows the
 * installer's and the user's contact details, monitoring and system-access switches, an expiry
 * drop-down and a delete action, and it passes each tap to EditInstallerPresenter. onCreate fixes
 * the orientation, inflates the layout and binds the views. It then fills the blurred home
 * background, the toolbar, the contact section, the options and the footer, reading data from the
 * presenter right after super.onCreate. The presenter reports back through the ReturnToUsers
 * callbacks, which finish the activity with RESULT_OK or RESULT_CANCELED.
 */
package com.selrono.controlapp.settings.user;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.application.ControlMVPActivity;
import com.selrono.controlapp.settings.devicesettings.PanelConfiguration;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.core.data.user.InstallerInfo;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import nucleus5.factory.RequiresPresenter;

/**
 * Nucleus attaches an EditInstallerPresenter to this activity, and getPresenter() returns it. The
 * activity also registers itself as the presenter's ReturnToUsers target.
 */
@RequiresPresenter(EditInstallerPresenter.class)
public class EditInstallerActivity extends ControlMVPActivity<EditInstallerPresenter> implements SavantToolbar.OnToolbarItemClickedListener, EditInstallerPresenter.ReturnToUsers {

    /**
     * These fields are public because the generated ViewBinder in the same package assigns them
     * directly. They stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.installer_image) public ImageView mInstallerImage;
    @BindView(com.selrono.controlapp.pro.R.id.backgroundImage) public ImageView mBackgroundImage;
    @BindView(R.id.installer_name) public SavantFontTextView mInstallerNameView;
    @BindView(R.id.installer_email) public SavantFontTextView mInstallerEmailView;
    @BindView(R.id.installer_phone) public SavantFontTextView mInstallerPhoneView;
    @BindView(R.id.installer_user_name) public SavantFontTextView mInstallerUserNameView;
    @BindView(R.id.installer_user_email) public SavantFontTextView mInstallerUserEmailView;
    @BindView(R.id.monitoring_option) public SelectableTextListItemView mMonitoringOptionButton;
    @BindView(R.id.monitoring_description) public MultiTextListItemView mMonitoringDescription;
    @BindView(R.id.system_access_option) public SelectableTextListItemView mSystemAccessOptionButton;
    @BindView(R.id.expires) public MultiTextListItemView mExpiresDropDown;
    @BindView(R.id.system_access_description) public MultiTextListItemView mSystemAccessDescription;
    @BindView(R.id.delete_installer) public SavantFontTextView mDeleteInstallerButton;
    @BindView(com.selrono.controlapp.pro.R.id.positive_button) public SavantFontButton mSaveButton;
    @BindView(com.selrono.controlapp.pro.R.id.negative_button) public SavantFontButton mCancelButton;
    @BindView(R.id.validation_container) public RelativeLayout mValidationContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Worked cases: a configured orientation other than UNSPECIFIED is always applied. A large
        // tablet with UNSPECIFIED keeps the system default. Any other device with UNSPECIFIED is
        // locked to portrait.
        Integer orientation = PanelConfiguration.getOrientation();
        if(Control.isLargeTablet() || orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            if(orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                setRequestedOrientation(orientation);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout must be set before ButterKnife.bind, because binding looks up views that only
        // exist once it is inflated.
        setContentView(R.layout.activity_edit_installer);
        ButterKnife.bind(this);

        // Asks the image manager for a medium-size file of the current home, with 6000 passed as
        // the transfer timeout. send returns a File that may be null or may not exist yet, which
        // setupHomeImage handles.
        SavantImageManager.RequestBuilder builder = Savant.images.requestFile(Savant.control.getCurrentHome());
        builder.size(SavantImageManager.ImageSize.MEDIUM);
        builder.transferTimeOut(6000);
        File file = builder.send();
        setupHomeImage(file);

        setupHeaderView();
        setupPhotoView();
        setUpContent();
        setupFooterView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the presenter's outstanding calls on every pause, so no late result arrives
        // while the screen is not in the foreground.
        getPresenter().cancelCalls();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so a back press
        // reports RESULT_CANCELED just like the toolbar's left button.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void setupHomeImage(File file) {
        RequestCreator requestCreator;
        // Falls back to the bundled img_home_mid drawable when no home image file was returned or
        // the file is not on disk.
        if(file != null && file.exists()) {
            requestCreator = Picasso.get().load(file);
        } else {
            requestCreator = Picasso.get().load(R.drawable.img_home_mid);
        }
        requestCreator.centerCrop();
        // The image is scaled down to 128 by 128 and blurred before it goes into the full-screen
        // background, so the blur works on a small bitmap.
        requestCreator.resize(128, 128);
        requestCreator.centerCrop();
        requestCreator.transform(new BlurTransformation(this, 10));
        requestCreator.into(mBackgroundImage);
    }

    private void setupHeaderView(){
        SavantToolbar savantToolbar = findViewById(R.id.header);
        savantToolbar.setListener(this);
        savantToolbar.withTitle(R.string.edit_account);
        savantToolbar.withLeftIcon(R.drawable.ic_left_48, true);
    }

    private void setupPhotoView() {
        // The presenter supplies both the installer info and the user shown below. Any of their
        // text fields whose value is the literal string "null" hides its view instead of showing
        // that text.
        InstallerInfo mInstallerInfo = getPresenter().getInstallerInfo();

        if (!(mInstallerInfo.name.equals("null"))){
            mInstallerNameView.setText(mInstallerInfo.name);
        }
        else{
            mInstallerNameView.setVisibility(View.GONE);
        }

        if (!(mInstallerInfo.email.equals("null"))){
            mInstallerEmailView.setText(mInstallerInfo.email);
        }
        else{
            mInstallerEmailView.setVisibility(View.GONE);
        }

        if (!(mInstallerInfo.phone.equals("null"))){
            mInstallerPhoneView.setText(mInstallerInfo.phone);
        }
        else{
            mInstallerPhoneView.setVisibility(View.GONE);
        }

        SavantUser mSavantUser = getPresenter().getUser();


        // The user's name line appears only when both firstName and lastName differ from "null".
        // For example, firstName "Ann" with lastName "null" hides the whole line rather than
        // showing only "Ann".
        if (!(mSavantUser.firstName.equals("null")) && !(mSavantUser.lastName.equals("null"))){
            mInstallerUserNameView.setText(mSavantUser.firstName + " " + mSavantUser.lastName);
        }
        else{
            mInstallerUserNameView.setVisibility(View.GONE);
        }

        if (!(mSavantUser.email.equals("null"))){
            mInstallerUserEmailView.setText(mSavantUser.email);
        }
        else{
            mInstallerUserEmailView.setVisibility(View.GONE);
        }

        // The presenter loads the installer's large photo into the image view itself.
        getPresenter().setLargeImage(mInstallerImage);
    }

    private void setUpContent() {
        mMonitoringOptionButton.setTitle(getString(R.string.monitoring));
        mMonitoringOptionButton.setChecked(getPresenter().isInstallerMonitoring());
        // The click handler passes the row's checked state at the moment of the tap to the
        // presenter. Turning off switch clicks on the next line sends every tap through this row
        // listener.
        mMonitoringOptionButton.setOnClickListener(v -> getPresenter().onMonitoringClicked(mMonitoringOptionButton.isChecked()));
        mMonitoringOptionButton.setSwitchClickable(false);

        mMonitoringDescription.setSubTitle(getString(R.string.monitoring_description));
        mMonitoringDescription.getTitleView().setVisibility(View.GONE);

        // Read once, so the switch's initial state and the expiry row's visibility below both
        // start from the same value.
        boolean hasSystemAccess = getPresenter().hasSystemAccess();

        mSystemAccessOptionButton.setTitle(getString(R.string.system_access));
        mSystemAccessOptionButton.setChecked(hasSystemAccess);
        mSystemAccessOptionButton.setOnClickListener(v -> getPresenter().onAccessSettingsClicked(mSystemAccessOptionButton.isChecked()));
        mSystemAccessOptionButton.setSwitchClickable(false);

        // The arrow drawable must be a BitmapDrawable for this cast to work. Its bitmap is
        // rescaled to a square whose side is the row03 dimension in pixels, then tinted with
        // color01shade01 using MULTIPLY.
        Bitmap downImageBitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.ic_av_arrow_down_48)).getBitmap();
        Drawable downImage = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(downImageBitmap, getResources().getDimensionPixelOffset(R.dimen.row03), getResources().getDimensionPixelOffset(R.dimen.row03), true));
        downImage.setColorFilter(getResources().getColor(R.color.color01shade01), PorterDuff.Mode.MULTIPLY);

        mExpiresDropDown.setOnClickListener(v -> getPresenter().onExpiresDropDownClicked());
        mExpiresDropDown.setRightDrawable(downImage);
        // The expiry text is limited to one line and ends with an ellipsis, so a long value does
        // not push the arrow out of the row.
        mExpiresDropDown.getRightTextView().setMaxLines(1);
        mExpiresDropDown.getRightTextView().setEllipsize(TextUtils.TruncateAt.END);
        mExpiresDropDown.getRightTextView().setTextColor(getResources().getColor(R.color.color01shade01));
        // The initial text is whatever getExpiresDays returns. Later changes to this row can be
        // made through getExpiresDropDown.
        mExpiresDropDown.setRightText(getPresenter().getExpiresDays());

        // Hide the expiration view if they don't have system access
        if (hasSystemAccess){
            mExpiresDropDown.setVisibility(View.VISIBLE);
        }
        else{
            mExpiresDropDown.setVisibility(View.GONE);
        }

        mSystemAccessDescription.setSubTitle(getString(R.string.system_access_description));
        mSystemAccessDescription.getTitleView().setVisibility(View.GONE);

        mDeleteInstallerButton.setOnClickListener(v -> getPresenter().onDeleteInstaller());
    }

    private void setupFooterView() {
        // If the user is in demo mode, don't let them make changes
        if (Savant.control.isDemoMode()) {
            // In demo mode the whole save and cancel area is hidden. The early return also skips
            // setReturnToUsers, so the presenter gets no callback target on this path.
            mValidationContainer.setVisibility(View.GONE);
            return;
        }

        // If they can edit, show buttons
        if(getPresenter().isAbleToEdit()) {
            // Visibility is set explicitly here because the layout's initial state for these
            // buttons is not assumed. Each button's label and click handler are set together with
            // it.
            mSaveButton.setVisibility(View.VISIBLE);
            mSaveButton.setText(R.string.save);
            mSaveButton.setOnClickListener(v -> getPresenter().onSaveInstallerSettings());

            mCancelButton.setVisibility(View.VISIBLE);
            mCancelButton.setText(R.string.cancel);
            mCancelButton.setOnClickListener(v -> getPresenter().onCancelInstallerSettings());
        } else {
            // Otherwise, unable to edit the installer so don't show buttons
            mValidationContainer.setVisibility(View.GONE);
        }

        // Return to users callback
        getPresenter().setReturnToUsers(this);
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        // Only the LEFT button is handled. Any other button type falls through the switch and does
        // nothing.
        switch(buttonType){
            case LEFT:
                navigateBackToUsersWithCancel();
                break;
        }
    }

    // Callback methods
    @Override
    public void navigateBackToUsersWithCancel() {
        // RESULT_CANCELED and RESULT_OK let the activity that started this one tell whether the
        // installer settings were saved.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void navigateBackToUsersWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * These accessors give callers outside the activity the two option rows and the expiry row,
     * for example to change their state after onCreate.
     */
    public SelectableTextListItemView getMonitoringOptionButton() {
        return mMonitoringOptionButton;
    }

    public SelectableTextListItemView getSystemAccessOptionButton() {
        return mSystemAccessOptionButton;
    }

    public MultiTextListItemView getExpiresDropDown() {
        return mExpiresDropDown;
    }
}

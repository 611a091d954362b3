/*
 * Shows one home user's profile and permissions and lets the signed-in account edit them: name,
 * admin, remote and notification flags, room and service blacklists, passcode and photo. onCreate
 * reads the edited user ("edit_user") and the signed-in user ("app_user") from the intent, then
 * lays the screen out by whether they share an id and whether the signed-in user is an admin.
 * Rooms and services load on an io thread and later fill in the access counts. Edits change mUser
 * in place; the footer button sends it through one of the UserRequest calls and returns it to the
 * caller with setResult. Pending calls are cancelled in onPause, and the event bus registration
 * lasts from onStart to onStop.
 */
package com.selrono.controlapp.settings.user;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.Savant;
import com.selrono.control.events.user.ImageUpdateEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.Constants;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.dialogs.LogoutDialog;
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity;
import com.selrono.controlapp.framework.connection.ConnectionMonitor;
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs;
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment;
import com.selrono.controlapp.framework.nav.ScreenBuilder;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.imagepicking.ImagePicker;
import com.selrono.controlapp.rooms.RoomPickerUtils;
import com.selrono.controlapp.services.PermissionType;
import com.selrono.controlapp.services.ServiceActivityUtils;
import com.selrono.controlapp.settings.devicesettings.PanelConfiguration;
import com.selrono.controlapp.settings.user.pin.PinCodeResultArgs;
import com.selrono.controlapp.settings.user.pin.add.AddPinCodeArgs;
import com.selrono.controlapp.settings.user.pin.add.AddPinCodeFragment;
import com.selrono.controlapp.settings.user.pin.change.ChangePinCodeArgs;
import com.selrono.controlapp.settings.user.pin.change.ChangePinCodeFragment;
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeArgs;
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeFragment;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.controlapp.utilities.UserUtils;
import com.selrono.controlapp.view.listitems.EditableListItemView;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.cloud.resource.user.UserRequest;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.data.user.UberUser;
import com.selrono.core.discovery.SavantHome;
import com.selrono.elements.utillities.KeyboardUtils;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * A single onClick handles every tappable row, button and image, dispatching by view id. The
 * activity also serves as the toolbar listener and the image-picker listener.
 */
public class EditUserActivity extends ControlActivity implements SavantToolbar.OnToolbarItemClickedListener,
                                                                View.OnClickListener,
                                                                ImagePicker.PickerListener {

    private static final String TAG = EditUserActivity.class.getSimpleName();

    /**
     * These fields are public so the view binder can assign them directly. They are null until
     * ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.user_image) public ImageView mUserImage;
    @BindView(R.id.alert_image) public ImageView mAlertImage;
    @BindView(R.id.unverified_button) public Button mUnverifiedButton;
    @BindView(com.selrono.controlapp.pro.R.id.backgroundImage) public ImageView mBackgroundImage;
    @BindView(R.id.email) public EditableListItemView mEmailView;
    @BindView(R.id.first_name) public EditableListItemView mFirstNameView;
    @BindView(R.id.last_name) public EditableListItemView mLastNameView;
    @BindView(R.id.change_passcode) public MultiTextListItemView mChangePasscode;
    @BindView(R.id.enable_passcode) public SelectableTextListItemView mEnableUserPasscode;
    @BindView(R.id.rooms) public MultiTextListItemView mRoomAccess;
    @BindView(R.id.services) public MultiTextListItemView mServiceAccess;
    @BindView(R.id.manage_users) public SelectableTextListItemView mAdminRights;
    @BindView(R.id.access_remote) public SelectableTextListItemView mRemoteAccess;
    @BindView(R.id.notifications) public SelectableTextListItemView mNotifications;

    /**
     * Injected at the start of onCreate and attached to this activity at its end.
     */
    @Inject public ConnectionMonitor connectionMonitor;

    /**
     * Both lists stay null until setRoomsAndServices runs. The count and selection helpers treat
     * null as an empty list.
     */
    private ArrayList<Room> mRooms;
    private ArrayList<Service> mServices;
    /**
     * Each in-flight request is kept so onPause can cancel it. mRemoveUserCall holds the
     * home-users lookup first and then the removal request.
     */
    private Call mAcceptAccessCall;
    private Call mRejectAccessCall;
    private Call mRemoveUserCall;
    private Call mUpdateUserCall;
    private Call mUpdatePermissionsCall;
    private SavantHome mHome;
    /**
     * mUser is the user being edited and is mutated by every edit before being sent. mCloudUser is
     * the signed-in account; its id, compared case-insensitively, decides whether the screen shows
     * the user's own profile.
     */
    private SavantUser mUser;
    private SavantUser mCloudUser;
    /**
     * True when the intent's "user_request_type" equals UberUser.ACCESS_REQUEST. This switches the
     * footer to accept/decline and hides the delete row.
     */
    private boolean mIsUserRequestingAccess;
    /**
     * Subscription for the room and service load, disposed in onDestroy. It stays null when there
     * is no SavantData.
     */
    private Disposable disposable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((Control) getApplication()).appComponent.inject(this);
        super.onCreate(savedInstanceState);

        // Large tablets with an unspecified panel orientation match neither branch and keep the
        // default orientation.
        Integer panelOrientation = PanelConfiguration.getOrientation();
        // Phones without a configured panel orientation are locked to portrait;
        // otherwise the configured orientation is applied
        if (!Control.isLargeTablet() && panelOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (panelOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(panelOrientation);
        }

        setContentView(R.layout.activity_edit_user);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        setupHomeImage();
        mHome = Savant.control.getCurrentHome();

        // mUser is dereferenced right below, so the caller must always supply "edit_user".
        mUser = getIntent().getParcelableExtra("edit_user");
        mCloudUser = getIntent().getParcelableExtra("app_user");
        mIsUserRequestingAccess = getIntent().getIntExtra("user_request_type", 0) == UberUser.ACCESS_REQUEST;

        // A default permissions object lets later code read mUser.permissions fields without null
        // checks.
        if (mUser.permissions == null) {
            mUser.permissions = new SavantPermissions();
        }

        // The setup order matters. setupScreenForUser calls updateFieldStates while mRooms and
        // mServices are still null, so the counts it shows are provisional until the async load
        // recomputes them.
        setupHeaderView();
        setupUnverifiedView(mUser);
        setupFooterView(mUser);
        setupScreenForUser(mUser);
        startAsyncTask();
        // Reattaches this activity as listener to any picker fragment that survived activity
        // recreation.
        restoreActiveImagePicker();

        connectionMonitor.attach(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onImageUpdate is only delivered while the activity is started.
        Savant.bus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Savant.bus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Subscribe
    public void onImageUpdate(ImageUpdateEvent event) {
        // Only the URL on mCloudUser is updated, and only when the event's user id matches; no
        // view is refreshed here.
        if (mCloudUser != null && event.getUserId().equals(mCloudUser.id)) {
            mCloudUser.profilePicUrl = event.getPhotoUrl();
        }
    }

    @Override
    protected boolean allowReconnectManager() {
        return false;
    }


    private void setupHomeImage() {
        HomeImageHelper imageHelper = new HomeImageHelper(0, true);
        // Looks the background view up by id again; it is the same id that is bound to
        // mBackgroundImage.
        imageHelper.setImageTarget((ImageView) findViewById(com.selrono.controlapp.pro.R.id.backgroundImage));
    }

    /**
     * Chooses one of three footers. An admin viewing an access request gets Accept/Decline. An
     * admin or the user themselves gets Save/Cancel. Anyone else gets no footer. Demo mode hides
     * the footer before mCloudUser is read.
     */
    private void setupFooterView(SavantUser user) {
        if (Savant.control.isDemoMode()) {
            findViewById(R.id.validation_container).setVisibility(View.GONE);
            return;
        }

        // mCloudUser must be non-null here; both of these lines dereference it.
        boolean isUserAdmin = mCloudUser.permissions != null && mCloudUser.permissions.admin;
        boolean isSelf = mCloudUser.id.equalsIgnoreCase(user.id);

        if (isUserAdmin && mIsUserRequestingAccess) {
            SavantFontButton positiveButton = findViewById(com.selrono.controlapp.pro.R.id.positive_button);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(R.string.accept);
            positiveButton.setOnClickListener(this);

            SavantFontButton negativeButton = findViewById(com.selrono.controlapp.pro.R.id.negative_button);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(R.string.decline);
            negativeButton.setOnClickListener(this);
        }
        else if (isUserAdmin || isSelf) {
            SavantFontButton positiveButton = findViewById(com.selrono.controlapp.pro.R.id.positive_button);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(R.string.save);
            positiveButton.setOnClickListener(this);

            SavantFontButton negativeButton = findViewById(com.selrono.controlapp.pro.R.id.negative_button);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(R.string.cancel);
            negativeButton.setOnClickListener(this);
        }
        else {
            findViewById(R.id.validation_container).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header name and email from mUser, which the edit listeners keep in sync. The photo
     * is tappable only when viewing one's own profile outside demo mode.
     */
    private void setupPhotoView(SavantUser user) {
        boolean isSelf = mCloudUser.id.equalsIgnoreCase(user.id);

        TextView name = findViewById(R.id.user_name);
        name.setText(mUser.getFullname());

        TextView email = findViewById(R.id.user_email);
        email.setText(mUser.email);

        if (!Savant.control.isDemoMode() && isSelf) {
            mUserImage.setOnClickListener(this);
        }

        UserUtils.setLargeImage(mUserImage, mUser, true);
    }

    private void setupUnverifiedView(SavantUser user) {
        // Verified users leave the alert image and button as the layout defines them. A locked
        // user gets the "locked" label instead of "unverified".
        if (!UserUtils.isVerified(user)) {
            mAlertImage.setImageResource(R.drawable.ic_warning_red);       
            if (UserUtils.isLocked(user)) {
                mUnverifiedButton.setText(R.string.locked);
            } else {
                mUnverifiedButton.setText(R.string.unverified);
            }
            mUnverifiedButton.setVisibility(View.VISIBLE);
            mUnverifiedButton.setOnClickListener(this);
        }
    }

    /**
     * Adds Sign out only when the account from Savant.context has the same id as the edited user
     * (compared with equals), outside demo mode.
     */
    private void setupHeaderView() {
        SavantUser cloudUser = Savant.context.getCloudUser();
        SavantToolbar headerView = findViewById(R.id.header);
        headerView.setListener(this);
        headerView.withTitle(R.string.profile);
        headerView.withLeftIcon(R.drawable.ic_left_48, true);
        if (!Savant.control.isDemoMode() && mUser != null && cloudUser != null && cloudUser.id.equals(mUser.id)) {
            headerView.withRightText(R.string.sign_out, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume re-uploads the locally stored image file for the signed-in user.
        if (mCloudUser != null) {
            UserUtils.uploadImage(mUserImage.getContext(), mCloudUser, Savant.images.getUserImageFile(mCloudUser));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels each stored request so it doesn't outlive the visible screen. The fields are not
        // cleared, and cancelling a Retrofit call that already finished has no effect.
        if (mAcceptAccessCall != null) {
            mAcceptAccessCall.cancel();
        }
        if (mRejectAccessCall != null) {
            mRejectAccessCall.cancel();
        }
        if (mRemoveUserCall != null) {
            mRemoveUserCall.cancel();
        }
        if (mUpdateUserCall != null) {
            mUpdateUserCall.cancel();
        }
        if (mUpdatePermissionsCall != null) {
            mUpdatePermissionsCall.cancel();
        }
    }

    /**
     * A user viewing themselves sees account info and preferences; anyone else's profile shows
     * permissions and access. The toggle rows have their switches disabled, so only the row click
     * in onClick changes their checked state. The text listeners write edits straight into mUser.
     */
    private void setupScreenForUser(SavantUser user) {
        boolean isSelf = mCloudUser.id.equalsIgnoreCase(user.id);

        setupPhotoView(user);

        findViewById(R.id.account_info).setVisibility(isSelf ? View.VISIBLE : View.GONE);
        findViewById(R.id.permissions).setVisibility(isSelf ? View.GONE : View.VISIBLE);
        findViewById(R.id.access).setVisibility(isSelf ? View.GONE : View.VISIBLE);
        findViewById(R.id.preferences).setVisibility(isSelf ? View.VISIBLE : View.GONE);

        mEnableUserPasscode.setTitle(getString(R.string.enable_user_passcode));
        mEnableUserPasscode.setSubTitle(getString(R.string.remote_pin_text), true);
        mEnableUserPasscode.setOnClickListener(this);
        mEnableUserPasscode.setCompoundButtonEnabled(false);
        // The passcode row is checked when the signed-in user has a pin.
        mEnableUserPasscode.setChecked(!mCloudUser.pinCodeIsNull);

        updateFieldStates(user);

        mEmailView.setOnClickListener(this);
        // The new value is read back from the view, and the header email is updated to match.
        mEmailView.setListener((view, value) -> {
            mUser.email = view.getValue();
            TextView userEmail = findViewById(R.id.user_email);
            userEmail.setText(mUser.email);
        });

        mFirstNameView.setOnClickListener(this);
        mFirstNameView.setListener((view, value) -> {
            mUser.firstName = view.getValue();
            TextView name = findViewById(R.id.user_name);
            name.setText(mUser.getFullname());
        });

        mLastNameView.setOnClickListener(this);
        mLastNameView.setListener((view, value) -> {
            mUser.lastName = view.getValue();
            TextView name = findViewById(R.id.user_name);
            name.setText(mUser.getFullname());
        });

        mAdminRights.setOnClickListener(this);
        mAdminRights.setCompoundButtonEnabled(false);

        mRemoteAccess.setOnClickListener(this);
        mRemoteAccess.setCompoundButtonEnabled(false);

        mNotifications.setOnClickListener(this);
        mNotifications.setCompoundButtonEnabled(false);

        mRoomAccess.setOnClickListener(this);

        mServiceAccess.setOnClickListener(this);
    }

    /**
     * Recomputes enabled state and values from user and the viewer's rights; it runs after every
     * permission change. Room and service rows are enabled only for an admin viewer editing a
     * non-admin user, and their arrow drawable follows that state (0 clears it). Delete is hidden
     * in demo mode, for non-admin viewers, on one's own profile and for access requests.
     */
    private void updateFieldStates(SavantUser user) {
        boolean isSelf = mCloudUser.id.equalsIgnoreCase(user.id);
        boolean isAdmin = mCloudUser.permissions != null && mCloudUser.permissions.admin;

        // Change passcode appears only when the signed-in user has a pin. Its listener is never
        // removed, but the row is hidden once the pin is cleared.
        mChangePasscode.setVisibility(mCloudUser.pinCodeIsNull ? View.GONE : View.VISIBLE);
        if (!mCloudUser.pinCodeIsNull) {
            mChangePasscode.setOnClickListener(this);
        }
        mEmailView.setEnabled(false);
        mFirstNameView.setEnabled(isSelf);
        mLastNameView.setEnabled(isSelf);
        mAdminRights.setEnabled(isAdmin);
        mRemoteAccess.setEnabled(isAdmin);
        mNotifications.setEnabled(isAdmin);
        mRoomAccess.setEnabled(isAdmin && !mUser.permissions.admin);
        mServiceAccess.setEnabled(isAdmin && !mUser.permissions.admin);

        mEmailView.setValue(user.email);
        mFirstNameView.setValue(user.firstName);
        mLastNameView.setValue(user.lastName);
        mAdminRights.setChecked(user.permissions.admin);
        mRemoteAccess.setChecked(user.permissions.remote);
        mNotifications.setChecked(user.permissions.notifications);
        mRoomAccess.setRightDrawable(mRoomAccess.isEnabled() ? R.drawable.ic_masterlist_arrow : 0);
        mServiceAccess.setRightDrawable(mServiceAccess.isEnabled() ? R.drawable.ic_masterlist_arrow : 0);
        // Before rooms load, mRooms is null and counts as zero rooms.
        mRoomAccess.setRightText(getFormattedCount(mRooms, mUser.permissions.roomBlacklist));
        // Services are counted as permission types, not individual services, so both sides of the
        // count use the same unit.
        mServiceAccess.setRightText(getFormattedCount(getAllPermissionTypes(), PermissionType.convertFromServiceIds(this, mUser.permissions.serviceTypeBlacklist)));

        if (Savant.control.isDemoMode() || !isAdmin || isSelf || mIsUserRequestingAccess) {
            // The delete conditions don't change after onCreate, so a row hidden here is never
            // shown again.
            findViewById(R.id.delete_user).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.delete_user).setOnClickListener(this);
        }
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        // Right is the Sign out text, which opens the logout dialog. Left is the back icon, which
        // leaves without a result.
        switch (buttonType) {
            case RIGHT:
                LogoutDialog.newInstance(this);
                break;

            case LEFT:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled so the caller applies no change.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Marks the result as a deletion; the caller finishes the activity afterwards.
     */
    private void forwardDeletedUser() {
        Intent intent = new Intent();
        intent.putExtra("edit_user", mUser);
        intent.putExtra("user_deleted", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.selrono.controlapp.pro.R.id.positive_button:
                if (mIsUserRequestingAccess) {
                    acceptAccessRequestAndFinish(mUser, getIntent().getStringExtra("user_token_id"));
                }
                else if (mCloudUser.id.equalsIgnoreCase(mUser.id)) {
                    updateUserAndFinish(mUser);
                }
                else {
                    updatePermissionsAndFinish(mUser);
                }
                break;

            case com.selrono.controlapp.pro.R.id.negative_button:
                if (mIsUserRequestingAccess) {
                    rejectAccessRequestAndFinish(mUser, getIntent().getStringExtra("user_token_id"));
                }
                else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;

            case R.id.delete_user:
                checkUserRemovable(mUser);
                break;

            case R.id.email:
                mEmailView.enterEditMode();
                break;

            case R.id.first_name:
                mFirstNameView.enterEditMode();
                break;

            case R.id.last_name:
                mLastNameView.enterEditMode();
                break;

            case R.id.unverified_button:
                UnverifiedUserDialogFragment dialogFragment = new UnverifiedUserDialogFragment();
                Bundle args = new Bundle();
                args.putParcelable("mvi:arg", new UnverifiedUserDialogArgs(mUser, mCloudUser));
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), UnverifiedUserDialogFragment.class.getSimpleName());
                break;

            case R.id.change_passcode:
                new ScreenBuilder(ChangePinCodeFragment.class).withArguments(new ChangePinCodeArgs(mCloudUser, 4))
                                                              .withActivity(BaseFragmentSlidingActivity.class)
                                                              .build()
                                                              .startActivityForResult(this, UserUtils.REQUEST_REMOTE_PIN_CODE);
                break;

            case R.id.enable_passcode:
                if (mCloudUser.pinCodeIsNull) {
                    new ScreenBuilder(AddPinCodeFragment.class).withArguments(new AddPinCodeArgs(mCloudUser,4))
                                                               .withActivity(BaseFragmentSlidingActivity.class)
                                                               .build()
                                                               .startActivityForResult(this, UserUtils.REQUEST_REMOTE_PIN_CODE);
                } else {
                    new ScreenBuilder(RemovePinCodeFragment.class).withArguments(new RemovePinCodeArgs(mCloudUser,4))
                                                                  .withActivity(BaseFragmentSlidingActivity.class)
                                                                  .build()
                                                                  .startActivityForResult(this, UserUtils.REQUEST_REMOTE_PIN_CODE);
                }
                break;


            case R.id.manage_users:
                SelectableTextListItemView adminRights = (SelectableTextListItemView)view;
                // Toggles the row by hand because its switch is disabled. Turning admin on calls
                // UserUtils.setAdminMode, and the refresh then disables the room and service rows;
                // turning it off changes only the flag.
                adminRights.setChecked(!adminRights.isChecked());
                mUser.permissions.admin = adminRights.isChecked();
                if (mUser.permissions.admin) {
                    UserUtils.setAdminMode(mUser);
                }
                updateFieldStates(mUser);
                break;

            case R.id.access_remote:
                SelectableTextListItemView accessRemote = (SelectableTextListItemView)view;
                // Only the flag changes; no refresh is needed because no other row depends on it.
                accessRemote.setChecked(!accessRemote.isChecked());
                mUser.permissions.remote = accessRemote.isChecked();
                break;

            case R.id.notifications:
                SelectableTextListItemView notifications = (SelectableTextListItemView)view;
                notifications.setChecked(!notifications.isChecked());
                mUser.permissions.notifications = notifications.isChecked();
                break;

            case R.id.rooms:
                // Passes the names of currently allowed rooms; the picker's result is handled in
                // onActivityResult.
                RoomPickerUtils.startMultiRoomPickerActivity(this, getSelectedRooms(mUser.permissions.roomBlacklist));
                break;

            case R.id.services:
                // Passes the currently allowed permission types; the result comes back through
                // onActivityResult.
                ServiceActivityUtils.startServicePermissionBlacklistPicker(this, getSelectedServiceTypes(mUser.permissions.serviceTypeBlacklist));
                break;

            case R.id.user_image:
                // Reachable only on one's own profile outside demo mode, since only then does
                // setupPhotoView attach the click listener.
                showImagePicker(mCloudUser);
                break;
        }
    }

    /**
     * Shows a loader and sends the accept request for mHome. On success it returns the user with
     * RESULT_OK and closes. On failure it hides the loader, shows the error and stays open.
     * Reject, update and permission saves follow the same pattern.
     */
    private void acceptAccessRequestAndFinish(SavantUser user, String tokenId) {
        AppUtils.showLoader(this);
        mAcceptAccessCall = new UserRequest().acceptAccessRequest(mHome.homeID, user, tokenId, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "acceptAccessRequest onSuccess");
                AppUtils.hideLoader(EditUserActivity.this);
                Intent intent = new Intent();
                intent.putExtra("edit_user", user);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, String response) {
                Log.v(TAG, "acceptAccessRequest onFailure response=" + response);
                AppUtils.hideLoader(EditUserActivity.this);
                RestUtils.showFailure(EditUserActivity.this, code, response);
            }
        });
    }

    private void rejectAccessRequestAndFinish(SavantUser user, String tokenId) {
        AppUtils.showLoader(this);
        mRejectAccessCall = new UserRequest().rejectAccessRequest(mHome.homeID, user, tokenId, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "rejectAccessRequest onSuccess");
                AppUtils.hideLoader(EditUserActivity.this);
                Intent intent = new Intent();
                intent.putExtra("edit_user", user);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, String response) {
                Log.v(TAG, "rejectAccessRequest onFailure response=" + response);
                AppUtils.hideLoader(EditUserActivity.this);
                RestUtils.showFailure(EditUserActivity.this, code, response);
            }
        });
    }

    /**
     * Before deleting, fetches all users of the current home and blocks removal of the last
     * verified admin. For example, verified admins [A] while deleting A shows the dialog; [A, B]
     * goes on to remove A. The loader stays up into removeUserAndFinish, which hides it. A lookup
     * failure only hides the loader.
     */
    private void checkUserRemovable(final SavantUser user) {
        AppUtils.showLoader(this);
        String homeId = Savant.control.getCurrentHome().homeID;
        mRemoveUserCall = new HomeRequest().getHomeUberUsers(homeId, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<SavantUser> users = parseHomeUsers(response);
                List<SavantUser> validAdmins = UserUtils.getVerifiedAdmins(users);
                if (validAdmins.size() == 1 && user.id.equals(validAdmins.get(0).id)) {
                    showNoVerifiedAdminDialog();
                    AppUtils.hideLoader(EditUserActivity.this);
                }
                else {
                    removeUserAndFinish(user);
                }
            }

            @Override
            public void onFailure(int code, String response) {
                AppUtils.hideLoader(EditUserActivity.this);
            }
        });
    }

    private void removeUserAndFinish(SavantUser user) {
        // Replaces the finished lookup call in mRemoveUserCall, so onPause cancels the removal
        // instead.
        mRemoveUserCall = new UserRequest().removeUser(mHome.homeID, user.id, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "removeUser onSuccess");
                AppUtils.hideLoader(EditUserActivity.this);
                forwardDeletedUser();
                finish();
            }

            @Override
            public void onFailure(int code, String response) {
                Log.v(TAG, "removeUser onFailure response=" + response);
                AppUtils.hideLoader(EditUserActivity.this);
                RestUtils.showFailure(EditUserActivity.this, code, response);
            }
        });
    }

    private void showNoVerifiedAdminDialog() {
        // A one-button message dialog telling the admin the user can't be removed.
        SimpleMessageDialogFragment dialogFragment = new SimpleMessageDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("mvi:arg", new SimpleMessageDialogArgs(getString(R.string.no_verified_admin_title), getString(R.string.no_verified_admin_user_message), null, getString(R.string.okay), null, null));
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), SimpleMessageDialogFragment.class.getSimpleName());
    }

    /**
     * Returns an empty list when the response is null or has no "users" key. Otherwise it wraps
     * each array element in a SavantUser, in array order.
     */
    private List<SavantUser> parseHomeUsers(JSONObject jsonObject){
        ArrayList<SavantUser> users = new ArrayList<>();
        if (jsonObject != null && jsonObject.has("users")) {
            JSONArray jsonUsers = jsonObject.optJSONArray("users");
            for (int i = 0; i < jsonUsers.length(); i++) {
                users.add(new SavantUser(jsonUsers.optJSONObject(i)));
            }
        }
        return users;
    }

    /**
     * Used for one's own profile; unlike the permission save, it sends no home id.
     */
    private void updateUserAndFinish(SavantUser user) {
        AppUtils.showLoader(this);
        mUpdateUserCall = new UserRequest().updateUser(user, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "updateUser onSuccess");
                AppUtils.hideLoader(EditUserActivity.this);
                Intent intent = new Intent();
                intent.putExtra("edit_user", user);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, String response) {
                Log.v(TAG, "updateUser onFailure response=" + response);
                AppUtils.hideLoader(EditUserActivity.this);
                RestUtils.showFailure(EditUserActivity.this, code, response);
            }
        });
    }

    /**
     * Used when an admin edits another user; the permissions are saved against the current home.
     */
    private void updatePermissionsAndFinish(SavantUser user) {
        AppUtils.showLoader(this);
        mUpdatePermissionsCall = new UserRequest().updatePermissions(mHome.homeID, user, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "updatePermissions onSuccess");
                AppUtils.hideLoader(EditUserActivity.this);
                Intent intent = new Intent();
                intent.putExtra("edit_user", user);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, String response) {
                Log.v(TAG, "updatePermissions onFailure response=" + response);
                AppUtils.hideLoader(EditUserActivity.this);
                RestUtils.showFailure(EditUserActivity.this, code, response);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_ROOM_SELECTION) {
            List<Room> selectedRooms = data.getParcelableArrayListExtra("selected_rooms");
            if (selectedRooms != null) {
                List<String> blacklist = new ArrayList<>();
                for (Room room : mRooms) {
                    // Membership relies on Room equality between the picker's rooms and mRooms.
                    if (!selectedRooms.contains(room)) {
                        blacklist.add(room.name);
                    }
                }

                // Any room or service restriction clears admin, so the refresh keeps the access
                // rows enabled.
                mUser.permissions.admin = false;
                mUser.permissions.roomBlacklist = blacklist;
                updateFieldStates(mUser);
            }
        }
        else if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_SERVICE_SELECTION) {
            List<PermissionType> selectedTypes = data.getParcelableArrayListExtra("selected_service_types");
            if (selectedTypes != null) {
                mUser.permissions.admin = false;
                mUser.permissions.serviceTypeBlacklist = getBlacklistService(selectedTypes);
                updateFieldStates(mUser);
            }
        }
        else if (resultCode == RESULT_OK && requestCode == UserUtils.REQUEST_REMOTE_PIN_CODE) {
            Parcelable resultArgs = data.getParcelableExtra("mvi:arg");
            if (resultArgs instanceof PinCodeResultArgs) {
                mCloudUser.pinCodeIsNull = !((PinCodeResultArgs)resultArgs).getUserHasPin();
            }
            mEnableUserPasscode.setTitle(getString(R.string.enable_user_passcode));
            mEnableUserPasscode.setChecked(!mCloudUser.pinCodeIsNull);
            updateFieldStates(mUser);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!ScreenUtils.isPointInsideView(ev.getRawX(), ev.getRawY(), mEmailView) && mEmailView.exitEditMode()) {
            KeyboardUtils.hideKeyboard(mEmailView);
            return true;
        }
        else if (!ScreenUtils.isPointInsideView(ev.getRawX(), ev.getRawY(), mFirstNameView) && mFirstNameView.exitEditMode()) {
            KeyboardUtils.hideKeyboard(mFirstNameView);
            return true;
        }
        else if (!ScreenUtils.isPointInsideView(ev.getRawX(), ev.getRawY(), mLastNameView) && mLastNameView.exitEditMode()) {
            KeyboardUtils.hideKeyboard(mLastNameView);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    public void restoreActiveImagePicker() {
        // Finds a picker fragment already in the fragment manager, for example after rotation, and
        // routes its result back here.
        ImagePicker picker = ImagePicker.getActivePicker(getSupportFragmentManager());
        if (picker != null) {
            picker.setPickerListener(this);
        }
    }

    public void showImagePicker(SavantUser cloudUser) {
        // The picked image is written to the signed-in user's local image path and compressed with
        // a size setting of 512.
        ImagePicker picker = new ImagePicker.Builder()
                .withFinalPath(Savant.images.getUserImagePath(cloudUser).getPath())
                .compressSize(512)
                .create();
        picker.setPickerListener(this);
        picker.show(getSupportFragmentManager());
    }

    @Override
    public void onImagePicked(String base64Image, File file) {
        // Redraws the photo from mCloudUser and uploads the picked file.
        UserUtils.setLargeImage(mUserImage, mCloudUser, true);
        UserUtils.uploadImage(mUserImage.getContext(), mCloudUser, file);
    }

    /*
        Loads rooms and services off the main thread.
     */
    private void startAsyncTask() {
        // Both loads run on the io scheduler. zip delivers them together as one pair on the main
        // thread. Without SavantData nothing loads, and the lists stay null.
        SavantData data = Savant.control.getData();
        if (data != null) {
            disposable = Single.zip(getAllRooms(data), getAllServices(data), ImmutablePair::new)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setRoomsAndServices);
        }
    }

    /**
     * Runs on the main thread once both lists arrive. It replaces the provisional counts that
     * updateFieldStates computed earlier.
     */
    private void setRoomsAndServices(ImmutablePair<ArrayList<Room>, ArrayList<Service>> roomsAndServices) {
        mRooms = roomsAndServices.getLeft();
        mServices = roomsAndServices.getRight();
        mRoomAccess.setRightText(getFormattedCount(mRooms, mUser.permissions.roomBlacklist));
        mServiceAccess.setRightText(getFormattedCount(getAllPermissionTypes(), PermissionType.convertFromServiceIds(getApplicationContext(), mUser.permissions.serviceTypeBlacklist)));
    }

    /**
     * Shows "All" when nothing is excluded and "None" when every item is excluded; otherwise it
     * shows the remaining number. For example, 10 rooms with 0 excluded gives "All", 10 with 10
     * gives "None", and 10 with 3 gives "7".
     */
    private String getFormattedCount(Collection all, Collection blacklist) {
        int count = all != null ? all.size() : 0;
        int exclusions = blacklist != null ? blacklist.size() : 0;
        if (exclusions == 0) {
            return getString(R.string.all);
        }
        else {
            if (count - exclusions == 0) {
                return getString(R.string.none);
            } else {
                return String.valueOf(count - exclusions);
            }
        }
    }

    /**
     * Returns the names of loaded rooms not on the blacklist. A null blacklist allows all rooms,
     * and the result is empty until rooms load.
     */
    private List<String> getSelectedRooms(List<String> blacklist) {
        List<String> whitelist = new ArrayList<>();
        if (mRooms != null) {
            for (Room room : mRooms) {
                if (blacklist == null || !blacklist.contains(room.name)) {
                    whitelist.add(room.name);
                }
            }
        }
        return whitelist;
    }

    /**
     * Builds one PermissionType per service and relies on the HashSet to merge duplicates. Types
     * with a null id are skipped. The HashSet makes the list order unspecified.
     */
    private List<PermissionType> getAllPermissionTypes() {
        Set<PermissionType> types = new HashSet<>();
        if (mServices != null) {
            for (Service service : mServices) {
                PermissionType type = new PermissionType(this, service.serviceID);
                if (type.id() != null) {
                    types.add(type);
                }
            }
        }
        return new ArrayList<>(types);
    }

    /**
     * Keeps a type only when none of the blacklisted service ids is among its serviceIds. For
     * example, blacklist ["x"] excludes a type covering ["x", "y"]. A null blacklist keeps every
     * type.
     */
    private List<PermissionType> getSelectedServiceTypes(List<String> blacklist) {
        Set<PermissionType> whitelist = new HashSet<>();
        if (mServices != null) {
            for (Service service : mServices) {
                PermissionType type = new PermissionType(this, service.serviceID);
                if (type.id() != null && !whitelist.contains(type)) {
                    boolean match = false;
                    for (String id : blacklist != null ? blacklist : new ArrayList<String>()) {
                        if (type.serviceIds.contains(id)) {
                            match = true;
                            break;
                        }
                    }
                    if (!match) {
                        whitelist.add(type);
                    }
                }
            }
        }
        return new ArrayList<>(whitelist);
    }

    /**
     * Does the reverse of getSelectedServiceTypes: it collects the service ids of every known type
     * the user did not select, with duplicates merged.
     */
    private List<String> getBlacklistService(List<PermissionType> whitelist) {
        Set<String> blacklist = new HashSet<>();
        List<PermissionType> allTypes = getAllPermissionTypes();
        for (PermissionType type : allTypes) {
            if (!whitelist.contains(type)) {
                blacklist.addAll(type.serviceIds);
            }
        }
        return new ArrayList<>(blacklist);
    }

    private Single<ArrayList<Room>> getAllRooms(SavantData data) {
        // The cast requires getAllRooms to return an ArrayList at runtime.
        return Single.fromCallable(() -> (ArrayList<Room>) data.getAllRooms()).subscribeOn(Schedulers.io());
    }

    private Single<ArrayList<Service>> getAllServices(SavantData data) {
        return Single.fromCallable(() -> (ArrayList<Service>) data.getAllServices()).subscribeOn(Schedulers.io());
    }
}

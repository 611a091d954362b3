/*
 * Shows the current home's people as one scrolling screen: the signed-in user's own card at the
 * top, then sectioned lists built from the cloud's user data. In demo mode, users come from
 * Savant.context on an io thread and go to processDemoUsers. Otherwise fetchCurrentUserPermissions
 * refreshes the signed-in user's permissions and then calls fetchHomeUsers. Admins then get
 * fetchAccessSettings, then fetchAllHomeUsers, the parse methods and displayUsers; anyone else
 * gets fetchUser, which opens their own profile editor and closes this screen. The list fields and
 * currentUser are shared by the parsers, the renderer, the click handler and the saved-state
 * bundle, and each pending Call is kept in a field so onPause can cancel it.
 */
package com.selrono.controlapp.settings.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.dialogs.MessageDialogFragment;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.notifications.IntentNavigation;
import com.selrono.controlapp.utilities.InstallerUtils;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.controlapp.utilities.UserUtils;
import com.selrono.controlapp.view.listitems.HeaderListItemView;
import com.selrono.controlapp.view.listitems.UserListItemView;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.user.InstallerInfo;
import com.selrono.core.data.user.InstallerRequestInfo;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.data.user.UberUser;
import com.selrono.effects.BlurTransformation;
import com.selrono.uielements.SavantToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Acts as its own click listener for the profile button, the unverified button and every user row,
 * and as the toolbar listener for the back and right-hand buttons.
 */
public class HomeUsersActivity extends ControlActivity implements View.OnClickListener,
                                                                  SavantToolbar.OnToolbarItemClickedListener {

    private static final String TAG = HomeUsersActivity.class.getSimpleName();

    // Saves
    public final static String SAVE_CURRENT_USER = "current_user";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; each list key pairs
     * with the list field of the same meaning.
     */
    public final static String SAVE_USER_LIST = "user_list";
    public final static String SAVE_PENDING_INVITES = "pending_invite_list";
    public final static String SAVE_ACCESS_REQUESTS = "access_requests";
    public final static String SAVE_INSTALLER_REQUESTS = "installer_requests";
    public final static String SAVE_INSTALLER_LIST = "installer_list";

    private HomeImageHelper homeImageHelper = new HomeImageHelper();
    private ImageView backgroundImage;
    private ViewGroup userContainer;

    private SavantUser currentUser;
    /**
     * One list per section of the screen, each holding UberUser wrappers whose type field decides
     * how the row is drawn and what a click does; fetchAllHomeUsers replaces every one of them on
     * each successful fetch.
     */
    private ArrayList<UberUser> users = new ArrayList<>();
    private ArrayList<UberUser> invitedUsers = new ArrayList<>();
    private ArrayList<UberUser> accessRequestUsers = new ArrayList<>();
    private ArrayList<UberUser> installerRequests = new ArrayList<>();
    private ArrayList<UberUser> installers = new ArrayList<>();
    /**
     * Installer access settings from fetchAccessSettings; they keep these defaults, or the
     * previous values, when that request fails, and parseInstaller copies them into the
     * installer's request info.
     */
    private boolean monitorAccess = false;
    private long configAccess = 0;

    /**
     * The latest request of each kind, kept only so onPause can cancel it; starting a new request
     * of the same kind overwrites the reference.
     */
    private Call getPermCall;
    private Call uberUsersCall;
    private Call homeUsersCall;
    private Call getInstallerAccessSettingsCall;
    private Call acceptInstallerCall;
    private Call rejectInstallerCall;
    /**
     * Single worker thread that persists the cloud user off the main thread, so saves run one at a
     * time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds the demo-mode subscription so onDestroy can dispose it.
     */
    private Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the slide-in animation applies to this activity's
        // entrance.
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.fade_out_slow);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_users);

        backgroundImage = findViewById(com.selrono.controlapp.pro.R.id.backgroundImage);
        homeImageHelper.setImageTarget(backgroundImage);
        userContainer = findViewById(R.id.home_user_container);

        // On recreation the saved lists are rendered at once, so the screen is not blank while a
        // refresh runs; rendering is skipped when no current user was saved, because every render
        // step reads currentUser.
        if (savedInstanceState != null) {
            findViewById(com.selrono.controlapp.pro.R.id.container).setVisibility(View.VISIBLE);
            currentUser = savedInstanceState.getParcelable(SAVE_CURRENT_USER);
            users = savedInstanceState.getParcelableArrayList(SAVE_USER_LIST);
            invitedUsers = savedInstanceState.getParcelableArrayList(SAVE_PENDING_INVITES);
            accessRequestUsers = savedInstanceState.getParcelableArrayList(SAVE_ACCESS_REQUESTS);
            installerRequests = savedInstanceState.getParcelableArrayList(SAVE_INSTALLER_REQUESTS);
            installers = savedInstanceState.getParcelableArrayList(SAVE_INSTALLER_LIST);
            if (currentUser != null) {
                setupHeaderView(currentUser);
                setupCurrentUser(currentUser);
                updateUserList(userContainer);
            }
        }

        // A fresh fetch starts unless isRecoveringData() reports true, so restored data can still
        // be replaced by newer data from the cloud.
        if (!isRecoveringData()) {
            if (Savant.control.isDemoMode()) {
                fetchDemoUsers();
            } else {
                fetchCurrentUserPermissions();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the exit uses a fade-in and slide-out-right pair that mirrors
        // the entrance.
        overridePendingTransition(R.anim.fade_in,
                R.anim.slide_out_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each stored call is cancelled so no callback touches this activity's views while it is
        // not in the foreground; the loader is hidden because a cancelled callback never reaches
        // its own hideLoader.
        if (getPermCall != null) {
            getPermCall.cancel();
        }
        if (uberUsersCall != null) {
            uberUsersCall.cancel();
        }
        if (homeUsersCall != null) {
            homeUsersCall.cancel();
        }
        if (getInstallerAccessSettingsCall != null) {
            getInstallerAccessSettingsCall.cancel();
        }
        if (acceptInstallerCall != null) {
            acceptInstallerCall.cancel();
        }
        if (rejectInstallerCall != null) {
            rejectInstallerCall.cancel();
        }
        AppUtils.hideLoader(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The lists are written before super so all keys are in the bundle that onCreate reads
        // back.
        savedInstanceState.putParcelable(SAVE_CURRENT_USER, currentUser);
        savedInstanceState.putParcelableArrayList(SAVE_USER_LIST, users);
        savedInstanceState.putParcelableArrayList(SAVE_PENDING_INVITES, invitedUsers);
        savedInstanceState.putParcelableArrayList(SAVE_ACCESS_REQUESTS, accessRequestUsers);
        savedInstanceState.putParcelableArrayList(SAVE_INSTALLER_REQUESTS, installerRequests);
        savedInstanceState.putParcelableArrayList(SAVE_INSTALLER_LIST, installers);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops processDemoUsers from running after the activity is gone; shutdown lets
        // an already submitted cloud-user save finish but accepts no new tasks.
        if (disposable != null) {
            disposable.dispose();
        }
        executor.shutdown();
    }

    @Override
    protected void handleOnHomeReconnection() {
        // After the home reconnects, the full load chain runs again, just as it does in onCreate.
        if (Savant.control.isDemoMode()) {
            fetchDemoUsers();
        } else {
            fetchCurrentUserPermissions();
        }
    }

    private void setupHomeImage(File homeImage) {
        RequestCreator creator;
        if (homeImage != null && homeImage.exists()) {
            creator = Picasso.get().load(homeImage);
        } else {
            creator = Picasso.get().load(R.drawable.img_home_mid);
        }

        creator.centerCrop();
        creator.resize(128, 128);
        creator.centerCrop();
        creator.transform(new BlurTransformation(this, 10));
        creator.into(backgroundImage);
    }

    private void setupHeaderView(SavantUser user) {

        // The right-hand toolbar item appears only in demo mode, as a leave-demo label, or for
        // admins, as an add icon; for other users it is never set up, so onToolbarItemClicked only
        // sees RIGHT in those two cases.
        SavantToolbar toolbar = findViewById(R.id.header);
        toolbar.withLeftIcon(R.drawable.ic_left_48,true);

        if (Savant.control.isDemoMode()) {
            toolbar.withRightText(R.string.leave_demo, true);

        } else if (user.permissions != null && user.permissions.admin) {
            toolbar.withRightIcon(R.drawable.ic_plus_48,true);
        }

        toolbar.withTitle(R.string.users);
        toolbar.setListener(this);
    }

    private void setupCurrentUser(SavantUser user) {
        TextView name = findViewById(R.id.user_name);
        TextView type = findViewById(R.id.user_type);

        // Fills the top card from the given user; the warning icon and the unverified button are
        // only changed when the user is not verified, and the button text reads locked or
        // unverified depending on UserUtils.isLocked.
        name.setText(user.firstName);
        type.setText(UserUtils.getUserType(user).getText(this));

        ImageView userImage = findViewById(R.id.user_image);
        UserUtils.setLargeImage(userImage, user, true);

        findViewById(R.id.manage_profile).setOnClickListener(this);

        if (!UserUtils.isVerified(user)) {
            ImageView alertImage = findViewById(R.id.alert_image);

            alertImage.setImageResource(R.drawable.ic_warning_red);
            Button unverifiedButton = findViewById(R.id.unverified_button);
            unverifiedButton.setVisibility(View.VISIBLE);
            unverifiedButton.setOnClickListener(this);

            if (UserUtils.isLocked(user)) {
                unverifiedButton.setText(R.string.locked);
            } else {
                unverifiedButton.setText(R.string.unverified);
            }
        }
    }

    /**
     * Chooses the next step from the cloud user's permissions, which fetchCurrentUserPermissions
     * may have just replaced, so admins load every list while other users only load their own
     * record.
     */
    private void fetchHomeUsers() {
        if (Savant.control.isDemoMode()) {
            // Currently in demo mode
            Log.v(TAG, "Currently in demo mode");
            finish();
            return;
        }

        AppUtils.showLoader(this);
        String homeID = Savant.control.getCurrentHome().homeID;
        SavantUser cloudUser = Savant.context.getCloudUser();
        // Admins go through fetchAccessSettings first, because parseInstaller needs monitorAccess
        // and configAccess to be set before the installer row is built.
        if (cloudUser.permissions != null && cloudUser.permissions.admin) {
            fetchAccessSettings();
        } else {
            fetchUser(homeID, cloudUser.id);
        }
    }

    private void fetchCurrentUserPermissions() {

        SavantUser cloudUser = Savant.context.getCloudUser();
        // Without a signed-in cloud user id there is nothing to ask the cloud for, so the screen
        // closes straight away.
        if (cloudUser == null || TextUtils.isEmpty(cloudUser.id)) {
            Log.v(TAG, "No valid cloud user");
            finish();
            return;
        }

        String homeID = Savant.control.getCurrentHome().homeID;

        // The loader shown here stays up across the whole chain and is only hidden by the last
        // request's callback, or by onPause.
        AppUtils.showLoader(this);
        getPermCall = new HomeRequest().getUserPermissions(homeID, cloudUser.id, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "fetchCurrentUserPermissions onSuccess response=" + response);
                SavantPermissions permissions = new SavantPermissions(response);
                // The stored user is only rewritten and saved when the cloud's permissions differ
                // from the cached ones, as judged by SavantPermissions.equals.
                if (!permissions.equals(cloudUser.permissions)) {
                    updatePermissions(permissions);
                }
                fetchHomeUsers();
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Log.v(TAG, "fetchCurrentUserPermissions onFailure response=" + errorMsg);
                AppUtils.hideLoader(HomeUsersActivity.this);
                RestUtils.showGenericFailure(HomeUsersActivity.this);
                finish();
            }
        });
    }

    /**
     * Loads the home's installer access settings; success and failure both continue to
     * fetchAllHomeUsers, so a failure here only leaves the access fields as they were.
     */
    private void fetchAccessSettings() {
        String homeId = Savant.control.getCurrentHome().homeID;
        getInstallerAccessSettingsCall = new HomeRequest().getInstallerAccessSettings(
                homeId, new ResourceRequest.RequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "fetchAccessSettings onSuccess response=" + response);
                parseAccessSettings(response);
                fetchAllHomeUsers(homeId);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Log.v(TAG, "fetchAccessSettings onFailure response=" + errorMsg);
                fetchAllHomeUsers(homeId);
            }
        });
    }

    private void parseAccessSettings(JSONObject response) {
        // optBoolean and optLong give false and 0 for missing keys, so a response without these
        // fields resets them to the defaults rather than leaving older values.
        if (response != null) {
            monitorAccess = response.optBoolean("monitorAccess");
            configAccess = response.optLong("configAccess");
        }
    }

    private void updatePermissions(SavantPermissions permissions) {
        // Changes the cached cloud user object in place, hands it to the cloud client, and then
        // saves it on the executor thread.
        SavantUser user = Savant.context.getCloudUser();
        user.permissions = permissions;

        Savant.control.getCloud().setUser(user);
        executor.submit(() -> Savant.context.updateCloudUser(user));
    }

    private void fetchAllHomeUsers(String homeId) {
        uberUsersCall = new HomeRequest().getHomeUberUsers(homeId, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "fetchAllHomeUsers onSuccess response=" + response);
                // Each list is built from its own key in the response; a missing array or object
                // gives an empty list. parseHomeUsers also sets currentUser as a side effect, so
                // the invitees and users arrays must be parsed before displayUsers runs.
                AppUtils.hideLoader(HomeUsersActivity.this);

                accessRequestUsers = parseAccessRequests(UberUser.ACCESS_REQUEST,
                        response.optJSONArray("accessRequests"));
                invitedUsers = parseHomeUsers(UberUser.INVITATION,
                        response.optJSONArray("invitees"));
                users = parseHomeUsers(UberUser.USER,
                        response.optJSONArray("users"));
                installerRequests = parseInstallerRequests(
                        response.optJSONArray("dealerRequests"));
                // The single dealer object becomes a list of zero or one entries, so it can go
                // through the same section renderer as the other lists.
                installers = parseInstaller(response.optJSONObject("dealer"));
                displayUsers();
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Log.v(TAG, "fetchAllHomeUsers onFailure response=" + errorMsg);
                AppUtils.hideLoader(HomeUsersActivity.this);
                RestUtils.showGenericFailure(HomeUsersActivity.this);
                finish();
            }
        });
    }

    /**
     * Used for non-admins: the returned record is handed straight to the profile editor and this
     * screen finishes, so its lists are never drawn for them.
     */
    private void fetchUser(String homeId, String userId) {
        homeUsersCall = new HomeRequest().getHomeUser(homeId, userId, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "getUser onSuccess response=" + response);
                AppUtils.hideLoader(HomeUsersActivity.this);

                SavantUser user = new SavantUser(response);
                UserUtils.editUser(HomeUsersActivity.this, user, new UberUser(user));
                finish();
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Log.v(TAG, "fetchAllHomeUsers onFailure response=" + errorMsg);
                AppUtils.hideLoader(HomeUsersActivity.this);
                RestUtils.showGenericFailure(HomeUsersActivity.this);
                finish();
            }
        });
    }

    /**
     * Expects currentUser to have been set already, by parseHomeUsers or processDemoUsers, because
     * the header, the top card and the admin check all read it.
     */
    private void displayUsers() {
        findViewById(com.selrono.controlapp.pro.R.id.container).setVisibility(View.VISIBLE);
        setupHeaderView(currentUser);
        setupCurrentUser(currentUser);
        updateUserList(userContainer);
    }

    private void updateUserList(ViewGroup userContainer) {
        // Clears the container first so each refresh rebuilds the whole list instead of appending
        // to it.
        userContainer.removeAllViews();

        // Admins see four extra sections, in this fixed order, above the regular users; sections
        // with empty lists are skipped by the helper, headers included.
        if (currentUser.permissions != null && currentUser.permissions.admin) {
            updateUserList(getString(R.string.access_request_users), userContainer, accessRequestUsers);
            updateUserList(getString(R.string.access_request_installers), userContainer, installerRequests);
            updateUserList(getString(R.string.invited_users), userContainer, invitedUsers);
            updateUserList(getString(R.string.installer), userContainer, installers);
        }
        updateUserList(getString(R.string.users), userContainer, users);
    }

    /**
     * Adds a header and one row per entry, or nothing at all when the list is null or empty.
     */
    private void updateUserList(String headerString, ViewGroup container, List<UberUser> userList) {
        if (userList != null && userList.size() > 0) {
            HeaderListItemView headerListItemView = (HeaderListItemView) LayoutInflater.from(this)
                    .inflate(R.layout.list_header, null);
            headerListItemView.setLabel(headerString);
            container.addView(headerListItemView);

            // Sorts the given list in place with UberUser's natural ordering, so the field itself
            // stays sorted and is saved in that order.
            Collections.sort(userList);
            for (UberUser user : userList) {
                UserListItemView listItem = new UserListItemView(this);
                listItem.setDividerEnabled(true);
                // Adds the row02 dimension to both the top and the bottom padding of each freshly
                // built row.
                listItem.setPadding(listItem.getPaddingLeft(),
                        listItem.getPaddingTop() + getResources().getDimensionPixelSize(R.dimen.row02),
                        listItem.getPaddingRight(),
                        listItem.getPaddingBottom() + getResources().getDimensionPixelSize(R.dimen.row02));
                listItem.setTitle(user.savantUser.getFullname());
                // 4: installer with home access, 3: pending installer request
                if (user.type == UberUser.INSTALLER) {
                    // Installer rows show how much access remains, worked out from configAccess;
                    // the lock icon is added only when the subtitle text equals the localised "no
                    // access" form of the installer access string.
                    int daysUntilExpires = InstallerUtils.getDaysUntilExpires(user.installerRequestInfo.configAccess);
                    String subtitleString = InstallerUtils.getUserListAccessString(this, daysUntilExpires);
                    if (subtitleString.equals(getString(R.string.technical_installer_access, getString(R.string.no)))) {
                        listItem.setTitleRightDrawable(R.drawable.ic_installer_lock_40);
                    }
                    listItem.setSubtitle(subtitleString);
                } else if (user.type == UberUser.INSTALLER_REQUEST) {
                    listItem.setTitleRightDrawable(R.drawable.ic_installer_lock_40);
                    listItem.setSubtitle(getString(R.string.technical_installer) + " - " + getString(R.string.no_access));
                } else {
                    listItem.setSubtitle(UserUtils.getUserType(user.savantUser).getText(this));
                    if (!UserUtils.isVerified(user.savantUser)) {
                        listItem.setAlert(R.drawable.ic_warning_red);
                    }
                }
                listItem.setImage(user.savantUser);
                // The wrapper is stored under the R.id.image key, which onClick's default branch
                // reads back to tell which row was tapped.
                listItem.setTag(R.id.image, user);
                listItem.setOnClickListener(this);

                container.addView(listItem);
            }
        }
    }

    /**
     * Approves the pending installer request and then reloads every list; the confirmation dialog
     * is posted to the container's view queue, so it appears on the main thread after this
     * callback returns.
     */
    private void acceptInstaller(String brandId, String homeId, String requestId) {
        acceptInstallerCall = new HomeRequest().acceptInstaller(brandId, homeId, requestId,
                new ResourceRequest.RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.v(TAG, "acceptInstaller onSuccess response=" + response);
                        fetchHomeUsers();

                        userContainer.post(() ->
                                MessageDialogFragment.newInstance(HomeUsersActivity.this,
                                        getString(R.string.installer_confirmation),
                                        getString(R.string.installer_confirmation_info)));
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                        Log.v(TAG, "acceptInstaller onFailure response=" + errorMsg);
                        acceptInstallerFailure(responseCode, errorMsg);
                    }
                });
    }

    private void acceptInstallerFailure(int responseCode, String message) {
        RestUtils.showFailure(this, responseCode, message);
    }

    /**
     * Declines the pending installer request; on success the lists reload, so the request row
     * disappears if the cloud no longer returns it.
     */
    private void rejectInstaller(String brandId, String homeId, String requestId) {
        rejectInstallerCall = new HomeRequest().rejectInstaller(brandId, homeId, requestId,
                new ResourceRequest.RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.v(TAG, "rejectInstaller onSuccess response=" + response);
                        fetchHomeUsers();
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                        Log.v(TAG, "rejectInstaller onFailure response=" + errorMsg);
                        rejectInstallerFailure();
                    }
                });
    }

    private void rejectInstallerFailure() {
        RestUtils.showGenericFailure(this);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the two named buttons is taken to be a user row, so every row has to
        // carry an UberUser tag under R.id.image or the cast and type checks fail.
        switch (view.getId()) {
            case R.id.manage_profile:
                // The signed-in user edits their own profile through the same editor used for
                // other users, wrapped in a new UberUser.
                UserUtils.editUser(HomeUsersActivity.this, currentUser, new UberUser(currentUser));
                break;
            case R.id.unverified_button:
                UnverifiedUserDialogFragment fragment = new UnverifiedUserDialogFragment();
                Bundle args = new Bundle();
                // The dialog receives the current user in both argument slots under the "mvi:arg"
                // key.
                args.putParcelable("mvi:arg", new UnverifiedUserDialogArgs(currentUser, currentUser));
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), UnverifiedUserDialogFragment.class.getSimpleName());
                break;
            default:
                // Clicked on one of the users
                UberUser tag = (UberUser) view.getTag(R.id.image);

                // Installer rows open the installer editor; pending installer rows open a dialog
                // whose answer either accepts or rejects the request; all other rows open the user
                // editor.
                if (tag.type == UberUser.INSTALLER) {
                    UserUtils.editInstaller(HomeUsersActivity.this, currentUser, tag);
                } else if (tag.type == UberUser.INSTALLER_REQUEST) {
                    InstallerMessageDialogFragment dialogFragment = InstallerMessageDialogFragment.newInstance(this,
                            getString(R.string.installer_pending_request), createInstallerInfoString(tag));
                    // newInstance may return null, and in that case no dialog is shown and no
                    // subscription is made.
                    if (dialogFragment != null) {
                        // The subscription is added to the activity's subscriptions collection;
                        // true comes from the add button and false from the revoke link, and both
                        // use the request ids parsed by parseInstallerRequests.
                        subscriptions.add(dialogFragment.observeButtonClicks().subscribe(bool -> {
                            if (bool) {
                                acceptInstaller(tag.installerRequestInfo.requestedDomainId,
                                        Savant.control.getCurrentHome().homeID,
                                        tag.installerRequestInfo.requestId);

                            } else {
                                rejectInstaller(tag.installerRequestInfo.requestedDomainId,
                                        Savant.control.getCurrentHome().homeID,
                                        tag.installerRequestInfo.requestId);
                            }
                        }));
                    }
                } else {
                    UserUtils.editUser(HomeUsersActivity.this, currentUser, tag);
                }
                break;
        }
    }

    /**
     * Builds the dialog body from the info text, a blank line, and then each usable field on its
     * own line. For example, name "A", no email, phone "5", first name "F" and no last name gives
     * the info text, "\n\n", "A\n", "5\n" and "F\n". The first and last names share one line,
     * separated by a space when both are present.
     */
    private String createInstallerInfoString(UberUser user) {
        StringBuilder builder = new StringBuilder(getString(R.string.installer_pending_request_info));
        builder.append("\n\n");
        if (shouldAppendInstallerInfo(user.installerInfo.name)) {
            builder.append(user.installerInfo.name);
            builder.append("\n");
        }
        if (shouldAppendInstallerInfo(user.installerInfo.email)) {
            builder.append(user.installerInfo.email);
            builder.append("\n");
        }
        if (shouldAppendInstallerInfo(user.installerInfo.phone)) {
            builder.append(user.installerInfo.phone);
            builder.append("\n");
        }
        // Tracks whether a first name was written, so that a lone last name gets no leading space
        // and a lone first name still ends its line.
        boolean isFirstNameAppended = false;
        if (shouldAppendInstallerInfo(user.savantUser.firstName)) {
            builder.append(user.savantUser.firstName);
            isFirstNameAppended = true;
        }
        if (shouldAppendInstallerInfo(user.savantUser.lastName)) {
            if (isFirstNameAppended) {
                builder.append(" ");
            }
            builder.append(user.savantUser.lastName);
            builder.append("\n");
        } else if (isFirstNameAppended) {
            builder.append("\n");
        }
        if (shouldAppendInstallerInfo(user.savantUser.email)) {
            builder.append(user.savantUser.email);
        }
        return builder.toString();
    }

    private boolean shouldAppendInstallerInfo(String infoString) {
        // Fields that are null, empty or the literal text "null" are treated as missing and left
        // out of the message.
        return !TextUtils.isEmpty(infoString) && !infoString.equals("null");
    }

    @Override
    public void onToolbarItemClicked(View buttonView, SavantToolbar.ButtonType buttonType) {
        // LEFT closes the screen. RIGHT leaves demo mode when in demo mode and otherwise starts
        // adding a user, which matches the item setupHeaderView put on the toolbar.
        switch (buttonType) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                if (Savant.control.isDemoMode()) {
                    leaveDemoPrompt();
                } else {
                    UserUtils.addUser(this);
                }
                break;
        }
    }

    private void leaveDemoPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.leave_demo);
        builder.setMessage(R.string.leave_demo_msg);
        // A null listener on the cancel button just closes the dialog; only the positive button
        // navigates to the launch activity.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.leave_demo,
                (dialog, which) -> IntentNavigation.navigateToLaunchActivity(this));
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Demo data is never fetched from the cloud, so results from the add or edit screens do
        // not cause a reload in demo mode.
        if (Savant.control.isDemoMode()) {
            return;
        }

        // Refresh after a user was added or edited
        if ((requestCode == UserUtils.REQUEST_ADD_USER ||
                requestCode == UserUtils.REQUEST_EDIT_USER) &&
                resultCode == Activity.RESULT_OK) {
            fetchHomeUsers();
        }
    }

    private void fetchDemoUsers() {
        // Loads the demo users on an io thread and switches back to the main thread before
        // processDemoUsers touches any views.
        disposable = getDemoCloudUsers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::processDemoUsers);
    }

    private Single<ArrayList<SavantUser>> getDemoCloudUsers() {
        return Single.fromCallable(() -> Savant.context.getDemoCloudUsers())
                .subscribeOn(Schedulers.io());
    }

    private void processDemoUsers(ArrayList<SavantUser> savantUsers) {
        // Rebuilds only the users list; whichever entry is flagged isCurrentUser becomes
        // currentUser (the last one wins if more than one is flagged), and every other entry
        // becomes a USER row. The other lists keep their previous contents, which start out empty.
        users = new ArrayList<>();
        for (SavantUser user : savantUsers) {
            if (user.isCurrentUser) {
                currentUser = user;
            } else {
                users.add(new UberUser(user.id, UberUser.USER, user));
            }
        }
        displayUsers();
    }

    private ArrayList<UberUser> parseHomeUsers(int type, JSONArray jsonArray) {
        // Compares each entry's id with the cached cloud user's id, ignoring case; a match becomes
        // currentUser and is left out of the returned list, so the signed-in user appears only in
        // the top card.
        SavantUser cloudUser = Savant.control.getCloud().getUser();
        ArrayList<UberUser> userList = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SavantUser savantUser = new SavantUser(jsonArray.optJSONObject(i));
                if (cloudUser != null && cloudUser.id.equalsIgnoreCase(savantUser.id)) {
                    currentUser = savantUser;
                } else {
                    userList.add(new UberUser(savantUser.id, type, savantUser));
                }
            }
        }

        return userList;
    }

    /**
     * Access requests carry the requester's profile under "requester", while the wrapper gets the
     * request's own "id" rather than the user's id.
     */
    private ArrayList<UberUser> parseAccessRequests(int type, JSONArray jsonArray) {
        ArrayList<UberUser> userList = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonUser = jsonArray.optJSONObject(i);
                SavantUser savantUser = new SavantUser(jsonUser.optJSONObject("requester"));
                userList.add(new UberUser(jsonUser.optString("id"), type, savantUser));
            }
        }

        return userList;
    }

    /**
     * Each pending installer request combines the requester, the dealer details and an
     * InstallerRequestInfo holding the request id and the requested domain id; acceptInstaller and
     * rejectInstaller later send those two ids.
     */
    private ArrayList<UberUser> parseInstallerRequests(JSONArray jsonArray) {
        ArrayList<UberUser> userList = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                SavantUser savantUser = new SavantUser(jsonObject.optJSONObject("requester"));
                InstallerInfo dealerInfo = new InstallerInfo(jsonObject.optJSONObject("dealerInfo"));
                InstallerRequestInfo installerRequestInfo = new InstallerRequestInfo(
                        jsonObject.optString("id"), jsonObject.optString("requestedDomainId"));
                userList.add(new UberUser(jsonObject.optString("id"),
                        UberUser.INSTALLER_REQUEST,
                        savantUser,
                        dealerInfo,
                        installerRequestInfo));
            }
        }

        return userList;
    }

    /**
     * Builds at most one installer entry; unlike a pending request, its InstallerRequestInfo also
     * carries the monitorAccess and configAccess values parsed earlier by parseAccessSettings.
     */
    private ArrayList<UberUser> parseInstaller(JSONObject jsonObject) {
        ArrayList<UberUser> userList = new ArrayList<>();

        if (jsonObject != null) {
            SavantUser savantUser = new SavantUser(jsonObject.optJSONObject("requester"));
            InstallerInfo dealerInfo = new InstallerInfo(jsonObject.optJSONObject("dealerInfo"));
            InstallerRequestInfo installerRequestInfo = new InstallerRequestInfo(
                    jsonObject.optString("id"),
                    jsonObject.optString("requestedDomainId"),
                    monitorAccess,
                    configAccess);
            userList.add(new UberUser(jsonObject.optString("id"),
                    UberUser.INSTALLER,
                    savantUser,
                    dealerInfo,
                    installerRequestInfo));
        }

        return userList;
    }

    @Override
    protected boolean allowMemoryTrimManager() {
        return true;
    }

    /**
     * Installer request dialog that reports which button was pressed through an Observable rather
     * than a callback.
     */
    public static class InstallerMessageDialogFragment extends MessageDialogFragment {
        /**
         * A PublishSubject replays nothing, so a subscriber only sees clicks made after it
         * subscribes; onClick subscribes right after the dialog is created.
         */
        private PublishSubject<Boolean> clickNotifier = PublishSubject.create();

        public static InstallerMessageDialogFragment newInstance(Activity activity,
                String title, String summary) {
            // The base factory is given this class, and its result is cast back to this type.
            return (InstallerMessageDialogFragment) MessageDialogFragment.newInstance(activity,
                    InstallerMessageDialogFragment.class, title, summary);
        }

        @Override
        protected String getButtonLabel() {
            return getString(R.string.installer_add);
        }

        @Override
        protected String getLinkLabel() {
            return getString(R.string.installer_revoke);
        }

        public Observable<Boolean> observeButtonClicks() {
            return clickNotifier;
        }

        @Override
        public void onPositive(Button button) {
            // Emits true after the base class handles the add button, and onClick then accepts the
            // request.
            super.onPositive(button);
            clickNotifier.onNext(true);
        }

        @Override
        public void onNegative(TextView button) {
            // Emits false after the base class handles the revoke link, and onClick then rejects
            // the request.
            super.onNegative(button);
            clickNotifier.onNext(false);
        }
    }
}

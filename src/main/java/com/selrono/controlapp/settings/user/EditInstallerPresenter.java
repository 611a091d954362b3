/*
 * Drives the screen that edits an installer's access to the current home: monitoring on or off,
 * and system access with an expiry. State comes from a saved bundle, from launch arguments, or
 * from the home's access settings fetched over the network. Each of these paths ends in
 * populateViewsWithSettings, which derives the expiry label, fills the expiry list, updates the
 * views and subscribes to the two toggle subjects. Toggle clicks and expiry picks change
 * mMonitorAccess and mConfigAccess, which setAccessSettings sends back. The delete dialog's
 * positive answer rejects the installer request. A save that succeeds or fails, a delete that
 * succeeds and a fetch that fails all leave the screen through mReturnToUsers.
 */
package com.selrono.controlapp.settings.user;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.dialogs.MessageDialogFragment;
import com.selrono.controlapp.utilities.InstallerUtils;
import com.selrono.controlapp.utilities.RestUtils;
import com.selrono.controlapp.utilities.UserUtils;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.user.InstallerInfo;
import com.selrono.core.data.user.InstallerRequestInfo;
import com.selrono.core.data.user.SavantUser;
import com.selrono.elements.presenters.BaseActivityPresenter;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.uielements.BottomSheetSimple;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;

public class EditInstallerPresenter extends BaseActivityPresenter<EditInstallerActivity> implements BottomSheetSimple.BottomSheetListener<ExpireItem> {

    private static final String TAG = EditInstallerPresenter.class.getSimpleName();

    /**
     * Bundle keys written by onSave and read back in the restore branch of onCreate; each key must
     * match in both places.
     */
    private static final String SAVE_SAVANT_USER = "save_savant_user";
    private static final String SAVE_CLOUD_USER = "save_cloud_user";
    private static final String SAVE_INSTALLER_INFO ="save_installer_info";
    private static final String SAVE_INSTALLER_REQUEST_INFO = "save_installer_request_info";

    private static final String SAVE_MONITOR_ACCESS = "save_monitor_access";
    private static final String SAVE_CONFIG_ACCESS = "save_config_access";
    private static final String SAVE_HAS_SYSTEM_ACCESS = "save_has_system_access";

    /**
     * Read once when the presenter is constructed, so a current home must exist at that point;
     * every fetch, save and reject uses this id.
     */
    private final String CURRENT_HOME_ID = Savant.control.getCurrentHome().homeID;

    /**
     * Derived from mConfigAccess by initializeExpireDays and flipped by the system-access toggle.
     * It is never sent to the server by itself, only through whether mConfigAccess is 0.
     */
    private boolean mHasSystemAccess;
    private boolean mMonitorAccess;
    /**
     * 0 means no system access; any other value is an expiry timestamp taken from an ExpireItem or
     * from the server response.
     */
    private long mConfigAccess;

    private InstallerInfo mInstallerInfo;
    private InstallerRequestInfo mInstallerRequestInfo;

    private SavantUser mUser;
    private SavantUser mCloudUser;

    /**
     * Kept so cancelCalls can cancel any request still in flight.
     */
    private Call getInstallerAccessSettingsCall;
    private Call setInstallerAccessSettingsCall;
    private Call deleteInstallerCall;

    /**
     * Label shown in the expiry drop-down; it stays null until populateViewsWithSettings runs.
     */
    private String mExpiresDays;
    /**
     * Options for the expiry sheet, filled by setupExpireList; index 0 is the one-day option the
     * system-access toggle falls back to.
     */
    private List<ExpireItem> mExpireItemsList;

    private ReturnToUsers mReturnToUsers;
    /**
     * Carry the requested toggle state from the click handlers to the subscribers set up in
     * populateViewsWithSettings. PublishSubjects do not replay, so a click sent before those
     * subscriptions exist is lost.
     */
    private PublishSubject<Boolean> monitoringNotifier = PublishSubject.create();
    private PublishSubject<Boolean> systemAccessNotifier = PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedState, boolean isRestored) {
        super.onCreate(savedState, isRestored);

        // Restore path: everything needed comes from the bundle, so no request is made.
        if (savedState != null) {
            mUser = savedState.getParcelable(SAVE_SAVANT_USER);
            mCloudUser = savedState.getParcelable(SAVE_CLOUD_USER);

            mInstallerInfo = savedState.getParcelable(SAVE_INSTALLER_INFO);
            mInstallerRequestInfo = savedState.getParcelable(SAVE_INSTALLER_REQUEST_INFO);

            mMonitorAccess = savedState.getBoolean(SAVE_MONITOR_ACCESS);
            mConfigAccess = savedState.getLong(SAVE_CONFIG_ACCESS);

            mHasSystemAccess = savedState.getBoolean(SAVE_HAS_SYSTEM_ACCESS);

            mExpireItemsList = new ArrayList<>();

            // The restored mHasSystemAccess is overwritten here, because initializeExpireDays
            // recomputes it from mConfigAccess.
            populateViewsWithSettings();

        } else {
            // First launch: the caller passes the users and the installer data under these
            // argument keys.
            mUser = arguments.getParcelable("edit_user");
            mCloudUser = arguments.getParcelable("app_user");
            mInstallerInfo = arguments.getParcelable("extra_installer_info");
            mInstallerRequestInfo = arguments.getParcelable("extra_installer_request_info");

            mExpireItemsList = new ArrayList<>();

            // With a pending installer request, its requested access is shown without a network
            // call. Otherwise the home's current settings are fetched, and the views are filled
            // when they arrive.
            if (mInstallerRequestInfo != null) {
                mMonitorAccess = mInstallerRequestInfo.monitorAccess;
                mConfigAccess = mInstallerRequestInfo.configAccess;

                populateViewsWithSettings();

            } else {
                mHasSystemAccess = false;
                fetchAccessSettings();
            }
        }
    }

    /**
     * Stores every field the restore branch of onCreate reads, so a recreated screen shows the
     * same edits without fetching again. The expiry label and list are not saved, because
     * populateViewsWithSettings rebuilds them.
     */
    @Override
    protected void onSave(Bundle outState) {
        super.onSave(outState);

        outState.putParcelable(SAVE_SAVANT_USER, mUser);
        outState.putParcelable(SAVE_CLOUD_USER, mCloudUser);
        outState.putParcelable(SAVE_INSTALLER_INFO, mInstallerInfo);
        outState.putParcelable(SAVE_INSTALLER_REQUEST_INFO, mInstallerRequestInfo);

        outState.putBoolean(SAVE_MONITOR_ACCESS, mMonitorAccess);
        outState.putLong(SAVE_CONFIG_ACCESS, mConfigAccess);

        outState.putBoolean(SAVE_HAS_SYSTEM_ACCESS, mHasSystemAccess);
    }

    @Override
    protected void onDropView() {
        super.onDropView();
    }

    /**
     * Shows the loader, then fills the views from the response on success. On failure it shows the
     * generic error and leaves through mReturnToUsers, which setReturnToUsers must already have
     * set.
     */
    private void fetchAccessSettings() {
        executeOnView(AppUtils::showLoader);
        getInstallerAccessSettingsCall = new HomeRequest().getInstallerAccessSettings(CURRENT_HOME_ID, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                Log.v(TAG, "fetchAccessSettings onSuccess response=" + jsonResponse);
                executeOnView(AppUtils::hideLoader);
                parseAccessSettings(jsonResponse);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                Log.v(TAG, "fetchAccessSettings onFailure response=" + error);
                executeOnView(AppUtils::hideLoader);
                executeOnView(RestUtils::showGenericFailure);
                mReturnToUsers.navigateBackToUsersWithCancel();
            }
        });
    }

    /**
     * optBoolean and optLong give false and 0 for missing keys, so a response without them reads
     * as no monitoring and no system access. A null response leaves the views unpopulated.
     */
    private void parseAccessSettings(JSONObject jsonResponse) {
        if(jsonResponse != null) {
            mMonitorAccess = jsonResponse.optBoolean("monitorAccess");
            mConfigAccess = jsonResponse.optLong("configAccess");

            populateViewsWithSettings();
        }
    }

    /**
     * Sends the edited state, with system access carried only by mConfigAccess: 0 when it is off,
     * or the chosen expiry timestamp when it is on. Either outcome leaves the screen, as a success
     * or as a cancel.
     */
    private void setAccessSettings() {
        executeOnView(AppUtils::showLoader);
        setInstallerAccessSettingsCall = new HomeRequest().setInstallerAccessSettings(CURRENT_HOME_ID, mMonitorAccess, mConfigAccess,  new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                Log.v(TAG, "setAccessSettings onSuccess response=" + jsonResponse);
                executeOnView(AppUtils::hideLoader);
                mReturnToUsers.navigateBackToUsersWithSuccess();
            }

            @Override
            public void onFailure(int errorCode, String error) {
                Log.v(TAG, "setAccessSettings onFailure response=" + error);
                executeOnView(AppUtils::hideLoader);
                executeOnView(RestUtils::showGenericFailure);
                mReturnToUsers.navigateBackToUsersWithCancel();
            }
        });
    }

    /**
     * Unlike the other requests, a failed delete stays on this screen after the error is shown.
     * Without the installer request there are no ids to delete by, which shows as a failed delete.
     */
    private void deleteInstaller() {
        if (mInstallerRequestInfo == null) {
            executeOnView(RestUtils::showGenericFailure);
            return;
        }
        executeOnView(AppUtils::showLoader);
        deleteInstallerCall = new HomeRequest().rejectInstaller(mInstallerRequestInfo.requestedDomainId, CURRENT_HOME_ID, mInstallerRequestInfo.requestId, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                Log.v(TAG, "deleteInstaller onSuccess response=" + jsonResponse);
                executeOnView(AppUtils::hideLoader);
                mReturnToUsers.navigateBackToUsersWithSuccess();
            }

            @Override
            public void onFailure(int errorCode, String error) {
                Log.v(TAG, "deleteInstaller onFailure response=" + error);
                executeOnView(AppUtils::hideLoader);
                executeOnView(RestUtils::showGenericFailure);
            }
        });
    }

    /**
     * Cancels whichever of the three requests were started; a field that is still null was never
     * issued.
     */
    protected void cancelCalls() {
        if (getInstallerAccessSettingsCall != null) getInstallerAccessSettingsCall.cancel();
        if (deleteInstallerCall != null) deleteInstallerCall.cancel();
        if (setInstallerAccessSettingsCall != null) setInstallerAccessSettingsCall.cancel();
    }

    /**
     * Order matters. initializeExpireDays sets mHasSystemAccess and mExpiresDays before the views
     * read them, and setupExpireList fills the list before the system-access subscriber can read
     * index 0.
     */
    private void populateViewsWithSettings() {
        initializeExpireDays();
        setupExpireList();

        executeOnView(activity -> {
            activity.getExpiresDropDown().getRightTextView().setText(mExpiresDays);
            activity.getMonitoringOptionButton().setChecked(mMonitorAccess);
            activity.getSystemAccessOptionButton().setChecked(mHasSystemAccess);

            if (mHasSystemAccess) {
                activity.getExpiresDropDown().setVisibility(View.VISIBLE);
            } else {
                activity.getExpiresDropDown().setVisibility(View.GONE);
            }
        });

        setUpMonitoringSubscriber();
        setUpSystemAccessSubscriber();
    }

    /**
     * Maps mConfigAccess to the label and the system-access flag. For example, a day count of 2
     * gives "2 Days" with access on, 10 gives "Never" with access on, and -1 gives an empty label
     * with access off.
     */
    private void initializeExpireDays()
    {
        // 0 is the value meaning no system access, so no day count is computed for it.
        if (mConfigAccess == 0) {
            mExpiresDays = "";
            mHasSystemAccess = false;

        } else {
            int daysUntilExpires = InstallerUtils.getDaysUntilExpires(mConfigAccess);
            switch (daysUntilExpires) {
                case 1:
                    mExpiresDays = "1 Day";
                    mHasSystemAccess = true;
                    break;

                case 2:
                    mExpiresDays = "2 Days";
                    mHasSystemAccess = true;
                    break;

                case 3:
                    mExpiresDays = "3 Days";
                    mHasSystemAccess = true;
                    break;

                default:
                    if (daysUntilExpires > 3) {
                        mExpiresDays = "Never";
                        mHasSystemAccess = true;

                    } else if (daysUntilExpires < 0){
                        mExpiresDays = "";
                        mHasSystemAccess = false;

                    } else {
                        // Only a day count of 0 reaches here. It shows "1 Day" but leaves system
                        // access off, which also keeps the drop-down hidden.
                        mExpiresDays = "1 Day";
                        mHasSystemAccess = false;
                    }
                    break;
            }
        }
    }

    /**
     * Adds the four options in display order. Each label must be a key in the timestamp map,
     * because a missing entry would unbox null into the long parameter and throw
     * NullPointerException.
     */
    private void setupExpireList() {
        Map<String, Long> timeStamps = InstallerUtils.calculateConfigAccessTimestamps();

        ExpireItem oneDay = new ExpireItem("1 Day", timeStamps.get("1 Day"));
        mExpireItemsList.add(oneDay);

        ExpireItem twoDays = new ExpireItem("2 Days", timeStamps.get("2 Days"));
        mExpireItemsList.add(twoDays);

        ExpireItem threeDays = new ExpireItem("3 Days", timeStamps.get("3 Days"));
        mExpireItemsList.add(threeDays);

        ExpireItem never = new ExpireItem("Never", timeStamps.get("Never"));
        mExpireItemsList.add(never);
    }

    /**
     * True for a cloud admin (permissions present and admin set), or when the signed-in user's id
     * matches the edited user's id, ignoring case. mCloudUser, its id and mUser must be non-null.
     */
    protected boolean isAbleToEdit() {
        SavantPermissions permissions = mCloudUser.permissions;
        boolean isCloudAdmin = permissions != null && permissions.admin;
        boolean isSameUser = mCloudUser.id.equalsIgnoreCase(mUser.id);

        return isCloudAdmin || isSameUser;
    }

    protected void setLargeImage(ImageView imageView) {
        UserUtils.setLargeImage(imageView, mUser, true);
    }

    protected InstallerInfo getInstallerInfo() {
        return mInstallerInfo;
    }

    protected SavantUser getUser() {
        return mUser;
    }

    protected boolean isInstallerMonitoring() {
        return mMonitorAccess;
    }

    protected boolean hasSystemAccess() {
        return mHasSystemAccess;
    }

    protected String getExpiresDays() {
        return mExpiresDays;
    }

    protected void setReturnToUsers(ReturnToUsers returnToUsers) {
        this.mReturnToUsers = returnToUsers;
    }

    /**
     * Implemented by the owner to leave this screen. It must be set through setReturnToUsers
     * before any request finishes or cancel is clicked.
     */
    protected interface ReturnToUsers {
        void navigateBackToUsersWithCancel();
        void navigateBackToUsersWithSuccess();
    }

    private Observable<Boolean> observeMonitorClicks() {
        return monitoringNotifier;
    }

    /**
     * Each click updates the field before the button, so a later save sends what the button shows.
     */
    private void setUpMonitoringSubscriber() {
        Observable<Boolean> observer = observeMonitorClicks();
        observer.subscribe(isChecked -> {
            mMonitorAccess = isChecked;
            executeOnView(activity -> activity.getMonitoringOptionButton().setChecked(isChecked));
        });
    }

    private Observable<Boolean> observeSystemAccessClicks() {
        return systemAccessNotifier;
    }

    /**
     * Turning access on defaults the expiry to the first list item, "1 Day", with its timestamp.
     * Turning it off sets mConfigAccess to 0, the value initializeExpireDays reads as no access.
     */
    private void setUpSystemAccessSubscriber() {
        Observable<Boolean> observer = observeSystemAccessClicks();
        observer.subscribe(isChecked -> {
            mHasSystemAccess = isChecked;

            executeOnView(activity -> {
                activity.getSystemAccessOptionButton().setChecked(mHasSystemAccess);

                if (mHasSystemAccess) {
                    // Default of 1 Day
                    ExpireItem item = mExpireItemsList.get(0);
                    mExpiresDays = item.expireLength;
                    activity.getExpiresDropDown().getRightTextView().setText(mExpiresDays);

                    mConfigAccess = item.associatedTimeStamp;
                    activity.getExpiresDropDown().setVisibility(View.VISIBLE);

                } else {
                    mConfigAccess = 0;
                    activity.getExpiresDropDown().setVisibility(View.GONE);
                }
            });
        });
    }

    /**
     * Called by the expiry sheet through setListener(this). It changes the label and the timestamp
     * but not mHasSystemAccess, since the drop-down is only visible while access is on.
     */
    @Override
    public void onSheetItemSelected(ExpireItem expireItem) {
        mExpiresDays = expireItem.expireLength;
        mConfigAccess = expireItem.associatedTimeStamp;

        executeOnView(activity -> activity.getExpiresDropDown().getRightTextView().setText(mExpiresDays));
    }

    /**
     * Example: tapping a button that is selected (true) emits false, so the subscriber sets
     * mMonitorAccess to false and unchecks the button.
     */
    protected void onMonitoringClicked(boolean isSelected) {
        /* Want next status,
           view clicked gets setChecked on next value of isSelected
           thus, false next value will be isSelected true
        */
        monitoringNotifier.onNext(!isSelected);
    }

    /**
     * Uses the same inversion as onMonitoringClicked: an unselected button emits true, which turns
     * system access on and shows the drop-down with the one-day default.
     */
    protected void onAccessSettingsClicked(boolean isSelected) {
        /* Want next status,
           view clicked gets setChecked on next value of isSelected
           thus, false next value will be isSelected true
        */
        systemAccessNotifier.onNext(!isSelected);
    }

    protected void onSaveInstallerSettings() {
        setAccessSettings();
    }

    protected void onCancelInstallerSettings() {
        mReturnToUsers.navigateBackToUsersWithCancel();
    }

    /**
     * Opens the expiry sheet over mExpireItemsList, with sizes from DimenUtils and dimension
     * resources; the choice comes back through onSheetItemSelected.
     */
    protected void onExpiresDropDownClicked() {
        executeOnView(activity -> {
            BottomSheetSimple.getActiveDialog(activity.getSupportFragmentManager());
            BottomSheetSimple<ExpireItem> bottomSheet = new BottomSheetSimple<>();

            bottomSheet.setItemHeight(DimenUtils.rows(activity,6f))
                    .setItemImageSize(activity.getResources().getDimensionPixelSize(R.dimen.padding7))
                    .setItemTextSize(activity.getResources().getDimensionPixelSize(R.dimen.body))
                    .setListDividerMargin(DimenUtils.columns(activity,4f))
                    .setListFadeLength(DimenUtils.rows(activity,2f))
                    .setListMarginTop(DimenUtils.rows(activity, 28f))
                    .setListMarginBottom(DimenUtils.rows(activity, 3f))
                    .setSheetItems(mExpireItemsList)
                    .setListener(this)
                    .showDialog(activity.getSupportFragmentManager());
        });
    }

    /**
     * Shows a confirmation dialog and subscribes to its answer through add. Only true, from the
     * positive button, starts deleteInstaller; the negative link emits false, which does nothing.
     * A null dialog skips the subscription.
     */
    protected void onDeleteInstaller() {
        executeOnView(activity -> {
            InstallerDeleteDialogFragment dialog = InstallerDeleteDialogFragment.newInstance(activity, activity.getString(R.string.installer_delete), activity.getString(R.string.installer_delete_description));
            if (dialog != null) {
                Observable<Boolean> observable = dialog.observeButtonClicks();
                add(observable.subscribe(deleteInstaller -> {
                    if (deleteInstaller) {
                        deleteInstaller();
                    }
                }));
            }
        });
    }

    /**
     * A confirmation dialog that reports its buttons as booleans after the base class handling
     * runs: the positive button emits true and the negative link emits false.
     */
    public static class InstallerDeleteDialogFragment extends MessageDialogFragment {
        /**
         * Without replay, only subscribers that exist when a button is pressed get its answer.
         */
        private PublishSubject<Boolean> clickNotifier = PublishSubject.create();

        /**
         * Casts the base factory's result to this class; onDeleteInstaller checks the result for
         * null.
         */
        public static InstallerDeleteDialogFragment newInstance(Activity activity, String title, String description) {
            return (InstallerDeleteDialogFragment) MessageDialogFragment.newInstance(activity, InstallerDeleteDialogFragment.class, title, description);
        }

        @Override
        protected String getButtonLabel() {
            return getString(R.string.delete);
        }

        @Override
        protected String getLinkLabel() {
            return getString(R.string.cancel);
        }

        public Observable<Boolean> observeButtonClicks() {
            return clickNotifier;
        }

        @Override
        public void onPositive(Button positiveButton) {
            super.onPositive(positiveButton);
            clickNotifier.onNext(true);
        }

        @Override
        public void onNegative(TextView negativeButton) {
            super.onNegative(negativeButton);
            clickNotifier.onNext(false);
        }
    }
}

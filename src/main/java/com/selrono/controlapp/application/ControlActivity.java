/*
 * Base activity that ties shared behavior to the Android lifecycle. It builds a ReconnectManager
 * and a SavantVolumeRocker in onCreate and forwards lifecycle calls to them, and it drives a
 * SyncActionModel through each lifecycle step. Between onStart and onStop it registers a bus
 * listener that reacts to HomeReadyEvent. Subclasses switch features with the allow* hooks and
 * shape sync behavior with the provide* hooks and onScreenSyncEvent. The activity also keeps the
 * requested orientation in line with getOrientationType and turns an ItemChoiceDialog choice into
 * an OTA schedule message.
 */
package com.selrono.controlapp.application;

import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.control.SavantControl;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.control.messaging.home.OTAScheduleMessage;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.dialogs.ItemChoiceDialog;
import com.selrono.controlapp.discovery.ReconnectManager;
import com.selrono.controlapp.interfaces.OnBackPressedListener;
import com.selrono.controlapp.notifications.IntentNavigation;
import com.selrono.controlapp.nowplaying.volume.SavantVolumeRocker;
import com.selrono.controlapp.settings.devicesettings.PanelConfiguration;
import com.selrono.core.state.StateManager;
import com.selrono.elements.activities.SavantActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;

import java.util.List;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.injectables.Models;
import savant.savantmvp.model.injectables.UtilsModel;
import savant.savantmvp.model.servicesync.ActionConfig;
import savant.savantmvp.model.servicesync.SyncActionModel;
import savant.savantmvp.model.servicesync.SyncEvent;

public abstract class ControlActivity extends SavantActivity implements ItemChoiceDialog.OnItemSelectedListener {

    private static final String TAG = ControlActivity.class.getSimpleName();
    /**
     * Intent extra that carries a pending data recovery from onPause to the next onResume.
     */
    private static final String DATA_RECOVERY = "needs_to_recover_data";

    private ReconnectManager mReconnectManager;
    private SavantVolumeRocker volumeRocker;
    /**
     * Created on the first onStart and then reused, so the object registered on the bus in onStart
     * is the same one unregistered in onStop.
     */
    private Object mSharedEventListener;

    /**
     * Null means no explicit orientation was chosen, and getOrientationType then falls back to a
     * device-based default.
     */
    private Integer mOrientationType;
    /**
     * Describes when a delayed OTA update will run; set in onItemSelected and kept across
     * recreation through the saved instance state.
     */
    private String mOTADelayMessage;

    /**
     * These initializers run when the activity object is constructed, before onCreate, so
     * SavantMVP must already be initialized; Control.onCreate does this before any activity
     * exists.
     */
    protected Models models = SavantMVP.shared().getModels();
    protected UtilsModel utils = SavantMVP.shared().getUtilsModel();
    protected final SyncActionModel syncActionModel = new SyncActionModel(models.syncModel, utils.schedulers);
    /**
     * Holds the sync subscription made in onCreate and is disposed in onDestroy.
     */
    protected final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // If the bundle lacks the key, the currently computed orientation is stored instead,
            // which makes it the explicit choice from then on.
            mOrientationType = savedInstanceState.getInt("orientationType", getOrientationType());
            mOTADelayMessage = savedInstanceState.getString("otaMessage");
        }

        if (getOrientationType() != getRequestedOrientation()) {
            setRequestedOrientation(getOrientationType());
        }

        // The allow* hooks are read here once, so subclass overrides must not depend on state set
        // after super.onCreate.
        mReconnectManager = new ReconnectManager.Builder(this)
                .setManageReconnect(allowReconnectManager())
                .setManageMemoryTrim(allowMemoryTrimManager())
                .setManageNavigation(allowNavigationManager())
                .build();
        mReconnectManager.onCreate();

        volumeRocker = new SavantVolumeRocker(this);
        volumeRocker.onCreate();

        AppAnalytics.updateSystemAndUserInfo(this);
        AppAnalytics.recordOrientation();

        // Initialized with the subclass's config and this activity's name. Only events accepted by
        // provideSyncCriteria reach onScreenSyncEvent; with the defaults nothing is synced and
        // every event passes.
        syncActionModel.initialize(provideScreenSyncActionConfig(), getLocalClassName());
        subscriptions.add(syncActionModel.observeServiceSync().filter(provideSyncCriteria()).subscribe(this::onScreenSyncEvent));
        syncActionModel.onCreate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only values that were set are saved, which matches onCreate reading them only when a
        // bundle exists.
        if (mOrientationType != null)
            outState.putInt("orientationType", mOrientationType);
        if (mOTADelayMessage != null)
            outState.putString("otaMessage", mOTADelayMessage);
    }

    @Override
    protected void onStart() {
        super.onStart();

        syncActionModel.onStart();

        if (mSharedEventListener == null) {
            mSharedEventListener = getSharedEventListener();
        }

        Savant.bus.register(mSharedEventListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getOrientationType() != getRequestedOrientation()) {
            setRequestedOrientation(getOrientationType());
        }

        // A recovery flagged in onPause is handled once here. The extra is removed before
        // handleOnHomeReconnection runs, so a later resume does not repeat it.
        if (getIntent().getBooleanExtra(DATA_RECOVERY, false)) {
            getIntent().removeExtra(DATA_RECOVERY);
            handleOnHomeReconnection();
        }

        mReconnectManager.onResume();
        syncActionModel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mReconnectManager.onPause();

        // Flags the intent while the reconnect manager is still recovering data, so the next
        // onResume can navigate.
        if(isRecoveringData()){
            getIntent().putExtra(DATA_RECOVERY, true);
        }

        syncActionModel.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Unregisters the same listener object that onStart registered.
        Savant.bus.unregister(mSharedEventListener);

        syncActionModel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mReconnectManager.onDestroy();
        // Cleared so that isRecoveringData returns false after destruction.
        mReconnectManager = null;
        AppAnalytics.getSavantAnalytics().flush();
        // Ends the sync subscription from onCreate, so onScreenSyncEvent is no longer called.
        subscriptions.dispose();

        syncActionModel.onDestroy();
        volumeRocker.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Offers the back press to each resumed fragment implementing OnBackPressedListener, in
        // the fragment manager's order. The first that returns true consumes it; otherwise the
        // activity handles it normally.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof OnBackPressedListener &&
                        fragment.isResumed() && ((OnBackPressedListener) fragment).onBackPressed()) {
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * Stores an explicit choice that onSaveInstanceState keeps; a PanelConfiguration orientation
     * still takes precedence in getOrientationType.
     */
    public void setOrientationType(int orientationType) {
        mOrientationType = orientationType;

        if (getOrientationType() != getRequestedOrientation()) {
            setRequestedOrientation(orientationType);
        }
    }

    /**
     * Precedence runs from the API 26 translucent-theme case, to a PanelConfiguration orientation
     * other than unspecified, to the explicit mOrientationType. Otherwise the result is portrait
     * on devices that are not large tablets and unspecified on large tablets. For example, a phone
     * with no panel orientation and no explicit choice gets SCREEN_ORIENTATION_PORTRAIT.
     */
    protected int getOrientationType() {
        // Translucent themes on API 26 keep the orientation unspecified.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            TypedArray typedArray = getTheme().obtainStyledAttributes(R.style.Savant_Theme, new int[]{android.R.attr.windowIsTranslucent});
            boolean translucentTheme = typedArray.getBoolean(0, false);
            // Recycled as soon as the single attribute has been read.
            typedArray.recycle();

            if (translucentTheme) {
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        }

        Integer configurationOrientation = PanelConfiguration.getOrientation();
        if (configurationOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return configurationOrientation;
        }

        if (mOrientationType != null) {
            return mOrientationType;
        } else {
            if (!Control.isLargeTablet()) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the rocker only when a subclass enables it. If the rocker does not handle a
        // key, the platform default runs.
        if (allowVolumeRockers() && volumeRocker.onKeyDown(keyCode, useVolumeHomeContextFallback())) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On key code 105, a control marked asleep is set awake and reports its status once; if it
        // is already awake nothing is sent. The key then continues to volume handling below.
        if (keyCode == 105) {
            SavantControl savantControl = Savant.control;
            if (!savantControl.isAwake) {
                savantControl.isAwake = true;
                savantControl.reportStatus();
            }
        }

        if (allowVolumeRockers() && volumeRocker.onKeyUp(keyCode, useVolumeHomeContextFallback())) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    public boolean isRecoveringData() {
        return mReconnectManager != null && mReconnectManager.isRecoveringData();
    }

    /**
     * Navigates to the launch activity only when both reconnect and navigation management are
     * enabled. It is called from the HomeReadyEvent listener and from onResume after a recovery.
     */
    protected void handleOnHomeReconnection() {
        if (allowReconnectManager() && allowNavigationManager()) {
            IntentNavigation.navigateToLaunchActivity(this);
        }
    }

    /**
     * Maps the dialog index to a delay and a message: 0 is 24 hours with a tomorrow prefix, 1 is
     * 12 hours, 2 is 5 hours, 3 is one hour and 4 is 30 minutes. For example, choosing 1 at 9:15
     * AM gives 43200 seconds and the time 9:15 PM in h:mm a format. Any other index leaves the
     * delay at 0 and the previous message in place.
     */
    @Override
    public void onItemSelected(int item) {
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("h:mm a");
        int delaySeconds = 0;

        switch (item) {
            case 0:
                delaySeconds = 24 * 60 * 60;
                mOTADelayMessage = getString(R.string.tomorrow) + " " + getString(R.string.at_time, dtfOut.print(LocalTime.now().plusHours(24)));
                break;
            case 1:
                delaySeconds = 12 * 60 * 60;
                mOTADelayMessage = getString(R.string.at_time, dtfOut.print(LocalTime.now().plusHours(12)));
                break;
            case 2:
                delaySeconds = 5 * 60 * 60;
                mOTADelayMessage = getString(R.string.at_time, dtfOut.print(LocalTime.now().plusHours(5)));
                break;
            case 3:
                delaySeconds = 60 * 60;
                mOTADelayMessage = getString(R.string.at_time, dtfOut.print(LocalTime.now().plusHours(1)));
                break;
            case 4:
                delaySeconds = 30 * 60;
                mOTADelayMessage = getString(R.string.at_time, dtfOut.print(LocalTime.now().plusMinutes(30)));
                break;
            default:
                break;
        }

        // A host-wide schedule is sent when the global values request one. Otherwise the delay
        // goes out for the listed OTA components, and nothing is sent when that list is null.
        StateManager.GlobalValues globalValues = Savant.states.getGlobalValues();

        if (globalValues.getHostOTAScheduleNeeded()) {
            Savant.control.sendMessage(new OTAScheduleMessage(delaySeconds));
        } else {
            List<String> otaComponentIds = globalValues.getOTAComponentIds();
            if (otaComponentIds != null) {
                Savant.control.sendMessage(new OTAScheduleMessage(delaySeconds, otaComponentIds));
            }
        }
    }

    private Object getSharedEventListener() {
        return new Object() {
            @Subscribe
            public void onHomeReadyEvent(HomeReadyEvent event) {
                handleOnHomeReconnection();
            }
        };
    }

    /**
     * Receives only events accepted by provideSyncCriteria; the default does nothing.
     */
    protected void onScreenSyncEvent(SyncEvent event) {

    }

    protected void pinToScreen(SyncEvent event) {

    }

    protected ActionConfig provideScreenSyncActionConfig() {
        return ActionConfig.noSync();
    }

    /**
     * The default accepts every event.
     */
    protected Predicate<SyncEvent> provideSyncCriteria() {
        return syncEvent -> true;
    }

    /**
     * Defaults: memory trim and volume rockers are off, while reconnect and navigation management
     * are on.
     */
    protected boolean allowMemoryTrimManager() {
        return false;
    }

    protected boolean allowNavigationManager() {
        return true;
    }

    protected boolean allowReconnectManager() {
        return true;
    }

    protected boolean allowRestoreWall() {
        return true;
    }

    protected boolean allowVolumeRockers() {
        return false;
    }

    protected boolean useVolumeHomeContextFallback() {
        return false;
    }
}

/*
 * A common base for the app's presenter-backed screens, tying the presenter, screen orientation,
 * home reconnection, hardware volume keys, over-the-air update scheduling and screen sync into the
 * activity lifecycle. onCreate builds a ReconnectManager, a SavantVolumeRocker and a
 * SyncActionModel, and each later lifecycle callback forwards to them in the same order. When home
 * reconnects, through a HomeReadyEvent on the Savant bus or a pending DATA_RECOVERY intent flag,
 * handleOnHomeReconnection runs. Subclasses tune behaviour through the allow* hooks, the
 * orientation getter and the sync config, criteria and handler methods, which are read during
 * onCreate and on key and sync events.
 */
package com.selrono.controlapp.application;

import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selrono.Savant;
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
import com.selrono.elements.presenters.BaseActivityPresenter;
import com.selrono.elements.presenters.BaseActivityView;
import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.concurrent.TimeUnit;

import nucleus5.factory.RequiresPresenter;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import savant.savantmvp.model.servicesync.ActionConfig;
import savant.savantmvp.model.servicesync.SyncActionModel;
import savant.savantmvp.model.servicesync.SyncEvent;
import savant.savantmvp.view.MVPActivity;

@RequiresPresenter(BaseActivityPresenter.class)
public abstract class ControlMVPActivity<P extends BaseActivityPresenter> extends MVPActivity<P>
        implements ItemChoiceDialog.OnItemSelectedListener, BaseActivityView {
    public static final String TAG = ControlMVPActivity.class.getSimpleName();

    /**
     * Holds every Rx subscription opened by this activity, including the screen sync stream, and
     * is disposed in onDestroy so no events arrive after the activity is gone.
     */
    protected final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Intent extra that marks a home data recovery as still pending, so the next onResume runs
     * handleOnHomeReconnection.
     */
    private static final String DATA_RECOVERY = "needs_to_recover_data";
    private static final String PRESENTER_KEY = "presenter";
    /**
     * Orientation set explicitly through setOrientationType or restored from saved state; null
     * means none has been chosen and getOrientationType falls through to the device default.
     */
    private Integer mOrientationType;

    private Object mSharedEventListener;
    private ReconnectManager mReconnectManager;
    /**
     * Human-readable time of the chosen OTA delay, kept across recreation through the "otaMessage"
     * saved-state key.
     */
    private String mOTADelayMessage;
    protected SyncActionModel syncActionModel;

    private SavantVolumeRocker volumeRocker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments and saved presenter state must both be injected before create() so the
        // presenter starts with them already in place.
        getPresenter().injectArguments(getIntent().getExtras());

        if(savedInstanceState != null) {
            Bundle presenterState = savedInstanceState.getBundle("presenter_state");

            if(presenterState != null) {
                getPresenter().injectSavedInstanceState(presenterState.getBundle(PRESENTER_KEY));
            }
        }

        getPresenter().create();

        if(savedInstanceState != null){
            // If the key is missing, the default is whatever getOrientationType resolves to at
            // this point.
            mOrientationType = savedInstanceState.getInt("orientationType", getOrientationType());
            mOTADelayMessage = savedInstanceState.getString("otaMessage");
        }

        if (getOrientationType() != getRequestedOrientation()) {
            setRequestedOrientation(getOrientationType());
        }

        // The three hook results are read once, here, so a subclass override takes effect only if
        // it already returns its value during onCreate.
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

        syncActionModel = new SyncActionModel(getPresenter().getModels().syncModel, getPresenter().getUtilsModel().schedulers);
        // The local class name identifies this screen to the sync model, and the stream is
        // filtered by the subclass criteria before reaching onScreenSyncEvent.
        syncActionModel.initialize(provideScreenSyncActionConfig(), getLocalClassName());
        subscriptions.add(syncActionModel.observeServiceSync()
                .filter(provideSyncCriteria())
                .subscribe(this::onScreenSyncEvent));
        syncActionModel.onCreate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only values that were set are saved, so onCreate falls back to its defaults for the
        // rest.
        if (mOrientationType != null)
            outState.putInt("orientationType", mOrientationType);
        if (mOTADelayMessage != null)
            outState.putString("otaMessage", mOTADelayMessage);
    }

    @Override
    protected void onStart() {
        super.onStart();
        syncActionModel.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getOrientationType() != getRequestedOrientation()) {
            setRequestedOrientation(getOrientationType());
        }

        // The extra is removed before handling so a later resume does not trigger the reconnection
        // a second time.
        if(getIntent().getBooleanExtra(DATA_RECOVERY, false)) {
            //We need to remove the DATA_RECOVERY so we don't hit this on subsequent resumes
            getIntent().removeExtra(DATA_RECOVERY);
            handleOnHomeReconnection();
        }

        mReconnectManager.onResume();

        // The listener is created once and reused so that unregister in onPause removes the same
        // instance that register added here.
        if(mSharedEventListener == null)
            mSharedEventListener = getSharedEventListener();
        Savant.bus.register(mSharedEventListener);

        syncActionModel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mReconnectManager.onPause();

        Savant.bus.unregister(mSharedEventListener);
        // A recovery cut short by this pause is flagged again in the intent, so onResume resumes
        // it.
        if(isRecoveringData()) {
            //We are interrupting the data recovery with this pause.
            //Add the DATA_RECOVERY back to the intent so when onResume is called we recover.
            getIntent().putExtra(DATA_RECOVERY, true);
        }

        syncActionModel.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        syncActionModel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mReconnectManager.onDestroy();
        // Cleared so that isRecoveringData returns false after destruction instead of querying a
        // destroyed manager.
        mReconnectManager = null;

        AppAnalytics.getSavantAnalytics().flush();

        subscriptions.dispose();

        syncActionModel.onDestroy();

        volumeRocker.onDestroy();
    }

    /**
     * Some activity chrome needs a special backpress to shift back to the default
     * fragment.  We do that in the Fragment.onBackPressed() method.  Override the
     * back press to call this so the hard button also theoretically works.
     */
    @Override
    public void onBackPressed() {
        // Resumed fragments that implement OnBackPressedListener are asked in fragment-manager
        // order, and the first one that returns true consumes the press; if none does, the default
        // back handling runs.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> frags = fm.getFragments();
        if (frags != null) {
            for(Fragment frag : frags) {
                if(frag instanceof OnBackPressedListener && frag.isResumed()) {
                    if(((OnBackPressedListener)frag).onBackPressed())
                        return;
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * The stored type becomes the fallback used by getOrientationType; a panel configuration
     * orientation still takes precedence over it.
     */
    public void setOrientationType(int type){
        mOrientationType = type;
        if (getOrientationType() != getRequestedOrientation()) {
            setRequestedOrientation(type);
        }
    }

    /**
     * Resolves the orientation by precedence: on Android 8.0 a translucent Savant theme forces
     * UNSPECIFIED, since that release rejects fixed orientations for translucent windows; then a
     * panel configuration value other than UNSPECIFIED; then mOrientationType; and finally
     * UNSPECIFIED on large tablets and PORTRAIT elsewhere.
     */
    protected int getOrientationType() {
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            TypedArray a = getTheme().obtainStyledAttributes(R.style.Savant_Theme, new int[]{android.R.attr.windowIsTranslucent});
            boolean windowIsTranslucent = a.getBoolean(0, false);
            a.recycle();
            if (windowIsTranslucent) return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        Integer panelConfigurationOrientation = PanelConfiguration.getOrientation();
        if(panelConfigurationOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            return panelConfigurationOrientation;

        if(mOrientationType != null){
            return mOrientationType;
        }
        return Control.isLargeTablet() ?
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Default hook values: reconnect and navigation management are on, memory trim management is
     * off, and volume rocker handling together with its home-context fallback is off.
     */
    protected boolean allowReconnectManager() {
        return true;
    }

    protected boolean allowMemoryTrimManager() {
        return false;
    }

    protected boolean allowNavigationManager() {
        return true;
    }

    protected boolean allowVolumeRockers(){
        return false;
    }

    protected boolean useVolumeHomeContextFallback(){
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The rocker sees the key only when a subclass enables volume rockers, and a key it
        // consumes never reaches the default handling.
        if(allowVolumeRockers() && volumeRocker.onKeyDown(keyCode, useVolumeHomeContextFallback())){
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(allowVolumeRockers() && volumeRocker.onKeyUp(keyCode, useVolumeHomeContextFallback())){
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * False whenever no reconnect manager exists, including after onDestroy.
     */
    public boolean isRecoveringData() {
        return mReconnectManager != null && mReconnectManager.isRecoveringData();
    }

    /**
     * If this activity is meant to recover data when home is ready, it should override
     * this method.
     */
    protected void handleOnHomeReconnection() {
        // The default navigates to the launch activity only when both reconnection and navigation
        // management are enabled. It runs both from onResume, for a pending recovery, and from the
        // bus HomeReadyEvent.
        if(allowReconnectManager()) {
            if(allowNavigationManager()) {
                IntentNavigation.navigateToLaunchActivity(this);
            }
        }
    }

    /**
     * The end user selected a schedule. This is a callback from an onItemSelectedListener.
     *
     * @param i where i is the position of the item selected in the list.
     */
    @Override
    public void onItemSelected(int i) {
        // Positions 0 to 4 pick delays of 24 h, 12 h, 5 h, 1 h and 30 min. For example, position 2
        // at 14:05 gives 18000 seconds and the message "7:05 PM". Any other position leaves the
        // delay at 0 and the message unchanged.
        int delaySec = 0;
        DateTimeFormatter formatter = DateTimeFormat.forPattern("h:mm a");
        switch (i) {
            case 0:
                mOTADelayMessage = getString(R.string.tomorrow) + " " + getString(R.string.at_time, formatter.print(LocalTime.now().plusHours(24)));
                // One day gives 86400 seconds, which fits easily in an int.
                delaySec = (int)TimeUnit.DAYS.toSeconds(1);
                break;
            case 1:
                mOTADelayMessage = getString(R.string.at_time, formatter.print(LocalTime.now().plusHours(12)));
                delaySec = (int)TimeUnit.HOURS.toSeconds(12);
                break;
            case 2:
                mOTADelayMessage = getString(R.string.at_time, formatter.print(LocalTime.now().plusHours(5)));
                delaySec = (int)TimeUnit.HOURS.toSeconds(5);
                break;
            case 3:
                mOTADelayMessage = getString(R.string.at_time, formatter.print(LocalTime.now().plusHours(1)));
                delaySec = (int)TimeUnit.HOURS.toSeconds(1);
                break;
            case 4:
                mOTADelayMessage = getString(R.string.at_time, formatter.print(LocalTime.now().plusMinutes(30)));
                delaySec = (int)TimeUnit.MINUTES.toSeconds(30);
                break;
        }
        StateManager.GlobalValues globalValues = Savant.states.getGlobalValues();

        if(globalValues.getHostOTAScheduleNeeded()) {
            //Update global and also Host.
            Savant.control.sendMessage(new OTAScheduleMessage(delaySec));
        } else {
            //Host never sent a schedule message yet. We need to include all the devices.
            List<String> otaDeviceIds = globalValues.getOTAComponentIds();
            // If no OTA component ids are known, no schedule message is sent at all.
            if (otaDeviceIds != null) {
                Savant.control.sendMessage(new OTAScheduleMessage(delaySec, otaDeviceIds));
            }
        }
    }

    private Object getSharedEventListener() {
        // An anonymous object is used as the Otto subscriber, and the bus calls the @Subscribe
        // method for each HomeReadyEvent posted while this activity is resumed.
        return new Object() {
            @Subscribe
            public void onHomeReadyEvent(HomeReadyEvent event) {
                handleOnHomeReconnection();
            }
        };
    }

    //region Sync Action
    /**
     * For screen sync, use this config/criteria for more specific capabilities. By default, we
     * extend ScreenSync for all screens.
     */

    protected ActionConfig provideScreenSyncActionConfig() {
        // By default the sync also fires when the device wakes up.
        ActionConfig.Builder builder = ActionConfig.build();
        builder.syncUponWakeup(true);
        return builder.create();
    }

    protected Predicate<SyncEvent> provideSyncCriteria() {
        // Accepts every sync event; a subclass narrows this to handle only some events.
        return syncEvent -> true;
    }

    protected void onScreenSyncEvent(SyncEvent syncEvent) {
        // PIN_TO_SCREEN is the only action handled, and any other action is ignored.
        switch (syncEvent.syncAction){
            case PIN_TO_SCREEN:
                pinToScreen(syncEvent);
                break;
        }
    }

    protected void pinToScreen(SyncEvent syncEvent){
        // Navigates home without a restart and with animation disabled, but only when a target
        // screen is given and the event is not caused by a wake-up.
        if(syncEvent.screenToSync != null ){
            Bundle bundle = new Bundle();
            bundle.putBoolean("disable_animation", true);
            if(!syncEvent.isWakeUp)
                IntentNavigation.navigateToHomeWithoutRestart(this, bundle);
        }
    }
    //endregion

}

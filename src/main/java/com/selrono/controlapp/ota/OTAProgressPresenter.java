/*
 * Drives the OTA progress screen from two platform streams: the session state and the download
 * events are combined into one pack, and each pack updates the fragment's icon, message, progress
 * bar and buttons. A flag records whether an update got under way, so that a later idle state
 * reads as a failure rather than as up to date. The fragment's positive button, labelled back,
 * closes the hosting activity.
 */
package com.selrono.controlapp.ota;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.selrono.controlapp.R;
import com.selrono.controlapp.fragments.ProgressFragment;
import com.selrono.controlapp.fragments.ProgressPresenter;
import com.selrono.platform.ota.Session.State;
import com.selrono.platform.ota.events.OTADownloadEvent;

import io.reactivex.Observable;

public class OTAProgressPresenter extends ProgressPresenter {
    private static final String TAG = OTAProgressPresenter.class.getSimpleName();
    /**
     * Id taken once per presenter from getNextID; it keys the restartable registered in onCreate
     * and the start call that runs it.
     */
    private final int UPDATE_PROGRESS_ID = getNextID();
    /**
     * Set to true only in the downloading, installing and reboot cases and never reset here, so an
     * idle state seen after any of them is shown as a failed update.
     */
    private boolean hasPanelUpdateStarted;

    /**
     * Holds the latest session state and the latest download event together, so the view code can
     * read the progress value alongside the state.
     */
    private static final class UpdatePack {
        final State state;
        final OTADownloadEvent downloadState;

        public UpdatePack(State state, OTADownloadEvent downloadState) {
            this.state = state;
            this.downloadState = downloadState;
        }
    }

    @Override
    protected void onCreate(Bundle savedState, boolean restore){
        super.onCreate(savedState, restore);

        // Spinner and back label are shown before the first pack arrives.
        executeOnView(progressFragment -> {
            progressFragment.infiniteLoading();
            progressFragment.setPositiveButtonText(getContext().getResources().getString(R.string.ota_back));
        });

        // combineLatest emits nothing until both streams have emitted once, then emits a new pack
        // whenever either stream emits, pairing it with the other's latest value.
        Observable<UpdatePack> observable = Observable.combineLatest(getUtilsModel().otaModel.observeOTAStateUpdates(),
                                                                     getUtilsModel().otaModel.observeDownloadUpdates(), UpdatePack::new);
        // Each pack is delivered with the attached fragment to updateOTAProgress; a stream error
        // is only logged, so the screen keeps whatever it last showed.
        restartableLatestCache(UPDATE_PROGRESS_ID, () -> observable, this::updateOTAProgress,
                               (view, throwable) -> Log.e(TAG, "OTA Rx Stream error : " + throwable.getMessage()));

        // Must follow registration of the restartable under the same id, or there is nothing to
        // start.
        start(UPDATE_PROGRESS_ID);

    }

    // Maps the session state code to the matching progress display
    private void updateOTAProgress(ProgressFragment progressFragment, UpdatePack updatePack) {
        State state = updatePack.state;
        Resources resources = getContext().getResources();
        // A state code not matched below leaves the display unchanged.
        switch (state.current) {
            case State.IDLE: {
                if(!hasPanelUpdateStarted) {
                    progressFragment.success();
                    progressFragment.setMessage(resources.getString(R.string.ota_up_to_date_title), resources.getString(R.string.ota_up_to_date_content));
                } else {
                    progressFragment.error();
                    progressFragment.setMessage(resources.getString(R.string.ota_failed_title), resources.getString(R.string.ota_failed_content));
                }
                // Buttons are shown only in the idle case, so the user can leave only once the
                // session is idle.
                progressFragment.showButtons();
            } break;

            case State.FETCH: {
                progressFragment.infiniteLoading();
                progressFragment.setMessage(resources.getString(R.string.ota_host_downloading_title), resources.getString(R.string.ota_host_downloading_content));
                progressFragment.hideButtons();
            } break;

            case State.DOWNLOADING: {
                hasPanelUpdateStarted = true;
                progressFragment.loading();
                // Only this case reads the download event, using its progress as the bar value.
                progressFragment.setLoadingProgress(updatePack.downloadState.progress);
                progressFragment.setMessage(resources.getString(R.string.ota_downloading_title), resources.getString(R.string.ota_downloading_content));
                progressFragment.hideButtons();
            } break;

            case State.INSTALLING: {
                hasPanelUpdateStarted = true;
                progressFragment.infiniteLoading();
                progressFragment.setMessage(resources.getString(R.string.ota_installing_title), resources.getString(R.string.ota_installing_content));
                progressFragment.hideButtons();
            } break;

            case State.WAIT_FOR_REBOOT: {
                hasPanelUpdateStarted = true;
                progressFragment.success();
                progressFragment.setMessage(resources.getString(R.string.ota_rebooting_title), resources.getString(R.string.ota_rebooting_content));
                progressFragment.hideButtons();
            } break;
        }
    }

    @Override
    protected void onPositiveButtonClick() {
        // After the base handling, closing the activity ends the OTA flow whatever the outcome.
        super.onPositiveButtonClick();
        //Close the hosting activity
        getActivityPresenter().closeActivity();
    }

    @Override
    public boolean isBackgroundHomeImage() {
        return true;
    }

}

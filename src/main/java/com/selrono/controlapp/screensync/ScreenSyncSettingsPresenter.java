/*
 * Activity presenter that opens the flow on SyncLocationOptionFragment as soon as it is created,
 * and asks for the home background image.
 */
package com.selrono.controlapp.screensync;

import android.os.Bundle;

import com.selrono.elements.presenters.BaseFragmentActivityPresenter;
import com.selrono.elements.presenters.PushRequest;

public class ScreenSyncSettingsPresenter extends BaseFragmentActivityPresenter<ScreenSyncSettingsActivity> {

    @Override
    protected void onCreate(Bundle savedState, boolean viewIsBeingRecreated) {
        super.onCreate(savedState, viewIsBeingRecreated);
        // Pushed without addToBackStack, unlike the pickers that the option presenters push later.
        pushFragment(PushRequest.create()
            .setFragment(new SyncLocationOptionFragment())
            .animateTransition(false, true)
            .build()
        );
    }

    @Override
    public boolean isBackgroundHomeImage() {
        return true;
    }
}

package com.selrono.controlapp.setup;

import android.graphics.Color;
import android.os.Bundle;

import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;

/**
 * Generic class for use in setup flow workflows
 */

public abstract class SetupActivity extends ControlActivity implements Navigable {
    /**
     * Stays false when the caller passes no extras.
     */
    private boolean isFromOnboarding;

    /**
     * Reads the setup flow arguments passed in by the caller, if there are any.
     */
    protected void getAttributesFromCaller(Bundle extras) {
        if (extras != null) {
            isFromOnboarding = RemoteBundleUtils.isFromOnBoarding(extras);
        }
    }

    protected int getBackground() {
        return Color.TRANSPARENT;
    }

    public boolean isFromOnboarding() {
        return isFromOnboarding;
    }
}

/*
 * Presenter for the diagnostics activity: on creation it pushes a SendDiagnosticsFragment as the
 * screen content, and it asks for the home background image.
 */
package com.selrono.controlapp.settings.devicesettings;

import android.os.Bundle;

import com.selrono.elements.presenters.BaseFragmentActivityPresenter;

public class SendDiagnosticsActivityPresenter extends BaseFragmentActivityPresenter<SendDiagnosticsActivity>  {

    @Override
    protected void onCreate(Bundle savedState, boolean fromView) {
        super.onCreate(savedState, fromView);
        pushFragment(new SendDiagnosticsFragment());
    }

    @Override public boolean isBackgroundHomeImage() {
        return true;
    }

}

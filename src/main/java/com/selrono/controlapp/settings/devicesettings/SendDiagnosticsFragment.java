/*
 * Progress-style fragment with no code of its own, bound by the annotation to
 * SendDiagnosticsFragmentPresenter.
 */
package com.selrono.controlapp.settings.devicesettings;

import com.selrono.controlapp.fragments.ProgressFragment;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(SendDiagnosticsFragmentPresenter.class)
public class SendDiagnosticsFragment extends ProgressFragment<SendDiagnosticsFragmentPresenter> {

}

/*
 * Activity with no code of its own; the annotation binds SendDiagnosticsActivityPresenter, which
 * supplies its content.
 */
package com.selrono.controlapp.settings.devicesettings;

import com.selrono.controlapp.common.MVPFragmentActivity;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(SendDiagnosticsActivityPresenter.class)
public class SendDiagnosticsActivity extends MVPFragmentActivity<SendDiagnosticsActivityPresenter> {
}

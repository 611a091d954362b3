package com.selrono.controlapp.settings.keypadsettings

import com.selrono.controlapp.common.MVPFragmentActivity

import nucleus5.factory.RequiresPresenter

/**
 * Host of the keypad settings screens. KeyPadSettingsActivityPresenter pushes KeyPadListFragment
 * into it; the keypad, button and scene screens follow on the back stack.
 */
@RequiresPresenter(KeyPadSettingsActivityPresenter::class)
class KeyPadSettingsActivity : MVPFragmentActivity<KeyPadSettingsActivityPresenter>()

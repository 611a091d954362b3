/*
 * Hosts the TrueImage submit flow, with TrueImageSubmitPresenter attached through the
 * RequiresPresenter annotation.
 */
package com.selrono.controlapp.services.lighting.trueimagecapture

import com.selrono.controlapp.common.MVPFragmentActivity

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(TrueImageSubmitPresenter::class)
class TrueImageSubmitActivity : MVPFragmentActivity<TrueImageSubmitPresenter>()

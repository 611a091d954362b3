package com.selrono.controlapp.services.av.static_

import savant.savantmvp.presenters.SavantPresenter

/**
 * Adds no behaviour and only binds SavantPresenter to StaticInputFragment.
 */
class StaticInputPresenter : SavantPresenter<StaticInputFragment>()

/*
 * Base Android service that fills a shared utilities model through injection in onCreate and then
 * hands its timers and schedulers to subclasses.
 */
package com.selrono.controlapp.application

import android.app.Service
import savant.async.schedulers.AsyncSchedulers
import savant.async.timers.Timers
import savant.savantmvp.SavantMVP
import savant.savantmvp.model.injectables.UtilsModel

abstract class ControlAndroidService : Service() {

    protected val utils = UtilsModel()

    override fun onCreate() {
        SavantMVP.getMVPComponent().inject(utils)
    }

    /**
     * Both getters read through utils on every access, so they are only usable once onCreate has
     * run the injection.
     */
    protected val timers : Timers get() = utils.timers
    protected val schedulers : AsyncSchedulers get() = utils.schedulers

}

/*
 * Ties the native SIP user agent to whether the home has entry devices. Once the models report
 * initialized, every emitted device count starts or stops the user agent. When the models are torn
 * down, the count subscription is cancelled. The subscription to the initialization state is not
 * stored.
 */
package com.selrono.controlapp.entry

import android.annotation.SuppressLint
import android.util.Log

import io.reactivex.disposables.Disposable

import savant.async.schedulers.AsyncSchedulers
import savant.savantmvp.SavantMVP

object EntryLibraryLoader {
    private var disposable: Disposable? = null

    @JvmStatic
    @SuppressLint("CheckResult")
    fun initialize() {
        SavantMVP.observeInitializationState().subscribe {
            if (it) {
                modelsReady()
            } else {
                modelsDisposed()
            }
        }
    }

    internal fun modelsReady() {
        // The subscription is stored so modelsDisposed can cancel it.
        disposable = SavantMVP.shared().models.entryModel.observeHomeEntryCount().subscribe {
            loadNativeLibrary(it)
        }
    }

    internal fun modelsDisposed() {
        disposable?.dispose()
        disposable = null
    }

    // Starts the SIP user agent while the home has entry devices, stops it otherwise.
    @SuppressLint("CheckResult")
    private fun loadNativeLibrary(devices: Int) {
        val schedulers: AsyncSchedulers = SavantMVP.shared().utilsModel.schedulers

        // For example, a count of 2 starts the agent and 0 stops it; each emission acts again,
        // even for a repeated count.
        if (devices > 0) {
            Log.d("PJSUA", "Loading PJSIP library, entry device count $devices")
            // flatMap runs startUserAgent only after the endpoint has been obtained.
            EntryEndpoint.getEndPoint(schedulers).flatMap { it.startUserAgent() }.subscribe()
        } else {
            Log.d("PJSUA", "Unloading PJSIP library, entry device count $devices")
            EntryEndpoint.getEndPoint(schedulers).subscribe { it -> it.stopUserAgent() }
        }
    }
}

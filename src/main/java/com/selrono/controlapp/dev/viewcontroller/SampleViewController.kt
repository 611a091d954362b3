/*
 * Builds a sample view controller that sets the toolbar's surtitle and title when it is
 * constructed, then logs each rooms value it receives from the image-testing view model. Its save,
 * restore and destroy callbacks only write log lines, so no state is stored or restored across
 * recreation.
 */
package com.selrono.controlapp.dev.viewcontroller

import android.os.Bundle
import android.util.Log
import com.selrono.controlapp.dev.images.ImageTestingViewModel
import com.selrono.controlapp.dev.images.ImageTestingViewState
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.views.BaseViewController

class SampleViewController(
    val toolbar: SavantToolbar,
    val viewModel: ImageTestingViewModel
) : BaseViewController() {

    companion object {
        private val TAG: String = SampleViewController::class.java.simpleName
    }

    init {
        Log.d(TAG, "Initialized view controller $TAG")
        // The callback gets the selected rooms value and only logs it, so nothing about rooms
        // appears on screen.
        selectSubscribe(viewModel, ImageTestingViewState::rooms) { Log.d(TAG, "Got list of rooms: $it") }
        toolbar.apply {
            withTitle("ViewController")
            withSurTitle("Hello From")
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "onRestoreInstanceState $TAG savedInstanceState=$savedInstanceState")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState $TAG")
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView $TAG")
    }

}

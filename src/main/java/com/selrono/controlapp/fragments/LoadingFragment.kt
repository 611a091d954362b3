/*
 * Provides an abstract fragment base that shows a shared searching screen with a title and one of
 * two loading indicators. Subclasses supply the title and icon type. onViewCreated reads both
 * once, after the layout is inflated, so they must be ready by then. The icon type decides whether
 * the spinner runs or a static searching image is shown instead of the scan animation.
 */
package com.selrono.controlapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.selrono.animations.custom.SavantScanAnimationView
import com.selrono.controlapp.R
import com.selrono.controlapp.view.SpinningRefreshView
import com.selrono.style.text.SavantFontTextView
import nucleus5.presenter.Presenter
import savant.savantmvp.view.MVPFragment

abstract class LoadingFragment<P : Presenter<*>> : MVPFragment<P>() {

    /**
     * Only ICON_TYPE_SPINNER and ICON_TYPE_SCANNING change the views; any other value leaves the
     * indicators as the layout declares them.
     */
    protected abstract val iconType: Int

    /**
     * Read once during onViewCreated, so later changes are not shown.
     */
    protected abstract val title: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ota_searching, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTitle()
        setupIcon()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupTitle() {
        // An empty title keeps whatever text the layout already sets on titleTextView.
        if (title.isNotEmpty()) {
            requireView().findViewById<SavantFontTextView>(R.id.titleTextView).text = title
        }
    }

    private fun setupIcon() {
        when (iconType) {
            ICON_TYPE_SPINNER -> {
                // Spinner mode hides the scanning image and stops its animation before it shows
                // and starts the spinner, so only one indicator is visible.
                requireView().findViewById<ImageView>(R.id.scanningIcon).visibility = View.INVISIBLE
                requireView().findViewById<SavantScanAnimationView>(R.id.scanAnimation).stop()
                requireView().findViewById<SpinningRefreshView>(R.id.spinner).visibility = View.VISIBLE
                requireView().findViewById<SpinningRefreshView>(R.id.spinner).start()
            }
            ICON_TYPE_SCANNING -> {
                // Scanning mode does the reverse: it stops and hides the spinner, then shows the
                // scanning image with the searching drawable.
                requireView().findViewById<SpinningRefreshView>(R.id.spinner).stop()
                requireView().findViewById<SpinningRefreshView>(R.id.spinner).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.scanningIcon)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.scanningIcon)?.setImageResource(R.drawable.ic_searching_host_96)
            }
        }
    }

    companion object {
        /**
         * Values for iconType; each picks one branch in setupIcon.
         */
        const val ICON_TYPE_SPINNER = 0
        const val ICON_TYPE_SCANNING = 1
    }
}

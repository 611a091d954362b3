/*
 * Shows a status screen built from fragment_status, with a progress bar, a success or error icon,
 * a title and a subtitle. Each part is revealed by its own helper. Subclasses call these helpers
 * only after the view exists, because they all go through requireView. scheduleClose posts a
 * delayed call to close on the fragment's view. onDestroyView removes that pending call, so close
 * is not triggered after the view is destroyed.
 */
package com.selrono.controlapp.framework

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.widget.ContentLoadingProgressBar

import com.selrono.controlapp.R
import com.selrono.style.text.SavantFontTextView

abstract class BaseStatusFragment : BaseFragment() {

    companion object {
        /**
         * Delay in milliseconds that scheduleClose uses when the caller gives none.
         */
        const val DEFAULT_CLOSE_DELAY = 2000L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_status, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.removeCallbacks(closeRunnable)
    }

    /**
     * Does nothing by default. Subclasses override it to decide what closing means.
     */
    protected open fun close() {
    }

    protected fun scheduleClose(closeDelay: Long = DEFAULT_CLOSE_DELAY) {
        // Removing any pending close first makes repeated calls restart the delay instead of
        // closing twice. With no view, nothing is scheduled.
        view?.removeCallbacks(closeRunnable)
        view?.postDelayed(closeRunnable, closeDelay)
    }

    protected fun showLoading(isLoading: Boolean) {
        // Starting to load hides the image, title and subtitle. Stopping hides only the progress
        // bar, so callers must reveal the result views again themselves.
        if (isLoading) {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
            requireView().findViewById<FrameLayout>(R.id.statusImageContainer).visibility = View.GONE
            requireView().findViewById<SavantFontTextView>(R.id.titleTextView).visibility = View.GONE
            requireView().findViewById<SavantFontTextView>(R.id.subtitleTextView).visibility = View.GONE
        } else {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        }
    }

    protected fun showPositiveCheck() {
        val imageContainer = requireView().findViewById<FrameLayout>(R.id.statusImageContainer)
        imageContainer.background = AppCompatResources.getDrawable(requireContext(), R.drawable.circle_success)
        requireView().findViewById<ImageView>(R.id.statusImageView)
            .setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.success))
        imageContainer.visibility = View.VISIBLE
    }

    protected fun showNegativeExclamation() {
        val imageContainer = requireView().findViewById<FrameLayout>(R.id.statusImageContainer)
        imageContainer.background = AppCompatResources.getDrawable(requireContext(), R.drawable.circle_error)
        requireView().findViewById<ImageView>(R.id.statusImageView)
            .setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.alert))
        imageContainer.visibility = View.VISIBLE
    }

    protected fun showTitle(title: String) {
        val textView = requireView().findViewById<SavantFontTextView>(R.id.titleTextView)
        textView.text = title
        textView.visibility = View.VISIBLE
    }

    protected fun showTitle(@StringRes titleRes: Int) {
        showTitle(getString(titleRes))
    }

    protected fun showSubtitle(subTitle: String) {
        val textView = requireView().findViewById<SavantFontTextView>(R.id.subtitleTextView)
        textView.text = subTitle
        textView.visibility = View.VISIBLE
    }

    protected fun showSubtitle(@StringRes subTitleRes: Int) {
        showSubtitle(getString(subTitleRes))
    }

    /**
     * One shared instance, so removeCallbacks in scheduleClose and onDestroyView can find the
     * runnable that was posted.
     */
    private val closeRunnable = Runnable { close() }
}

/*
 * Shows the captured TrueImage result and lets the user adjust it before saving. Brightness drags,
 * colour picker changes and taps on the image go to a TrueImageLoadPresenter, which calls back
 * through the TrueImageLoadView methods to update the image, the picker and the bar. Three buttons
 * end the screen. Done saves through the presenter, and both done and cancel return to the
 * lighting screen for the presenter's room. Retake reopens TrueImageCaptureActivity with this
 * fragment's arguments.
 */
package com.selrono.controlapp.services.lighting.trueimagecapture

import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar

import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.common.ToolbarFragment
import com.selrono.controlapp.notifications.IntentNavigation
import com.selrono.controlapp.services.lighting.TrueImageLoadView
import com.selrono.controlapp.services.lighting.trueimage.TrueImageView
import com.selrono.controlapp.services.lighting.TrueImageLoadPresenter
import com.selrono.elements.presenters.ToolbarFragmentPresenter
import com.selrono.style.text.SavantFontButton
import com.selrono.uielements.color.CircularHSColorPicker
import com.selrono.uielements.progressbars.SavantSeekBar

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(TrueImageLoadPresenter::class)
class TrueImageSubmitFragment : ToolbarFragment<TrueImageLoadPresenter>(), View.OnClickListener, TrueImageLoadView {

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_trueimage_submit, container, false)
        val brightnessSeekBar = view.findViewById<SavantSeekBar>(R.id.brightness)
        brightnessSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are forwarded, so progress set by setBrightness is not sent
                // back. Progress is divided by 100, so 75 becomes 0.75f.
                if (fromUser) presenter.onBrightnessChanged(progress / 100.0f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Start and stop touch events bracket each drag for the presenter, in the same way
                // as the colour picker's interaction callbacks.
                presenter.onInteractionStarted()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                presenter.onInteractionStopped()
            }
        })
        view.findViewById<CircularHSColorPicker>(R.id.circularColorPicker)?.setOnColorChangedListener(object : CircularHSColorPicker.OnCircularColorPickerChangedListener {
            override fun onCircularColorPickerInteractionStarted() {
                presenter.onInteractionStarted()
            }

            override fun onColorChanged(view: CircularHSColorPicker, h: Float, s: Float, v: Float, fromUser: Boolean) {
                // Only user changes are forwarded, with hue and saturation taken from the picker
                // and the value argument fixed at -1f instead of the picker's v.
                if (fromUser) presenter.onColorChanged(h, s, -1f)
            }

            override fun onCircularColorPickerInteractionStopped() {
                presenter.onInteractionStopped()
            }
        })
        // A tap on the image asks the presenter to toggle it.
        view.findViewById<TrueImageView>(R.id.trueImage)?.setOnClickListener { presenter.onToggle() }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These are the same three buttons that onClick handles; showButtonControl can hide the
        // centre one.
        requireView().findViewById<SavantFontButton>(R.id.left_button).text = resources.getText(R.string.cancel)
        requireView().findViewById<SavantFontButton>(R.id.center_button).text = resources.getText(R.string.retake)
        requireView().findViewById<SavantFontButton>(R.id.right_button).text = resources.getText(R.string.done)

        requireView().findViewById<SavantFontButton>(R.id.right_button).setOnClickListener(this)
        requireView().findViewById<SavantFontButton>(R.id.left_button).setOnClickListener(this)
        requireView().findViewById<SavantFontButton>(R.id.center_button).setOnClickListener(this)
        presenter.hideToolbarIcon(ToolbarFragmentPresenter.LEFT_ICON)
    }

    override fun onResume() {
        super.onResume()
        // Large tablets keep their orientation, while every other device is pinned to portrait
        // again on each resume.
        if (!Control.isLargeTablet()) {
            (activity as TrueImageSubmitActivity).setOrientationType(1)
            activity?.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.left_button -> {
                navigateToLightingScreen()
            }
            R.id.right_button -> {
                // The save request is issued before navigateToLightingScreen finishes the
                // activity.
                presenter.onSaveImages()
                navigateToLightingScreen()
            }
            R.id.center_button -> restartCapture()
        }
    }

    override fun changeTrueImageColor(h: Float, s: Float, v: Float, colorWasSuggested: Boolean) {

        // colorWasSuggested is not used here; the image takes h, s and v directly.
        requireView().findViewById<TrueImageView>(R.id.trueImage).setColor(h, s, v)
    }

    override fun setColorPickerValue(h: Float, s: Float, v: Float, fromDragging: Boolean) {
        // The picker is always given a value of 1.0f, so it shows only hue and saturation,
        // whatever v is.
        requireView().findViewById<CircularHSColorPicker>(R.id.circularColorPicker).setColor(h, s, 1.0f)
    }

    override fun setBrightness(level: Float, immediate: Boolean) {
        // Level is scaled to whole progress steps, so 0.456f becomes 45.6 and rounds to 46.
        val brightnessValue = Math.round(level * 100)
        if (immediate) requireView().findViewById<SavantSeekBar>(R.id.brightness)?.setProgressImmediate(brightnessValue)
        else requireView().findViewById<SavantSeekBar>(R.id.brightness)?.setProgress(brightnessValue)
    }

    override fun switchToImageLayout() {

    }

    override fun setImages(onImage: Bitmap, offImage: Bitmap) {
        requireView().findViewById<TrueImageView>(R.id.trueImage).setImages(onImage, offImage)
    }

    private fun navigateToLightingScreen() {
        val bundle = Bundle()
        // The lighting screen receives the presenter's room name under the "room" key before this
        // activity is finished.
        bundle.putString("room", presenter.roomName)
        IntentNavigation.navigateToLighting(context, bundle, false)
        activity?.finish()
    }

    private fun restartCapture() {
        val intent = Intent(activity, TrueImageCaptureActivity::class.java)
        // These arguments are the same object that TrueImageSubmitPresenter copied from its
        // activity, so the capture screen gets back the extras this flow received.
        arguments?.let {
            intent.putExtras(it)
        }
        // With CLEAR_TOP and SINGLE_TOP, an existing TrueImageCaptureActivity in the task is
        // reused. The activities above it are cleared and the intent is delivered to it, so no
        // second copy is created.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        activity?.finish()
    }

    override fun setRGBWSlidersValue(r: Int, g: Int, b: Int, w: Int, fromDragging: Boolean) {
    }

    override fun setWarmGlowValue(tempPercent: Int, fromDragging: Boolean) {
    }

    override fun setProgressBarTint(h: Float, s: Float, v: Float) {
    }

    override fun hideSwitcherAndColorFavsAdd(hide: Boolean) {
    }

    override fun showButtonControl(isButton: Boolean, buttonText: String) {
        // context!! throws if the fragment is not attached when the presenter calls this.
        val infiniteColor = context!!.getString(R.string.savant_trueimage)
        showCenterText(infiniteColor, buttonText, false)
        // Button mode hides the picker and shows buttonsContainer. Otherwise the picker is shown
        // and only the centre button inside the container is hidden, with the container's own
        // visibility left as it was.
        if (isButton) {
            requireView().findViewById<CircularHSColorPicker>(R.id.circularColorPicker).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.buttonsContainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CircularHSColorPicker>(R.id.circularColorPicker).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.buttonsContainer).findViewById<SavantFontButton>(R.id.center_button).visibility = View.GONE
        }
    }

    /**
     * The tab label is a fixed string and is not read from resources.
     */
    override val currentTab: String get() {
        return "Infinite Color"
    }

}

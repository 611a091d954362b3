/*
 * Drives a camera screen that photographs a light as an "on" image and an "off" image, or only the
 * off image when the presenter's maxImagesToCapture is 1. onResume starts the CameraTextureView's
 * background thread and opens the camera once its surface exists, and onPause tears all of it down
 * again. A capture tap passes the first file name to presenter.saveImage and fires a CAPTURE_IMAGE
 * action, and captureImageCompleted then either chains the off image or hands off to the confirm
 * step. An optional preset mode stores separate exposures for the on and off images and reapplies
 * them before each capture. An orientation listener swaps the controls for a rotation notice while
 * the device is held the wrong way.
 */
package com.selrono.controlapp.services.lighting.trueimagecapture

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.OrientationEventListener
import android.view.TextureView
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.application.ControlMVPActivity
import com.selrono.controlapp.dialogs.MessageDialogFragment
import com.selrono.controlapp.view.CameraTextureView
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.progressbars.VerticalProgressBar

import java.io.File

import kotlinx.android.synthetic.main.activity_trueimage_capture.*
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(TrueImageCapturePresenter::class)
class TrueImageCaptureActivity : ControlMVPActivity<TrueImageCapturePresenter>(),
    View.OnClickListener,
    CameraTextureView.TextureViewListener,
    SeekBar.OnSeekBarChangeListener {

    /**
     * True in capture mode and false while an exposure preset panel is open; the orientation
     * listener uses it to decide whether to redraw the capture controls or the active preset
     * panel.
     */
    private var enableCaptureImage = true
    /**
     * The click handlers set at most one of these two flags to true at a time, and onPause and the
     * close-preset handler clear both.
     */
    private var enableOnImagePreset = false
    private var enableOffImagePreset = false
    /**
     * Absolute paths of the images captured in the current sequence. Its size tells
     * captureImageCompleted whether the on image or the off image just finished, and it is cleared
     * once the sequence completes.
     */
    private var bitmapsPath = arrayListOf<String>()
    private lateinit var textureView: CameraTextureView
    private lateinit var orientationListener: OrientationEventListener
    private var exposureSeekBar: VerticalProgressBar? = null

    /**
     * -100 means no preset exposure has been chosen, so only values other than -100 are ever
     * passed to adjustExposure.
     */
    private var onImageExposure = -100
    private var offImageExposure = -100

    /**
     * Slider positions that onProgressChanged records, chosen by which preset label is showing.
     */
    private var onImageExposureProgress: Int? = -100
    private var offImageExposureProgress: Int? = -100

    companion object {

        /**
         * Milliseconds to wait after the light is toggled off before an off image is captured.
         */
        private const val CAPTURE_DELAY = 1400L

        @JvmStatic
        fun newInstance(): TrueImageCaptureActivity {
            return TrueImageCaptureActivity()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trueimage_capture)

        // Ui
        findViewById<ImageView>(R.id.icCaptureImage).setOnClickListener(this)
        findViewById<ImageView>(R.id.icSettings).setOnClickListener(this)
        findViewById<ImageView>(R.id.icClose).setOnClickListener(this)
        findViewById<SavantFontTextView>(R.id.textClose).setOnClickListener(this)
        findViewById<SavantFontTextView>(R.id.textNext).setOnClickListener(this)

        // Texture View
        textureView = findViewById(R.id.surfaceCamera)
        // Registers this activity for the texture view's callbacks, such as captureImageCompleted
        // and setTextureAspectRatio.
        textureView.setTextureViewListener(this)
        exposureSeekBar = findViewById(R.id.exposureSlider)
        exposureSeekBar?.setOnSeekBarChangeListener(this)
    }

    /**
     * Releases the camera, then its background thread, then its subscriptions. It also drops any
     * open preset, so the next onResume starts in capture mode. orientationListener is assigned in
     * onResume, which the lifecycle always runs before onPause.
     */
    override fun onPause() {
        super.onPause()
        textureView.closeCamera()
        textureView.stopBackgroundThread()
        textureView.disposeCameraSubscriptions()
        enableOnImagePreset = false
        enableOffImagePreset = false
        orientationListener.disable()
    }

    override fun onResume() {
        super.onResume()

        setOrientationType(0)
        // The screen is locked to landscape, so the listener below tracks physical rotation only
        // to tell whether the device is held the expected way.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        orientationListener = object : OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {

            // Example: on a naturally portrait device, 90 degrees falls in 60..120 and counts as
            // valid, while 0 degrees matches neither range and counts as wrong. -1 means the
            // sensor cannot tell, and it is treated as valid.
            override fun onOrientationChanged(orientationDegrees: Int) {
                // Sideways positions on a naturally portrait device, or OrientationEvent.ORIENTATION_UNKNOWN
                val isOrientationPortrait = Control.naturalOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
                    ((orientationDegrees in 60..120) || (orientationDegrees in 240..300) || (orientationDegrees == -1))

                // Landscape-Right, Landscape-Left, and OrientationEvent.ORIENTATION_UNKNOWN
                val isOrientationLandscape = Control.naturalOrientation == Configuration.ORIENTATION_LANDSCAPE &&
                    ((orientationDegrees in 330..360) || (orientationDegrees in 150..210) || orientationDegrees in 0..30 || orientationDegrees == -1)

                // A wrong position only matters in capture mode, where it calls
                // enableButtons(false) to hide the capture and settings icons and show the
                // rotation notice. In preset mode the panel is left as it is.
                if (!isOrientationPortrait && !isOrientationLandscape) {
                    if (enableCaptureImage) {
                        enableButtons(!enableCaptureImage)
                    }
                } else if (enableCaptureImage) {
                    enableButtons(enableCaptureImage)
                } else {
                    // In preset mode a valid position redraws whichever preset panel is active.
                    when {
                        enableOnImagePreset -> showOnImagePreset(enableOnImagePreset)
                        enableOffImagePreset -> showOffImagePreset(enableOffImagePreset)
                    }
                }
            }
        }

        // If the sensor cannot detect orientation, the listener stays off and the controls keep
        // the state that enableButtons(true) below gives them.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable()
        }

        enableCaptureImage = true
        enableButtons(enableCaptureImage)

        // The background thread and the image limit are set before any openCamera call, which
        // needs both.
        textureView.startBackgroundThread()

        textureView.setMaximumImagesToCapture(presenter.maxImagesToCapture)

        // When the surface already exists, the camera opens at once. Otherwise the listener opens
        // it from onSurfaceTextureAvailable.
        if (textureView.isAvailable) {
            openCamera(textureView.width, textureView.height)
        } else {
            textureView.surfaceTextureListener = surfaceTextureListener
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.icCaptureImage -> {
                // Makes the capture icon unclickable as soon as a capture starts.
                findViewById<ImageView>(R.id.icCaptureImage).isClickable = false
                findViewById<TextView>(R.id.lblRotationInfo).visibility = View.GONE

                // With maxImagesToCapture 1, the light is switched off and the off image is
                // captured after 1400 ms. With any other value, the on image is captured with no
                // delay, and captureImageCompleted chains the off image.
                if (presenter.maxImagesToCapture == 1) {
                    // Only the off image is taken, so turn the light off first
                    presenter?.toggleLight(false)
                    presenter.saveImage(textureView, "true_image_off_image")
                } else {
                    // Start with the on image; the off image follows once it completes
                    presenter.saveImage(textureView, "true_image_on_image")
                }

                // The file name is handed to the presenter before the capture action fires. The
                // delay is CAPTURE_DELAY for a single off image and 0 otherwise.
                textureView.postDelayed(object : Runnable {
                    override fun run() {
                        // Trigger image capture
                        textureView.imageCaptureSubject.onNext(CameraTextureView.CaptureAction.CAPTURE_IMAGE)
                    }
                }, if (presenter.maxImagesToCapture == 1) CAPTURE_DELAY else 0L)
            }
            // Leaves preset mode and returns to capture mode. Any exposures already stored by Next
            // or Done are kept.
            R.id.textClose -> {
                enableOnImagePreset = false
                enableOffImagePreset = false
                enableCaptureImage = true
                enableButtons(enableCaptureImage)
                showOnImagePreset(false)
            }
            R.id.textNext -> {
                // "Next" stores the current exposure as the on-image preset, switches to the off
                // panel and turns the light off, so the user previews the off exposure.
                if (textNext.text == "Next") {
                    exposureSeekBar?.visibility = View.GONE
                    exposureSeekBar?.visibility = View.VISIBLE

                    enableOnImagePreset = false
                    enableOffImagePreset = true
                    onImageExposure = textureView.exposure
                    showOffImagePreset(enableOffImagePreset)
                    presenter.toggleLight(false)
                } else if (textNext.text == "Done") {
                    exposureSeekBar?.visibility = View.GONE
                    exposureSeekBar?.visibility = View.VISIBLE

                    enableOffImagePreset = false
                    enableCaptureImage = true
                    offImageExposure = textureView.exposure
                    showOffImagePreset(false)
                    findViewById<ImageView>(R.id.icSettings).setImageResource(R.drawable.ic_settings_checkmark)
                    enableButtons(enableCaptureImage)
                    presenter.toggleLight(true)
                    // Applies the exposure for whichever image is captured first: the off image
                    // when only one image is taken, otherwise the on image.
                    if (presenter.maxImagesToCapture == 1) {
                        if (offImageExposure != -100) textureView.adjustExposure(offImageExposure)
                    } else {
                        if (onImageExposure != -100) textureView.adjustExposure(onImageExposure)
                    }
                }
            }
            // Enters preset mode with the on-image panel. enableButtons(false) hides the capture
            // controls, and showOnImagePreset then labels the button "next".
            R.id.icSettings -> {
                enableCaptureImage = false
                enableOnImagePreset = true
                enableButtons(false)
                showOnImagePreset(enableOnImagePreset)
            }
            R.id.icClose -> {
                closeCapture()
            }
        }
    }

    /**
     * Example: a 1080 wide, 1920 tall preview has height greater than width, so the capture
     * controls are hidden and the rotation notice is shown. A 1920 by 1080 preview shows them.
     */
    override fun setTextureAspectRatio(width: Int, height: Int) {
        if (height > width) {
            enableButtons(false)
        } else {
            enableButtons(true)
        }
    }

    /**
     * Runs once per captured file. With two images, the first call leaves the list at size 1 and
     * chains the off image, and the second call reaches size 2 and goes to the confirm step. With
     * one image, the first call goes straight to the confirm step.
     */
    override fun captureImageCompleted(file: File) {
        bitmapsPath.add(file.absolutePath)

        // The list is cleared before navigating, so a later sequence starts counting from zero.
        // The light is then turned back on.
        if (bitmapsPath.size == 2 || presenter.maxImagesToCapture == 1) {
            bitmapsPath.clear()
            presenter?.goToTrueImageConfirmFragment()
            Log.d("TrueImageCapture", "TrueImageCaptureActivity, captureImageCompleted 2nd image")
            presenter?.toggleLight(true)
        } else {
            // Before the off image is captured, the off preset is applied if one was set, the
            // light is turned off, and the capture waits CAPTURE_DELAY.
            if (offImageExposure != -100) textureView.adjustExposure(offImageExposure)
            presenter?.toggleLight(false)
            Log.d("TrueImageCapture", "TrueImageCaptureActivity, captureImageCompleted 1st image")

            presenter.saveImage(textureView, "true_image_off_image")
            textureView.postDelayed(object : Runnable {
                override fun run() {
                    textureView.imageCaptureSubject.onNext(CameraTextureView.CaptureAction.CAPTURE_IMAGE)
                }
            }, CAPTURE_DELAY)
        }
    }

    override fun showCameraError() {
        // Passes the camera_error string, with an empty string before it, to
        // MessageDialogFragment.newInstance.
        MessageDialogFragment.newInstance(this,
            MessageDialogFragment::class.java,
            "",
            getString(R.string.camera_error))
    }

    /**
     * Fades the capture container in from transparent to opaque over 100 ms, posted to the view's
     * UI queue.
     */
    override fun flashViewAfterCapture() {
        // Flash the screen after image capture
        findViewById<FrameLayout>(R.id.captureContainer).post(object : Runnable {
            override fun run() {
                val layout = findViewById<FrameLayout>(R.id.captureContainer)
                val outAnim = AlphaAnimation(0.0f, 1.0f)
                outAnim.duration = 100
                layout.startAnimation(outAnim)
            }
        })
    }

    /**
     * This listener is installed only when the surface was not ready in onResume.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            Log.d("TrueImageCapture", "TrueImageCaptureActivity, onSurfaceTextureAvailable(), calling openCamera()")
            openCamera(width, height)
        }

        // Recomputes the camera outputs and the preview transform for the new size, using the
        // current display rotation.
        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {

            val rotation = windowManager.defaultDisplay.rotation

            textureView.setUpCameraOutputs(width, height, rotation, this@TrueImageCaptureActivity)
            textureView.configureTransform(width, height, rotation)
        }

        // Returning true tells the TextureView that it may release the SurfaceTexture itself.
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        }
    }

    /**
     * Outputs and transform are set up for the given size before the camera opens. The capture
     * subscription starts last.
     */
    private fun openCamera(width: Int, height: Int) {
        Log.d("TrueImageCapture", "TrueImageCaptureActivity, openCamera()")
        val rotation = windowManager.defaultDisplay.rotation
        textureView.setUpCameraOutputs(width, height, rotation, this)
        textureView.configureTransform(width, height, rotation)
        val manager = this.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        textureView.openCamera(manager)
        textureView.startCameraSubscription()
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing TrueImageInfoActivity to the front with the
     * light entity and removes the activities above it. This one then finishes.
     */
    private fun closeCapture() {
        Log.d("TrueImageCapture", "TrueImageCaptureActivity, closeCapture() activity finished")
        val intent = Intent(this, TrueImageInfoActivity::class.java)
        intent.putExtra("light_entity", presenter.entity)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    /**
     * The labels change only when the panel is shown. Hiding just collapses it.
     */
    private fun showOnImagePreset(show: Boolean) {
        if (show) {
            textPresetInfo.text = getString(R.string.lights_on_exposure)
            textNext.text = resources.getString(R.string.next)
        }

        showImagePreset(show)
    }

    private fun showOffImagePreset(show: Boolean) {
        if (show) {
            textPresetInfo.text = getString(R.string.lights_off_exposure)
            textNext.text = getString(R.string.done)
        }

        showImagePreset(show)
    }

    /**
     * The show branch hides icClose and the rotation label. The hide branch does not restore them,
     * so callers rely on enableButtons for that.
     */
    private fun showImagePreset(show: Boolean) {
        if (show) {
            icBrightnessBright.visibility = View.VISIBLE
            exposureSlider.visibility = View.VISIBLE
            icBrightnessDim.visibility = View.VISIBLE

            textNext.visibility = View.VISIBLE
            icClose.visibility = View.GONE
            lblRotationInfo.visibility = View.GONE
            textClose.visibility = View.VISIBLE
            textPresetInfo.visibility = View.VISIBLE
            brightnessPresetLayout.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.color02shade03, null))
        } else {
            icBrightnessBright.visibility = View.GONE
            exposureSlider.visibility = View.GONE
            icBrightnessDim.visibility = View.GONE
            textNext.visibility = View.GONE
            textClose.visibility = View.GONE
            brightnessPresetLayout.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Enabled shows the capture, settings and close icons and hides the preset controls. Disabled
     * hides the capture and settings icons and swaps the label to the rotation notice.
     */
    private fun enableButtons(enable: Boolean) {
        if (enable) {
            findViewById<ImageView>(R.id.icCaptureImage).visibility = View.VISIBLE
            // The settings icon is shown only on API 21 and above, so preset mode cannot be
            // entered on older versions.
            findViewById<ImageView>(R.id.icSettings).visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.lblRotationInfo).visibility = View.VISIBLE
            // For a third-party light the notice text is left empty.
            findViewById<TextView>(R.id.lblRotationInfo).text = if (!presenter.isThirdPartyLight) getString(R.string.true_image_capture_notice) else ""
            findViewById<TextView>(R.id.textStart).visibility = View.VISIBLE
            icBrightnessBright.visibility = View.GONE
            exposureSlider.visibility = View.GONE
            icBrightnessDim.visibility = View.GONE
            textNext.visibility = View.GONE
            icClose.visibility = View.VISIBLE
            textPresetInfo.visibility = View.GONE
            textClose.visibility = View.GONE
            brightnessPresetLayout.setBackgroundColor(Color.TRANSPARENT)
        } else {
            findViewById<ImageView>(R.id.icCaptureImage).visibility = View.GONE
            findViewById<ImageView>(R.id.icSettings).visibility = View.GONE
            findViewById<TextView>(R.id.lblRotationInfo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.lblRotationInfo).text = getString(R.string.camera_rotation_notice)
            findViewById<TextView>(R.id.textStart).visibility = View.GONE
            textPresetInfo.visibility = View.GONE
            textClose.visibility = View.GONE
            brightnessPresetLayout.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Applies each slider position to the preview exposure as it moves. The Next or Done handler
     * later reads the resulting textureView.exposure.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        textureView.adjustExposure(progress, this)

        if (textNext.text == "Done") {
            offImageExposureProgress = seekBar?.progress
        } else if (textNext.text == "Next") {
            onImageExposureProgress = seekBar?.progress
        }
    }

    /**
     * No work is needed when a drag starts or stops, because onProgressChanged already applies
     * every change.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}

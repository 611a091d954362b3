/*
 * Shows the captured on and off images for review and lets the user cancel to the lighting screen,
 * retake by restarting capture, or submit. On submit, the off image is given the on image's zoom
 * matrix before both are cropped by the presenter, so both crops cover the same region. Images
 * wider than the maximum texture size are scaled down before display. The presenter's
 * showSubmitFragment picks the right button's label, and its fragmentOnDestroy is called when the
 * activity is destroyed.
 */
package com.selrono.controlapp.services.lighting.trueimagecapture

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat

import com.selrono.control.utility.BitmapUtils
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.application.ControlMVPActivity
import com.selrono.controlapp.notifications.IntentNavigation
import com.selrono.style.text.SavantFontButton
import com.selrono.uielements.SavantToolbar
import com.selrono.uielements.views.ZoomableImageView

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(TrueImageConfirmPresenter::class)
class TrueImageConfirmActivity : ControlMVPActivity<TrueImageConfirmPresenter?>(),
    View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_true_image_confirm)

        (findViewById<View>(R.id.left_button) as SavantFontButton).setText(
            resources.getText(
                R.string.cancel
            )
        )
        (findViewById<View>(R.id.center_button) as SavantFontButton).setText(
            resources.getText(
                R.string.retake
            )
        )
        val nextButton = findViewById<SavantFontButton>(R.id.right_button)
        // The right button reads Next when the presenter shows a submit step and Done otherwise;
        // its click handling is the same either way.
        if (getPresenter()!!.showSubmitFragment) {
            nextButton.setText(resources.getText(R.string.next))
        } else {
            nextButton.setText(resources.getText(R.string.done))
        }

        findViewById<SavantFontButton>(R.id.right_button).setOnClickListener(this)
        findViewById<SavantFontButton>(R.id.left_button).setOnClickListener(this)
        findViewById<SavantFontButton>(R.id.center_button).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Phones are locked to portrait on every resume, while large tablets keep any orientation.
        if (!Control.isLargeTablet()) {
            orientationType = Configuration.ORIENTATION_PORTRAIT
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    fun setToolbarContent(title: String) {
        (findViewById<View>(R.id.toolbar) as SavantToolbar?)?.withCenterText(
            resources.getString(
                R.string.savant_trueimage
            ),
            title, false
        )
        (findViewById<View>(R.id.toolbar) as SavantToolbar?)?.setBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color02shade06,
                null
            )
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.center_button -> {
                restartCapture()
            }
            R.id.left_button -> {
                navigateToLightingScreen()
            }
            R.id.right_button -> {
                val onImage: Bitmap = getPresenter()!!.cropOnImage(findViewById(R.id.onImage))
                // Order matters: the off image's matrix is overwritten with the on image's before
                // the off crop, so any zoom applied to the off image alone is discarded.
                findViewById<ZoomableImageView>(R.id.offImage).setMatrix(
                    findViewById<ZoomableImageView>(R.id.onImage).zoomMatrix
                )
                val offImage: Bitmap = getPresenter()!!.cropOnImage(findViewById(R.id.offImage))
                getPresenter()!!.onSubmit(onImage, offImage)
            }
        }
    }

    private fun restartCapture() {
        val intent = Intent(this, TrueImageCaptureActivity::class.java)
        val bundle = Bundle()
        val entity = getPresenter()!!.entity
        bundle.putParcelable("light_entity", entity)
        intent.putExtra("light_entity", entity)
        // SINGLE_TOP with CLEAR_TOP reuses a capture activity already on the back stack and
        // removes the screens above it. The entity extra makes capture restart for the same light.
        intent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    internal fun navigateToLightingScreen() {
        val bundle = Bundle()
        // Passes the entity's room, which is null when no entity is set.
        bundle.putString("room", getPresenter()!!.entity?.room)
        IntentNavigation.navigateToLighting(this, bundle, false)
        finish()
    }

    fun setOnImage(onImage: Bitmap?) {
        if (onImage != null) {
            val maxTextureSize: Int = BitmapUtils.maxTextureSize
            // Only the width is checked. A wider bitmap is scaled with its aspect ratio to fit
            // maxTextureSize by maxTextureSize, a narrower one is shown as it is, and a null
            // bitmap leaves the view unchanged.
            if (onImage.width > maxTextureSize) {
                val scaledBitmap: Bitmap = BitmapUtils.scaleWithAspectRatio(onImage, maxTextureSize, maxTextureSize)
                findViewById<ZoomableImageView>(R.id.onImage).setImageBitmap(scaledBitmap)
            } else {
                findViewById<ZoomableImageView>(R.id.onImage).setImageBitmap(onImage)
            }
        }
    }

    fun setOffImage(offImage: Bitmap?) {
        if (offImage != null) {
            val maxTextureSize: Int = BitmapUtils.maxTextureSize
            // Same rule as setOnImage, applied to the off image view.
            if (offImage.width > maxTextureSize) {
                val scaledBitmap: Bitmap = BitmapUtils.scaleWithAspectRatio(offImage, maxTextureSize, maxTextureSize)
                findViewById<ZoomableImageView>(R.id.offImage).setImageBitmap(scaledBitmap)
            } else {
                findViewById<ZoomableImageView>(R.id.offImage).setImageBitmap(offImage)
            }
        }
    }

    fun setNextButtonEnabled(enabled: Boolean) {
        // Returns early when the layout has no right button.
        if (findViewById<View>(R.id.right_button) == null) return
        findViewById<SavantFontButton>(R.id.right_button).isEnabled = enabled
    }

    val confirmImageBackground: ImageView
        get() = findViewById(R.id.confirmImageBackground)

    override fun onDestroy() {
        super.onDestroy()
        getPresenter()!!.fragmentOnDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, capture restarts for the same entity, so back leads to
        // a retake rather than only leaving.
        restartCapture()
    }
}

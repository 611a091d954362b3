/*
 * Shows the information screen before image capture, with Next and Cancel buttons. On devices that
 * are not large tablets it locks the screen to portrait. Cancel finishes the activity. Next starts
 * capture through the presenter when the camera permission is already held, or when the API level
 * is below 23. Otherwise it goes through the permission flow. That flow is an optional rationale
 * dialog whose positive callback requests the permission, and onRequestPermissionsResult either
 * starts capture or shows a message dialog. The presenter fills the screen through
 * setToolbarContent, setInfoTexts and getInfoViewBackground.
 */
package com.selrono.controlapp.services.lighting.trueimagecapture

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.application.ControlMVPActivity
import com.selrono.controlapp.dialogs.MessageDialogFragment
import com.selrono.controlapp.dialogs.PermissionDialogFragment
import com.selrono.style.text.SavantFontButton
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.SavantToolbar

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(TrueImageInfoPresenter::class)
class TrueImageInfoActivity : ControlMVPActivity<TrueImageInfoPresenter>(),
        View.OnClickListener, PermissionDialogFragment.PermissionDialogClickListener {

    /**
     * Only this code is handled in onRequestPermissionsResult; every other code is passed to
     * super.
     */
    private val REQUEST_CAMERA_PERMISSION = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation is set before super.onCreate; large tablets keep the default
        // orientation.
        if(!Control.isLargeTablet()) {
            orientationType = 1
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trueimage_info)

        findViewById<SavantFontButton>(R.id.positive_button).apply {
            text = getString(R.string.next)
        }

        findViewById<SavantFontButton>(R.id.negative_button).apply {
            text = getString(R.string.cancel)
            visibility = View.VISIBLE
        }

        // Both buttons go to onClick, which tells them apart by view identity.
        findViewById<SavantFontButton>(R.id.positive_button).setOnClickListener(this)
        findViewById<SavantFontButton>(R.id.negative_button).setOnClickListener(this)
    }

    @Suppress("DEPRECATION")
    override fun onClick(v: View?) {
        when {
            // Compared by reference against the views found by id; a click from any other view
            // does nothing.
            v === findViewById<SavantFontButton>(R.id.positive_button) -> {
                val permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                // Before API 23 the permission is granted at install, so capture starts without a
                // runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionState != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission()
                        return
                    }
                }
                presenter?.startTrueImageCapture()
            }
            v === findViewById<SavantFontButton>(R.id.negative_button) -> {
                finish()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Requires exactly one result that is granted; an empty array, as from an interrupted
            // request, also leads to the message dialog.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter?.startTrueImageCapture()
            } else {
                MessageDialogFragment.newInstance(this, MessageDialogFragment::class.java,
                        getString(R.string.permission_request), getString(R.string.request_permission))
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    @Suppress("DEPRECATION")
    override fun onPositiveClicked() {
        // Re-checks first, so if the permission was granted in the meantime nothing is requested;
        // capture then starts only from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        }
    }

    private fun requestCameraPermission() {
        // True after an earlier denial, so the dialog is shown first; otherwise the system request
        // is made straight away.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            val requestPermissionText = getString(R.string.request_permission)
            val runtimePermissionText = getString(R.string.runtime_permission_required)
            PermissionDialogFragment.newInstance(this, PermissionDialogFragment::class.java, this,
                    requestPermissionText, runtimePermissionText)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        }
    }

    fun setToolbarContent(title: String) {
        // Both calls are null-safe, so a layout without a toolbar is skipped silently.
        findViewById<SavantToolbar>(R.id.toolbar)?.withCenterText(resources.getString(R.string.savant_trueimage), title, false)
        findViewById<SavantToolbar>(R.id.toolbar)?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.color02shade06, null))
    }

    fun setInfoTexts(isThirdPartyLight: Boolean) {
        val infoText2 = findViewById<SavantFontTextView>(R.id.infoText2)
        // Third-party lights get their own second info line; every other light gets the
        // two-picture text.
        infoText2.text = if (isThirdPartyLight) {
            getString(R.string.true_image_info_for_third_party_lights)
        } else {
            getString(R.string.true_image_info_point_two_picture)
        }
    }

    fun getInfoViewBackground(): ImageView = findViewById<ImageView>(R.id.infoViewBackground)
}

/*
 * Runs a camera2 preview of the first non-front camera inside this TextureView and takes JPEG
 * stills that are written to the file given by setFile. setUpCameraOutputs picks the camera, the
 * JPEG ImageReader and the preview size. openCamera then leads through stateCallback to
 * createCameraPreviewSession, which starts a repeating preview request whose results go to
 * captureCallback. An emitted CAPTURE_IMAGE event drives lockFocus, and the state field then steps
 * captureCallback through focus lock and an optional AE precapture to captureStillPicture. The
 * reader's image emits IMAGE_CAPTURED, which saves the file, and completion of the still request
 * emits SAVE_IMAGE, which resumes preview. All of these events pass through imageCaptureSubject
 * and are handled on the background handler thread subscribed in startCameraSubscription.
 */
package com.selrono.controlapp.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.Range
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import android.view.TextureView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * The view's measured size comes straight from its measure specs; the chosen preview aspect ratio
 * is also handed to the listener through setTextureAspectRatio.
 */
class CameraTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextureView(context, attrs, defStyle) {

    companion object {
        /**
         * Log tag used by every log line here except the IOException log in saveImage.
         */
        const val TI_TAG: String = "TrueImageCapture"
        /**
         * Maps a Surface rotation constant to a degree offset and is filled once by the companion
         * init; captureStillPicture looks up only ROTATION_90.
         */
        val ORIENTATIONS = SparseIntArray()
        /**
         * Values of the state field read by captureCallback.process; STATE_PICTURE_TAKEN has no
         * branch there, so results are ignored until unlockFocus sets STATE_PREVIEW again.
         */
        private const val STATE_PREVIEW = 0
        private const val STATE_WAITING_LOCK = 1
        private const val STATE_WAITING_PRECAPTURE = 2
        private const val STATE_WAITING_NON_PRECAPTURE = 3
        private const val STATE_PICTURE_TAKEN = 4
        /**
         * Caps on the preview size search, applied after the display size has been turned into
         * sensor orientation.
         */
        private const val MAX_PREVIEW_WIDTH = 1920
        private const val MAX_PREVIEW_HEIGHT = 1080

        /**
         * Filters choices to those within maxWidth x maxHeight whose height equals width * h / w
         * in integer math, which is the exact aspect of aspectRatio. For a 4032x3024 aspect,
         * 1440x1080 passes (1440 * 3024 / 4032 = 1080) but 1920x1080 does not (it gives 1440).
         */
        private fun chooseOptimalSize(
                choices: Array<Size>,
                textureViewWidth: Int,
                textureViewHeight: Int,
                maxWidth: Int,
                maxHeight: Int,
                aspectRatio: Size
        ): Size {
            val bigEnough = ArrayList<Size>()
            val notBigEnough = ArrayList<Size>()
            val w = aspectRatio.width
            val h = aspectRatio.height

            for (option in choices) {
                if (option.width <= maxWidth && option.height <= maxHeight &&
                        option.height == option.width * h / w) {
                    // Big enough means covering the already rotated view size in both dimensions;
                    // a candidate that is larger in only one dimension counts as not big enough.
                    if (option.width >= textureViewWidth &&
                            option.height >= textureViewHeight) {
                        bigEnough.add(option)

                    } else {
                        notBigEnough.add(option)
                    }
                }
            }

            // Pick the smallest of those big enough. If there is no one big enough, pick the
            // largest of those not big enough.
            return when {
                bigEnough.size > 0 -> Collections.min(bigEnough, CompareSizesByArea())
                notBigEnough.size > 0 -> Collections.max(notBigEnough, CompareSizesByArea())
                else -> {
                    Log.e(TI_TAG, "Couldn't find any suitable preview size")
                    // The fallback ignores both the aspect filter and the size caps.
                    choices[0]
                }
            }

        }

        // Static initializer
        init {
            // Runs once when the companion object is first loaded.
            ORIENTATIONS.append(Surface.ROTATION_0, 90)
            ORIENTATIONS.append(Surface.ROTATION_90, 0)
            ORIENTATIONS.append(Surface.ROTATION_180, 270)
            ORIENTATIONS.append(Surface.ROTATION_270, 180)
        }
    }

    /**
     * Events carried by imageCaptureSubject; CLOSE_CAMERA lands in the subscriber's empty else
     * branch and does nothing.
     */
    enum class CaptureAction {
        CAPTURE_IMAGE,
        IMAGE_CAPTURED,
        SAVE_IMAGE,
        UNLOCK_FOCUS,
        CLOSE_CAMERA
    }

    /**
     * flashViewAfterCapture and captureImageCompleted are called from saveImage on the background
     * handler thread; setTextureAspectRatio and showCameraError are called from
     * setUpCameraOutputs.
     */
    interface TextureViewListener {
        fun flashViewAfterCapture()
        fun captureImageCompleted(file: File)
        fun setTextureAspectRatio(width: Int, height: Int)
        fun showCameraError()
    }

    /**
     * Set by startBackgroundThread and cleared by stopBackgroundThread; camera, session and image
     * callbacks run on it, and its looper schedules the capture subscription.
     */
    private var backgroundHandler: Handler? = null
    private var backgroundThread: HandlerThread? = null
    private var cameraDevice: CameraDevice? = null
    /**
     * Assigned only when setUpCameraOutputs finds a qualifying camera; openCamera and
     * adjustExposure throw UninitializedPropertyAccessException if none was found.
     */
    private lateinit var cameraId: String
    private var ratioHeight: Int = 0
    private var ratioWidth: Int = 0
    /**
     * Set in setUpCameraOutputs and read by configureTransform and createCameraPreviewSession,
     * which therefore must not run first.
     */
    private lateinit var previewSize: Size
    /**
     * Single permit that openCamera holds until a device state callback fires, so closeCamera's
     * acquire waits for any open still in progress.
     */
    private val cameraOpenCloseLock = Semaphore(1)
    private var sensorOrientation = 0
    private var imageReader: ImageReader? = null
    private var flashSupported = false
    private lateinit var file: File
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    private var previewRequest: CaptureRequest? = null
    private var captureSession: CameraCaptureSession? = null
    /**
     * Also the ImageReader's maxImages, which is read only when setUpCameraOutputs creates the
     * reader; a value of 1 makes the subscriber complete the subject after the first image.
     */
    private var maxImagesToCapture = 2
    /**
     * Reader last reported by onImageAvailableListener; the posted save task acquires its image
     * later.
     */
    private var currentImageReader: ImageReader? = null
    /**
     * Public so callers can emit CAPTURE_IMAGE; as a PublishSubject it drops events sent before
     * startCameraSubscription subscribes and delivers nothing after onComplete.
     */
    val imageCaptureSubject = PublishSubject.create<CaptureAction>()
    private var textureViewListener: TextureViewListener? = null
    private val captureDisposable = CompositeDisposable()
    /**
     * -100 means no compensation value; every place that applies compensation skips the
     * CaptureRequest key while exposure holds it.
     */
    var exposure: Int = -100

    /**
     * Must be called before the first IMAGE_CAPTURED save runs, because the posted save task reads
     * this lateinit field.
     */
    fun setFile(file: File) {
        this.file = file
        Log.d(TI_TAG, "setFile: filePath: $file")
    }

    /**
     * Runs on the handler given to the reader; it only records the reader and emits the event, and
     * the image is acquired later by the subscriber's posted task.
     */
    private val onImageAvailableListener = ImageReader.OnImageAvailableListener { imageReader ->
        currentImageReader = imageReader
        val captureAction = CaptureAction.IMAGE_CAPTURED
        imageCaptureSubject.onNext(captureAction)
        Log.d(TI_TAG, " ${CameraTextureView::class.java.simpleName} " +
                "onImageAvailableListener created")
    }

    /**
     * One of the STATE_ constants; it is written by lockFocus, runPreCaptureSequence and
     * unlockFocus and by captureCallback on the handler thread.
     */
    private var state = 0

    /**
     * Measure the view and its content to determine the measured width and the measured height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The super call's result is then replaced by the raw spec sizes whatever the spec mode;
        // for example, AT_MOST 1080 measures as exactly 1080.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        )

        Log.d(TI_TAG, "onMeasure: widthMeasure: $widthMeasureSpec, heightMeasureSpec: $heightMeasureSpec")
    }

    /**
     * Stores the aspect ratio for this view and requests a new layout.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    private fun setAspectRatio(width: Int, height: Int) {
        // Zero is accepted and only negative values throw IllegalArgumentException.
        require(!(width < 0 || height < 0)) { "Size cannot be negative values." }
        ratioWidth = width
        ratioHeight = height
        requestLayout()
        Log.d(TI_TAG, "setAspectRatio: width: $width, height: $height")
    }

    /**
     * Sets up member variables related to camera.
     *
     * @param width  The width of available size for camera preview
     * @param height The height of available size for camera preview
     */
    fun setUpCameraOutputs(width: Int, height: Int, displayRotation: Int, activity: Activity) {
        // If no camera qualifies, no field is assigned and cameraId stays uninitialized; a
        // NullPointerException from the camera service is reported to the listener through
        // showCameraError.
        val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // The loop stops at the first back or external camera with a stream map, which sets
            // the reader, previewSize and cameraId.
            for (cameraId in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)

                // Front facing cameras are skipped.
                val cameraDirection = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (cameraDirection != null &&
                        cameraDirection == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue
                }

                val map = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                ) ?: continue

                // For still image captures, we use the largest available size.
                val largest = Collections.max(
                        Arrays.asList(*map.getOutputSizes(ImageFormat.JPEG)),
                        CompareSizesByArea()
                )
                // Closes the reader from an earlier call before replacing it.
                imageReader?.close()
                // The reader holds at most maxImagesToCapture images, and its listener runs on
                // backgroundHandler, so startBackgroundThread has to run before this call for
                // image callbacks to use that thread.
                imageReader = ImageReader.newInstance(
                        largest.width ,
                        largest.height ,
                        ImageFormat.JPEG, maxImagesToCapture
                )
                imageReader?.setOnImageAvailableListener(onImageAvailableListener,
                        backgroundHandler)

                // Find out if we need to swap dimension to get the preview size relative to sensor
                // coordinate.
                sensorOrientation =
                        characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
                // Must follow the sensorOrientation assignment above, since areDimensionsSwapped
                // reads that field.
                val swappedDimensions = areDimensionsSwapped(displayRotation)

                val displaySize = Point()
                activity.windowManager?.defaultDisplay?.getSize(displaySize)

                // Example: a 1080x1920 area with swapped dimensions becomes 1920x1080, and a
                // 1080x2340 display becomes a 2340x1080 cap, which the checks below cut to
                // 1920x1080.
                val rotatedPreviewWidth = if (swappedDimensions) height else width
                val rotatedPreviewHeight = if (swappedDimensions) width else height
                var maxPreviewWidth = if (swappedDimensions) displaySize.y else displaySize.x
                var maxPreviewHeight = if (swappedDimensions) displaySize.x else displaySize.y

                if (maxPreviewWidth > MAX_PREVIEW_WIDTH) maxPreviewWidth = MAX_PREVIEW_WIDTH
                if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) maxPreviewHeight = MAX_PREVIEW_HEIGHT

                // The largest JPEG size sets the aspect, so the preview frames match the still's
                // framing.
                previewSize = chooseOptimalSize(
                        map.getOutputSizes(SurfaceTexture::class.java),
                        rotatedPreviewWidth, rotatedPreviewHeight,
                        maxPreviewWidth, maxPreviewHeight,
                        largest)

                // We fit the aspect ratio of TextureView to the size of preview we picked.
                Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                        "setUpCameraOutput(): set preview size height: ${previewSize.height}, width: ${previewSize.width}")
                // Stores the ratio and requests a layout; the listener receives the same width and
                // height.
                this.setAspectRatio(
                        previewSize.width, previewSize.height)
                textureViewListener?.setTextureAspectRatio(previewSize.width, previewSize.height)

                // Check if the flash is supported.
                flashSupported =
                        characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true

                // The loop variable shadows the field, so this qualifier is what stores the
                // choice.
                this.cameraId = cameraId

                Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                        "setUpCameraOutputs(), isFlashSupported :$flashSupported")
                // Only the first qualifying camera is used.
                break

            }
        } catch (e: CameraAccessException) {
            // An access error is only logged; fields assigned earlier in the iteration keep their
            // new values.
            Log.e(TI_TAG, e.toString(), e)
        } catch (e: NullPointerException) {
            // The NullPointerException path is the only one that tells the listener.
            textureViewListener?.showCameraError()
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "setUpCameraOutputs(), NPE :$e")
        }

    }

    /**
     * Determines if the dimensions are swapped given the phone's current rotation.
     *
     * @param displayRotation The current rotation of the display
     *
     * @return true if the dimensions are swapped, false otherwise.
     */
    private fun areDimensionsSwapped(displayRotation: Int): Boolean {
        // True for ROTATION_0 or ROTATION_180 with sensor orientation 0 or 180, and for
        // ROTATION_90 or ROTATION_270 with sensor orientation 90 or 270; for example, ROTATION_90
        // with a 90 sensor returns true. Every other pairing, and any unknown rotation, returns
        // false.
        var swappedDimensions = false
        when (displayRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedDimensions = true
                }
            }
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedDimensions = true
                }
            }

            else -> Log.e(TI_TAG, "Display rotation is invalid: $displayRotation")
        }
        Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                "areDimensionsSwapped(), swappedDimensions :$swappedDimensions")
        return swappedDimensions
    }

    /**
     * Configures the necessary [Matrix] transformation to this view. This method
     * should be called after the camera preview size is determined in setUpCameraOutputs and also
     * the size of this view is fixed.
     *
     * @param viewWidth  The width of this view
     * @param viewHeight The height of this view
     */
    fun configureTransform(viewWidth: Int, viewHeight: Int, rotation: Int) {
        // For ROTATION_0 the matrix stays identity, so buffers are shown unscaled into the view.
        val matrix = Matrix()

        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        // The buffer rectangle has the preview's width and height exchanged so that it matches the
        // sideways sensor frame.
        val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()

        // Centers the buffer on the view, maps the view onto it, and then scales so the buffer
        // covers the view. Example: a 2340x1080 view and a 1440x1080 preview give scale max(1080 /
        // 1080, 2340 / 1440) = 1.625.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            val scale = Math.max(
                    viewHeight.toFloat() / previewSize.height,
                    viewWidth.toFloat() / previewSize.width)
            matrix.postScale(scale, scale, centerX, centerY)
            // 90 * (rotation - 2) gives -90 degrees for ROTATION_90 (value 1) and 90 degrees for
            // ROTATION_270 (value 3).
            matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
        } else if (Surface.ROTATION_180 == rotation) {
            // Upside down needs only a half turn, with no scaling.
            matrix.postRotate(180f, centerX, centerY)
        }
        // The matrix replaces any earlier transform, so this must be recalled whenever the view
        // size or rotation changes.
        setTransform(matrix)
        Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                "configureTransform(), viewWidth :$viewWidth, viewHeight: $viewHeight, matrix: $matrix")
    }

    /**
     * Opens the camera selected in setUpCameraOutputs.
     */
    @SuppressLint("MissingPermission")
    fun openCamera(manager: CameraManager) {

        try {
            // The single permit stays taken until a device state callback releases it, or until
            // opening fails. A wait longer than 2.5 s throws RuntimeException.
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                        "openCamera(), timeout happened throwing RTE")
                throw RuntimeException("Time out waiting to lock camera opening.")
            }
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "openCamera(), calling manager.openCamera()")
            // The result arrives asynchronously on stateCallback, and that callback releases the
            // permit taken above.
            manager.openCamera(cameraId, stateCallback, backgroundHandler)
        } catch (e: CameraAccessException) {
            // No state callback follows a failed open call, so the permit is returned here.
            cameraOpenCloseLock.release()
            Log.e(TI_TAG, e.toString(), e)
        } catch (e: InterruptedException) {
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "openCamera(), InterruptedException: ${e.message}")
            // The interruption came while waiting in tryAcquire, so no permit was taken and none
            // is released.
            throw RuntimeException("Interrupted while trying to lock camera opening.", e)
        }
    }

    /**
     * [CameraDevice.StateCallback] is called when [CameraDevice] changes its status
     */
    private val stateCallback = object : CameraDevice.StateCallback() {

        // Releases the permit first so closeCamera can proceed, then stores the device that
        // createCameraPreviewSession reads.
        override fun onOpened(currentCameraDevice: CameraDevice) {
            cameraOpenCloseLock.release()
            cameraDevice = currentCameraDevice
            createCameraPreviewSession()
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "stateCallBack: onOpened")
        }

        // The device is closed and cleared, so later session and still-capture code returns early
        // on the null device.
        override fun onDisconnected(currentCameraDevice: CameraDevice) {
            cameraOpenCloseLock.release()
            currentCameraDevice.close()
            cameraDevice = null
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "stateCallBack: onDisconnected")
        }

        override fun onError(cameraDevice: CameraDevice, error: Int) {
            // The error code is not inspected and every error is handled as a disconnect.
            onDisconnected(cameraDevice)
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "stateCallBack: onError")
        }

    }

    /**
     * Creates a new [CameraCaptureSession] for camera preview.
     * */
    private fun createCameraPreviewSession() {
        try {
            // The local copy shadows the field; if the device is already closed, nothing happens.
            val cameraDevice = cameraDevice ?: return

            // This is the mOutput surface we need to start preview.
            val texture = surfaceTexture
            // Gives the texture the chosen preview size; the view's surface texture must already
            // exist when the device opens.
            texture.setDefaultBufferSize(previewSize.width, previewSize.height)
            // Wraps the same texture so that camera frames reach this view.
            val surface = Surface(surfaceTexture)

            // We set up a CaptureRequest.Builder with the output Surface.
            previewRequestBuilder = cameraDevice.createCaptureRequest(
                    CameraDevice.TEMPLATE_PREVIEW
            )
            // Only the preview surface is a repeating target; the reader surface joins the session
            // below but is targeted only by the still request.
            previewRequestBuilder?.addTarget(surface)

            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "createCameraPreviewSession(), state: $state")

            // Here, we create a CameraCaptureSession for camera preview.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader?.surface),
                    object : CameraCaptureSession.StateCallback() {

                        // With a null handler, the session callbacks use the looper of the thread
                        // that called createCaptureSession, which is the thread running onOpened.
                        override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                            // The camera is already closed
                            if (this@CameraTextureView.cameraDevice == null) {
                                // The device was closed while the session was being configured, so
                                // the session is not stored.
                                return
                            }

                            // When the session is ready, we start displaying the preview.
                            captureSession = cameraCaptureSession
                            try {
                                Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                        "createCameraPreviewSession(), createCaptureSession() onConfigured")
                                // Auto focus should be continuous for camera preview.
                                previewRequestBuilder?.set(
                                        CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                                )

                                // Must come before build so that the stored previewRequest
                                // contains the flash settings.
                                turnOffFlash()

                                // Finally, we start displaying the camera preview.
                                previewRequest = previewRequestBuilder?.build() ?: return
                                // previewRequest is kept unchanged so unlockFocus can resume it;
                                // its results reach captureCallback, which ignores them in
                                // STATE_PREVIEW.
                                captureSession?.setRepeatingRequest(
                                        previewRequest!!,
                                        captureCallback, backgroundHandler

                                )
                            } catch (e: CameraAccessException) {
                                Log.e(TI_TAG, e.toString(), e)

                            }

                        }

                        // A failed configuration is only logged, and no preview or capture session
                        // exists afterwards.
                        override fun onConfigureFailed(session: CameraCaptureSession) {
                            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                    "createCameraPreviewSession(), createCaptureSession() onConfigureFailed()")

                        }
                    }, null
            )
        } catch (e: CameraAccessException) {
            Log.e(TI_TAG, e.toString(), e)
        }
    }

    /**
     * Maps progress 0 to 100 linearly onto the device's AE compensation range, or onto -2 to 2 if
     * the key is absent. Example: with range -12 to 12 and progress 75, the result is -12 + 24 *
     * 0.75 = 6. With progress 33, it is -12 + 7.92 = -4.08, which toInt truncates toward zero to
     * -4.
     */
    fun adjustExposure(progress: Int, activity: Activity) {
        val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)
        val range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
                ?: Range<Int>(-2,2)
        val min = range.lower.toFloat()
        val max = range.upper
        val dif = max - range.lower
        val ratio = progress/100.0f
        val result = min + (dif * ratio)
        // Stored so that captureStillPicture reuses the same compensation.
        exposure = result.toInt()
        if (exposure != -100) {
            previewRequestBuilder?.set(
                    CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                    exposure
            )
        }
        // Reissues the repeating request from the live builder so the change takes effect at once;
        // it does nothing before a session exists.
        previewRequestBuilder?.let { requestBuilder ->
            captureSession?.setRepeatingRequest(
                    requestBuilder.build(),
                    captureCallback,
                    backgroundHandler
            )
        }
    }

    /**
     * Applies a value that is already in device compensation units without range mapping. Passing
     * -100 stores it but leaves whatever compensation the builder already holds.
     */
    fun adjustExposure(currentExposure: Int) {
        exposure = currentExposure
        if (exposure != -100) {
            previewRequestBuilder?.set(
                    CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                    currentExposure
            )
        }
        previewRequestBuilder?.let { requestBuilder ->
            captureSession?.setRepeatingRequest(
                    requestBuilder.build(),
                    captureCallback,
                    backgroundHandler
            )
        }
    }

    /**
     * Lock the focus as the first step for a still image capture.
     */
    private fun lockFocus() {
        // The repeating preview request also reports to captureCallback, so preview results that
        // arrive after the state change are processed as lock results too.
        try {
            // This is how to tell the camera to lock focus.
            state = STATE_WAITING_LOCK
            // The START trigger stays in previewRequestBuilder until unlockFocus overwrites it
            // with CANCEL, so requests built from the builder in the meantime also carry it.
            previewRequestBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START)
            // Tell #captureCallback to wait for the lock.
            previewRequestBuilder?.let { requestBuilder ->
                captureSession?.capture(requestBuilder.build(), captureCallback,
                        backgroundHandler)
            }
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "lockFocus(), state: $state")
        } catch (e: CameraAccessException) {
            Log.e(TI_TAG, e.toString(), e)
        }
    }

    /**
     * Unlock the focus. This method should be called when still image capture sequence is
     * finished.
     */
    private fun unlockFocus() {
        // Sends one CANCEL request and then resumes previewRequest, which was built in
        // onConfigured before any trigger was set, so the resumed preview carries no trigger.
        try {
            // Reset the auto-focus trigger
            previewRequestBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_CANCEL)
            turnOffFlash()
            previewRequestBuilder?.let { requestBuilder ->
                captureSession?.capture(requestBuilder.build(), captureCallback,
                        backgroundHandler)
            }
            // After this, the camera will go back to the normal state of preview.
            state = STATE_PREVIEW
            previewRequest?.let { request ->
                captureSession?.setRepeatingRequest(request, captureCallback,
                        backgroundHandler)
            }
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "unlockFocus(), state: $state")
        } catch (e: CameraAccessException) {
            Log.e(TI_TAG, e.toString(), e)
        }
    }

    /**
     * Run the precapture sequence for capturing a still image. This method should be called when
     * we get a response in [captureCallback] from [lockFocus].
     */
    private fun runPreCaptureSequence() {
        // Called from capturePicture when AE has not converged, and again from process each time
        // AE reports SEARCHING while in STATE_WAITING_PRECAPTURE; each call sends a new single
        // request.
        try {
            // This is how to tell the camera to trigger.
            state = STATE_WAITING_PRECAPTURE
            previewRequestBuilder?.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START)
            // Tell #captureCallback to wait for the precapture sequence to be set.
            previewRequestBuilder?.let { requestBuilder ->
                captureSession?.capture(
                        requestBuilder.build(), captureCallback,
                        backgroundHandler
                )
            }
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "runPreCaptureSequence(), state: $state")
        } catch (e: CameraAccessException) {
            Log.e(TI_TAG, e.toString(), e)

        }

    }

    /**
     * Capture a still picture. This method should be called when we get a response in
     * [captureCallback] from both [lockFocus].
     */
    private fun captureStillPicture() {
        try {
            val cameraDevice = cameraDevice ?: return
            // The rotation is fixed, so the JPEG orientation is (ORIENTATIONS[ROTATION_90] +
            // sensorOrientation + 270) % 360; with a table value of 0 and a 90 sensor this is (0 +
            // 90 + 270) % 360 = 0, and with a 270 sensor it is 180.
            val rotation = Surface.ROTATION_90
            //TODO Need to verify this rotation based on auto rotation's incidence
            val reader = imageReader
                    ?: return

            // Returns without emitting anything, so state stays STATE_PICTURE_TAKEN until
            // something calls unlockFocus.
            val surface = reader.surface ?: return
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "captureStillPicture(), state: $state")

            // This is the CaptureRequest.Builder that we use to take a picture.
            val captureBuilder = cameraDevice.createCaptureRequest(
                    CameraDevice.TEMPLATE_STILL_CAPTURE
            ).apply {
                // Only the reader is targeted, so this frame goes to the JPEG file and not to the
                // preview.
                addTarget(surface)

                // Use the same AE and AF modes as the preview.
                set(CaptureRequest.JPEG_ORIENTATION,
                        (ORIENTATIONS.get(rotation) + sensorOrientation + 270) % 360)
                set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )
                turnOffFlash()
                // Compensation from adjustExposure is copied to the still only when it has been
                // set.
                if (exposure != -100) {
                    set(
                            CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                            exposure
                    )
                }
            }

            // This listener is notified when a single-image capture is complete.
            val captureCallback = object : CameraCaptureSession.CaptureCallback() {

                // This local callback hides the member captureCallback, so the still capture's own
                // results never reach process(). Completion only emits SAVE_IMAGE, on which the
                // subscriber unlocks focus.
                override fun onCaptureCompleted(
                        session: CameraCaptureSession,
                        request: CaptureRequest,
                        result: TotalCaptureResult
                ) {
                    Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                            "captureStillPicture(), captureCallBack.onCaptureCompleted(), state: $state")
                    val captureAction = CaptureAction.SAVE_IMAGE
                    imageCaptureSubject.onNext(captureAction)
                }
            }
            val cameraCaptureRequest = captureBuilder.build()
            // With no session, nothing is captured or emitted.
            captureSession?.let { session ->
                Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                        "captureStillPicture(), state: $state ")
                session.capture(
                        cameraCaptureRequest, captureCallback, backgroundHandler
                )

            }
        } catch (e: Throwable) {
            Log.e(TI_TAG, e.toString(), e)
            // Any failure, including a runtime one, emits UNLOCK_FOCUS so the subscriber returns
            // the camera to preview.
            imageCaptureSubject.onNext(CaptureAction.UNLOCK_FOCUS)
        }

    }

    /**
     * A [CameraCaptureSession.CaptureCallback] that handles events related to JPEG capture.
     */
    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {

        // Runs for both the partial and the total results of every request sent with this
        // callback, including each repeating preview frame.
        private fun process(result: CaptureResult) {
            when (state) {
                STATE_PREVIEW -> {
                    // We have nothing to do when the camera preview is working normally.
                }
                STATE_WAITING_LOCK -> {

                    Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                            "captureCallBack: State waiting lock, calling capturePicture()")


                    // Decides between capturing at once, running precapture, or waiting for
                    // another result.
                    capturePicture(result)

                }
                STATE_WAITING_PRECAPTURE -> {

                    val aeState =result.get(CaptureResult.CONTROL_AE_STATE)
                    Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                        "captureCallBack: State waiting precapture: ae state: $aeState")

                    // A null state, or PRECAPTURE, FLASH_REQUIRED or CONVERGED, moves on to
                    // waiting for precapture to finish; the FLASH_REQUIRED constant comes from
                    // CameraMetadata, so reading it through CaptureRequest gives the same value.
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED ||
                            aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        state = STATE_WAITING_NON_PRECAPTURE
                        Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                "captureCallBack: State waiting precapture: ae state: $aeState, setting state to STATE_WAITING_NON_PRECAPTURE")
                    }

                    // SEARCHING triggers precapture again; any other AE state keeps waiting for
                    // the next result.
                    if (aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_SEARCHING) {

                        Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                "captureCallBack: State waiting precapture: ae state: $aeState, calling runPreCapture()")
                        runPreCaptureSequence()
                    }
                }
                STATE_WAITING_NON_PRECAPTURE -> {
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                        "captureCallBack: State waiting non precapture, aestate: $aeState")
                    // Any state other than PRECAPTURE, or no state at all, takes the still. The
                    // state changes first so that later results cannot start a second capture.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        state = STATE_PICTURE_TAKEN
                        Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                "captureCallBack: State waiting non precapture, state: $state aestate: $aeState, calling captureStillPicture()")

                        captureStillPicture()
                    }

                }
            }
        }

        // A null AF state captures at once; a locked or inactive AF state checks AE; otherwise, if
        // the AF mode is AUTO, it captures. Any other case, such as a scan in continuous mode,
        // waits for the next result.
        private fun capturePicture(result: CaptureResult) {
            val afState = result.get(CaptureResult.CONTROL_AF_STATE)
            if (afState == null) {
                state = STATE_PICTURE_TAKEN
                Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                        "capturePicture: afstate: $afState, calling captureStillPicture()")
                captureStillPicture()
            } else if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                    afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED ||
                    afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                // CONTROL_AE_STATE can be null on some devices
                val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                // A null AE state is treated like CONVERGED, so devices that do not report AE skip
                // precapture.
                if (aeState != null && aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                    Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                            "capturePicture(): afState is focus locked or not focus locked, aestate: $aeState, calling runPreCaptureSequence()")
                    runPreCaptureSequence()
                } else {
                    state = STATE_PICTURE_TAKEN
                    Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                            "capturePicture(): afState is focus locked or not focus locked, aestate: $aeState is null or converged, calling captureStillPicture()")
                    captureStillPicture()
                }
            } else if (result.get(CaptureResult.CONTROL_AF_MODE) == CaptureResult.CONTROL_AF_MODE_AUTO) {
                state = STATE_PICTURE_TAKEN
                Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                        "capturePicture(): afState is mode auto, calling captureStillPicture()")
                captureStillPicture()
            }

        }

        override fun onCaptureProgressed(
                session: CameraCaptureSession,
                request: CaptureRequest,
                partialResult: CaptureResult
        ) {
            // A partial result that lacks a key returns null for it, and process then takes that
            // key's null branch.
            process(partialResult)
        }

        override fun onCaptureCompleted(
                session: CameraCaptureSession,
                request: CaptureRequest,
                result: TotalCaptureResult
        ) {
            process(result)
        }
    }

    /**
     * Closes the current [CameraDevice].
     */
    fun closeCamera() {
        // acquire has no timeout, so this blocks until any pending open has reached its state
        // callback. The reader is cleared as well, so setUpCameraOutputs must run again before a
        // reopened camera can take stills.
        try {
            cameraOpenCloseLock.acquire()

            captureSession?.close()
            captureSession = null
            cameraDevice?.close()
            cameraDevice = null
            imageReader?.close()
            imageReader = null
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "closeCamera(), state: $state")
        } catch (e: InterruptedException) {
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "close(), InterruptedException(), error: ${e.message} state: $state")
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "closeCamera(), release cameraOpenCloseLock, state: $state")
            // Runs on every exit from the try, including the interrupted one.
            cameraOpenCloseLock.release()
        }
    }
    /**
     * Starts background thread and it's [Handler]
     * */
    fun startBackgroundThread() {
        // The thread is started before its looper is read on the next line.
        backgroundThread = HandlerThread("CameraBackground").also { it.start() }
        backgroundHandler = Handler(backgroundThread?.looper)

    }

    /**
     * We start the camera subscription once we get the image available
     *
     * */
    fun startCameraSubscription() {
        // AndroidSchedulers.from needs a non-null looper, so startBackgroundThread must run first.
        // The local disposable shadows the field and is added to it at the end.
        val captureDisposable = imageCaptureSubject
                .observeOn(AndroidSchedulers.from(backgroundHandler?.looper))
                .subscribe { captureAction ->
                    if (Looper.myLooper() == null) {
                        Looper.prepare()
                    }
                    when (captureAction) {
                        CaptureAction.CAPTURE_IMAGE -> {
                            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                    "startCameraSubscription(), CaptureAction: $captureAction, lockFocus() called")

                            lockFocus()
                        }
                        CaptureAction.IMAGE_CAPTURED -> {
                            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                    "startCameraSubscription(), CaptureAction: $captureAction, calling saveImage()")

                            // Posting queues the save on the same handler thread, so it runs after
                            // this event handler returns; acquireLatestImage takes the newest
                            // image and discards older queued ones.
                            backgroundHandler?.post (object:Runnable {
                                override fun run() {
                                    saveImage(currentImageReader?.acquireLatestImage(), file)
                                }
                            })
                            // Completing the subject drops every later event, such as a following
                            // SAVE_IMAGE, so this subscriber will not unlock focus again.
                            if (maxImagesToCapture == 1) {
                                imageCaptureSubject.onComplete()
                                Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                        "startCameraSubscription(), CaptureAction: $captureAction, capture Completed with max images = 1")

                            }
                        }

                        CaptureAction.SAVE_IMAGE -> {

                            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                    "startCameraSubscription(), CaptureAction: $captureAction")
                            // The still request has completed, so the AF trigger is cancelled and
                            // preview resumes.
                            unlockFocus()

                        }

                        CaptureAction.UNLOCK_FOCUS -> {
                            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                                    "startCameraSubscription(), CaptureAction: $captureAction, calling unlockFocus()")
                            // Emitted by captureStillPicture after a failure, so that the state
                            // machine is not left in STATE_PICTURE_TAKEN.
                            unlockFocus()
                        }

                        else -> {
                        }

                    }

        }

        // Lets disposeCameraSubscriptions cancel it; a CompositeDisposable that is already
        // disposed disposes anything added later at once.
        captureDisposable.addTo(this.captureDisposable)
    }

    /**
     * Does nothing when the camera reports no flash. Otherwise it sets AE mode ON and flash OFF on
     * the preview builder, which affects only requests built afterwards.
     */
    private fun turnOffFlash() {
        if (flashSupported) {
            Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                    "turnOffFlash(), state: $state, isFlashSupported: $flashSupported")
            previewRequestBuilder?.set(
                    CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON
            )
            previewRequestBuilder?.set(
                    CaptureRequest.FLASH_MODE,
                    CaptureRequest.FLASH_MODE_OFF
            )
        }
    }

    /**
     * Stops the background thread and its [Handler].
     */
    fun stopBackgroundThread() {
        // quitSafely lets messages already due, such as a pending save task, run before the looper
        // stops, and join waits for that to finish.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            // If interrupted, both fields keep their old values.
            Log.e(TI_TAG, e.toString(), e)
        }
    }

    fun setTextureViewListener(textureViewListener: TextureViewListener) {
        Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                "setTextureViewListener()")
        this.textureViewListener = textureViewListener
    }

    /**
     * The reader's capacity changes only at the next setUpCameraOutputs, but the subscriber's
     * check for 1 reads this value live.
     */
    fun setMaximumImagesToCapture(noOfImages: Int) {
        Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                "setMaxImageToCapture(), noOfImages: $noOfImages")
        this.maxImagesToCapture = noOfImages

    }

    fun disposeCameraSubscriptions() {
        Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                "disposeCameraSubscriptions()")
        // After this, startCameraSubscription's new subscription is disposed as soon as it is
        // added.
        captureDisposable.dispose()
    }

    /**
     * Saves a JPEG [Image] into the specified [File].
     */
    private fun saveImage(image: Image?, file: File) {
        Log.d(TI_TAG, "${CameraTextureView::class.java.simpleName} " +
                "saveImage(), file: $file")

        // acquireLatestImage returns null when no image is queued; the save is then skipped and
        // the listener is not told.
        if (image != null) {
            // A JPEG image has a single plane that holds the compressed bytes.
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            // The bytes are decoded to a Bitmap and compressed again at quality 100 below, so the
            // file holds a re-encoded JPEG.
            var bitmapImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

            val dst = ByteBuffer.allocate(bitmapImage.getByteCount())
            bitmapImage.copyPixelsToBuffer(dst)

            var output: FileOutputStream? = null
            try {
                // Both listener calls run on the background handler thread.
                textureViewListener?.flashViewAfterCapture()
                output = FileOutputStream(file)
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, output)
                output.close()
                textureViewListener?.captureImageCompleted(file)

            } catch (e: IOException) {
                Log.e("ImageSaver", e.toString(), e)
            } finally {
                // The image is closed in every case so the reader can hand out new images, since
                // it holds only maxImagesToCapture at a time.
                image.close()
            }
        }

    }
}

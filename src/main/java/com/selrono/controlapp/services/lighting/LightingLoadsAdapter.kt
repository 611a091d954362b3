/*
 * Binds lighting loads to RecyclerView rows and sends their touch input to a
 * LightingLoadsPresenter. onCreateViewHolder picks a simple on-image row on legacy panels and a
 * decoded on/off image row elsewhere. Each holder's bind shows or hides the dimmer, switch and
 * swipe-option controls by load type and lock status. open and close swap one set of click
 * listeners for the other and write the state back to the item's isSlidingMenuOpen flag. context
 * must be set in onCreateViewHolder before the lazy gradient is first read, because the gradient
 * resolves its colors from it.
 */
package com.selrono.controlapp.services.lighting

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.common.RecyclerAdapter
import com.selrono.controlapp.services.lighting.trueimage.TrueImageView
import com.selrono.controlapp.settings.devicesettings.DeviceModel
import com.selrono.controlapp.view.SlidingHolder
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantEntities
import com.selrono.effects.ReducedDepthTransformation
import com.selrono.elements.presenters.lighting.LightingLoadViewHolderView
import com.selrono.elements.presenters.lighting.LightingLoadsPresenter
import com.selrono.elements.utillities.ThemeUtils
import com.selrono.style.text.SavantFont
import com.selrono.style.text.SavantFontTextView
import com.selrono.trueimage.TrueImageDecoder
import com.selrono.uielements.progressbars.SavantSeekBar
import com.squareup.picasso.Picasso
import java.io.File
import kotlin.LazyThreadSafetyMode
import savant.savantmvp.model.environmental.lighting.LightingLoad
import savant.savantmvp.model.environmental.lighting.WhiteTemperature
import savant.savantmvp.model.environmental.lighting.convertHSVToRGB

class LightingLoadsAdapter(
        private val screenDensity: Float,
        private val screenHeight: Int,
        private val screenWidth: Int) : RecyclerAdapter<LightingLoadsAdapter.LightingLoadViewHolder>() {

    /**
     * Vertical gradient from transparent to two theme shades, shared by every image holder's
     * decoder. It reads context, so its first access must come after onCreateViewHolder assigns
     * it. NONE means no locking, so it is only read from the thread that creates holders.
     */
    private val gradient by lazy(LazyThreadSafetyMode.NONE) {
        LinearGradient(0f, 0f, 0f, 1f, intArrayOf(
                ContextCompat.getColor(context, android.R.color.transparent),
                ContextCompat.getColor(context, R.color.color05shade04),
                ContextCompat.getColor(context, R.color.color05shade02)
        ), floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP)
    }

    /**
     * Taken from the parent in each onCreateViewHolder call, before any holder or the gradient
     * needs it.
     */
    lateinit var context: Context

    /**
     * Recomputed on every read, so it follows the current orientation and itemCount at bind time.
     */
    val screenMargin: Int
        get() {
            return addLandscapeViewMargin()
        }

    /**
     * Read once when the adapter is built, so a later demo-mode change does not affect the visible
     * options.
     */
    private var isDemoMode = Savant.control.isDemoMode

    /**
     * Reserves top and bottom space, treats the height left over as a width, and returns half the
     * leftover screen width divided by density. Legacy landscape at density 2, height 800 and
     * width 1280: the remaining height is 800-2-100=698, giving (1280-698)/4=145, halved by shr 1
     * to 72. Non-legacy landscape with at most three items at density 2, height 1200 and width
     * 1920: the remaining height is 380, giving (1920-380)/4=385. Every other case returns 0.
     */
    private fun addLandscapeViewMargin(): Int {
        val topSpace: Float
        val bottomSpace: Float
        if (Control.isLandscape() && DeviceModel.isLegacyPanel()) {
            topSpace = screenDensity
            bottomSpace = 50 * screenDensity
        } else if (Control.isLandscape() && itemCount <= 3) {
            topSpace = 250 * screenDensity
            bottomSpace = 160 * screenDensity
        } else {
            return 0
        }

        val remainingSpace = 1 * (screenHeight - topSpace - bottomSpace)
        val sidesLandscapeMargin = ((screenWidth - remainingSpace) / (2 * screenDensity)).toInt()
        val screenMargin = if (DeviceModel.isLegacyPanel()) {
            sidesLandscapeMargin shr 1
        } else {
            sidesLandscapeMargin
        }
        return screenMargin
    }

    /**
     * Closing without animation also writes isSlidingMenuOpen=false to the item, so a row scrolled
     * off screen comes back closed.
     */
    override fun onViewDetachedFromWindow(holder: LightingLoadViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.close(false)
    }

    /**
     * Inner, so it can read the adapter's screenMargin, isDemoMode and supportsTrueImageCapture.
     */
    abstract inner class LightingLoadViewHolder(itemView: View) : SlidingHolder(itemView), LightingLoadViewHolderView {

        /**
         * Set by bind. Every listener goes through data?.let, so taps before the first bind do
         * nothing.
         */
        internal var data: LightingLoadsPresenter.LightingModelMenuItem? = null
        internal var presenter: LightingLoadsPresenter? = null
        /**
         * Refreshed from the presenter on each bind that has a model, and falls back to
         * UNCONFIGURED when no presenter is set.
         */
        internal var trueImageUnlockDeviceStatus: SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus = SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNCONFIGURED

        private val trueImageContainer = itemView.findViewById<RelativeLayout>(R.id.trueImageContainer)
        val selectableLightText = itemView.findViewById<SelectableTextListItemView>(R.id.selectableLightText)
        private val topText = itemView.findViewById<SavantFontTextView>(R.id.topText)
        val arrow = itemView.findViewById<ImageView>(R.id.arrow)
        private val seekBarView: ViewGroup = itemView.findViewById(R.id.seekBarView)
        val seekBar = itemView.findViewById<SavantSeekBar>(R.id.seekBar)

        private val swipedOptions = itemView.findViewById<LinearLayout>(R.id.swipedOptions)
        private val colorControl: ImageView = swipedOptions.findViewById(R.id.colorControl)
        private val whitesControl: ImageView = swipedOptions.findViewById(R.id.whitesControl)
        private val warmGlowControl: ImageView = swipedOptions.findViewById(R.id.warmGlowControl)
        private val trueImageOptions = swipedOptions.findViewById<ImageView>(R.id.trueImageOptions)
        private val cameraOptions = swipedOptions.findViewById<ImageView>(R.id.cameraOptions)

        /**
         * holderView and slideOptions are the views SlidingHolder moves. The closed-state
         * listeners are installed up front because a new row starts closed.
         */
        init {
            holderView = itemView.findViewById(R.id.holder)
            slideOptions = itemView.findViewById(R.id.swipedOptions)

            initClickListeners()

            SavantFont.setTypeFaceFromType(selectableLightText.titleTextView, 6)
            SavantFont.setTypeFaceFromType(topText, 6)
        }

        /**
         * Applies the item's state to a possibly recycled row, so every visibility is set
         * explicitly in both directions.
         */
        override fun bind(item: LightingLoadsPresenter.LightingModelMenuItem) {
            data = item
            // Deferred with post so the saved open or closed state is applied after bind returns,
            // without animation.
            itemView.post {
                if (item.isSlidingMenuOpen) {
                    open(false)
                } else {
                    close(false)
                }
            }

            (trueImageContainer.layoutParams as ViewGroup.MarginLayoutParams).setMargins(screenMargin, 0, screenMargin, 0)

            // The margins above are applied even when the model is null, but then every control
            // keeps what the previous binding left.
            val model = item.model ?: return

            trueImageUnlockDeviceStatus = presenter?.trueImageUnlockDeviceState ?: SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNCONFIGURED

            // && binds tighter than ||, so this is true for any load that is not third-party, and
            // for third-party loads only when unlocked.
            val shouldShowTrueImage = (model.isThirdPartyLight && trueImageUnlockDeviceStatus == SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNLOCKED || !model.isThirdPartyLight)
            val showUnconfiguredTrueImage = model.isThirdPartyLight && trueImageUnlockDeviceStatus == SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNCONFIGURED || !model.isThirdPartyLight
            val showColorButton = model.isSmartBulb || model.isDimmer || model.isDMX
            // Camera capture is offered only outside demo mode, only on API 21 or later, only
            // while the load has no image yet, and third-party loads must also be unlocked.
            val showCameraOptions = !isDemoMode && (model.isSavantLoad || model.isThirdPartyLight && trueImageUnlockDeviceStatus == SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNLOCKED) && !model.hasImage && supportsTrueImageCapture()
            val showTrueImageOptions = !isDemoMode && model.hasImage && (shouldShowTrueImage || showUnconfiguredTrueImage)

            selectableLightText.visibility = if (model.isSwitch) View.VISIBLE else View.GONE
            seekBarView.visibility = if (showColorButton) View.VISIBLE else View.GONE
            // The cast requires the model's entity to be a LightEntity, otherwise Kotlin throws
            // ClassCastException.
            topText.text = if (showColorButton) (model.entity as SavantEntities.LightEntity).label else ""
            // Brightness scales to slider steps, so 0.42 becomes 42.
            seekBar.progress = if (showColorButton) (model.brightness * 100).toInt() else 0
            // Dimmable loads show their label above the slider and clear the switch row. Switch
            // loads show the label and on state in the switch row instead.
            selectableLightText.isChecked = if (showColorButton) false else model.isOn
            selectableLightText.setTitle(if (showColorButton) "" else (model.entity as SavantEntities.LightEntity).label)
            // Read as isSmartBulb || (isDMX && !isDMXTunableWhitesOnly).
            colorControl.visibility = if (model.isSmartBulb || model.isDMX && !model.isDMXTunableWhitesOnly) View.VISIBLE else View.GONE
            whitesControl.visibility = if (model.isSmartBulb ||  model.is0to10 && model.is0to10Dual || model.isDMX) View.VISIBLE else View.GONE
            warmGlowControl.visibility = if (!model.isDMX || model.isDMXTunableWhitesOnly) View.GONE else View.VISIBLE
            trueImageOptions.visibility = if (showTrueImageOptions) View.VISIBLE else View.GONE
            cameraOptions.visibility = if (showCameraOptions) View.VISIBLE else View.GONE
            // The arrow appears only for the listed load types and only when at least one option
            // button is visible. canSlide then follows the arrow.
            arrow.visibility = if ((model.isSmartBulb || model.isSavantLoad || model.isThirdPartyLight || model.isDMX) && (trueImageOptions.visibility == View.VISIBLE || colorControl.visibility == View.VISIBLE || cameraOptions.visibility == View.VISIBLE || whitesControl.visibility == View.VISIBLE || warmGlowControl.visibility == View.VISIBLE)) View.VISIBLE else View.GONE

            // Cleared first so a recycled row never keeps the previous load's tint when the branch
            // below does not apply.
            ThemeUtils.clearProgressBarTint(seekBar)

            canSlide = arrow.visibility == View.VISIBLE

            // Tints the slider only for loads without on and off images. Dual 0-10V loads use
            // their Kelvin value, and others use hue and saturation at full value.
            if ((showColorButton || (model.is0to10 && model.is0to10Dual)) &&
                    model.onImageFile == null && model.offImageFile == null) {
                if (model.is0to10Dual) {
                    val rgbw = WhiteTemperature.convertKelvinToHSRGBW(model.kelvin)
                    ThemeUtils.setProgressBarTint(seekBar,
                            Color.rgb(rgbw.r, rgbw.g, rgbw.b))
                } else {
                    val rgb = convertHSVToRGB(model.hue, model.saturation, 1f)
                    ThemeUtils.setProgressBarTint(seekBar,
                            Color.rgb(rgb[0], rgb[1], rgb[2]))
                }
            }
        }

        /**
         * The row's own switch, container and seek-bar touch listeners are removed while the
         * options are showing. The seek-bar change listener stays attached.
         */
        override fun open(animate: Boolean) {
            super.open(animate)
            clearListeners()
            initOptionsListeners()
            arrow.isSelected = true
            data?.isSlidingMenuOpen = true
        }

        /**
         * Listeners are swapped and the item is marked closed before SlidingHolder animates the
         * row back.
         */
        override fun close(animate: Boolean) {
            clearOptionsListeners()
            initClickListeners()
            arrow.isSelected = false
            data?.isSlidingMenuOpen = false
            super.close(animate)
        }

        /**
         * Installs the closed-state handlers. This runs again on every close because open removes
         * several of them.
         */
        private fun initClickListeners() {
            selectableLightText.setOnButtonChangedListener { buttonView, _ ->
                data?.let { item ->
                    presenter?.onSwitchStatusChanged(item, buttonView.isChecked)
                    updateColor()
                }
            }

            // A tap anywhere on the image area toggles the switch, and the slider then jumps to
            // the brightness returned by onToggle times 100.
            trueImageContainer.setOnClickListener {
                data?.let { item ->
                    selectableLightText.toggle()
                    presenter?.let { presenter ->
                        seekBar.progress = (presenter.onToggle(item) * 100).toInt()
                    }
                    updateColor()
                }
            }

            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{

                // arrow.isSelected tracks the open state, so dragging the slider closes an open
                // options panel.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    data?.let { item ->
                        presenter?.onInteractionStarted(item)
                        if (arrow.isSelected) {
                            close(true)
                        }
                    }

                }

                // Only user drags reach the presenter. Setting progress in bind or in a toggle
                // lands here with fromUser false and only refreshes the color.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    data?.let { item ->
                        if (fromUser) {
                            presenter?.onBrightnessChanged(item, progress)
                        }
                        updateColor()
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    data?.let { item ->
                        presenter?.onInteractionStopped(item)
                        updateColor()
                    }
                }

            })

            // Opening swaps this handler for one that closes.
            arrow.setOnClickListener { open(true) }

            disableTouchTheft(seekBar)
        }

        open fun updateColor() {
            // Default no-op
        }

        /**
         * Each option forwards the item to the presenter and marks it closed without animating the
         * row shut, so the next bind of the item restores it closed.
         */
        private fun initOptionsListeners() {
            arrow.setOnClickListener { close(true) }
            trueImageOptions.setOnClickListener {
                data?.let {
                    presenter?.onOptionsClicked(it)
                    data?.isSlidingMenuOpen = false
                }
            }
            colorControl.setOnClickListener {
                data?.let {
                    presenter?.onColorButtonClicked(it)
                    data?.isSlidingMenuOpen = false
                }
            }
            cameraOptions.setOnClickListener {
                data?.let {
                    presenter?.onCameraOptionsClicked(it)
                    data?.isSlidingMenuOpen = false
                }
            }
            whitesControl.setOnClickListener {
                data?.let {
                    presenter?.onWhitesButtonClicked(it)
                    data?.isSlidingMenuOpen = false
                }
            }

            warmGlowControl.setOnClickListener {
                data?.let {
                    presenter?.onWarmGlowButtonClicked(it)
                    data?.isSlidingMenuOpen = false
                }
            }
        }

        private fun clearListeners() {
            selectableLightText.setOnButtonChangedListener(null)
            trueImageContainer.setOnClickListener(null)
            seekBar.setOnTouchListener(null)
        }

        /**
         * Only these three are cleared. initClickListeners then reassigns the arrow to open.
         */
        private fun clearOptionsListeners() {
            arrow.setOnClickListener(null)
            trueImageOptions.setOnClickListener(null)
            colorControl.setOnClickListener(null)
        }

        override fun setPresenter(presenter: LightingLoadsPresenter?) {
            this.presenter = presenter
        }

        /**
         * Stops parent views from intercepting touches once they reach the seek bar, so horizontal
         * drags are not taken by scrolling or swiping. Returning false lets the seek bar still
         * handle the event.
         */
        private fun disableTouchTheft(view: View) {
            view.setOnTouchListener { _, _ ->
                view.parent.requestDisallowInterceptTouchEvent(true)
                false
            }
        }
    }

    /**
     * Decodes each load's on and off image files with the shared gradient and cross-fades them in.
     */
    inner class ImageLightingLoadViewHolder(itemView: View, gradient: Shader) : LightingLoadViewHolder(itemView) {

        val trueImage = itemView.findViewById<TrueImageView>(R.id.trueImage)
        /**
         * The files last sent to the decoder, compared on each bind to skip decoding again.
         */
        private var onImageFile: File? = null
        private var offImageFile: File? = null

        private val decoder = TrueImageDecoder(
                gradient = gradient
        )

        /**
         * Runs the base binding, then repaints the color before deciding whether images need
         * reloading.
         */
        override fun bind(item: LightingLoadsPresenter.LightingModelMenuItem) {
            super.bind(item)

            val model = item.model ?: return
            updateColor()

            if (model.isSavantLoad) {
                // Skip the update if both image files are unchanged
                if (onImageFile != null && onImageFile == model.onImageFile &&
                        offImageFile != null && offImageFile == model.offImageFile) return

                // Loads with TrueImage support get the default NONE status, which shows the
                // separate on and off images. Other Savant loads use UNCONFIGURED, which shows the
                // off image for both.
                if (model.hasTrueImageSupport) {
                    updateTrueImage(model)

                } else {
                    updateTrueImage(model, SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNCONFIGURED)
                }

            } else if (model.isThirdPartyLight) {
                //If unlocked or unconfigured state
                if (trueImageUnlockDeviceStatus == SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNLOCKED || trueImageUnlockDeviceStatus == SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNCONFIGURED) {

                    // Unlocked third-party loads reload only when either file differs from the
                    // cached pair.
                    if (trueImageUnlockDeviceStatus == SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNLOCKED) {
                        if (onImageFile != null && onImageFile == model.onImageFile &&
                                offImageFile != null && offImageFile == model.offImageFile) return
                        updateTrueImage(model, trueImageUnlockDeviceStatus)
                        return
                    }

                    // In the unconfigured state both cached files are set to the off image, so
                    // both are compared against the off file.
                    if (offImageFile != null && offImageFile == model.offImageFile && onImageFile == model.offImageFile) return
                    updateTrueImage(model, trueImageUnlockDeviceStatus)
                    return
                }

                // Else hide image
                onImageFile = null
                offImageFile = null
                // Clearing the cache forces a fresh decode once the status later allows images
                // again.
                trueImage.visibility = View.GONE

            } else {
                // All other devices hide image
                onImageFile = null
                offImageFile = null
                trueImage.visibility = View.GONE
            }
        }

        /**
         * Uses the h, s and v of the item's latched value. With no latch or no value, the image
         * keeps its current color.
         */
        override fun updateColor() {
            data?.let { item ->
                val mData = item.latch?.value
                mData?.let {
                    trueImage.setColor(it.h, it.s, it.v)
                }
            }
        }

        /**
         * Load onImage and offImage to view with crossfade
         */
        private fun updateTrueImage(load: LightingLoad, lockStatus: SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus = SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.NONE) {
            // Maps the lock status to the file pair to show: NONE or UNLOCKED uses both files,
            // UNCONFIGURED uses the off image twice, and LOCKED uses none, which hides the view
            // below.
            when (lockStatus) {
                SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.NONE, SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNLOCKED -> {
                    onImageFile = load.onImageFile
                    offImageFile = load.offImageFile
                }
                SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.UNCONFIGURED -> {
                    onImageFile = load.offImageFile
                    offImageFile = load.offImageFile
                }
                SavantMessages.TrueImageUnlockDeviceStatus.TILockStatus.LOCKED -> {
                    onImageFile = null
                    offImageFile = null
                }
            }

            // Local copies let the null checks smart-cast the mutable fields.
            val onImageFile = onImageFile
            val offImageFile = offImageFile

            if (onImageFile != null && offImageFile != null) {
                // Any running fade is cancelled and the view is hidden at zero alpha, so the
                // previous load's image is not seen while decoding.
                trueImage.visibility = View.INVISIBLE
                trueImage.animate().cancel()
                trueImage.alpha = 0f

                // A recycled holder may be rebound before the decode finishes. If it started at
                // position 5 and now shows 12, the result is dropped.
                val initialPosition = adapterPosition
                decoder.decode(onImageFile, offImageFile) { onBitmap, offBitmap ->
                    if (initialPosition == adapterPosition) {
                        trueImage.setImages(onBitmap, offBitmap)
                        trueImage.visibility = View.VISIBLE
                        trueImage.animate().alpha(1f).setDuration(IMAGE_FADE_DURATION).start()
                    }
                }
            } else {
                trueImage.visibility = View.GONE
            }
        }
    }

    /**
     * Legacy-panel row that shows only the load's on image through Picasso, with no on/off
     * blending.
     */
    inner class SimpleLightingLoadViewHolder(itemView: View) : LightingLoadViewHolder(itemView) {

        private val onImageView = itemView.findViewById<ImageView>(R.id.onImageView)
        private var onImageFile: File? = null

        override fun bind(item: LightingLoadsPresenter.LightingModelMenuItem) {
            super.bind(item)
            val model = item.model ?: return
            // Reloads only when the on file differs from the cached one. The cache is updated
            // after the request is made.
            if (model.hasTrueImageSupport || model.isThirdPartyLight) {
                if (onImageFile == null || onImageFile != model.onImageFile) {
                    updateTrueImage(model)
                    onImageFile = model.onImageFile
                }
            } else {
                onImageFile = null
                onImageView.visibility = View.GONE
            }
        }

        private fun updateTrueImage(load: LightingLoad) {
            val onImage = load.onImageFile
            if (onImage != null) {
                // fit and centerCrop size the image to the view's bounds before the
                // ReducedDepthTransformation is applied.
                val onCreator = Picasso.get().load(onImage)
                onCreator.fit()
                onCreator.centerCrop()
                onCreator.transform(ReducedDepthTransformation())
                onCreator.into(onImageView)
                onImageView.visibility = View.VISIBLE
            } else {
                onImageView.visibility = View.GONE
            }

        }
    }

    /**
     * viewType is ignored. The layout and holder type depend only on the device model, and context
     * is assigned first because the lazy gradient reads it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LightingLoadViewHolder {
        context = parent.context
        val view: View?
        val holder: LightingLoadViewHolder
        if (DeviceModel.isLegacyPanel()) {
            view = LayoutInflater.from(context).inflate(R.layout.view_slider_row_item_trueimage_simple, parent, false)
            holder = SimpleLightingLoadViewHolder(view)
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_slider_row_item_trueimage, parent, false)
            holder = ImageLightingLoadViewHolder(view, gradient)
        }
        return holder
    }

    /**
     * True on Lollipop (API 21) and later.
     */
    private fun supportsTrueImageCapture(): Boolean {
        return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            true
        } else {
            false
        }
    }

    companion object {
        /**
         * Milliseconds, as passed to the fade-in animation's setDuration.
         */
        const val IMAGE_FADE_DURATION: Long = 1000
    }
}

/*
 * Hosts a light-colour editor: one layout holds a brightness bar, a tab switcher with favourites,
 * kelvin, HSV-wheel, RGBW-slider and warm-glow pickers, and a tappable preview image. Every user
 * gesture goes to the presenter, and the presenter pushes values back through the view methods
 * that set the pickers, the brightness bar, the preview and a toolbar swatch. All views and
 * drawables are built in onCreateContentView, which must run before any other method here touches
 * them. Once on and off bitmaps arrive, the load layout is re-constrained to show the image.
 */
package com.selrono.controlapp.services.lighting

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.common.ToolbarFragment
import com.selrono.controlapp.services.lighting.trueimage.TrueImageRGBInputFragment
import com.selrono.controlapp.services.lighting.trueimage.TrueImageView
import com.selrono.elements.presenters.ToolbarFragmentPresenter
import com.selrono.elements.utillities.ThemeUtils
import com.selrono.uielements.color.CircularHSColorPicker
import com.selrono.uielements.progressbars.SavantSeekBar

import kotlin.math.pow
import kotlin.math.roundToInt

import nucleus5.factory.RequiresPresenter

import savant.savantmvp.model.environmental.lighting.convertHSVToRGB
import savant.savantmvp.model.environmental.lighting.lookupBrightnessForWarmGlow
import savant.savantmvp.model.environmental.lighting.WhiteTemperature

/**
 * The annotation lets the framework create TrueImageLoadPresenter and bind it to this fragment.
 */
@RequiresPresenter(value = TrueImageLoadPresenter::class)
open class TrueImageLoadFragment : ToolbarFragment<TrueImageLoadPresenter>(), TrueImageLoadView {
    /**
     * Created in onCreateContentView; the currentTab getter and hideSwitcherAndColorFavsAdd read
     * it, so neither may be called before the view exists.
     */
    private lateinit var colorPickerSwitcher: ColorPickerSwitcher
    /**
     * Loaded from the image-layout constraint file at the end of onCreateContentView and later
     * applied by switchToImageLayout.
     */
    private val constraintSet = ConstraintSet()
    /**
     * Background circle of the toolbar swatch; updateSwatchColor tints it by multiplying with the
     * chosen colour.
     */
    private lateinit var iconBackgroundDrawable: GradientDrawable
    /**
     * Two-layer toolbar icon, with the circle at index 0 and the plus glyph at index 1, both found
     * later by the ids below.
     */
    private lateinit var completeIconDrawable: LayerDrawable
    private val colorFavoritesFragment = ColorFavoritesFragment()

    companion object {
        // Ids given to the two icon layers so that they can be found and replaced by id; the
        // values only need to differ.
        const val BACK_LAYER_ID = 1234
        const val FRONT_LAYER_ID = 5678
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_color_picker, container, false)

        // Progress is an integer that is divided by 100, so 50 reaches the presenter as 0.5.
        view?.findViewById<SavantSeekBar>(R.id.brightness)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, seekBarProgress: Int, fromUser: Boolean) {
                // Only user drags are forwarded, so progress set by setBrightness is not echoed
                // back to the presenter.
                if (fromUser) {
                    val progress = seekBarProgress / 100f
                    presenter.onBrightnessChanged(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                presenter.onInteractionStarted()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                presenter.onInteractionStopped()
            }
        })

        // The cast requires the favourite-circle drawable to be a GradientDrawable.
        iconBackgroundDrawable = context?.let { ContextCompat.getDrawable(it, R.drawable.color_favorite_circle_item) } as GradientDrawable
        completeIconDrawable = LayerDrawable(arrayOf(iconBackgroundDrawable, ContextCompat.getDrawable(context!!, R.drawable.ic_color_swatch_plus)))
        completeIconDrawable.setId(0, BACK_LAYER_ID)
        completeIconDrawable.setId(1, FRONT_LAYER_ID)
        // Insets the background circle by 3 px on each side so it sits inside the glyph layer's
        // bounds.
        completeIconDrawable.setLayerInset(0, 3, 3, 3, 3)

        colorPickerSwitcher = ColorPickerSwitcher(context!!)
        colorPickerSwitcher.setListener {
            presenter.currentTab = it
        }
        colorPickerSwitcher.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        view?.findViewById<FrameLayout>(R.id.colorPickerContainer)?.addView(colorPickerSwitcher)

        // Color Favorites Fragment
        colorFavoritesFragment.setColorFavoriteClickListener { colorFavorite ->
            presenter.onColorFavoriteItemClicked(colorFavorite)
        }

        colorPickerSwitcher.pushFavoritesFragment(childFragmentManager, colorFavoritesFragment)

        // Kelvin Color Picker Fragment
        val kelvinFragment = getKelvinFragment()
        // The kelvin grid passes -1f in the brightness slot and parses its temperature string as
        // an integer.
        kelvinFragment.setColorClickListener { kelvinColor ->
            presenter.onKelvinColorChanged(kelvinColor.fakeH, kelvinColor.fakeS, -1f, kelvinColor.r, kelvinColor.g, kelvinColor.b, kelvinColor.w, Integer.parseInt(kelvinColor.temperature))
        }
        colorPickerSwitcher.pushKelvinColorPickerFragment(childFragmentManager, kelvinFragment)

        // Warm Glow
        view?.findViewById<WarmGlowPicker>(R.id.warmGlowKelvinPicker)?.setBackgroundGradient()
        view?.findViewById<WarmGlowPicker>(R.id.warmGlowKelvinPicker)?.setOnKelvinChangedListener(object : WarmGlowPicker.OnKelvinChangedListener {
            override fun onKelvinInteractionStarted() {
                presenter.onInteractionStarted()
            }

            override fun onKelvinChanged(kelvinColor: WhiteTemperature) {
                // Warm glow, unlike the kelvin grid, supplies a brightness: the looked-up level
                // for the temperature divided by 100.
                presenter.onKelvinColorChanged(kelvinColor.fakeH, kelvinColor.fakeS, lookupBrightnessForWarmGlow(Integer.parseInt(kelvinColor.temperature)).toFloat() / 100, kelvinColor.r, kelvinColor.g, kelvinColor.b, kelvinColor.w, Integer.parseInt(kelvinColor.temperature))
            }

            override fun onKelvinInteractionStopped() {
                presenter.onInteractionStopped()
            }
        })

        // Default color page (HSV, or the white / warm glow page when requested by the arguments)
        var whichPageToGoTo = presenter.currentTab ?: ColorPickerPage.HSV_COLOR

        // A tab already held by the presenter wins; launch arguments are read only when none is
        // set, and the kelvin flag is checked first, so if both flags are true the white page
        // opens.
        if (presenter.currentTab == null) {
            arguments?.let { bundle ->
                if (bundle.containsKey("show_kelvin_picker") &&
                        bundle.getBoolean("show_kelvin_picker")) {
                    whichPageToGoTo = ColorPickerPage.WHITE_COLOR
                } else if (bundle.containsKey("show_warm_glow_picker") &&
                        bundle.getBoolean("show_warm_glow_picker")) {
                    whichPageToGoTo = ColorPickerPage.WARM_GLOW
                }
            }
        }

        colorPickerSwitcher.showWarmGlowTab(presenter.showWarmGlow)
        colorPickerSwitcher.showColorControlTab(presenter.showColorControl)
        colorPickerSwitcher.showWhiteControlTab(presenter.showWhitesControl)
        // The RGB tab shares the colour-control flag, so it appears exactly when the colour wheel
        // tab does.
        colorPickerSwitcher.showRgbButtonTab(presenter.showColorControl)
        colorPickerSwitcher.switchToPage(whichPageToGoTo)

        view?.findViewById<CircularHSColorPicker>(R.id.hsvColorPicker)?.setOnColorChangedListener(object : CircularHSColorPicker.OnCircularColorPickerChangedListener {
            override fun onCircularColorPickerInteractionStarted() {
                presenter.onInteractionStarted()
            }

            override fun onColorChanged(view: CircularHSColorPicker, h: Float, s: Float, v: Float, fromUser: Boolean) {
                if (fromUser) {
                    // Only hue and saturation are sent; -1f fills the value slot, and brightness
                    // comes from the separate bar.
                    presenter.onColorChanged(h, s, -1f)
                }
            }

            override fun onCircularColorPickerInteractionStopped() {
                presenter.onInteractionStopped()
            }
        })

        view?.findViewById<RGBColorPicker>(R.id.rgbColorPicker)?.setOnColorChangedListener(object : RGBColorPicker.OnColorChangedListener {
            override fun onColorInteractionStarted() {
                presenter.onInteractionStarted()
            }

            override fun onColorChanged(h: Float, s: Float, v: Float, r: Int, g: Int, b: Int, w: Int) {
                presenter.onRGBWSlidersValueChanged(h, s, v, r, g, b, w)
            }

            override fun onColorInteractionStopped() {
                presenter.onInteractionStopped()
            }

        })

        view?.findViewById<RGBColorPicker>(R.id.rgbColorPicker)?.setOnChannelClickedListener(object: RGBColorPicker.OnChannelClickedListener{
            override fun onChannelClicked(channelClicked: RGBColorPicker.Channel) {
                startRGBInputFragment(channelClicked)
            }
        })

        view?.findViewById<TrueImageView>(R.id.trueImage)?.setOnClickListener {
            presenter.onToggle()
        }

        // Cloning here, while a context exists, means switchToImageLayout only has to apply the
        // set.
        constraintSet.clone(context, R.layout.fragment_color_picker_image_constraint)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showToolbarIcon(ToolbarFragmentPresenter.RIGHT_ICON)
        // completeIconDrawable was built in onCreateContentView, which runs before this method.
        showRightIcon(completeIconDrawable, true)
        setToolbarDimens()
    }

    /**
     * Open so subclasses can supply their own kelvin picker; the child shares this fragment's
     * arguments and activity presenter, and the cast requires its presenter to be a
     * KelvinTemperaturesPresenter.
     */
    open fun getKelvinFragment() : KelvinTemperaturesFragment {
        val kelvinFrag = KelvinTemperaturesFragment()
        kelvinFrag.arguments = arguments
        (kelvinFrag.presenter as KelvinTemperaturesPresenter).activityPresenter = presenter.activityPresenter

        return kelvinFrag
    }

    /**
     * Gives the right toolbar icon a minimum size of row07 in both directions and a margin of
     * row03.
     */
    private fun setToolbarDimens(res: Resources = resources) {
        setToolbarIconMinHeight(ToolbarFragmentPresenter.RIGHT_ICON, res.getDimensionPixelSize(R.dimen.row07))
        setToolbarIconMinWidth(ToolbarFragmentPresenter.RIGHT_ICON, res.getDimensionPixelSize(R.dimen.row07))
        setToolbarIconMargins(ToolbarFragmentPresenter.RIGHT_ICON, res.getDimensionPixelSize(R.dimen.row03))
    }

    /**
     * The background gets a brightness eased as 1-(1-v)^2 and the glyph a grey of 1-v. For v=0.5
     * the background value is 0.75 and the glyph mid grey; for v=1 the background is full and the
     * glyph black.
     */
    private fun updateSwatchColor(h: Float, s: Float, v: Float) {
        var unsaturated = v
        unsaturated = 1 - (1 - unsaturated).pow(2)

        applyGrayScaleToIcon(Color.HSVToColor(floatArrayOf(h, 0f, 1 - v)))
        setIconBackgroundColor(Color.HSVToColor(floatArrayOf(h, s, unsaturated)))
    }

    private fun setIconBackgroundColor(color: Int) {
        iconBackgroundDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        // Putting the tinted drawable back by id and reshowing the icon makes the toolbar show the
        // new tint.
        completeIconDrawable.setDrawableByLayerId(BACK_LAYER_ID, iconBackgroundDrawable)
        showRightIcon(completeIconDrawable, true)
    }

    private fun applyGrayScaleToIcon(color: Int) {
        // SRC_ATOP tints only the glyph's opaque pixels, so its shape is kept.
        completeIconDrawable.findDrawableByLayerId(FRONT_LAYER_ID)?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        completeIconDrawable.setDrawableByLayerId(FRONT_LAYER_ID, completeIconDrawable.findDrawableByLayerId(FRONT_LAYER_ID))
        showRightIcon(completeIconDrawable, true)
    }

    /**
     * Showing the icon again repeats the setup from onViewCreated, because hiding it may drop the
     * drawable and sizing.
     */
    override fun hideSwitcherAndColorFavsAdd(hide: Boolean) {
        colorPickerSwitcher.hideSwitcherTabs(hide)
        if (hide) {
            hideToolbarIcon(ToolbarFragmentPresenter.RIGHT_ICON)
        } else {
            showToolbarIcon(ToolbarFragmentPresenter.RIGHT_ICON)
            showRightIcon(completeIconDrawable, true)
            setToolbarDimens()
        }
    }

    /**
     * Needs an attached view. The swatch is recoloured only when the presenter asks, so the
     * preview can change without touching the toolbar icon.
     */
    override fun changeTrueImageColor(h: Float, s: Float, v: Float, updateSwatchColor: Boolean) {
        view!!.findViewById<TrueImageView>(R.id.trueImage)?.setColor(h, s, v)

        if (updateSwatchColor) {
            updateSwatchColor(h, s, v)
        }
    }

    override fun setColorPickerValue(h: Float, s: Float, v: Float, immediate: Boolean) {
        // The wheel gets hue and saturation with value fixed at 1.
        view!!.findViewById<CircularHSColorPicker>(R.id.hsvColorPicker).setColor(h, s, 1f)
    }

    override fun setRGBWSlidersValue(r: Int, g: Int, b: Int, w: Int, immediate: Boolean) {
        view!!.findViewById<RGBColorPicker>(R.id.rgbColorPicker)?.setColor(r, g, b, w, immediate)
    }

    override fun setWarmGlowValue(kelvin: Int, immediate: Boolean) {
        view!!.findViewById<WarmGlowPicker>(R.id.warmGlowKelvinPicker)?.setCustomWarmGlowValue(kelvin, immediate)
    }

    override fun setBrightness(brightnessValue: Float, immediate: Boolean) {
        // Converts 0..1 to the bar's integer scale with rounding, so 0.456 becomes 46; immediate
        // chooses setProgressImmediate over the plain progress setter.
        val brightness = (brightnessValue * 100).roundToInt()
        if (immediate) {
            view!!.findViewById<SavantSeekBar>(R.id.brightness)?.setProgressImmediate(brightness)
        } else {
            view!!.findViewById<SavantSeekBar>(R.id.brightness)?.progress = brightness
        }
    }

    /**
     * Delegates to the switcher, so it reflects the tab the user last selected.
     */
    override val currentTab: String get() {
        return colorPickerSwitcher.currentTab
    }

    override fun showButtonControl(show: Boolean, title: String) {
    }

    override fun setProgressBarTint(h: Float, s: Float, v: Float) {
        // The converted components are truncated to Int before being packed into a colour for the
        // brightness bar tint.
        val rgb = convertHSVToRGB(h, s, v)
        ThemeUtils.setProgressBarTint(view!!.findViewById<SavantSeekBar>(R.id.brightness), android.graphics.Color.rgb( rgb[0].toInt(), rgb[1].toInt(), rgb[2].toInt() ))
    }

    /**
     * Passes preloaded on and off images to the correct view as a bitmap.
     */
    override fun setImages(on: Bitmap, off: Bitmap) {
        view!!.findViewById<TrueImageView>(R.id.trueImage)?.setImages(on, off)
        // The layout switch follows the image hand-off so the constraints change only once bitmaps
        // are available.
        switchToImageLayout()
    }

    override fun switchToImageLayout() {
        // Does nothing if the view or the load layout is absent.
        view?.findViewById<ConstraintLayout>(R.id.loadLayout)?.apply {
            constraintSet.applyTo(this)
        }
    }

    /**
     * Open so subclasses can supply a different RGB input screen.
     */
    open fun getRGBInputFragment(): TrueImageRGBInputFragment {
        return TrueImageRGBInputFragment()
    }

    fun startRGBInputFragment(channelClicked: RGBColorPicker.Channel) {
        val rgbInputFragment = getRGBInputFragment()
        val bundle = arguments
        // Channel indices are R=0, G=1, B=2 and W=3, written into this fragment's own arguments
        // bundle, which is then handed to the input fragment.
        when (channelClicked) {
            RGBColorPicker.Channel.R -> bundle?.putInt("channel_clicked", 0)
            RGBColorPicker.Channel.G -> bundle?.putInt("channel_clicked", 1)
            RGBColorPicker.Channel.B -> bundle?.putInt("channel_clicked", 2)
            RGBColorPicker.Channel.W -> bundle?.putInt("channel_clicked", 3)
            else -> { }
        }
        rgbInputFragment.arguments = bundle
        // Replaces the activity-level container with a slide animation and adds it to the back
        // stack, so Back returns to this picker.
        activity?.supportFragmentManager
                ?.beginTransaction()
                ?.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                ?.replace(getFragmentContainerId(), rgbInputFragment)
                ?.addToBackStack(TrueImageRGBInputFragment::class.java.simpleName)
                ?.commit()
    }

    /**
     * Open so subclasses hosted in another activity layout can name their own container id.
     */
    open fun getFragmentContainerId() : Int {
        return com.selrono.controlapp.pro.R.id.container
    }
}

/*
 * Provides a four-slider red, green, blue and white picker view. It keeps 0–255 channel values in
 * fields, redraws slider tracks and thumbs to preview the mix, and reports user changes. A user
 * drag on any slider converts its 0–100 progress to a channel value, refreshes that channel's
 * label, recolors the other tracks and all thumbs, then sends HSV plus the raw RGBW values to the
 * color listener. setColor goes the other way, pushing outside values into the fields, labels,
 * drawables and slider positions; it never calls the color listener itself. Taps on the channel
 * labels go separately to the channel listener.
 */
package com.selrono.controlapp.services.lighting

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.progressbars.SavantSeekBar

import savant.savantmvp.model.environmental.lighting.convertRGBWToHSV

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Inflates its own layout into this ConstraintLayout, so that layout must supply every slider and
 * label ID looked up below; the JvmOverloads constructor lets the view be created from XML or from
 * code.
 */
class RGBColorPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Names the four sliders; updateSeekbarAndThumbs also accepts null in place of a Channel to
     * mean that every track must be refreshed.
     */
    enum class Channel {
        R, G, B, W
    }

    /**
     * Current channel values on the 0–255 scale, shared by all four slider listeners and setColor;
     * each listener passes all four on, so every report carries the full mix, not just the channel
     * that moved.
     */
    private var red = 0
    private var green = 0
    private var blue = 0
    private var white = 0
    /**
     * Both listeners are optional; until one is set, the calls made through it do nothing.
     */
    private var listener: OnColorChangedListener? = null
    private var channelListener: OnChannelClickedListener? = null
    /**
     * One progress drawable per slider, loaded once and kept, so each recolor changes the filter
     * on the same LayerDrawable and reassigns it; the cast throws at construction if the resource
     * is not a LayerDrawable.
     */
    private val rGradientDrawable =
        ContextCompat.getDrawable(
            context,
            R.drawable.r_channel_seekbar_style
        ) as LayerDrawable

    private val gGradientDrawable = ContextCompat.getDrawable(
        context,
        R.drawable.g_channel_seekbar_style
    ) as LayerDrawable

    private val bGradientDrawable =
        ContextCompat.getDrawable(
            context,
            R.drawable.b_channel_seekbar_style
        ) as LayerDrawable

    private val wGradientDrawable =
        ContextCompat.getDrawable(
            context,
            R.drawable.w_channel_seekbar_style
        ) as LayerDrawable

    companion object {
        /**
         * Luminance weights for red, green and blue; they sum to 1.0, so for 0–255 inputs the
         * weighted sum stays within 0–255 before getContrastColor divides it by CHANNEL_MAX.
         */
        const val RED_CONTRAST_MULTIPLIER = 0.2126
        const val GREEN_CONTRAST_MULTIPLIER = 0.7152
        const val BLUE_CONTRAST_MULTIPLIER = 0.0722
        /**
         * Top of the channel scale; the sliders work in 0–100, so values are scaled through this
         * constant in both directions.
         */
        const val CHANNEL_MAX = 255

        /**
         * Gray ladder used by getContrastColor, running from light (GRAYSCALE_1) to dark
         * (GRAYSCALE_9).
         */
        private val GRAYSCALE_1 = Color.rgb(229, 229, 229)
        private val GRAYSCALE_2 = Color.rgb(200, 200, 200)
        private val GRAYSCALE_3 = Color.rgb(170, 170, 170)
        private val GRAYSCALE_4 = Color.rgb(143, 143, 143)
        private val GRAYSCALE_5 = Color.rgb(110, 110, 110)
        private val GRAYSCALE_6 = Color.rgb(102, 102, 102)
        private val GRAYSCALE_7 = Color.rgb(76, 76, 76)
        private val GRAYSCALE_8 = Color.rgb(51, 51, 51)
        private val GRAYSCALE_9 = Color.rgb(25, 25, 25)
    }

    init {
        // Inflation has to come before the lookups below, otherwise findViewById finds none of the
        // child views.
        LayoutInflater.from(context).inflate(R.layout.rgbw_color_picker, this)

        val rChannel = findViewById<SavantSeekBar>(R.id.rChannel)

        val gChannel = findViewById<SavantSeekBar>(R.id.gChannel)

        val bChannel = findViewById<SavantSeekBar>(R.id.bChannel)

        val ww = findViewById<SavantSeekBar>(R.id.wChannel)

        // The four slider listeners differ only in which field and Channel they use, so a change
        // to one should be mirrored in the other three.
        rChannel.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags are handled; progress set in code arrives with fromUser false
                // and is ignored here, which keeps a plain progress update from setColor from
                // echoing back to the listener.
                if (fromUser) {
                    // Progress is treated as a 0–100 percentage: 50 gives 0.5 × 255 = 127.5, which
                    // roundToInt turns into 128, and 100 gives 255.
                    red = (progress / 100f * CHANNEL_MAX).roundToInt()
                    updateText(Channel.R, red)
                    // The field is written before this call because the track and thumb colors are
                    // built from all four current values, not from the progress argument.
                    updateSeekbarAndThumbs(red, green, blue, white, Channel.R)

                    // Convert and send out the RGB in HSV
                    val hsvArray = convertRGBWToHSV(red, green, blue, white)
                    // Only the first three entries of the conversion result are read, as hue,
                    // saturation and value.
                    val h = hsvArray[0]
                    val s = hsvArray[1]
                    val v = hsvArray[2]
                    listener?.onColorChanged(h, s, v, red, green, blue, white)
                }
            }

            // Start and stop are forwarded for every slider, bracketing the series of
            // onColorChanged calls a single drag produces.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                listener?.onColorInteractionStarted()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                listener?.onColorInteractionStopped()
            }
        })

        gChannel.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    green = (progress / 100f * CHANNEL_MAX).roundToInt()
                    updateText(Channel.G, green)
                    updateSeekbarAndThumbs(red, green, blue, white, Channel.G)

                    // Convert and send out the RGB in HSV
                    val hsvArray = convertRGBWToHSV(red, green, blue, white)
                    val h = hsvArray[0]
                    val s = hsvArray[1]
                    val v = hsvArray[2]
                    listener?.onColorChanged(h, s, v, red, green, blue, white)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                listener?.onColorInteractionStarted()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                listener?.onColorInteractionStopped()
            }
        })

        bChannel.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    blue = (progress / 100f * CHANNEL_MAX).roundToInt()
                    updateText(Channel.B, blue)
                    updateSeekbarAndThumbs(red, green, blue, white, Channel.B)

                    // Convert and send out the RGB in HSV
                    val hsvArray = convertRGBWToHSV(red, green, blue, white)
                    val h = hsvArray[0]
                    val s = hsvArray[1]
                    val v = hsvArray[2]
                    listener?.onColorChanged(h, s, v, red, green, blue, white)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                listener?.onColorInteractionStarted()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                listener?.onColorInteractionStopped()
            }
        })

        // The white value feeds convertRGBWToHSV as its fourth argument and, in
        // updateSeekbarAndThumbs, affects only the white thumb's fill; no track color uses it.
        ww.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    white = (progress / 100f * CHANNEL_MAX).roundToInt()
                    updateText(Channel.W, white)
                    updateSeekbarAndThumbs(red, green, blue, white, Channel.W)

                    // Convert and send out the RGB in HSV
                    val hsvArray = convertRGBWToHSV(red, green, blue, white)
                    val h = hsvArray[0]
                    val s = hsvArray[1]
                    val v = hsvArray[2]
                    listener?.onColorChanged(h, s, v, red, green, blue, white)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                listener?.onColorInteractionStarted()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                listener?.onColorInteractionStopped()
            }
        })

        // Label taps report only which channel was tapped; the picker's values and sliders are
        // left unchanged.
        findViewById<SavantFontTextView>(R.id.rText).setOnClickListener {
            channelListener?.onChannelClicked(Channel.R)
        }

        findViewById<SavantFontTextView>(R.id.gText).setOnClickListener {
            channelListener?.onChannelClicked(Channel.G)
        }

        findViewById<SavantFontTextView>(R.id.bText).setOnClickListener {
            channelListener?.onChannelClicked(Channel.B)
        }

        findViewById<SavantFontTextView>(R.id.wText).setOnClickListener {
            channelListener?.onChannelClicked(Channel.W)
        }
    }

    /**
     * Stores the four values with no range check, refreshes all labels, then recolors every track
     * and thumb by passing null as the channel, and finally moves the sliders. With immediate true
     * the sliders get setProgressImmediate, otherwise the plain progress setter.
     */
    fun setColor(r: Int, g: Int, b: Int, w: Int, immediate: Boolean = false) {

        // Inverse of the drag mapping: 128 gives 12800 / 255 ≈ 50.2, rounded to 50, and 255 gives
        // 100. Because 101 slider steps cover 256 values, not every value comes back unchanged:
        // 127 also lands on 50, which a drag maps to 128.
        fun convertColorToProgress(value: Int) = ((value * 100.0) / CHANNEL_MAX).roundToInt()

        this.red = r
        this.green = g
        this.blue = b
        this.white = w

        // Update the text for each
        updateText(Channel.R, r)
        updateText(Channel.G, g)
        updateText(Channel.B, b)
        updateText(Channel.W, w)

        // Null selects the branch that recolors all four tracks, since every value may have
        // changed at once.
        updateSeekbarAndThumbs(r, g, b, w, null)

        if (immediate) {
            findViewById<SavantSeekBar>(R.id.rChannel).setProgressImmediate(convertColorToProgress(r))
            findViewById<SavantSeekBar>(R.id.gChannel).setProgressImmediate(convertColorToProgress(g))
            findViewById<SavantSeekBar>(R.id.bChannel).setProgressImmediate(convertColorToProgress(b))
            findViewById<SavantSeekBar>(R.id.wChannel).setProgressImmediate(convertColorToProgress(w))
        } else {
            findViewById<SavantSeekBar>(R.id.rChannel).progress = convertColorToProgress(r)
            findViewById<SavantSeekBar>(R.id.gChannel).progress = convertColorToProgress(g)
            findViewById<SavantSeekBar>(R.id.bChannel).progress = convertColorToProgress(b)
            findViewById<SavantSeekBar>(R.id.wChannel).progress = convertColorToProgress(w)
        }
    }

    /**
     * Writes the value into that channel's label through a formatted string resource, using a
     * separate resource for each channel.
     */
    private fun updateText(channel: Channel, rgbValue: Int) {
        // The when lists every Channel, so it needs no else branch; adding a Channel requires a
        // branch here and in updateSeekbarAndThumbs.
        val (view, modifiedText) = when (channel) {
            Channel.R -> { Pair (findViewById<SavantFontTextView>(R.id.rText), resources.getString(R.string.r_channel, rgbValue))}
            Channel.G -> { Pair (findViewById<SavantFontTextView>(R.id.gText), resources.getString(R.string.g_channel, rgbValue))}
            Channel.B -> { Pair (findViewById<SavantFontTextView>(R.id.bText), resources.getString(R.string.b_channel, rgbValue))}
            Channel.W -> { Pair (findViewById<SavantFontTextView>(R.id.wText), resources.getString(R.string.w_channel, rgbValue))}
        }
        view.text = modifiedText
    }

    /**
     * Previews the mix on the sliders. Each track gets a color filter holding the other channels,
     * and each thumb is filled with the current color and outlined in a contrasting gray.
     */
    private fun updateSeekbarAndThumbs(red: Int, green: Int, blue: Int, white: Int, channel: Channel?) {

        // Each track's filter leaves out its own channel, and white's leaves out white by using
        // plain RGB, so a slider's own track never depends on its own value and a drag can skip
        // recoloring the slider being moved. Example: with green 100 and blue 40, the red track's
        // filter is rgb(0, 100, 40).
        val redColorTrack = Color.rgb(0, green, blue)
        val greenColorTrack = Color.rgb(red, 0, blue)
        val blueColorTrack = Color.rgb(red, green, 0)
        val whiteColorTrack = Color.rgb(red, green, blue)

        // ADD mode adds the filter color to every pixel of the gradient, clamping each component
        // at full intensity, so the other channels lift the whole track.
        when (channel) {
            Channel.R -> {
                // Update track colors for the other channels
                gGradientDrawable.setColorFilter(greenColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.gChannel).progressDrawable = gGradientDrawable
                bGradientDrawable.setColorFilter(blueColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.bChannel).progressDrawable = bGradientDrawable
                wGradientDrawable.setColorFilter(whiteColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.wChannel).progressDrawable = wGradientDrawable
            }
            Channel.G -> {
                // Update track colors for the other channels
                rGradientDrawable.setColorFilter(redColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.rChannel).progressDrawable = rGradientDrawable
                bGradientDrawable.setColorFilter(blueColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.bChannel).progressDrawable = bGradientDrawable
                wGradientDrawable.setColorFilter(whiteColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.wChannel).progressDrawable = wGradientDrawable
            }
            Channel.B -> {
                // Update track colors for the other channels
                rGradientDrawable.setColorFilter(redColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.rChannel).progressDrawable = rGradientDrawable
                gGradientDrawable.setColorFilter(greenColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.gChannel).progressDrawable = gGradientDrawable
                wGradientDrawable.setColorFilter(whiteColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.wChannel).progressDrawable = wGradientDrawable
            }
            Channel.W -> {
                // Update track colors for the other channels
                rGradientDrawable.setColorFilter(redColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.rChannel).progressDrawable = rGradientDrawable
                gGradientDrawable.setColorFilter(greenColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.gChannel).progressDrawable = gGradientDrawable
                bGradientDrawable.setColorFilter(blueColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.bChannel).progressDrawable = bGradientDrawable
            }
            null -> {
                // Update track colors for all the color channels
                rGradientDrawable.setColorFilter(redColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.rChannel).progressDrawable = rGradientDrawable
                gGradientDrawable.setColorFilter(greenColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.gChannel).progressDrawable = gGradientDrawable
                bGradientDrawable.setColorFilter(blueColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.bChannel).progressDrawable = bGradientDrawable
                wGradientDrawable.setColorFilter(whiteColorTrack, PorterDuff.Mode.ADD)
                findViewById<SavantSeekBar>(R.id.wChannel).progressDrawable = wGradientDrawable
            }
        }

        // Update the thumbs colors
        val thumbColorRGB = Color.rgb(red, green, blue)

        // The R, G and B thumbs all get the same fill, the current RGB without white, and the same
        // contrast color; only thumbs that are a ShapeDrawable or a GradientDrawable are
        // recolored, and any other drawable type is left as it is.
        val rThumb = findViewById<SavantSeekBar>(R.id.rChannel).thumb

        if (rThumb is ShapeDrawable) {
            rThumb.paint.apply {
                style = Paint.Style.FILL
                color = thumbColorRGB
                style = Paint.Style.STROKE
                color = getContrastColor(red, green, blue)
            }
        } else if (rThumb is GradientDrawable) {
            // Solid fill plus an outline whose width comes from the row0025 dimension and whose
            // color comes from getContrastColor.
            rThumb.setColor(thumbColorRGB)
            rThumb.setStroke(
                resources.getDimensionPixelSize(R.dimen.row0025),
                getContrastColor(red, green, blue)
            )
        }

        val gThumb = findViewById<SavantSeekBar>(R.id.gChannel).thumb

        if (gThumb is ShapeDrawable) {
            gThumb.paint.apply {
                style = Paint.Style.FILL
                color = thumbColorRGB
                style = Paint.Style.STROKE
                color = getContrastColor(red, green, blue)
            }
        } else if (gThumb is GradientDrawable) {
            gThumb.setColor(thumbColorRGB)
            gThumb.setStroke(
                resources.getDimensionPixelSize(R.dimen.row0025),
                getContrastColor(red, green, blue)
            )
        }

        val bThumb = findViewById<SavantSeekBar>(R.id.bChannel).thumb
        if (bThumb is ShapeDrawable) {
            bThumb.paint.apply {
                style = Paint.Style.FILL
                color = thumbColorRGB
                style = Paint.Style.STROKE
                color = getContrastColor(red, green, blue)
            }
        } else if (bThumb is GradientDrawable) {
            bThumb.setColor(thumbColorRGB)
            bThumb.setStroke(
                resources.getDimensionPixelSize(R.dimen.row0025),
                getContrastColor(red, green, blue)
            )
        }

        // The white thumb shows white added to each RGB component, capped at 255: red 200, green
        // 50, blue 0 with white 100 gives rgb(255, 150, 100).
        val wThumbColorRGB = Color.rgb(min((red + white), CHANNEL_MAX), min((green + white), CHANNEL_MAX), min((white + blue), CHANNEL_MAX))

        val wThumb = findViewById<SavantSeekBar>(R.id.wChannel).thumb
        if (wThumb is ShapeDrawable) {
            wThumb.paint.apply {
                style = Paint.Style.FILL
                color = wThumbColorRGB
                style = Paint.Style.STROKE
                color = getContrastColor(red, green, blue)
            }
        } else if (wThumb is GradientDrawable) {
            wThumb.setColor(wThumbColorRGB)
            wThumb.setStroke(
                resources.getDimensionPixelSize(R.dimen.row0025),
                getContrastColor(red, green, blue)
            )
        }
    }

    /**
     * Replaces any earlier color listener, since only one is held at a time.
     */
    fun setOnColorChangedListener(listener: OnColorChangedListener) {
        this.listener = listener
    }

    /**
     * Likewise holds a single channel-tap listener, replacing any earlier one.
     */
    fun setOnChannelClickedListener(channelListener: OnChannelClickedListener) {
        this.channelListener = channelListener
    }

    /**
     * Gets the contrast color of a background using its RGB values to determine a luminance color
     *
     * 1 - (.2126 * (red / 255) + (.7152) * (green / 255) + (.0722) * (blue / 255))
     */
    private fun getContrastColor(red: Int, green: Int, blue: Int) : Int {
        // The weighted sum is divided by 255 and subtracted from 1, so darker colors give larger
        // values. Pure red 255, 0, 0 gives 1 − 0.2126 = 0.7874, which falls in the 0.72–0.81 band
        // and returns GRAYSCALE_2. Pure green gives 1 − 0.7152 = 0.2848 and GRAYSCALE_7, and black
        // gives 1.0 and falls through to white.
        val luminance =
            1 - ((RED_CONTRAST_MULTIPLIER * red) + (GREEN_CONTRAST_MULTIPLIER * green) + (BLUE_CONTRAST_MULTIPLIER * blue)) / CHANNEL_MAX

        // Bands are 0.09 wide and include their lower bound; 0.90 and above, and any value outside
        // the listed bands, returns white.
        return when {
            luminance >= 0.00 && luminance < 0.09 -> Color.BLACK
            luminance >= 0.09 && luminance < 0.18 -> GRAYSCALE_9
            luminance >= 0.18 && luminance < 0.27 -> GRAYSCALE_8
            luminance >= 0.27 && luminance < 0.36 -> GRAYSCALE_7
            luminance >= 0.36 && luminance < 0.45 -> GRAYSCALE_6
            luminance >= 0.45 && luminance < 0.54 -> GRAYSCALE_5
            luminance >= 0.54 && luminance < 0.63 -> GRAYSCALE_4
            luminance >= 0.63 && luminance < 0.72 -> GRAYSCALE_3
            luminance >= 0.72 && luminance < 0.81 -> GRAYSCALE_2
            luminance >= 0.81 && luminance < 0.90 -> GRAYSCALE_1
            else -> Color.WHITE
        }
    }

    /**
     * Receives HSV from convertRGBWToHSV together with the raw 0–255 RGBW values it was computed
     * from, once for each user progress change on any slider.
     */
    interface OnColorChangedListener {
        fun onColorChanged(h: Float, s: Float, v: Float, r: Int, g: Int, b: Int, w: Int)
        /**
         * Called from each slider's onStartTrackingTouch and onStopTrackingTouch, around the
         * onColorChanged calls of a drag.
         */
        fun onColorInteractionStarted()
        fun onColorInteractionStopped()
    }

    /**
     * Called with the channel whose label text view was tapped.
     */
    interface OnChannelClickedListener {
        fun onChannelClicked(channelClicked: Channel)
    }
}

/*
 * Shows a vertical kelvin seek bar over a gradient-filled container and turns touches into kelvin
 * values for the presenter. Taps on the container are mapped from their y position to a bar value.
 * Drags update a rounded hint and the scroll position, and releasing the bar sends the final
 * value. addKelvinTemperatures sets the bar range from the presenter's min and max, and it must
 * run before progress is converted, because kelvinSeekBarDiff otherwise stays at 1.
 */
package com.selrono.controlapp.services.lighting

import android.graphics.Rect
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.common.ToolbarFragment
import com.selrono.controlapp.view.listitems.MultiTextListItemView
import com.selrono.uielements.progressbars.KelvinSeekBar

import kotlin.math.roundToInt

import nucleus5.factory.RequiresPresenter

import savant.savantmvp.model.environmental.lighting.WhiteTemperature

@RequiresPresenter(KelvinTemperaturesPresenter::class)
open class KelvinTemperaturesFragment : ToolbarFragment<KelvinTemperaturesPresenter>(),
        SeekBar.OnSeekBarChangeListener {

    /**
     * Read lazily because the view exists only after onCreateContentView, so touching this any
     * earlier fails on the null view.
     */
    internal val kelvinBar: KelvinSeekBar by lazy {
        view!!.findViewById<View>(R.id.kelvin_temperatures_seekbar) as KelvinSeekBar
    }
    /**
     * Progress units per 100 K, with a default of 1 until setSeekbar runs.
     */
    private var kelvinSeekBarDiff = 1f
    /**
     * Defaults to a no-op, so updateColor is harmless before a listener is set.
     */
    private var listener: (WhiteTemperature) -> Unit = {}

    private val gestureDetector by lazy(LazyThreadSafetyMode.NONE) {
        GestureDetectorCompat(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                touchKelvinBar(e.y)
                updateKelvinBarValueAndUI()
                return true
            }

            // Returning true claims the gesture, so the detector goes on to see the up event and
            // can report onSingleTapUp.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

        })
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_kelvin_temprature, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.visibility = View.GONE
        kelvinBar.setOnSeekBarChangeListener(this)

        view.findViewById<LinearLayout>(R.id.kelvin_temperatures_container).setOnTouchListener { v, event ->
            return@setOnTouchListener gestureDetector.onTouchEvent(event)
        }
        setBackgroundColor()
    }

    internal fun touchKelvinBar(y: Float) {

        // Maps y linearly so that y = height - padding gives 0 and y = padding gives maxKelvin.
        // For example, with height 1000, padding 50 and y 500, the result is 450 / 900 * max,
        // which is half of max.
        val res = (view!!.findViewById<LinearLayout>(R.id.kelvin_temperatures_container).height - kelvinBar.paddingStart - y) / (view!!.findViewById<LinearLayout>(R.id.kelvin_temperatures_container).height - kelvinBar.paddingStart * 2) * presenter.maxKelvin
        // Taps inside the padding produce values outside the range, so the result is clamped to
        // 0..maxKelvin.
        if (res < 0) {
            setCustomKelvinValue(0)
        } else if (res > presenter.maxKelvin) {
            setCustomKelvinValue(presenter.maxKelvin)
        } else {
            setCustomKelvinValue(res.toInt())
        }

    }

    open fun setCustomKelvinValue(kelvinValue: Int,fromUser: Boolean = true) {
        kelvinBar.setCustomProgress(kelvinValue,fromUser)
    }

    fun addKelvinTemperatures(kelvinTemperatures: List<KelvinTemperatureItem>) {
        // Returns without adding anything when the fragment has no activity.
        val context = activity?.baseContext ?: return
        setSeekbar(presenter.minKelvin, presenter.maxKelvin)

        for (item in kelvinTemperatures) {
            val itemView = LayoutInflater.from(context).inflate(
                R.layout.white_temperature_item,
                view!!.findViewById(R.id.kelvin_temperatures_container),
                false
            ) as MultiTextListItemView

            itemView.titleView.setTextColor(ContextCompat.getColor(context, R.color.black_100))
            itemView.rightTextView.setTextColor(ContextCompat.getColor(context, R.color.color02shade03))

            itemView.titleView.text = item.name
            view!!.findViewById<LinearLayout>(R.id.kelvin_temperatures_container).addView(itemView)
        }
    }

    private fun setBackgroundColor() {
        val container = view!!.findViewById<LinearLayout>(R.id.kelvin_temperatures_container)
        container.background = WhiteTemperature.gradientForKelvinBackground()
    }

    private fun setSeekbar(min: Int, max: Int) {
        kelvinBar.max = max
        // The bar's max is the max kelvin, so progress 0..max maps linearly onto min..max. For
        // example, with min 2200 and max 6000 the diff is 600000 / 3800, about 157.9, and progress
        // 6000 gives 6000 / 157.9 * 100 + 2200 = 6000.
        kelvinSeekBarDiff = (max * 100f).div(max - min)
    }

    override fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Any progress change, including one set in code, makes the thumb visible again.
        hideSeekBarThumb(false)

        if (fromUser) {
            val customValue = ((progress / kelvinSeekBarDiff) * 100 + presenter.minKelvin).roundToInt()

            // The hint shows the value rounded to the nearest 10 K
            val decimal = customValue % 10
            // For example, 4237 has a last digit of 7 and shows as 4240, while 4234 shows as 4230.
            val hintValue = (if (decimal < 5) customValue / 10 else (customValue / 10) + 1) * 10

            kelvinBar.hintText = "${hintValue}K"

            makeViewScrollIfNeeded(customValue)
        }
    }

    internal fun updateKelvinBarValueAndUI() {
        // Uses the same progress-to-kelvin formula as onProgressChanged, so the presenter gets the
        // value the hint was built from.
        val customValue = ((kelvinBar.progress / kelvinSeekBarDiff) * 100 + presenter.minKelvin).roundToInt()
        presenter.onKelvinChanged(customValue)
    }

    private fun makeViewScrollIfNeeded(kelvin: Int) {
        val scrollBounds = Rect()
        view!!.findViewById<ScrollView>(R.id.kelvin_temperatures_scrollview).getDrawingRect(scrollBounds);
        // An empty drawing rect means the scroll view has not been laid out yet, so no scrolling
        // is attempted.
        if (scrollBounds.right != 0 || scrollBounds.bottom != 0) {
            val ratio = 3800 / view!!.findViewById<ScrollView>(R.id.kelvin_temperatures_scrollview).bottom
            // The integer ratio scales kelvin above 2200 into pixels from the bottom. For example,
            // with bottom 1900 the ratio is 2, so 4000 K gives 1900 - 900 = 1000.
            val value = view!!.findViewById<ScrollView>(R.id.kelvin_temperatures_scrollview).bottom - ((kelvin -2200) / ratio)
            // Values from 4800 to 6000 scroll to the top, values from 2200 to 3500 scroll to the
            // bottom, and all other values use the computed offset.
            if (4800 > kelvin || 6000 < kelvin) {
                if (2200 > kelvin || 3500 < kelvin) {
                    view!!.findViewById<ScrollView>(R.id.kelvin_temperatures_scrollview).scrollTo(0,value)
                } else { view!!.findViewById<ScrollView>(R.id.kelvin_temperatures_scrollview).fullScroll(View.FOCUS_DOWN) }
            } else {
                view!!.findViewById<ScrollView>(R.id.kelvin_temperatures_scrollview).fullScroll(View.FOCUS_UP)
            }
        }
    }

    override fun onStartTrackingTouch(seekbar: SeekBar?) {
        presenter.onInteractionStarted()
    }

    /**
     * Interaction is marked as stopped before the final value is sent to the presenter.
     */
    override fun onStopTrackingTouch(seekbar: SeekBar?) {
        presenter.onInteractionStopped()
        updateKelvinBarValueAndUI()
    }

    fun setColorClickListener(listener: (WhiteTemperature) -> Unit) {
        this.listener = listener
    }


    fun updateColor(color: WhiteTemperature) {
        listener(color)
    }

    fun hideSeekBarThumb(hide: Boolean) {
        // Acts only on a change of state, so repeated calls skip the drawable lookups.
        if (hide != kelvinBar.thumbHidden) {
            kelvinBar.thumbHidden = hide

            context?.run {
                val d = if (hide) null else ContextCompat.getDrawable(this, R.drawable.kelvin_picker_thumb)
                // A hidden thumb is swapped for a transparent drawable rather than null, and
                // updateThumb then applies the change.
                kelvinBar.thumb = if (hide) ContextCompat.getDrawable(this, R.drawable.transparent) else d
            }

            kelvinBar.updateThumb()
        }
    }
}

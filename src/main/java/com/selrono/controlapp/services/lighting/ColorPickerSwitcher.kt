/*
 * A compound view that inflates a row of five tab buttons above five stacked pages and keeps only
 * one page visible at a time. A button click calls switchToPage. That method first tints every
 * button and hides every page, then shows the chosen page, clears its button's tint and stores a
 * display label in currentTab. It then notifies the registered listener. The favorites and white
 * pages are empty containers that the host fills with fragments through the push methods. The show
 * methods only toggle button visibility and never change the current page.
 */
package com.selrono.controlapp.services.lighting

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.selrono.controlapp.R
import com.selrono.uielements.color.CircularHSColorPicker

class ColorPickerSwitcher @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setListener is called. Until then, page switches are not reported.
     */
    private var listener: ((ColorPickerPage) -> Unit)? = null

    /**
     * This label is updated only by switchToPage. Its starting value matches the HSV page's label,
     * but init does not switch pages, so page visibility starts out as the layout defines it.
     */
    var currentTab = "Infinite Color"

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_color_switcher, this)
        setBackgroundResource(R.color.color05shade01)

        findViewById<ImageView>(R.id.favoritesButton)
            .setOnClickListener { switchToPage(ColorPickerPage.FAVORITES) }
        findViewById<ImageView>(R.id.hsvButton)
            .setOnClickListener { switchToPage(ColorPickerPage.HSV_COLOR) }
        findViewById<ImageView>(R.id.whiteColorButton)
            .setOnClickListener { switchToPage(ColorPickerPage.WHITE_COLOR) }
        findViewById<ImageView>(R.id.warmGlowButton)
            .setOnClickListener { switchToPage(ColorPickerPage.WARM_GLOW) }
        findViewById<ImageView>(R.id.rgbButton)
            .setOnClickListener { switchToPage(ColorPickerPage.RGB_COLOR) }
    }

    fun setListener(listener: (ColorPickerPage) -> Unit) {
        this.listener = listener
    }

    fun pushFavoritesFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        // replace removes any fragment already in the container. commit runs the transaction
        // later, not during this call.
        fragmentManager.beginTransaction().replace(com.selrono.controlapp.pro.R.id.favoritesContainer,
            fragment).commit()
    }

    fun pushKelvinColorPickerFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        fragmentManager.beginTransaction().replace(com.selrono.controlapp.pro.R.id.whiteColorPicker, fragment).commit()
    }

    /**
     * Runs on every button click, including a click on the page already shown, and the listener
     * fires again each time.
     */
    fun switchToPage(page: ColorPickerPage) {
        // The reset and hide steps must come first. Otherwise the previous page would stay visible
        // and its button would stay untinted alongside the new one.
        resetButtonsStates()
        hideAllPages()

        when (page) {
            ColorPickerPage.FAVORITES -> {
                findViewById<FrameLayout>(R.id.favoritesContainer)
                        .visibility = View.VISIBLE
                findViewById<ImageView>(R.id.favoritesButton)
                        .clearColorFilter()
                currentTab = "Color Favorites"
            }
            ColorPickerPage.HSV_COLOR -> {
                findViewById<CircularHSColorPicker>(R.id.hsvColorPicker)
                        .visibility = View.VISIBLE
                findViewById<ImageView>(R.id.hsvButton)
                        .clearColorFilter()
                currentTab = "Infinite Color"
            }
            ColorPickerPage.WHITE_COLOR -> {
                findViewById<FrameLayout>(R.id.whiteColorPicker)
                        .visibility = View.VISIBLE
                findViewById<ImageView>(R.id.whiteColorButton)
                        .clearColorFilter()
                currentTab = "Tunable White"
            }
            ColorPickerPage.WARM_GLOW -> {
                findViewById<WarmGlowPicker>(R.id.warmGlowKelvinPicker)
                        .visibility = View.VISIBLE
                findViewById<ImageView>(R.id.warmGlowButton)
                        .clearColorFilter()
                currentTab = "Warm Glow"
            }
            ColorPickerPage.RGB_COLOR -> {
                findViewById<RGBColorPicker>(R.id.rgbColorPicker).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.rgbButton).clearColorFilter()
                currentTab = "Custom 1"
            }
        }

        // The listener is called last, so the new page is already visible when it runs.
        listener?.invoke(page)
    }

    /**
     * Multiplies every tab icon by the shade color. The selected button later clears its filter,
     * which makes it stand out with its own colors.
     */
    private fun resetButtonsStates() {
        context?.let {
            it.resources?.let { resources ->
                findViewById<ImageView>(R.id.favoritesButton).setColorFilter(
                    resources.getColor(R.color.color03shade06), PorterDuff.Mode.MULTIPLY)
                findViewById<ImageView>(R.id.hsvButton).setColorFilter(
                    resources.getColor(R.color.color03shade06), PorterDuff.Mode.MULTIPLY)
                findViewById<ImageView>(R.id.whiteColorButton).setColorFilter(
                    resources.getColor(R.color.color03shade06), PorterDuff.Mode.MULTIPLY)
                findViewById<ImageView>(R.id.rgbButton).setColorFilter(
                    resources.getColor(R.color.color03shade06), PorterDuff.Mode.MULTIPLY)
                findViewById<ImageView>(R.id.warmGlowButton).setColorFilter(
                    resources.getColor(R.color.color03shade06), PorterDuff.Mode.MULTIPLY)
            }
        }
    }

    private fun hideAllPages() {
        findViewById<FrameLayout>(R.id.favoritesContainer).visibility = View.GONE
        findViewById<CircularHSColorPicker>(R.id.hsvColorPicker).visibility = View.GONE
        findViewById<RGBColorPicker>(R.id.rgbColorPicker).visibility = View.GONE
        findViewById<FrameLayout>(R.id.whiteColorPicker).visibility = View.GONE
        findViewById<WarmGlowPicker>(R.id.warmGlowKelvinPicker).visibility = View.GONE
    }

    /**
     * Hides or shows the whole button row. Pages are left as they are.
     */
    fun hideSwitcherTabs(hide: Boolean) {
        findViewById<LinearLayout>(R.id.buttonsContainer)
            .visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * Hiding a button does not hide its page. If that page is the current one, it stays visible.
     */
    fun showWarmGlowTab(show: Boolean) {
        findViewById<ImageView>(R.id.warmGlowButton)
            .visibility = if(show) View.VISIBLE else View.GONE
    }

    fun showColorControlTab(show: Boolean) {
        findViewById<ImageView>(R.id.hsvButton)
            .visibility = if(show) View.VISIBLE else View.GONE
    }
    fun showWhiteControlTab(show: Boolean) {
        findViewById<ImageView>(R.id.whiteColorButton)
            .visibility = if(show) View.VISIBLE else View.GONE
    }
    fun showRgbButtonTab(show: Boolean) {
        findViewById<ImageView>(R.id.rgbButton)
                .visibility = if(show) View.VISIBLE else View.GONE
    }

}

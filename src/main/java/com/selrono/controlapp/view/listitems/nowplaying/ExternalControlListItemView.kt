/*
 * Shows a list row with a title, a min/max seek bar and two image buttons, and passes user input
 * to one listener. init finds the children and routes both button clicks to onClick, which calls
 * the listener's left or right callback. setEventListener stores that listener and also registers
 * it on the seek bar, so no events arrive before it is called.
 */
package com.selrono.controlapp.view.listitems.nowplaying

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.view.listitems.ListViewItem
import com.selrono.elements.utillities.ThemeUtils
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.progressbars.MinMaxSeekBar
import com.selrono.uielements.progressbars.SavantSeekBar

class ExternalControlListItemView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    style: Int = 0
) : ListViewItem(context, attr, style), View.OnClickListener {

    private var mLeftButton: ImageButton? = null
    private var mRightButton: ImageButton? = null
    private var mListener: EventListener? = null
    private var mTitle: SavantFontTextView? = null
    var seekBar: MinMaxSeekBar? = null
        private set

    override fun init(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        inflate(context, R.layout.listview_item_external_controls, this)
        val v: View = getRootView()
        // The layered progress drawable is looked up here and handed to the seek bar below; the
        // nullable cast allows a null result.
        val layerDrawable = ContextCompat.getDrawable(context, R.drawable.custom_seekbar_progress) as LayerDrawable?

        // Item Title
        mTitle = v.findViewById(R.id.title_text)
        mTitle?.setTextAppearance(context, getTextAppearance())
        mTitle?.text = getItemTitle()
        seekBar = v.findViewById<MinMaxSeekBar>(R.id.min_max_seek_bar)
        seekBar?.progressDrawable = layerDrawable

        // Discrete buttons
        mLeftButton = v.findViewById<ImageButton>(R.id.btnLeft)
        mLeftButton?.setOnClickListener(this)
        mRightButton = v.findViewById<ImageButton>(R.id.btnRight)
        mRightButton?.setOnClickListener(this)
    }

    /**
     * Dispatches by view id; a press on either button while no listener is set is dropped.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btnLeft) {
            if (mListener != null) {
                mListener!!.onDiscreteLeftIconPressed()
            }
        } else if (v.id == R.id.btnRight) {
            if (mListener != null) {
                mListener!!.onDiscreteRightIconPressed()
            }
        }
    }

    /**
     * Extends the seek-bar listener so a single object receives both slider changes and button
     * presses.
     */
    interface EventListener : SavantSeekBar.EventListener {
        fun onDiscreteLeftIconPressed()
        fun onDiscreteRightIconPressed()
    }

    override fun setItemTitle(itemTitle: CharSequence) {
        super.setItemTitle(itemTitle)
        // isEmpty is true for null or zero-length text, so a blank title is GONE and frees its
        // space in the row.
        mTitle?.setVisibility(if (TextUtils.isEmpty(itemTitle)) GONE else VISIBLE)
        mTitle?.text = itemTitle
    }

    fun setRightIconVisible(visible: Boolean) {
        mRightButton?.setVisibility(if (visible) VISIBLE else GONE)
    }

    fun setLeftIcon(resId: Int) {
        mLeftButton?.setImageResource(resId)
    }

    fun setLeftIconClickable(isClickable: Boolean) {
        mLeftButton?.setClickable(isClickable)
    }

    /**
     * Only the left button gets the color filter; colorId is a resource id resolved against this
     * view's context.
     */
    fun setIconColorRes(colorId: Int) {
        mLeftButton?.setColorFilter(ContextCompat.getColor(context, colorId))
    }

    fun setProgress(progress: Int) {
        seekBar?.setValue(progress.toFloat());
    }

    fun setProgressImmediate(progress: Int) {
        seekBar?.setProgressImmediate(progress)
    }

    fun setProgressBarTint(@ColorRes colorRes: Int) {
        // A resource id of 0 means no color, so the tint is cleared instead of resolved.
        if (colorRes != 0) {
            ThemeUtils.setProgressBarTint(seekBar, ContextCompat.getColor(context, colorRes))
        } else {
            ThemeUtils.clearProgressBarTint(seekBar)
        }
    }

    fun setEventListener(listener: EventListener) {
        mListener = listener
        seekBar?.setOnSeekBarChangeListener(listener)
    }
}

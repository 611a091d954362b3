/*
 * Wraps a GesturePad in a RelativeLayout with a centred label, arrow images around the pad and a
 * TextSwitcher for tutorial hints. Construction inflates the layout, hides the tutorial text, then
 * takes its settings from XML attributes or from another instance and pushes them into the child
 * views through setupGesturePadFromAttributes. Each size change and layout pass repositions the
 * label and arrows around the layout centre using squareRadius. setLearningMode cross-fades
 * between the controls and the tutorial text. scheduleSetLearningModeAnimation defers that call on
 * the view's message queue and keeps only the latest pending request.
 */
package com.selrono.controlapp.view.gesturepad

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.elements.utillities.ScreenUtils
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.gesturepad.GesturePad
import com.selrono.uielements.gesturepad.SavantGestureListener

import org.apache.commons.lang3.StringUtils

class EnhancedGesturePad : RelativeLayout {

    private var callbackListener: SavantGestureListener? = null

    private var gesturePadName: String? = null
    private var largeBottomButtonName: String? = null
    private var textColor = 0
    /**
     * When false, the left and right arrows are GONE and the pad itself is switched to two-way
     * mode.
     */
    private var isFourWay = false
    /**
     * Pixel gap between the layout centre and the inner edge of each arrow. Without an XML value
     * it defaults to 85dp converted to pixels.
     */
    private var squareRadius = 0
    private var hasLargeBottomButton = false
    private var hasToggleButton = false
    private var allowSelectCenter = false

    private var gesturePadLabel: TextView? = null
    private var gesturePad: GesturePad? = null
    private var upButton: ImageButton? = null
    private var downButton: ImageButton? = null
    private var rightButton: ImageButton? = null
    private var leftButton: ImageButton? = null
    private var controlsContainer: RelativeLayout? = null
    private var tutorialText: TextSwitcher? = null

    private var attributeSet: AttributeSet? = null

    /**
     * Holds the most recently scheduled learning-mode change. It is removed before a new one is
     * posted, so an older pending change never runs after a newer request.
     */
    private var tutorialAnimationRunnable: Runnable? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {
        // In the layout editor preview nothing is inflated or configured, so the view stays empty
        // there.
        if (!isInEditMode) {
            attributeSet = attrs
            initViewGroup(context)
            parseAttributesAndSetup(context, attrs)
        }
    }

    /**
     * Builds a fresh child tree from the same layout and copies the configuration fields and
     * listener from the other pad. Null attrs are passed so no XML is parsed, and tutorial text
     * and visibility state are not copied.
     */
    constructor(gesturePad: EnhancedGesturePad) : super(gesturePad.context, null, 0) {
        if (!isInEditMode) {
            attributeSet = gesturePad.attributeSet
            initViewGroup(context)
            copyAttributesAndSetup(gesturePad)
            copyListeners(gesturePad)
        }
    }

    private fun initViewGroup(context: Context) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, inflate returns the root passed in, so this cast yields this
        // view itself.
        val baseRelativeLayout = layoutInflater.inflate(R.layout.enhanced_gesture_pad, this, true) as RelativeLayout
        gesturePad = baseRelativeLayout.findViewById(R.id.ibBaseGesturePad)
        controlsContainer = baseRelativeLayout.findViewById(R.id.gesture_controls_container)
        tutorialText = baseRelativeLayout.findViewById(R.id.tutorialText)
        gesturePadLabel = baseRelativeLayout.findViewById(R.id.tvGesPadLabel)
        upButton = baseRelativeLayout.findViewById(R.id.ibUp)
        downButton = baseRelativeLayout.findViewById(R.id.ibDown)
        rightButton = baseRelativeLayout.findViewById(R.id.ibRight)
        leftButton = baseRelativeLayout.findViewById(R.id.ibLeft)

        // Gives the inner pad the container's id as known at this point. The copy constructor sets
        // it again later, once the id has been copied.
        gesturePad?.id = id

        // The arrows are only indicators. Making them non-clickable keeps them from handling taps
        // aimed at the pad.
        upButton?.isClickable = false
        downButton?.isClickable = false
        rightButton?.isClickable = false
        leftButton?.isClickable = false

        initializeTutorialMode(context)
    }

    private fun initializeTutorialMode(context: Context) {
        // A TextSwitcher alternates between exactly two children, so two identically styled text
        // views are added.
        val currentTextView = SavantFontTextView(context, 6)
        val nextTextView = SavantFontTextView(context, 6)

        currentTextView.gravity = Gravity.CENTER
        nextTextView.gravity = Gravity.CENTER

        currentTextView.setTextColor(ContextCompat.getColor(context, R.color.color01shade01))
        nextTextView.setTextColor(ContextCompat.getColor(context, R.color.color01shade01))

        currentTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.h8).toFloat()
        )
        nextTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.h8).toFloat()
        )

        tutorialText?.addView(currentTextView)
        tutorialText?.addView(nextTextView)
        tutorialText?.setInAnimation(context, R.anim.elv_popup_show)
        tutorialText?.setOutAnimation(context, R.anim.elv_popup_hide)

        // Starts with controls shown and tutorial text hidden, without animation and without
        // touching the text.
        setLearningMode(false, false, null)
    }

    /**
     * A null message leaves the text alone. If no text is shown yet, or the switcher is nearly
     * invisible (alpha 0.1 or less), the message is set without animation. If the switcher is
     * visible, setText plays the in/out animation. A message equal to the current text causes no
     * change.
     */
    fun setLearningMode(modeOn: Boolean, animated: Boolean, message: String?) {
        when {
            message != null -> {
                val currentText = (tutorialText?.currentView as SavantFontTextView).text
                when {
                    currentText == null -> tutorialText?.setCurrentText(message)
                    !StringUtils.equals(message, currentText) -> {
                        when {
                            tutorialText!!.alpha > 0.1f -> tutorialText?.setText(message)
                            else -> tutorialText?.setCurrentText(message)
                        }
                    }
                }
            }
        }

        // modeOn true gives controls alpha 0 and GONE with tutorial alpha 1 and VISIBLE. False
        // gives the reverse.
        val controlAlpha = when (modeOn) {
            true -> 0.0f
            else -> 1.0f
        }

        val tutorialTextAlpha = when (modeOn) {
            true -> 1.0f
            else -> 0.0f
        }

        val controlVisibility = when (modeOn) {
            true -> View.GONE
            else -> View.VISIBLE
        }

        val tutorialVisibility = when (modeOn) {
            true -> View.VISIBLE
            else -> View.GONE
        }

        when (animated) {
            false -> {
                tutorialText?.alpha = tutorialTextAlpha
                tutorialText?.visibility = tutorialVisibility
                controlsContainer?.alpha = controlAlpha
                controlsContainer?.visibility = controlVisibility
            }
            true -> {
                val animationDuration = resources.getInteger(android.R.integer.config_longAnimTime)
                // Both views are made VISIBLE first so the one fading out stays drawn during the
                // fade.
                tutorialText?.visibility = View.VISIBLE
                controlsContainer?.visibility = View.VISIBLE
                tutorialText?.animate()?.alpha(tutorialTextAlpha)?.setDuration(animationDuration.toLong())?.start()
                controlsContainer?.animate()?.alpha(controlAlpha)?.setDuration(animationDuration.toLong())?.setListener(
                    object : AnimatorListenerAdapter() {
                        // When the controls' fade ends, the same call is repeated without
                        // animation to snap the final alpha and hide the faded-out view. The text
                        // now matches the message, so it is not switched a second time.
                        override fun onAnimationEnd(animation: Animator) {
                            setLearningMode(modeOn, false, message)
                        }
                    })?.start()
            }
        }
    }

    fun scheduleSetLearningModeAnimation(modeOn: Boolean, animated: Boolean, message: String?, delay: Int) {
        // Cancels any still-pending earlier request before replacing the runnable reference.
        removeCallbacks(tutorialAnimationRunnable)

        tutorialAnimationRunnable = object : Runnable {
            override fun run() {
                setLearningMode(modeOn, animated, message)
            }
        }

        // A delay of 500 posts the change about 500 ms later. Zero or a negative delay runs it on
        // the next pass of the message queue.
        when (delay > 0) {
            true -> postDelayed(tutorialAnimationRunnable, delay.toLong())
            else -> post(tutorialAnimationRunnable)
        }
    }

    private fun parseAttributesAndSetup(context: Context, attrs: AttributeSet?) {
        when (attrs) {
            // Without attrs the fields keep their defaults and setupGesturePadFromAttributes is
            // not run.
            null -> return
        }

        // Get attributes from XML layout.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.EnhancedGesturePad)
        // Values are read by position in the EnhancedGesturePad styleable array. Defaults are
        // four-way on, 85dp radius, no name, no bottom or toggle button, and center selection
        // allowed.
        isFourWay = attributes.getBoolean(5, true)
        squareRadius = attributes.getDimensionPixelSize(
            7,
            ScreenUtils.dpToPx(85f, context).toInt()
        )
        gesturePadName = attributes.getString(2)
        hasLargeBottomButton = attributes.getBoolean(3, false)
        largeBottomButtonName = attributes.getString(6)
        hasToggleButton = attributes.getBoolean(4, false)
        textColor = attributes.getColor(8, ContextCompat.getColor(context, R.color.color01shade01))
        allowSelectCenter = attributes.getBoolean(0, true)
        // Recycled only after the last read, because a recycled TypedArray must not be read again.
        attributes.recycle()
        setupGesturePadFromAttributes()
    }

    private fun copyAttributesAndSetup(gesturePad: EnhancedGesturePad?) {
        if (gesturePad == null) return

        isFourWay = gesturePad.isFourWay
        squareRadius = gesturePad.squareRadius
        gesturePadName = gesturePad.gesturePadName
        hasLargeBottomButton = gesturePad.hasLargeBottomButton
        largeBottomButtonName = gesturePad.largeBottomButtonName
        hasToggleButton = gesturePad.hasToggleButton
        textColor = gesturePad.textColor
        allowSelectCenter = gesturePad.allowSelectCenter

        // Child views are configured before the id is copied, then the id is given to the inner
        // pad as well.
        setupGesturePadFromAttributes()
        id = gesturePad.id
        this.gesturePad?.id = id
    }

    private fun copyListeners(gesturePad: EnhancedGesturePad) {
        // Goes through setCallbackListener so the listener reaches both this view and the inner
        // pad.
        setCallbackListener(gesturePad.callbackListener)
    }

    // Setting the label text color.
    fun setLabelTextColor(color: Int) {
        gesturePadLabel?.setTextColor(color)
    }

    // Gets and sets all the attributes for the gesture pad.
    private fun setupGesturePadFromAttributes() {
        setUpDirectionalButtons(isFourWay)
        gesturePad?.setFourWay(isFourWay)
        setLabel(gesturePadName)
        gesturePadLabel?.setTextColor(textColor)
        gesturePad?.setAllowSelectCenter(allowSelectCenter)
    }

    // Sets up the up down left right button views.
    private fun setUpDirectionalButtons(isFourWay: Boolean) {
        // Arrows are tinted with a fixed colour, not with the textColor used for the label.
        setArrowColorFilter(ContextCompat.getColor(context, R.color.color01shade01))
        upButton?.visibility = View.VISIBLE
        downButton?.visibility = View.VISIBLE
        // Up and down are always shown; left and right appear only in four-way mode.
        leftButton?.visibility = when (isFourWay) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        rightButton?.visibility = when (isFourWay) {
            false -> View.GONE
            else -> View.VISIBLE
        }
    }

    /**
     * Sets the short side of each arrow: width for up and down, height for left and right. Any
     * value above -1, including 0, is used as given. Smaller values fall back to the
     * gesturePadVerticalButtonWidth dimension.
     */
    private fun setDirectionalButtonWidth(buttonWidthPixels: Int) {
        when (buttonWidthPixels > -1) {
            true -> {
                upButton?.layoutParams?.width = buttonWidthPixels
                downButton?.layoutParams?.width = buttonWidthPixels
                leftButton?.layoutParams?.height = buttonWidthPixels
                rightButton?.layoutParams?.height = buttonWidthPixels
            }
            else -> {
                val defaultButtonWidth = resources.getDimensionPixelSize(R.dimen.gesturePadVerticalButtonWidth)
                upButton?.layoutParams?.width = defaultButtonWidth
                downButton?.layoutParams?.width = defaultButtonWidth
                leftButton?.layoutParams?.height = defaultButtonWidth
                rightButton?.layoutParams?.height = defaultButtonWidth
            }
        }
    }

    // Sets the filter for arrow images.
    private fun setArrowColorFilter(color: Int) {
        // mutate keeps the tint from spreading to other drawables loaded from the same resource.
        upButton?.drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
        downButton?.drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
        rightButton?.drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
        leftButton?.drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    // Positions the gesture pad components, label and directional buttons in order that they are displayed in view.
    private fun updateComponentPosition(layoutW: Int = width, layoutH: Int = height) {
        val squareRadius = squareRadius

        val centerW = layoutW / 2
        val centerH = layoutH / 2

        // The center coordinates of the pad.
        val padX = centerW
        val padY = centerH

        // Position the gesture pad label.
        val labelXPos = padX - gesturePadLabel!!.width / 2
        val labelYPos = padY - gesturePadLabel!!.height / 2
        gesturePadLabel?.x = labelXPos.toFloat()
        gesturePadLabel?.y = labelYPos.toFloat()

        // Position the directional buttons.
        val upXPos = padX - upButton!!.width / 2
        val upYPos = padY - squareRadius - upButton!!.height
        upButton?.x = upXPos.toFloat()
        upButton?.y = upYPos.toFloat()

        val downXPos = padX - downButton!!.width / 2
        val downYPos = padY + squareRadius
        downButton?.x = downXPos.toFloat()
        downButton?.y = downYPos.toFloat()

        leftButton?.apply {
            val leftXPos = padX - squareRadius - width
            val leftYPos = padY - height / 2
            x = leftXPos.toFloat()
            y = leftYPos.toFloat()
        }

        rightButton?.apply {
            val rightXPos = padX + squareRadius
            val rightYPos = padY - height / 2
            x = rightXPos.toFloat()
            y = rightYPos.toFloat()
        }
    }

    fun setCallbackListener(listener: SavantGestureListener?) {
        // Kept here as well as on the pad so the copy constructor can hand it to a clone.
        callbackListener = listener
        gesturePad?.setCallbackListener(listener)
    }

    fun setLabel(label: String?) {
        gesturePadLabel?.text = label
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Setting x or y stores an offset from the layout position, so positions are recomputed
        // after every layout pass.
        super.onLayout(changed, l, t, r, b)
        if (isInEditMode) return
        updateComponentPosition()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (isInEditMode) return
        // Forwards the new size to the inner pad, then repositions children using the sizes passed
        // in.
        gesturePad?.onSizeChanged(w, h, oldw, oldh)
        updateComponentPosition(w, h)
    }

    companion object {
        const val TAG = "EnhancedGesturePad"
    }
}

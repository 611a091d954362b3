/*
 * Wraps a subclass's content view in a shared toolbar layout and lets the fragment's presenter
 * drive that toolbar through the view interface. onCreateView inflates the toolbar layout and
 * nests the subclass's content in its content frame. It then finds the toolbar, gives it to the
 * host activity as the drag handle and registers the presenter as its click listener. The host is
 * kept from onAttach to onDetach, and only when it is a SlideDownActivity, so slide-down calls do
 * nothing under any other host. Every toolbar call goes through the nullable toolbar, so calls
 * made before onCreateView, or with an icon name that matches no branch, have no effect.
 */
package com.selrono.controlapp.common

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.selrono.controlapp.R
import com.selrono.controlapp.application.ControlFragment
import com.selrono.controlapp.home.HomeImageHelper
import com.selrono.controlapp.utilities.ToolBarUtils
import com.selrono.elements.activities.SlideDownActivity
import com.selrono.elements.presenters.ToolBarFragmentView
import com.selrono.elements.presenters.ToolbarFragmentPresenter
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.SavantToolbar

/**
 * Add a [SavantToolbar] to a given layout and hook it up to the fragment's presenter.
 */
abstract class ToolbarFragment<P : ToolbarFragmentPresenter<*>> : ControlFragment<P>(), ToolBarFragmentView {

    /**
     * Null until onCreateView looks it up; only this class can assign it, though subclasses and
     * callers can read it.
     */
    var toolbar: SavantToolbar? = null
        private set
    /**
     * Holds the host only while attached, and only if the host is a SlideDownActivity; otherwise
     * it stays null and slide-down calls are skipped.
     */
    private var slideDownActivity: SlideDownActivity? = null

    /**
     * These getters read through the toolbar on every access, so they return null until the
     * toolbar is found.
     */
    private val rightIcon: ImageView? get() = toolbar?.rightIcon
    private val rightContainer: ViewGroup? get() = toolbar?.rightContainer
    private val leftIcon: ImageView? get() = toolbar?.leftIcon
    private val centerIcon: ImageView? get() = toolbar?.centerIcon
    private val leftText: SavantFontTextView? get() = toolbar?.leftText
    private val rightText: SavantFontTextView? get() = toolbar?.rightText
    private val titleText: SavantFontTextView? get() = toolbar?.titleText
    private val surTitle: SavantFontTextView? get() = toolbar?.surTitle
    /**
     * Lives from onCreate to onDestroy and is only used when the presenter asks for the home
     * background image.
     */
    private var imageHelper: HomeImageHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageHelper = HomeImageHelper()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // A host that is not a SlideDownActivity throws here, and the empty catch leaves the
            // field null.
            slideDownActivity = activity as SlideDownActivity
        } catch (cast: ClassCastException) {
            // Don't do anything
        }
    }

    /**
     * Attach always precedes view creation in the fragment lifecycle, so the host captured in
     * onAttach is available for setDragView here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        val view = inflater.inflate(R.layout.fragment_tool_bar, container, false)
        val contentFrame = view!!.findViewById<ViewGroup>(R.id.fragment_content_frame)
        // The content frame is passed as the parent so the content gets matching layout params; a
        // null result leaves the frame empty.
        val content = onCreateContentView(inflater, contentFrame, savedInstanceState)
        if (content != null) {
            contentFrame.addView(content)
        }
        toolbar = view.findViewById(toolBarId)
        slideDownActivity?.setDragView(toolbar)
        // Dragging is re-enabled each time the view is created, whatever a subclass set for an
        // earlier view.
        setSlideDownEnabled(true)
        // The presenter must implement the toolbar click listener, because a non-null presenter of
        // another type makes this cast throw.
        toolbar?.setListener(presenter as SavantToolbar.OnToolbarItemClickedListener?)
        if (presenter.isBackgroundHomeImage()) {
            // The background image view is found through a different package's R class than the
            // rest of this layout.
            imageHelper?.setImageTarget(view.findViewById<ImageView>(com.selrono.controlapp.pro.R.id.background_image))
        }
        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the host stops setSlideDownEnabled from reaching an activity the fragment has
        // left.
        slideDownActivity = null
    }

    override fun onDestroy() {
        super.onDestroy()
        imageHelper = null
    }

    /**
     * Binds the toolbar with the service through the hosting activity.
     */
    fun bindToolbarWithService() {
        // Before onCreateView, the toolbar passed here is still null.
        ToolBarUtils.bindWithService(activity, toolbar)
    }

    /**
     * Enable or disable the ability to drag the activity to slide it down
     *
     * @param enabled True if dragging enabled
     */
    fun setSlideDownEnabled(enabled: Boolean) {
        // Does nothing when the host is not a SlideDownActivity or the fragment is detached.
        slideDownActivity?.setDragEnabled(enabled)
    }

    private val toolBarId: Int
        get() = R.id.tool_bar

    /**
     * Return a view that contains the contents of this fragment. This
     * view will be inflated inside the [ToolbarFragment]
     *
     * @param inflater LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     * @return View containing the contents of this fragment
     */
    abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    override fun showLeftIcon(resId: Int, clickable: Boolean) {
        // The show methods below forward straight to the toolbar and are silently dropped while it
        // is null.
        toolbar?.withLeftIcon(resId, clickable)
    }

    override fun showLeftIcon(icon: Drawable, clickable: Boolean) {
        toolbar?.withLeftIcon(icon, clickable)
    }

    override fun showRightIcon(resId: Int, clickable: Boolean) {
        toolbar?.withRightIcon(resId, clickable)
    }

    override fun showRightIcon(icon: Drawable, clickable: Boolean) {
        toolbar?.withRightIcon(icon, clickable)
    }

    override fun showCenterIcon(resId: Int, clickable: Boolean) {
        toolbar?.withCenterIcon(resId, clickable)
    }

    override fun showCenterIcon(icon: Drawable, clickable: Boolean) {
        toolbar?.withCenterIcon(icon, clickable)
    }

    override fun showTitleWithIcon(textResId: Int, rightDrawable: Int, clickable: Boolean) {
        toolbar?.withTitleClickable(textResId, rightDrawable, clickable)
    }

    override fun showTitle(textResId: Int) {
        toolbar?.withTitle(textResId)
    }

    override fun showTitle(text: String) {
        toolbar?.withTitle(text)
    }

    override fun showSurTitle(surTitle: String) {
        toolbar?.withSurTitle(surTitle)
    }

    override fun showLeftText(textResId: Int, clickable: Boolean) {
        toolbar?.withLeftText(textResId, clickable)
    }

    override fun showLeftText(text: String, clickable: Boolean) {
        toolbar?.withLeftText(text, clickable)
    }

    override fun showRightText(textResId: Int, clickable: Boolean) {
        toolbar?.withRightText(textResId, clickable)
    }

    override fun showRightText(text: String, clickable: Boolean) {
        toolbar?.withRightText(text, clickable)
    }

    /**
     * Unlike its neighbours this is not part of the view interface, so only code holding this
     * fragment type can call it.
     */
    fun showBothRightItems(showBoth: Boolean) {
        toolbar?.withBothRightItems(showBoth)
    }

    override fun showCenterText(title: String, subTitle: String, clickable: Boolean) {
        toolbar?.withCenterText(title, subTitle, clickable)
    }

    override fun showMarqueeText(title: String, titleLengthRes: Int, subTitle: String, subTitleLengthRes: Int, clickable: Boolean) {
        toolbar?.withMarqueeText(title, titleLengthRes, subTitle, subTitleLengthRes, clickable)
    }

    override fun clearColorFilter(iconName: String) {
        // The icon name is matched against the presenter's constants and any other name is
        // ignored; filters act on the icon's background drawable, not its image.
        when (iconName) {
            ToolbarFragmentPresenter.RIGHT_ICON -> rightIcon?.background?.clearColorFilter()
            ToolbarFragmentPresenter.LEFT_ICON -> leftIcon?.background?.clearColorFilter()
            ToolbarFragmentPresenter.CENTER_ICON -> centerIcon?.background?.clearColorFilter()
        }
    }

    override fun applyColorFilter(iconName: String, color: Int) {
        when (iconName) {
            // MULTIPLY scales each colour channel by the filter colour, so a white background
            // pixel becomes exactly that colour while a black one stays black.
            ToolbarFragmentPresenter.RIGHT_ICON -> rightIcon?.background?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY))
            ToolbarFragmentPresenter.LEFT_ICON -> leftIcon?.background?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY))
            ToolbarFragmentPresenter.CENTER_ICON -> centerIcon?.background?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY))
        }
    }

    override fun hideToolbarIcon(iconName: String) {
        when (iconName) {
            // GONE removes the icon from layout, so neighbouring items can take its space, unlike
            // INVISIBLE.
            ToolbarFragmentPresenter.RIGHT_ICON -> rightIcon?.visibility = View.GONE
            ToolbarFragmentPresenter.CENTER_ICON -> centerIcon?.visibility = View.GONE
            ToolbarFragmentPresenter.LEFT_ICON -> leftIcon?.visibility = View.GONE
        }
    }

    override fun showToolbarIcon(iconName: String) {
        when (iconName) {
            ToolbarFragmentPresenter.RIGHT_ICON -> rightIcon?.visibility = View.VISIBLE
            ToolbarFragmentPresenter.CENTER_ICON -> centerIcon?.visibility = View.VISIBLE
            ToolbarFragmentPresenter.LEFT_ICON -> leftIcon?.visibility = View.VISIBLE
        }
    }

    override fun setToolbarBackgroundResource(resName: String, resId: Int) {
        // Besides the three icons, this also accepts TOOLBAR to restyle the whole bar.
        when (resName) {
            ToolbarFragmentPresenter.RIGHT_ICON -> rightIcon?.setBackgroundResource(resId)
            ToolbarFragmentPresenter.LEFT_ICON -> leftIcon?.setBackgroundResource(resId)
            ToolbarFragmentPresenter.CENTER_ICON -> centerIcon?.setBackgroundResource(resId)
            ToolbarFragmentPresenter.TOOLBAR -> toolbar?.setBackgroundResource(resId)
        }
    }

    override fun setToolbarBackgroundResource(resName: String, drawable: Drawable) {
        when (resName) {
            // The new drawable does not carry over a colour filter set on the background it
            // replaces.
            ToolbarFragmentPresenter.RIGHT_ICON -> rightIcon?.background = drawable
            ToolbarFragmentPresenter.LEFT_ICON -> leftIcon?.background = drawable
            ToolbarFragmentPresenter.CENTER_ICON -> centerIcon?.background = drawable
            ToolbarFragmentPresenter.TOOLBAR -> toolbar?.background = drawable
        }
    }

    override fun setToolbarIconMinWidth(iconName: String, minWidth: Int) {
        when (iconName) {
            // A minimum width is only a floor, so the icon may still measure wider.
            ToolbarFragmentPresenter.RIGHT_ICON -> rightIcon?.minimumWidth = minWidth
            ToolbarFragmentPresenter.CENTER_ICON -> centerIcon?.minimumWidth = minWidth
            ToolbarFragmentPresenter.LEFT_ICON -> leftIcon?.minimumWidth = minWidth
        }
    }

    override fun setToolbarIconMinHeight(iconName: String, minHeight: Int) {
        when (iconName) {
            ToolbarFragmentPresenter.RIGHT_ICON -> rightIcon?.minimumHeight = minHeight
            ToolbarFragmentPresenter.CENTER_ICON -> centerIcon?.minimumHeight = minHeight
            ToolbarFragmentPresenter.LEFT_ICON -> leftIcon?.minimumHeight = minHeight
        }
    }

    override fun setToolbarIconMargins(iconName: String, marginSides: Int) {
        if (toolbar != null) {
            when {
                // The right side applies margins to the right container rather than to the icon
                // itself, while center and left target their icons directly.
                iconName == ToolbarFragmentPresenter.RIGHT_ICON -> toolbar?.setMargins(rightContainer, marginSides)
                iconName == ToolbarFragmentPresenter.CENTER_ICON -> toolbar?.setMargins(centerIcon, marginSides)
                iconName == ToolbarFragmentPresenter.LEFT_ICON -> toolbar?.setMargins(leftIcon, marginSides)
            }
        }
    }

}

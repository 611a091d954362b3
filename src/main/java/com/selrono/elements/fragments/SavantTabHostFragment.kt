/*
 * A base fragment that hosts a FragmentTabHost: it inflates a subclass layout, lets the subclass
 * add tabs, and restores the selected tab from a starting tag or from local settings. It also
 * handles tab indicator tinting, an optional second content pane for tablet layouts, and Savant
 * content state registration. A Service is carried through the fragment's arguments and saved
 * state under one key. Tab selection is written to local settings under hostName in onTabChanged
 * and read back in recallSavedTab. Every tab and indication call uses safe calls on tabHost, so
 * none of them does anything before onCreateView or after onDestroyView.
 */
package com.selrono.elements.fragments

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TabHost
import android.widget.TabWidget
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTabHost

import com.selrono.Savant
import com.selrono.core.data.service.Service
import com.selrono.core.state.StateManager
import com.selrono.elements.activities.SlideDownActivity
import com.selrono.savantelements.R
import com.selrono.uielements.SavantToolbar

import savant.savantmvp.presenters.SavantPresenter
import savant.savantmvp.view.MVPFragment

abstract class SavantTabHostFragment<P : SavantPresenter<*>>
    : MVPFragment<P>(), TabHost.OnTabChangeListener, StateManager.ContentStateProvider {

    companion object {
        /**
         * Tag under which setUpContent adds the content fragment to the activity's fragment
         * manager, so a later call finds and reuses it instead of adding a second one.
         */
        const val CONTENT_TAB = "content-tab"
        private const val SERVICE_KEY = "service"
    }

    /**
     * Restored in onCreate, from saved state if there is any and otherwise from the arguments, and
     * written back in onSaveInstanceState.
     */
    var currentService: Service? = null
    protected var tabHost: FragmentTabHost? = null
        private set
    /**
     * Id of the second pane in the layout; onCreateView looks up tabletContentContainer with it,
     * and setUpContent adds viewHostFragment into it.
     */
    protected open var viewHostId: Int? = R.id.container_tablet
    protected open var viewHostFragment: SavantServiceFragment? = null
    protected var tabs: TabWidget? = null
        private set
    protected var tabCount = 0
    private var contentFrameLayout: FrameLayout? = null
    private var tabletContentContainer: FrameLayout? = null
    /**
     * Set by a nested SavantTabHostFragment from its onStart; activity results are forwarded to
     * it.
     */
    protected var currentFragment: Fragment? = null
        private set
    /**
     * Non-null only between onAttach and onDetach, and only when the host activity is a
     * SlideDownActivity.
     */
    private var slideDownActivity: SlideDownActivity? = null
    protected val toolBarId: Int
        get() = R.id.tool_bar

    abstract protected val hostName: String
    protected open val startingTab: String?
        get() = null

    protected abstract fun getLayoutResource(): Int

    val tabHostId: Int
        get() = android.R.id.tabhost

    open fun isSavantObserver(): Boolean = true

    val tabsId: Int
        get() = android.R.id.tabs


    val tabContentId: Int
        get() = android.R.id.tabcontent

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast throws for any other activity type, so the catch leaves the field null.
            slideDownActivity = activity as SlideDownActivity?
        } catch (e: ClassCastException) {
            //Not a SlideDownActivity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            currentService = getParcelable(SERVICE_KEY)
        } ?: arguments?.apply {
            currentService = getParcelable(SERVICE_KEY)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(getLayoutResource(), container, false)
        contentFrameLayout = layout.findViewById(tabContentId)
        viewHostId?.let { tabletContentContainer = layout?.findViewById(it) }
        tabHost = layout.findViewById(tabHostId)
        // setup has to run before any tabs are added; the child fragment manager keeps the tab
        // fragments owned by this fragment.
        tabHost?.setup(requireContext(), childFragmentManager, tabContentId);
        tabs = layout.findViewById(tabsId)
        when {
            // Subclasses add their tabs here; after a recreation they get the saved bundle instead
            // of the arguments.
            savedInstanceState != null -> setUpTabs(savedInstanceState)
            else -> setUpTabs(arguments)
        }
        // tabCount has to be set before recallSavedTab and onTabChanged, because both skip the
        // settings when there is a single tab or none.
        tabCount = tabHost?.tabWidget?.tabCount ?: 0
        if (tabCount <= 1) {
            tabHost?.tabWidget?.visibility = View.GONE
        }
        tabHost?.setOnTabChangedListener(this)

        when {
            // An explicit starting tab takes precedence over the saved one. The listener is
            // already attached, so a change made here goes through onTabChanged.
            !TextUtils.isEmpty(startingTab) -> tabHost?.setCurrentTabByTag(startingTab)
            !TextUtils.isEmpty(hostName) -> recallSavedTab(hostName)
        }
        activity?.let {
            // Indication is skipped while the activity is finishing.
            if(!it.isFinishing) {
                clearTabIndication()
                setCurrentTabIndication()
            }
        }
        return layout
    }

    /**
     * Sets the toolbar as the drag handle when hosted in a slide-down activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        slideDownActivity?.let { slideDownActivity ->
            val toolbar = view.findViewById<View>(toolBarId) as SavantToolbar
            slideDownActivity.setDragView(toolbar)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(SERVICE_KEY, currentService)
        super.onSaveInstanceState(outState)
    }

    protected open fun setUpTabs(savedInstanceState: Bundle?) {}

    /**
     * Adds the view host fragment to the second pane used by tablet layouts, reusing the fragment
     * already added under [CONTENT_TAB] if there is one, and hands it the current service.
     */
    protected fun setUpContent(savedInstanceState: Bundle?) {
        if (viewHostFragment != null) {
            val viewId = viewHostId
            if (viewId == null || viewId != 0) {
                // The activity's fragment manager is used rather than the child one, so the
                // CONTENT_TAB lookup also finds a fragment added by an earlier instance of this
                // host.
                val fragmentManager = activity?.supportFragmentManager
                val trans = fragmentManager?.beginTransaction()
                val newFragment = fragmentManager?.findFragmentByTag(CONTENT_TAB) as SavantServiceFragment?
                        ?: viewHostFragment

                //Give an existing fragment the current service as well, it may have changed.
                savedInstanceState?.let { saved ->
                    newFragment?.currentService = saved.getParcelable(SERVICE_KEY)
                } ?: arguments?.let { arguments ->
                    newFragment?.currentService = arguments.getParcelable(SERVICE_KEY)
                }

                //The fragment may have already been added
                if (newFragment != null && viewHostId != null && !newFragment.isAdded && trans != null) {
                    trans.add(viewHostId!!, newFragment, CONTENT_TAB)
                }
                trans?.commit()
                setupContentListeners(newFragment)
            }
        }
    }

    /**
     * Registers for content states when this fragment is an observer (they are removed again in
     * onStop) and reports itself as the content fragment of a parent tab host fragment.
     */
    override fun onStart() {
        super.onStart()
        if (isSavantObserver()) {
            Savant.states.addContentStates(this)
        }
        (parentFragment as? SavantTabHostFragment<*>)?.let {
            it.setContentFragment(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // This runs whether or not isSavantObserver returned true.
        Savant.states.removeContentStates(this)
    }

    /**
     * Registers this fragment's content states again, for example after getStates changes while
     * the fragment is started.
     */
    fun updateContentStates() {
        Savant.states.addContentStates(this)
    }

    /**
     * By default the fragment contributes no states; subclasses override this to report theirs.
     */
    override fun getStates(): Set<String>
        = emptySet()

    override fun onDetach() {
        super.onDetach()
        slideDownActivity = null
    }

    /**
     * Restores the last selected tab saved under the given host name.
     */
    protected fun recallSavedTab(hostName: String) {
        // A single tab has nothing to restore. A stored tag is passed to setCurrentTabByTag as it
        // is.
        if (tabCount > 1) {
            Savant.settings.localSettings.getString(hostName)?.apply {
                tabHost?.setCurrentTabByTag(this)
            }
        }
    }

    /**
     * Saves the selected tab under the host name and updates the tab indication.
     * @param tabId
     */
    override fun onTabChanged(tabId: String) {
        // The subclass hook runs first, before the choice is persisted and the tint changes.
        onTabHostChanged(tabId)
        // The value is written under the same hostName key that recallSavedTab reads, so the next
        // onCreateView reopens this tab.
        if(hostName.isNotEmpty() && tabCount > 1) {
            Savant.settings.localSettings.put(hostName, tabId)
        }
        // Clearing first takes the highlight off the previously selected tab before the new one is
        // tinted.
        clearTabIndication()
        setCurrentTabIndication()
    }

    open fun onTabHostChanged(tabId: String) {}

    protected open fun setupContentListeners(newFragment: SavantServiceFragment?) {}

    fun setContentFragment(currentFragment: Fragment) {
        this.currentFragment = currentFragment
    }

    /**
     * Creates a tab indicator with a background and an icon but no text.
     */
    protected fun createTabIndicator(backgroundId: Int, iconId: Int): View {
        return createTabIndicator(backgroundId, iconId, "")
    }

    /**
     * Creates a tab indicator; the icon and the text are hidden when not given.
     */
    protected open fun createTabIndicator(backgroundId: Int, iconId: Int, text: String = ""): View {
        // Inflated with no parent, so the TabHost supplies the layout params when the indicator is
        // attached.
        val tabView = LayoutInflater.from(activity).inflate(R.layout.savant_tab_indicator, null)

        val tabsLayoutView = tabView.findViewById<View>(R.id.tabsLayout) as LinearLayout
        val iconView = tabView.findViewById<View>(R.id.tabsIcon) as ImageView
        val textView = tabView.findViewById<View>(R.id.tabsText) as TextView
        // Only positive resource ids are applied as a background; 0 keeps the layout's own
        // background.
        if (backgroundId > 0) {
            tabsLayoutView.setBackgroundResource(backgroundId)
        }
        if (iconId != 0) {
            iconView.visibility = View.VISIBLE
            iconView.scaleType = ImageView.ScaleType.FIT_CENTER
            iconView.setImageDrawable(ContextCompat.getDrawable(context!!, iconId))
        } else {
            iconView.visibility = View.GONE
        }
        if (text.isNotEmpty()) {
            textView.visibility = View.VISIBLE
            textView.text = text
        } else {
            textView.visibility = View.GONE
        }
        // With iconId 0 and text "", both children are GONE, so the whole indicator is hidden.
        if (textView.visibility == View.GONE && iconView.visibility == View.GONE) {
            tabView.visibility = View.GONE
        }
        return tabView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the tab and indication methods find no tab host and do nothing.
        tabHost = null
    }

    fun hideTabs() {
        tabs?.visibility = View.GONE
    }

    fun showTabs() {
        tabs?.visibility = View.VISIBLE
    }

    /**
     * Clears the color filter of every tab icon, or tints them with the given color resource if
     * one is passed in, and resets the color of every tab text.
     */
    protected open fun clearTabIndication(color: Int = 0) {
        for (i in 0 until (tabHost?.tabWidget?.tabCount ?: 0)) {
            // The loop stops at the first index that has no child view.
            val tab = tabHost?.tabWidget?.getChildTabViewAt(i) ?: break
            val itemIcon = tab.findViewById<View>(R.id.tabsIcon) as ImageView
            itemIcon.run {
                drawable?.let {
                    if (color == 0) {
                        // mutate gives this view its own drawable state, so clearing or tinting
                        // does not reach other users of the same icon resource.
                        drawable.mutate().clearColorFilter()
                    } else if (color != 0) {
                        val layerColor = ResourcesCompat.getColor(this@SavantTabHostFragment.resources, color, null)
                        drawable.mutate().apply {
                            // With MULTIPLY, the icon's colors are multiplied by the color, so
                            // white areas take the color and transparent areas stay transparent.
                            colorFilter = PorterDuffColorFilter(layerColor, PorterDuff.Mode.MULTIPLY)
                        }
                    }
                }
            }
            val itemText = tabHost?.tabWidget?.getChildTabViewAt(i)?.findViewById<View>(R.id.tabsText) as TextView
            // Each tab's text is reset to the same unselected color, whatever color was passed in.
            itemText.setTextColor(ContextCompat.getColor(activity!!, R.color.color01shade01))

        }
    }

    /**
     * Tints the icon and the text of the current tab with the given color resource.
     *
     * @param color optional: the color resource for the current tab.
     */
    protected open fun setCurrentTabIndication(color: Int = R.color.color04shade01) {
        // A missing tab host gives index 0. The range check then finds zero tabs and skips the
        // tint.
        val currentTab = tabHost?.currentTab ?: 0
        // Example: with 3 tabs, indices 0 to 2 are tinted. A current tab of -1 or 3 changes
        // nothing.
        if (currentTab > -1 && currentTab < (tabHost?.tabWidget?.tabCount ?: 0)) {
            val tab = tabHost?.tabWidget?.getChildTabViewAt(currentTab)
            tab?.let {
                val itemIcon = it.findViewById<View>(R.id.tabsIcon) as ImageView
                itemIcon.run {
                    drawable?.let {
                        val newColor = ResourcesCompat.getColor(this@SavantTabHostFragment.resources, color, null)
                        drawable.mutate().apply {
                            colorFilter = PorterDuffColorFilter(newColor, PorterDuff.Mode.MULTIPLY)
                        }
                    }
                }
                val textView = it.findViewById<View>(R.id.tabsText) as TextView
                textView.setTextColor(ResourcesCompat.getColor(resources, color, null))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results reach the nested content fragment only after it has reported itself from its
        // onStart.
        currentFragment?.onActivityResult(requestCode, resultCode, intent)
    }

    open fun animateContent(alphaValue: Float, duration: Long, tablet : Boolean = true){
        // Both panes fade to the same alpha over the same duration. A pane that was not found in
        // the layout is skipped.
        contentFrameLayout?.animate()?.alpha(alphaValue)?.setDuration(duration)
        tabletContentContainer?.animate()?.alpha(alphaValue)?.setDuration(duration)
    }

}

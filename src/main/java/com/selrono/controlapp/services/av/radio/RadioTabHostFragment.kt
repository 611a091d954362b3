/*
 * Hosts the radio screen as tabs for favorites, direct control and a numeric keypad, with an info
 * header that shows frequency, artist and song lines. Child fragments are wired as
 * RadioControlListener when they attach, and through setupContentListeners for content placed
 * directly on tablets. They then push text into the header through setTitleInfo, setSubTitleInfo
 * and setFreqInfo. Both tab changes and child attachment drive updateInfoUI, which picks the
 * visible header lines for the active tab. A Handler that lives from onCreate to onDestroy runs
 * the delayed title clear, which children start and cancel.
 */
package com.selrono.controlapp.services.av.radio

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TabHost
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.nowplaying.volume.AVVolumeViewController
import com.selrono.controlapp.nowplaying.volume.BaseVolumeViewController
import com.selrono.controlapp.nowplaying.volume.VolumeViewController
import com.selrono.controlapp.services.av.AVFavoritesFragment
import com.selrono.controlapp.services.av.AVServicesTabHost
import com.selrono.controlapp.services.requests.RequestOption
import com.selrono.elements.activities.HomeImageCapableActivity
import com.selrono.elements.fragments.SavantServiceFragment
import com.selrono.style.text.SavantFontTextView
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(RadioTabHostFragmentPresenter::class)
class RadioTabHostFragment : AVServicesTabHost<RadioTabHostFragmentPresenter>(),
        TabHost.OnTabChangeListener, RadioControlListener {

    override var viewHostFragment: SavantServiceFragment? = RadioControlFragment()

    /**
     * Set in onAttach by a hard cast, which throws if the activity is not a
     * HomeImageCapableActivity. updateInfoUI does nothing while this is null.
     */
    private var imageActivity: HomeImageCapableActivity? = null

    override fun getVolumeViewController(eventListener: BaseVolumeViewController.EventListener): VolumeViewController {
        return AVVolumeViewController(eventListener)
    }

    /**
     * Unique per service state scope, such as "RadioTabHostFragment.<scope>". With no current
     * service, the string template renders the suffix as "null".
     */
    override val hostName get() = "$TAG.${currentService?.stateScope}"

    private var handler: Handler? = null
    /**
     * setTitleInfo treats null as blank, so this empties the song line and hides it.
     */
    private val clearTitleRunnable = Runnable {
        setTitleInfo(null)
    }

    override val startingTab: String get() {
        // Tablets open on the keypad tab and phones on the control tab.
        return if (isTablet()) KEYPAD_TAB else CONTROL_TAB
    }

    /**
     * While volume is shown, the info header turns INVISIBLE but keeps its space, the tabs hide,
     * and animateContent gets 0F and 250. Dismissing reverses each step with 1F.
     */
    override fun broadcastVolumeIsShown() {
        hideInfo()
        hideTabs()
        animateContent(0F, 250)
    }

    override fun broadcastVolumeIsDismissed() {
        showInfo()
        showTabs()
        animateContent(1F, 250)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        imageActivity = activity as HomeImageCapableActivity
    }

    /**
     * The header is set for the child's tab here because attachment can happen without a tab
     * change event. The control and keypad children also get this host as listener, so their text
     * reaches the header.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        when (childFragment) {
            is RadioControlFragment -> {
                updateInfoUI(CONTROL_TAB)
                childFragment.listener = this
            }
            is RadioNumpadFragment  -> {
                updateInfoUI(KEYPAD_TAB)
                childFragment.listener = this
            }
            is AVFavoritesFragment  -> updateInfoUI(FAVORITE_TAB)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageActivity?.setImageEnabled(true)
    }

    override fun onDestroyView() {
        // Callbacks are removed before the view goes because clearTitleRunnable calls requireView,
        // which throws once no view exists.
        handler?.removeCallbacks(clearTitleRunnable)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacks(clearTitleRunnable)
        handler = null
    }

    override fun setUpTabs(savedInstanceState: Bundle?) {
        val favoritesIndicator = createTabIndicator(-1, R.drawable.ic_av_tab_favorites_48)
        val keypad = createTabIndicator(-1, R.drawable.ic_av_tab_keypad_48)
        val control = createTabIndicator(-1, R.drawable.ic_av_tab_navigation_48)

        // Both the favorites and keypad tabs depend on frequency support. Without it, only the
        // control tab (phone) or the direct content (tablet) remains.
        val showFavorites = presenter.supportsSetFrequency(currentService)

        tabHost?.apply {
            if (showFavorites) {
                addTab(newTabSpec(FAVORITE_TAB)
                        .setIndicator(favoritesIndicator),
                        AVFavoritesFragment::class.java,
                        savedInstanceState)
            } else if (isTablet()) {
                // A tablet without favorites has no tabs at all, so the tab bar is hidden.
                visibility = View.GONE
            }

            // Tab order follows the addTab calls: favorites, then control on phones, then keypad.
            if (isTablet()) {
                setUpContent(savedInstanceState)
            } else {
                addTab(newTabSpec(CONTROL_TAB)
                        .setIndicator(control),
                        RadioControlFragment::class.java,
                        savedInstanceState)
            }
            if (showFavorites) {
                addTab(newTabSpec(KEYPAD_TAB)
                        .setIndicator(keypad),
                        RadioNumpadFragment::class.java,
                        savedInstanceState)
            }
        }
    }

    override fun setupContentListeners(serviceFrag: SavantServiceFragment?) {
        (serviceFrag as? RadioControlFragment)?.let {
            it.listener = this
        }
    }

    override fun onTabChanged(tabId: String) {
        super.onTabChanged(tabId)
        updateInfoUI(tabId)
    }

    private fun updateInfoUI(tag: String) {
        // Skips the work when called before onAttach has set imageActivity or before the view
        // exists.
        if (imageActivity == null || view == null) return

        when (tag) {
            // view?.post runs the change in a later pass of the view's message queue, not right
            // away.
            CONTROL_TAB -> {
                view?.post { requireView().findViewById<View>(R.id.radioInfoContainer).visibility = View.VISIBLE }
            }
            FAVORITE_TAB -> {
                // On tablets, favorites keep only the frequency line and the change is applied at
                // once. Phones hide the whole header instead.
                if (isTablet()) {
                    requireView().findViewById<SavantFontTextView>(R.id.radioArtistTextView).visibility = View.GONE
                    requireView().findViewById<SavantFontTextView>(R.id.radioFreqTextView).visibility = View.VISIBLE
                    requireView().findViewById<SavantFontTextView>(R.id.radioSongTextView).visibility = View.GONE
                } else {
                    view?.post { requireView().findViewById<View>(R.id.radioInfoContainer).visibility = View.GONE }
                }
            }
            KEYPAD_TAB -> {
                // The keypad tab shows the header with only the frequency line, where setFreqInfo
                // puts the typed digits.
                view?.post {
                    requireView().findViewById<View>(R.id.radioInfoContainer).visibility = View.VISIBLE
                    requireView().findViewById<SavantFontTextView>(R.id.radioFreqTextView).visibility = View.VISIBLE
                    requireView().findViewById<SavantFontTextView>(R.id.radioArtistTextView).visibility = View.GONE
                    requireView().findViewById<SavantFontTextView>(R.id.radioSongTextView).visibility = View.GONE
                }
            }
        }
    }

    private fun showInfo() {
        requireView().findViewById<View>(R.id.radioInfoContainer).visibility = View.VISIBLE
    }

    private fun hideInfo() {
        requireView().findViewById<View>(R.id.radioInfoContainer).visibility = View.INVISIBLE
    }

    /**
     * Each setter hides its line for null or blank text, so clearing the text also collapses the
     * line.
     */
    override fun setTitleInfo(label: String?) {
        with (requireView().findViewById<SavantFontTextView>(R.id.radioSongTextView)) {
            text = label
            visibility = if (label.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }
    override fun setSubTitleInfo(label: String?) {
        with (requireView().findViewById<SavantFontTextView>(R.id.radioArtistTextView)) {
            text = label
            visibility = if (label.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }
    override fun setFreqInfo(label: String?) {
        with(requireView().findViewById<SavantFontTextView>(R.id.radioFreqTextView)) {
            text = label
            visibility = if (label.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Children call removeClearTitleRunnable first so posts don't stack. The song line clears 2500
     * ms after the last post.
     */
    override fun postClearTitleRunnable() {
        handler?.postDelayed(clearTitleRunnable, 2500L)
    }

    override fun removeClearTitleRunnable() {
        handler?.removeCallbacks(clearTitleRunnable)
    }

    /**
     * These ids and the layout point the base class at this screen's views. The relative volume
     * and volume container ids resolve through the com.selrono.controlapp.pro R class.
     */
    override fun getParentContainerId(): Int {
        return R.id.satelliteRadioParentContainer
    }

    override fun getOverflowEnabled(): Boolean {
        return false
    }

    override fun getGridFragmentId(): Int {
        return 0
    }

    override fun getRelativeVolumeId(): Int {
        return com.selrono.controlapp.pro.R.id.relativeVolume
    }

    override fun getVolumeContainerId(): Int {
        return com.selrono.controlapp.pro.R.id.volumeContainer
    }

    override fun getVolumeSlidingLayerId(): Int {
        return R.id.volumeSlidingLayer
    }

    override fun getDiscreteVolumeId(): Int {
        return R.id.discreteVolume
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_satellite_radio_control
    }

    override fun getUnusableDynamicCommands(): Set<RequestOption>? {
        return null
    }

    override fun getDefaultCustomButtonCommands(): List<RequestOption>? {
        return null
    }

    /**
     * These tags are shared by addTab, startingTab, onAttachFragment and the matching in
     * updateInfoUI.
     */
    companion object {
        private val TAG = RadioTabHostFragment::class.java.simpleName

        private const val FAVORITE_TAB = "favorite-tab"
        private const val CONTROL_TAB = "control-tab"
        private const val KEYPAD_TAB = "keypad-tab"
    }
}

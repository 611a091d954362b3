package com.selrono.controlapp.framework.tabnav

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.view.forEach
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.Screen

/**
 * Hosts a list of [TabRootFragment] inside a bottom navigation set up
 */
abstract class TabHostFragment : BaseFragment() {

    companion object {
        private const val TAB_INDEX_KEY = "selected_tab"
    }

    /**
     * Created lazily on first use with no locking, so it must be touched only from the main
     * thread; it uses childFragmentManager, so the tab root fragments are owned by this host.
     */
    private val adapter: TabNavAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TabNavAdapter(childFragmentManager)
    }

    /**
     * Pager position into adapter.data, not a menu item id; onPageSelected updates it and
     * onSaveInstanceState saves it.
     */
    private var currentTabIndex = 0

    /** Gets the menu resource file with tab items **/
    protected abstract val menu: Int

    /** Creates the root screen for the tab with the given menu item id **/
    protected abstract fun getScreenForItem(itemId: Int): Screen

    /**
     * Sets up the virtual bottom navigation and all navigation tabs then displays it to the user.
     *
     * @param visibility an optional visibility predicate to control which tabs are visible
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun showTabs(visibility: ((id: Int) -> Boolean)? = null) {
        val data = mutableListOf<TabRootItem>()
        val menu = requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).menu
        // The menu is inflated only once, so calling showTabs again reuses the existing items
        // instead of adding duplicates.
        if (requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.size() == 0) {
            requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).inflateMenu(this.menu)
        }
        menu.forEach {
            // A null predicate shows every tab; hidden items get no page, so pager positions count
            // only the visible items.
            it.isVisible = visibility?.invoke(it.itemId) ?: true

            if (it.isVisible) {
                data.add(TabRootItem(it.itemId, getScreenForItem(it.itemId)))
            }
        }
        // The adapter ignores lists of more than five items, and the previous tabs stay in place.
        adapter.data = data

        // Delay showing tab navigation until ready
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).post {
            // Posted so the pager has taken the new data before currentItem is read; with no
            // visible tabs this lookup throws.
            val id = data[requireView().findViewById<TabNavViewPager>(R.id.tabNavViewPager).currentItem].id
            // Assigning selectedItemId fires the item-selected listener, so it is done only when
            // the bar disagrees with the pager.
            if (requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId != id) {
                requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
            }
            requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Don't inflate menu here, wait until shown to do so.
        return inflater.inflate(R.layout.fragment_tab_navigation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bar is hidden and its listeners are attached before the pager gets the adapter.
        setupBottomNavigation()
        setupViewPager()
        savedInstanceState?.let {
            // Restored index; currentTab reads it until the pager reports a page.
            currentTabIndex = it.getInt(TAB_INDEX_KEY, 0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(TAB_INDEX_KEY, currentTabIndex)
    }

    private fun setupBottomNavigation() {
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).setOnNavigationItemSelectedListener {
            setTab(it.itemId)
            // Returning true lets the bar mark the tapped item as selected.
            true
        }
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).setOnNavigationItemReselectedListener {
            notifyTabReselected()
        }
        // INVISIBLE rather than GONE keeps the bar's layout space until showTabs reveals it.
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).visibility = View.INVISIBLE
    }

    private fun setupViewPager() {
        requireView().findViewById<TabNavViewPager>(R.id.tabNavViewPager).adapter = adapter
        requireView().findViewById<TabNavViewPager>(R.id.tabNavViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Runs for swipes as well as taps, so the index, the bar and the callbacks stay in
            // step with the pager.
            override fun onPageSelected(position: Int) {
                currentTabIndex = position
                val id = adapter.data[position].id
                requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
                notifyTabSelected()
            }
        })
    }

    /** Selects the tab associated with the BottomNavigationView resource id passed [id] **/
    fun setTab(@IdRes id: Int) {
        requireView().findViewById<TabNavViewPager>(R.id.tabNavViewPager).setItem(id)
    }

    /**
     * Gets the current [TabRootItem] that's in view
     *
     * @throws IllegalStateException if called before onViewCreated, or if the menu has no items
     */
    val currentTab: TabRootItem
        get() {
            // Empty data, or an index left over from a longer list, ends up here.
            return adapter.data.getOrNull(currentTabIndex) ?:
            throw IllegalStateException(
                "Current tab can not be obtained until onViewCreated has been called in the tab host and menu " +
                        "must contain at least 1 item"
            )
        }

    override val tabNav: TabNavHost
        get() = currentTabRoot ?: throw IllegalStateException("Unable to find current tab root")

    /**
     * Gets the current [TabRootFragment] that's in view
     */
    protected val currentTabRoot: TabRootFragment?
        get() {
            // Ask the fragment manager for the current tab containing this view.
            childFragmentManager.fragments.find { fragment ->
                // Find the corresponding spot in the adapter and see if it matches.
                // Adapter makes sure that there is one instantiated fragment per tab root, so doing it this way
                // should be fine.
                adapter.getItemPosition(fragment) == requireView().findViewById<TabNavViewPager>(R.id.tabNavViewPager).currentItem
            }?.let { return it as? TabRootFragment }

            return null
        }

    private fun notifyTabSelected() {
        onTabSelected(currentTab)
        currentTabRoot?.onTabSelected()
    }

    private fun notifyTabReselected() {
        onTabReselected(currentTab)
        currentTabRoot?.onTabReselected()
    }

    override fun onBackPressed(): Boolean {
        // Returns false when no tab root is found, so the caller handles back itself.
        return currentTabRoot?.onBackPressed() ?: false
    }

    /** Callback that gets told whenever a tab is selected **/
    open fun onTabSelected(item: TabRootItem) {}
    /**
     * Final and empty: the host gets no notifications of its own, so subclasses override the
     * overloads that take a TabRootItem.
     */
    final override fun onTabSelected() {}

    /** Callback that gets told whenever a tab is reselected **/
    open fun onTabReselected(item: TabRootItem) {}
    final override fun onTabReselected() {}
}

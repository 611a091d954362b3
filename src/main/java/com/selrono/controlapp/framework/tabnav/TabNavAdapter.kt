/*
 * Supplies one TabRootFragment per visible tab to a ViewPager, keyed by tab id rather than page
 * position, so a fragment stays with its tab when the list changes. Adds and removes are gathered
 * into one transaction between startUpdate and finishUpdate and committed at the end. A destroyed
 * page's instance state is kept per tab id and given back when that tab is recreated. saveState
 * and restoreState carry those states, the item list and the live fragments across recreation.
 */
package com.selrono.controlapp.framework.tabnav

import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter
import com.selrono.logger.logW

/**
 * The [PagerAdapter] implementation used for the tab navigation.
 */
class TabNavAdapter(private val fm: FragmentManager) : PagerAdapter() {

    companion object {
        private val TAG = TabNavAdapter::class.java.simpleName
        private const val TAB_ID = "tab_id"
    }

    /**
     * A list longer than five is ignored silently and the previous list stays. An accepted list
     * calls notifyDataSetChanged, which also sets dataSetChanged.
     */
    var data: List<TabRootItem> = emptyList()
        set(value) {
            // Verify the size is correct.
            if (value.size > 5) return

            field = value
            notifyDataSetChanged()
        }

    /**
     * Both arrays are keyed by tab id, not page position; 5 is only the initial capacity.
     */
    private val fragments = SparseArray<Fragment>(5)
    private val savedStates = SparseArray<Fragment.SavedState>(5)
    private var currentTransaction: FragmentTransaction? = null
    private var primaryItem: Fragment? = null
    /**
     * restoreState reads this to decide whether the saved list or the list set before restoring
     * wins.
     */
    private var dataSetChanged = false

    override fun getCount(): Int = data.size

    /**
     * Finds the page by the fragment's tab id. For example, with ids [a, b, c] a fragment for c
     * gives 2, and one whose id is gone gives POSITION_NONE, so the pager destroys it.
     */
    override fun getItemPosition(item: Any): Int {
        val tabId = getTabId(item as Fragment)
        return data.indexOfFirst { tabId == it.id }.let {
            return if (it != -1) it else POSITION_NONE
        }
    }

    override fun saveState(): Parcelable? {
        val state = Bundle()

        if (savedStates.size() > 0) {
            state.putSparseParcelableArray("states", savedStates)
        }

        state.putParcelableArrayList("data", ArrayList(data))

        // Save the fragment instance keys.
        for (i in 0 until fragments.size()) {
            val key = fragments.keyAt(i)
            val fragment = fragments.valueAt(i)
            if (fragment.isAdded) {
                // Keys are "f" plus the tab id, and restoreState parses the id back from the key's
                // suffix.
                fm.putFragment(state, "f$key", fragment)
            }
        }
        return state
    }

    override fun restoreState(parcelable: Parcelable?, loader: ClassLoader?) {
        val bundle = parcelable as? Bundle
        if (bundle != null) {
            bundle.classLoader = loader
            savedStates.clear()
            val sparseParcelableArray = bundle.getSparseParcelableArray<Fragment.SavedState>("states")
            if (sparseParcelableArray != null) {
                for (i in 0 until sparseParcelableArray.size()) {
                    val position = sparseParcelableArray.keyAt(i)
                    val fragment = sparseParcelableArray.valueAt(i)
                    savedStates.put(position, fragment)
                }
            }
            // Only fragment entries start with "f"; the "states" and "data" keys do not, so they
            // are never parsed as ids.
            bundle.keySet().filter {
                it.startsWith("f")
            }.forEach { key ->
                val fragment = fm.getFragment(bundle, key)
                if (fragment != null) {
                    fragment.setMenuVisibility(false)
                    val position = key.substring(1).toInt()
                    fragments.put(position, fragment)
                } else {
                    logW(TAG) { "Bad fragment at key $key" }
                }
            }

            // If no list was set before restoring, the saved list is applied. Otherwise the
            // current list is kept and restored fragments whose tab no longer exists are
            // destroyed.
            if (!dataSetChanged) {
                data = bundle.getParcelableArrayList<TabRootItem>("data") ?: emptyList()
            } else {
                // Walk backwards so removals don't shift entries not yet visited.
                for (i in fragments.size() - 1 downTo 0) {
                    val fragment = fragments.valueAt(i)
                    if (getItemPosition(fragment) == POSITION_NONE) {
                        destroyFragment(fragment)
                    }
                }
            }
        }
    }

    override fun startUpdate(container: ViewGroup) {
        // Fragments are added into the container by its id, so a container without one cannot be
        // targeted.
        if (container.id == View.NO_ID) {
            throw IllegalStateException("ViewPager with adapter $TAG requires a view id to properly save state")
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = data[position]
        // A fragment that already exists for this tab id is returned without starting a
        // transaction.
        fragments[item.id]?.let { return it }

        val fragment = TabRootFragment().apply {
            arguments = Bundle().apply {
                putInt(TAB_ID, item.id)
                putParcelable("mvi:arg", item)
            }
        }.also {
            // State saved when this tab's page was last destroyed is restored into the new
            // fragment.
            savedStates[item.id]?.let { savedState ->
                it.setInitialSavedState(savedState)
            }

            // Starts hidden; setPrimaryItem shows it once it becomes the current page.
            it.setMenuVisibility(false)
            it.userVisibleHint = false
        }
        fragments.put(item.id, fragment)

        getTransaction().add(container.id, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        destroyFragment(any as Fragment)
    }

    private fun destroyFragment(fragment: Fragment) {
        val tabItem = getTabId(fragment)
        // A fragment that is not added stores null, which clears any older state for that tab.
        savedStates.put(tabItem, if (fragment.isAdded) fm.saveFragmentInstanceState(fragment) else null)
        fragments.remove(tabItem)
        getTransaction().remove(fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        val item = any as Fragment
        if (item != primaryItem) {
            primaryItem?.let {
                it.setMenuVisibility(false)
                it.userVisibleHint = false
            }
            item.setMenuVisibility(true)
            item.userVisibleHint = true
            primaryItem = item
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        if (currentTransaction != null) {
            // Applies the pending adds and removes before returning. Allowing state loss means a
            // commit after state is saved does not throw.
            currentTransaction?.commitNowAllowingStateLoss()
            currentTransaction = null
        }
    }

    override fun isViewFromObject(view: View, any: Any) = (any as Fragment).view === view

    /**
     * Returns -1 when no tab has that id.
     */
    fun getTabPosition(@IdRes id: Int) = data.indexOfFirst { it.id == id }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        dataSetChanged = true
    }

    /**
     * Lazily starts one transaction that all adds and removes share until finishUpdate commits it.
     */
    private fun getTransaction(): FragmentTransaction = currentTransaction ?: fm.beginTransaction().also {
        currentTransaction = it
    }

    /**
     * The tab id comes from the arguments set in instantiateItem; a fragment without arguments
     * maps to 0.
     */
    private fun getTabId(fragment: Fragment): Int = fragment.arguments?.getInt(TAB_ID) ?: 0
}

package com.selrono.controlapp.framework.tabnav

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.Screen
import com.evrino.mvi.extensions.args

/**
 * Hosts one tab's navigation stack inside R.id.subContainer. It must be attached as a child of
 * TabHostFragment.
 */
class TabRootFragment: BaseFragment(), TabNavHost
{
    override val tabRootItem: TabRootItem by args()

    // The cast fails if the parent is missing or is not a TabHostFragment.
    private val tabHost: TabHostFragment
        get() = parentFragment as TabHostFragment

    override val currentTab: TabRootItem
        get() = tabHost.currentTab

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_tab_root, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // If there isn't a current screen, push a root screen of the given root type
        if (childFragmentManager.fragments.isEmpty())
        {
            // This runs only when no child exists, so screens restored after recreation are kept.
            // The root has no animation and goes on the back stack, so goBack can pop back to its
            // tag.
            pushScreen(tabRootItem.screen.copy(enterAnimation = 0, popExitAnimation = 0, addToBackStack = true))
        }
    }

    override fun pushScreen(screen: Screen)
    {
        val transaction = childFragmentManager
            .beginTransaction()
            .setCustomAnimations(screen.enterAnimation, screen.exitAnimation, screen.popEnterAnimation, screen.popExitAnimation)
            .replace(R.id.subContainer, screen.createFragment())

        if (screen.addToBackStack)
        {
            transaction.addToBackStack(screen.backStackTag)
        }

        // commit is asynchronous, so the new screen is not in place until the fragment manager
        // runs the transaction.
        transaction.commit()
    }

    override fun goBack(backStackTag: String?): Boolean
    {
        // If a back stack tag is specified, only go back to that entry in the back stack
        if (backStackTag != null && childFragmentManager.backStackEntryCount > 0)
        {
            // If the tag exists in the back stack, pop the back stack to the requested tag
            // Otherwise, pop to the root of the current navigation container
            if (!childFragmentManager.popBackStackImmediate(backStackTag, 0))
            {
                // Pop to the root fragment of the current navigation container
                childFragmentManager.popBackStackImmediate(tabRootItem.screen.backStackTag, 0)
            }

            // This returns true whenever the stack is non-empty, even if neither tag matched and
            // nothing was popped.
            return true
        }
        else
        {
            // Make sure to leave the root screen in the back stack
            if (childFragmentManager.backStackEntryCount > 1)
            {
                // Popping stops above the root entry. At the root, false tells the caller the back
                // press was not consumed.
                childFragmentManager.popBackStack()
                return true
            }
        }

        return false
    }

    override fun setTab(id: Int)
    {
        tabHost.setTab(id)
    }

    override fun onBackPressed(): Boolean
    {
        // Give children an opportunity to intercept the back press
        for (fragment in childFragmentManager.fragments)
        {
            if (fragment is BaseFragment)
            {
                // Only resumed children get to intercept. A true result stops the loop.
                if (fragment.isResumed && fragment.onBackPressed())
                {
                    return true
                }
            }
        }

        return goBack(null)
    }

    override fun onTabSelected()
    {
        for (fragment in childFragmentManager.fragments)
        {
            if (fragment is BaseFragment)
            {
                // Children whose view is not created are skipped.
                if (fragment.view != null) fragment.onTabSelected()
            }
        }
    }

    override fun onTabReselected()
    {
        for (fragment in childFragmentManager.fragments)
        {
            if (fragment is BaseFragment)
            {
                if (fragment.view != null) fragment.onTabReselected()
            }
        }
    }
}

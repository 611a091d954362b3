/*
 * Hosts three lighting tabs (loads, rooms, scenes) for the room in its arguments, mapping each
 * menu id both to a screen and to a string tab key that the view model stores. Subscriptions set
 * up in onCreate drive the daylight banner, the room toggle and which tabs are shown. Tabs appear
 * only once the loads, scenes and rooms flags are all Success. After that, restoreSavedTab selects
 * a starting tab once per fragment, and a flag kept in the instance state stops a recreated
 * fragment from overriding the tab the user is on.
 */
package com.selrono.controlapp.dev.lighting.tabhost

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.rooms.DaylightRoomSelectionFragment
import com.selrono.controlapp.framework.autofinish.StringAutoFinishKey
import com.selrono.controlapp.framework.nav.Screen
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.framework.tabnav.TabHostFragment
import com.selrono.controlapp.framework.tabnav.TabRootItem
import com.selrono.controlapp.services.lighting.LightingLoadsFragment
import com.selrono.controlapp.services.lighting.LightingRoomFragment
import com.selrono.controlapp.services.lighting.LightingSceneFragment
import com.selrono.style.text.SavantFont
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.Success
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import kotlinx.android.synthetic.main.fragment_lighting_tab_navigation.*

class LightingTabHostFragment : TabHostFragment() {

    private val viewModel: LightingTabHostViewModel by viewModel()
    private val args: LightingTabHostArgs by args()

    private var savedTabRestored = false

    override val menu: Int get() = R.menu.lighting_menu

    override fun getScreenForItem(itemId: Int): Screen {
        val fragmentClass = when (itemId) {
            R.id.action_lighting_loads -> LightingLoadsFragment::class.java
            R.id.action_lighting_rooms -> LightingRoomFragment::class.java
            R.id.action_lighting_scenes -> LightingSceneFragment::class.java
            else -> throw IllegalArgumentException("Unknown fragment in menu")
        }

        // Every tab screen receives the same arguments this host was given.
        return screen(fragmentClass) { setArguments(args) }
    }

    override fun onTabSelected(item: TabRootItem) {
        val tabKey = when (item.id) {
            R.id.action_lighting_loads -> LOADS_TAB
            R.id.action_lighting_rooms -> ROOM_TAB
            R.id.action_lighting_scenes -> SCENE_TAB
            else -> throw IllegalArgumentException("Unknown fragment in menu")
        }

        // Stores the key so that getSavedTab can return it when the tab is restored later.
        viewModel.saveCurrentTab(tabKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the same key that the left toolbar button emits.
        autoFinish.registerKey(LIGHTING_FINISH_KEY)

        selectSubscribe(viewModel, LightingTabHostViewState::hasDaylight) {
            if (it) {
                dayLightContainer.isVisible = true
                // Brings the banner back to its resting position and full opacity;
                // setListener(null) clears any listener left from an earlier animation on this
                // view.
                dayLightContainer.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setListener(null)
                toggleButton.apply {
                    SavantFont.setTypeFaceFromType(this, 6)
                    setOnClickListener {
                        // Sends the button's checked state at the moment of the click.
                        viewModel.toggleRoomDaylight(isChecked)
                    }
                }
            } else {
                dayLightContainer.isVisible = false
            }
        }

        selectSubscribe(viewModel, LightingTabHostViewState::roomToggleStatus) {
            // Keeps the button in step with the state, including changes that do not come from a
            // click here.
            toggleButton.isChecked = it
        }

        selectSubscribe(
            viewModel,
            LightingTabHostViewState::hasLoads,
            LightingTabHostViewState::hasScenes,
            LightingTabHostViewState::hasRooms
        ) { hasLoads, hasScenes, hasRooms ->
            if (hasLoads is Success<Boolean> && hasScenes is Success<Boolean> && hasRooms is Success<Boolean>) {
                // The predicate decides visibility for each menu id; ids outside the three tabs
                // stay hidden.
                showTabs {
                    when (it) {
                        R.id.action_lighting_loads -> hasLoads()
                        R.id.action_lighting_rooms -> hasRooms()
                        R.id.action_lighting_scenes -> hasScenes()
                        else -> false
                    }
                }

                // Runs after showTabs on every emission where all three flags are Success, but the
                // savedTabRestored flag limits it to a single effect.
                restoreSavedTab()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lighting_tab_navigation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.run {
            withCenterText(args.room.name, getString(R.string.lighting), false)
            withRightText(R.string.all_lights, true)
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(v: View, type: SavantToolbar.ButtonType?) {
                    when (type) {
                        SavantToolbar.ButtonType.LEFT -> {
                            autoFinish.emitKey(LIGHTING_FINISH_KEY)
                        }
                        SavantToolbar.ButtonType.RIGHT -> {
                            nav.goBack()
                        }
                        else -> {}
                    }
                }
            })
        }

        slider.setDragView(toolbar)

        // Reading the flag back means a recreated fragment does not redo the restore it has
        // already done.
        savedTabRestored = savedInstanceState?.getBoolean(SAVED_TAB_RESTORED) ?: false

        dayLightContainer.setOnClickListener { nav.pushScreen(screen(DaylightRoomSelectionFragment::class.java)) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVED_TAB_RESTORED, savedTabRestored)
    }

    private fun restoreSavedTab() {
        if (!savedTabRestored) {
            // A tab named in the arguments takes precedence over the saved one. If both are null,
            // no tab is set, but the flag is still raised.
            val tab = args.initialTab ?: viewModel.getSavedTab()
            tab?.let {
                val id = when (it) {
                    LOADS_TAB -> R.id.action_lighting_loads
                    ROOM_TAB -> R.id.action_lighting_rooms
                    SCENE_TAB -> R.id.action_lighting_scenes
                    else -> 0
                }

                // An unrecognised key, such as "foo", maps to 0, so setTab is skipped.
                if (id != 0) setTab(id)
            }
            // Set even when no tab was selected, so later state emissions cannot change the user's
            // tab.
            savedTabRestored = true
        }
    }

    companion object {
        /**
         * These strings are what saveCurrentTab stores and what restoreSavedTab compares against,
         * so changing one makes keys saved under the old value map to 0.
         */
        const val LOADS_TAB = "loads-tab"
        const val ROOM_TAB = "room-tab"
        const val SCENE_TAB = "scene-tab"

        private const val SAVED_TAB_RESTORED = "saved-tab-restored"

        val LIGHTING_FINISH_KEY = StringAutoFinishKey("lighting")
    }
}

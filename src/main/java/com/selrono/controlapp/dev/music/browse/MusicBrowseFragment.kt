/*
 * Shows one level of a music service's browse tree as a list, with a toolbar title, an optional
 * overflow submenu and a blurred background image. The view model's state drives it: `nodes` feed
 * the adapter, `nodeSubmenu` toggles the toolbar's right icon, and `backgroundKey` triggers an
 * image load, while view-model messages open popups or navigate back. Taps on list rows, submenu
 * entries and popups all arrive in `onNodeClicked`, which dispatches on the node's action type to
 * view-model calls, the browser, new screens or tab navigation. The subscriptions are made in
 * `onCreate`, but their handlers call `requireView`, so they need the view to exist whenever state
 * is delivered.
 */
package com.selrono.controlapp.dev.music.browse

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.dev.music.dialog.SectionListBottomSheetDialog
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeActionType
import com.selrono.controlapp.dev.music.oauth.MusicOAuthFragment
import com.selrono.controlapp.dev.music.popup.MusicPopupArgs
import com.selrono.controlapp.dev.music.popup.MusicPopupFragment
import com.selrono.controlapp.dev.music.utils.MusicNavigationUtils
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.utilities.SingleClickHelper
import com.selrono.core.images.KeyProviderItem
import com.selrono.core.images.SavantImageManager
import com.selrono.elements.adapters.VisibleWindowOnScrollListener
import com.selrono.images.SavantImageObserver
import com.selrono.images.load
import com.selrono.logger.logD
import com.selrono.uielements.SavantToolbar
import com.squareup.picasso.Picasso
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import io.reactivex.disposables.Disposable
import kotlin.LazyThreadSafetyMode

class MusicBrowseFragment : BaseFragment(), OnMusicNodeClickListener {
    companion object {
        private val TAG = MusicBrowseFragment::class.java.simpleName
    }

    private val viewModel: MusicBrowseViewModel by viewModel()
    private val arguments by args<MusicBrowseArgs>()
    /**
     * Built on first access, which is the bound reference `adapter::updateData` in `onCreate`. The
     * mode `NONE` does no locking, so this must only be touched from one thread.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        MusicBrowseAdapter(
                this,
                this,
                arguments.serviceArgs.requestService,
                viewModel.textManager,
                viewModel)
    }

    /**
     * Needs an attached context, so it is resolved lazily on the first `hideKeyboard` call.
     */
    private val imm: InputMethodManager by lazy(LazyThreadSafetyMode.NONE) {
        requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Holds the latest `nodeSubmenu` from state. When it is empty, the toolbar has no right icon
     * and right taps do nothing.
     */
    private var submenu: List<MusicNode>  = listOf()
    /**
     * Filters rapid repeated taps on the right toolbar icon so the submenu sheet is not opened
     * several times.
     */
    private val singleClickHelper = SingleClickHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bound reference evaluates `adapter` here, so the adapter outlives any single view
        // and is reused when the view is recreated.
        viewModel.selectSubscribe(MusicBrowseViewState::nodes, adapter::updateData)
        viewModel.selectSubscribe(MusicBrowseViewState::nodeSubmenu, ::handleNodeSubmenu)
        viewModel.selectSubscribe(MusicBrowseViewState::backgroundKey, ::updateBackground)
        viewModel.subscribeMessages(::handleMessage)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_music_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        with(requireView().findViewById<RecyclerView>(R.id.recyclerView)) {
            layoutManager = LinearLayoutManager(this@MusicBrowseFragment.context, LinearLayoutManager.VERTICAL, false)
            adapter = this@MusicBrowseFragment.adapter
            setHasFixedSize(true)
            // Reports the visible row range to the page manager. When `pageManager` is null, the
            // range is simply dropped.
            addOnScrollListener(VisibleWindowOnScrollListener(viewLifecycleOwner) { firstVisible, lastVisible ->
                viewModel.pageManager?.updateVisibleWindow(firstVisible, lastVisible)
            })
        }

        // Fills the newly attached list from the current state straight away through
        // `updateDataImmediate`, rather than waiting for the next `nodes` change.
        withState(viewModel) {
            adapter.updateDataImmediate(it.nodes)
        }
    }

    /**
     * Only `MusicPopupFragment` dialogs get this fragment as their listener, so their clicks come
     * back into `onNodeClicked`.
     */
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? = when (dialog) {
        is MusicPopupFragment -> this
        else -> null
    }

    /**
     * Each action type has its own handling; the branches' values are not used.
     */
    override fun onNodeClicked(node: MusicNode) { when(node.actionType) {
        MusicNodeActionType.ACTION -> {
            viewModel.sendAction(node)
        }

        // Opens the browser only when the `address` argument is a String. Any other value, or no
        // value, does nothing.
        MusicNodeActionType.WEB -> {
            (node.arguments["address"] as? String)?.let { address ->
                AppUtils.openBrowser(requireContext(), address)
            }
        }

        MusicNodeActionType.SUBMENU -> {
            showSubmenu(node)
        }

        // Pushes a new instance of this fragment for the node. The `browseQuery` is used as the
        // back-stack tag so that later `goBack(tag)` calls can return to it.
        MusicNodeActionType.LOGIN,
        MusicNodeActionType.BROWSE -> {
            tabNav.pushScreen(screen<MusicBrowseFragment> {
                arguments = MusicBrowseArgs(
                        node = node,
                        serviceArgs = this@MusicBrowseFragment.arguments.serviceArgs)
                backStackTag = node.browseQuery
            })
        }

        MusicNodeActionType.SEND_FIELDS -> {
            hideKeyboard()
            viewModel.sendFields(node)
        }

        // The action is sent before leaving. With a null or empty `refresh`, this simply goes
        // back. If `refresh` equals this screen's own `browseQuery` (for example, both are
        // "artists"), no navigation happens.
        MusicNodeActionType.POP_BACK -> {
            viewModel.sendAction(node)
            val refresh = node.arguments["refresh"] as? String

            when {
                refresh.isNullOrEmpty() -> tabNav.goBack()

                // check that we aren't going back to the same location
                refresh != arguments.node.browseQuery -> tabNav.goBack(refresh)
            }
        }

        // Uses the same "root" tag as `onTabReselected`.
        MusicNodeActionType.POP_TO_ROOT -> tabNav.goBack("root")

        // The fields are sent and the keyboard hidden before popping, while this screen is still
        // current.
        MusicNodeActionType.SEND_FIELDS_POP_BACK -> {
            hideKeyboard()
            viewModel.sendFields(node)
            tabNav.goBack()
        }

        MusicNodeActionType.OPEN_SPOTIFY -> MusicNavigationUtils.openSpotify(requireContext(), node)

        // When `buildScreen` returns null, nothing is pushed.
        MusicNodeActionType.NAVIGATE_TO -> MusicNavigationUtils.buildScreen(node)?.let { nav.pushScreen(it) } ?: Unit

        MusicNodeActionType.CLIPBOARD -> MusicViewUtils.copyNodeToClipboard(node, requireContext())

        // Opens in `BaseFragmentSlidingActivity` for a result, and the outcome comes back through
        // `onScreenResult`.
        MusicNodeActionType.OAUTH -> {
            nav.pushScreenForResult(screen<MusicOAuthFragment> {
                activity = BaseFragmentSlidingActivity::class.java
                arguments = MusicBrowseArgs(
                        node = node,
                        serviceArgs = this@MusicBrowseFragment.arguments.serviceArgs)
            })
        }

        else -> logD(TAG) { "Unsupported action type '${node.actionType.key}' node=$node" }
    } }

    /**
     * `requestCode` is not checked. Only `OAuthSuccess` is handled: it opens the returned node the
     * same way BROWSE does, and any other result is ignored.
     */
    override fun onScreenResult(requestCode: Int, result: Parcelable) {
        when (result) {
            is MusicOAuthFragment.OAuthSuccess -> {
                tabNav.pushScreen(screen<MusicBrowseFragment> {
                    arguments = MusicBrowseArgs(result.node, this@MusicBrowseFragment.arguments.serviceArgs)
                    backStackTag = result.node.browseQuery
                })
            }
        }
    }

    /**
     * Message types other than the two below are ignored.
     */
    private fun handleMessage(message: Any) {
        when (message) {
            is MusicBrowseViewModel.Message.ShowPopup -> {
                showDialog<MusicPopupFragment>(MusicPopupArgs(message.node))
            }
            is MusicBrowseViewModel.Message.NavigateBack -> {
                tabNav.goBack(message.backstackTag)
            }
        }
    }

    /**
     * Called on every `nodeSubmenu` change, keeping the stored list and the right icon in step.
     */
    private fun handleNodeSubmenu(nodes: List<MusicNode>) {
        submenu = nodes

        //show the menu icon if there is a submenu
        if (submenu.isNotEmpty())
            requireView().findViewById<SavantToolbar>(R.id.toolbar).withRightIcon(R.drawable.ic_ellipsis, true)
        else
            requireView().findViewById<SavantToolbar>(R.id.toolbar).clearRightIcon()
    }

    /**
     * Opens the tapped node's own submenu, as opposed to the toolbar's screen-level `submenu`.
     */
    private fun showSubmenu(parent : MusicNode) {
        showSubmenu(parent.submenu)
    }

    /**
     * A chosen entry whose data is a `MusicNode` goes through `onNodeClicked`, so submenu entries
     * act exactly like list taps, including nested SUBMENU nodes. Any other data is only logged.
     */
    private fun showSubmenu(submenu : List<MusicNode>) {
        val menuDialog = SectionListBottomSheetDialog(requireContext(), MusicViewUtils.createSectionMenuItems(submenu), listener = { position, item ->
            when(val data = item.data) {
                is MusicNode -> onNodeClicked(data)
                else -> logD(logTag) { "unknown data type clicked: ${item.title}" }
            }
        })

        menuDialog.show()
    }

    private fun setupToolbar() {
        // A String `headerText` argument takes precedence over the node's title.
        val inlineTitle = arguments.node.arguments["headerText"] as? String
        val title = inlineTitle ?: this.arguments.node.title
        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            withTitle(title)
            withLeftIcon(R.drawable.ic_left_48, true)
            addClickListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View?, type: SavantToolbar.ButtonType?) {  when (type) {
                        // The keyboard is hidden before leaving, so it does not linger over the
                        // previous screen.
                        SavantToolbar.ButtonType.LEFT -> {
                            hideKeyboard()
                            tabNav.goBack()
                        }
                        //show the submenu
                        SavantToolbar.ButtonType.RIGHT -> {
                            // Both a throttled click and a non-empty submenu are required. Without
                            // a submenu, the right icon has been cleared anyway.
                            if (singleClickHelper.isClickAllowed() && submenu.isNotEmpty())
                                showSubmenu(submenu)
                        }
                        else -> {}
                    }
                }
            })
        }
    }

    /**
     * Holds the live image subscription so that a newer key can cancel it.
     */
    private var backgroundDisposable: Disposable? = null
    private fun updateBackground(backgroundKey: String) {
        val backgroundImageView = requireView().findViewById<ImageView>(R.id.backgroundImageView)
        // The view's tag records the last requested key. A repeated key skips the reload, which
        // matters because state may emit the same key again.
        if (backgroundImageView.tag != backgroundKey) {
            val item = KeyProviderItem(backgroundKey, SavantImageManager.ImageType.LMQ, false)
            // The earlier subscription is disposed first, so only the newest key's load stays
            // subscribed.
            backgroundDisposable?.dispose()
            backgroundDisposable = SavantImageObserver.subscribe(
                    this,
                    item,
                    SavantImageManager.ImageSize.LMQ_NOWPLAYING,
                    arguments.serviceArgs.requestService) { file ->
                Picasso.get()
                        .load(file, R.color.transparent)
                        .resize(128, 128)
                        .centerCrop()
                        .transform(MusicViewUtils.getBackgroundBlurTransformation(requireContext()))
                        .transform(MusicViewUtils.getBackgroundGradientTransformation(requireContext()))
                        .into(requireView().findViewById<ImageView>(R.id.backgroundImageView))
            }
        }
        // Set even when unchanged, so the next call with this key is skipped.
        backgroundImageView.tag = backgroundKey
    }

    /**
     * Hides any keyboard opened from this screen's fields once its view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideKeyboard()
    }

    /**
     * Acts only when the activity has a focused view, whose window token is used to close the
     * keyboard.
     */
    private fun hideKeyboard() {
        activity?.currentFocus?.let {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * Reselecting the current tab returns it to the "root" entry.
     */
    override fun onTabReselected() {
        tabNav.goBack("root")
    }
}

/*
 * Shows an entry's video clips as a paged list and switches between a normal mode and an edit
 * mode. Normal mode has swipe options on rows, pull-to-refresh, and filter and edit toolbar items.
 * Edit mode has select-all and bulk lock, unlock and delete buttons. The presenter supplies the
 * adapter, pushes paged lists and network state, toggles the modes and asks for confirmation
 * dialogs. Dialog choices and activity results go back to the entry activity presenter. The swipe
 * helper is attached when the list is configured and in normal mode, and detached in edit mode and
 * when the view is destroyed.
 */
package com.selrono.controlapp.services.entry

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View

import androidx.paging.PagedList
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.selrono.controlapp.R
import com.selrono.controlapp.adapters.SwipeOptionTouchHelper
import com.selrono.controlapp.common.paging.PagingRecyclerFragment
import com.selrono.controlapp.dialogs.MessageDialogFragment
import com.selrono.controlapp.dialogs.VideoClipDeleteDialogFragment
import com.selrono.core.data.entry.VideoClip
import com.selrono.elements.data.NetworkState

import java.text.DecimalFormat

import kotlin.math.ln
import kotlin.math.pow

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(EntryVideoHistoryPresenter::class)
class EntryVideoHistoryFragment : PagingRecyclerFragment<EntryVideoHistoryPresenter, EntryClipAdapter>() {

    private lateinit var recyclerView: RecyclerView
    /**
     * One helper serves the whole fragment lifetime and is moved between the list and null rather
     * than recreated.
     */
    private val itemTouchHelper = ItemTouchHelper(SwipeOptionTouchHelper())
    /**
     * The argument is read once, on first access, without synchronization. It falls back to true
     * when there are no arguments or the key is absent.
     */
    private val editable : Boolean by lazy(LazyThreadSafetyMode.NONE) {arguments?.getBoolean(IS_EDITABLE, true) ?: true}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showCenterText(presenter.getAlias(), getString(R.string.video_history), false)
        setSlideDownEnabled(false)
        setToolBarLeftRightForNormalMode()
        setBottomButtons()
        // Buttons start hidden without animation. setBottomButtons also leaves all three disabled
        // until enableButtons is called.
        setButtonsVisibility(false, false)
    }

    private fun setBottomButtons() {
        setLeftButtonText(R.string.lock)
        setCenterButtonText(R.string.unlock)
        setRightButtonText(R.string.delete)
        leftButton.isEnabled = false
        centerButton.isEnabled = false
        rightButton.isEnabled = false
    }

    private fun setToolBarLeftRightForNormalMode(){
        showLeftIcon(R.drawable.ic_left_48, true)
        showBothRightItems(true)
        // Only editable instances get the filter and edit items. The presenter is only ever told
        // true here, and this class never sets it back to false.
        if (isEditable()) {
            presenter.setEditable(true)
            showRightIcon(R.drawable.filter_icon, true)
            showRightText(R.string.edit, true)
        }
    }

    private fun setToolBarLeftRightForEditMode(){
        showLeftText(R.string.cancel, true)
        showBothRightItems(false)
        showRightText(R.string.select_all, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                FILTER_CODE -> {
                    // A missing filter extra is ignored. Returning from playback instead
                    // invalidates the data source so the list reloads.
                    data?.getParcelableExtra<EntryFilter>("filter")?.also {
                        presenter.entryActivityPresenter.setFilterDates(it)
                    }
                }
                PLAYBACK_CODE -> {
                    presenter.entryActivityPresenter.invalidateDataSource()
                }
            }
        }
    }

    override fun onConfigureRecyclerView(recyclerView: RecyclerView) {
        // Kept so resetUIToNormalMode can reattach the swipe helper to the same list.
        this.recyclerView = recyclerView
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun getAdapter(): EntryClipAdapter? {
        return presenter.adapter
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    override fun onConfigureSwipeToRefreshView(swipeRefreshLayout: SwipeRefreshLayout) {
        swipeRefreshLayout.isEnabled = true
    }

    fun showLoader() {
        refreshLayout.isRefreshing = true
    }

    fun hideLoader() {
        refreshLayout.isRefreshing = false
    }

    /**
     * Cancel runs onCancelCallback. Confirm starts the cloud delete with an empty first callback
     * and passes onCancelCallback as the other, so both paths can restore the swiped row. When
     * there is no activity, the title and description fall back to empty strings.
     */
    fun showDeleteDialog(cameraId : String, clipId: String, position: Int, onCancelCallback : () -> Unit) {
        VideoClipDeleteDialogFragment.newInstance(activity, activity?.getString(R.string.delete_video_title)
                ?: "", activity?.getString(R.string.delete_video_description) ?: "")?.also {
            it.setMessageDialogListener(object : MessageDialogFragment.MessageDialogFragmentClickListener {
                override fun negativeClick() {
                    onCancelCallback.invoke()
                }
                override fun positiveClick() {
                    presenter.entryActivityPresenter.deleteVideoClipFromCloud(cameraId, clipId, position, {}, onCancelCallback)
                }
            })
        }
    }

    fun updateAdapterNetworkState(networkState: NetworkState) {
        adapter?.setNetworkState(networkState)
    }

    fun submitListToAdapter(videoClips: PagedList<VideoClip>?) {
        adapter?.submitList(videoClips)
    }

    fun setUIForEditMode() {
        setToolBarLeftRightForEditMode()
        adapter?.isEditMode = true
        setButtonsVisibility(true, true)
        // Detaching stops rows from being swiped while items are selected. Refresh is disabled for
        // the same stretch.
        itemTouchHelper.attachToRecyclerView(null)
        updateStorageWarning()
        refreshLayout.isEnabled = false
    }

    fun enableButtons(leftButtonEnabled: Boolean, centerButtonEnabled: Boolean, rightButtonEnabled: Boolean) {
        leftButton.isEnabled = leftButtonEnabled
        centerButton.isEnabled = centerButtonEnabled
        rightButton.isEnabled = rightButtonEnabled
    }

    fun resetUIToNormalMode() {
        setToolBarLeftRightForNormalMode()
        adapter?.isEditMode = false
        // Buttons are hidden with animation here, unlike the non-animated hide in onViewCreated.
        setButtonsVisibility(false, true)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        updateStorageWarning()
        refreshLayout.isEnabled = true
    }

    private fun updateStorageWarning() {
        presenter.storageState?.let {
            // The warning is dismissed when the state does not ask for it or the adapter is not in
            // normal mode. Because of the != false check, a null adapter counts as not normal. If
            // storageState is null, the current warning is left unchanged.
            if (!it.showWarning || adapter?.isEditMode != false) {
                dismissStorageWarning()
                return
            }
            showStorageWarning(it.quota, it.used, it.available)
        }
    }

    private fun setButtonsVisibility(visible: Boolean, withAnimation: Boolean) {
        when (visible) {
            true -> showButtons(withAnimation)
            false -> hideButtons(withAnimation)
        }
    }

    fun deleteVideoHistoryClips(locked: Boolean, onPositiveCallback: () -> Unit) {
        activity?.also { safeActivity ->
            VideoClipDeleteDialogFragment.newInstance(
                    safeActivity, if (locked) safeActivity.getString(R.string.video_locked) else safeActivity.getString(R.string.are_you_sure),
                    if (locked) safeActivity.getString(R.string.bulk_delete_lock_video_message) else safeActivity.getString(R.string.bulk_delete_unlock_video_message),
                    locked)?.also {
                it.setMessageDialogListener(object : MessageDialogFragment.MessageDialogFragmentClickListener {
                    override fun negativeClick() {
                    }

                    override fun positiveClick() {
                        onPositiveCallback.invoke()
                    }
                })
            }
        }
    }

    fun showErrorMessage(operation: String, videoCount: Int) {
        activity?.also {
            // Any operation other than the three known names returns without showing a dialog.
            val operationName = when (operation) {
                "protect" -> getString(R.string.lock)
                "unprotect" -> getString(R.string.unlock)
                "delete" -> getString(R.string.delete)
                else -> return
            }
            // Only a count of exactly 1 is singular, so 0 reads as "videos". For example, "delete"
            // with 3 gives the delete label followed by "videos".
            val videoString = if (videoCount == 1) "video" else "videos"
            MessageDialogFragment.newInstance(it,
                    it.getString(R.string.error),
                    it.getString(R.string.bulk_modify_video_error_message, "$operationName $videoString"))
        }
    }

    fun showStorageWarning(quota: Long, used: Long, available: Long) {
        // Non-editable instances never show the warning.
        if (isEditable()) {
            showBottomMessage(R.drawable.ic_warning_24dp, R.color.security_status_critical, getStorageWarningSpannableString(quota, used, available))
        }
    }

    private fun getStorageWarningSpannableString(quota: Long, used: Long, available: Long) : Spannable {
        val warning = getString(R.string.storage_quota_warning, humanReadableByteCount(used), humanReadableByteCount(quota))
        return SpannableStringBuilder(warning).apply {
            // Everything after the first '.' is bolded. With no '.', indexOf gives -1, the start
            // becomes 0 and the whole text is bold.
            setSpan(StyleSpan(Typeface.BOLD), warning.indexOf('.') + 1, warning.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    private fun humanReadableByteCount(bytes: Long, si: Boolean = true) : String {
        val unit = if (si) 1000 else 1024
        if (bytes < unit) return "$bytes B"
        // exp is the floored logarithm of bytes in the chosen base. For example, 1,500,000 with si
        // gives about 2.06, so exp is 2, the prefix is 'M' and the result is "1.5 MB". 2048 in
        // binary gives exp 1 and "2 KiB".
        val exp = (ln(bytes.toDouble()) / ln(unit.toDouble())).toInt()
        // Since bytes ≥ unit here, exp is at least 1. The largest Long gives exp 6 in either base,
        // so the index stays within the six prefixes.
        val pre = ((if (si) "kMGTPE" else "KMGTPE")[exp - 1]).toString() + ( if (si) "" else "i")
        // Shows up to two fraction digits and drops trailing zeros. Separators follow the default
        // locale.
        val numberFormat = DecimalFormat().apply {
            minimumFractionDigits = 0
            maximumFractionDigits = 2
        }
        return "${numberFormat.format(bytes / unit.toDouble().pow(exp))} ${pre}B"
    }

    fun dismissStorageWarning() {
        dismissBottomMessage()
    }

    private fun isEditable(): Boolean = editable

    companion object {
        const val IS_EDITABLE = "isEditable"
        const val FILTER_CODE = 1002
        const val PLAYBACK_CODE = 1003
        /**
         * Stores the flag under IS_EDITABLE, which the lazy editable property reads back.
         */
        fun newInstance(isEditable: Boolean) = EntryVideoHistoryFragment().apply {
            arguments = Bundle().apply {
                putBoolean(IS_EDITABLE, isEditable)
            }
        }
    }
    override fun onDestroyView() {
        // Detaching before super.onDestroyView releases the helper's hold on the destroyed list,
        // since the helper outlives the view.
        itemTouchHelper.attachToRecyclerView(null)
        super.onDestroyView()
    }
}

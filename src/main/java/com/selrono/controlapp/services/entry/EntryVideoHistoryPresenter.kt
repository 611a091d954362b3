/*
 * Presents a paged list of entry video clips with a multi-select edit mode in which selected clips
 * can be protected, unprotected or deleted in the cloud. Clip pages, loader visibility, data
 * states and cloud storage status all come from the activity-level EntryPresenter and the home
 * model, and each result is forwarded to the fragment through executeOnView. Selection lives in
 * selectedItems together with the editMode and selectAll flags, and every path that changes them
 * then refreshes the toolbar text, the action buttons and the adapter in that order. A finished
 * cloud update clears the selection through a callback.
 */
package com.selrono.controlapp.services.entry

import android.os.Bundle
import android.view.View
import com.selrono.control.entry.CloudVideoStorage
import com.selrono.controlapp.R
import com.selrono.controlapp.common.paging.PagingItemKeyedDataSource
import com.selrono.controlapp.common.paging.PagingRecyclerPresenter
import com.selrono.core.data.entry.VideoClip
import com.selrono.elements.data.DataState
import com.selrono.elements.presenters.PushRequest
import com.selrono.elements.presenters.rx.addToPresenter
import com.selrono.uielements.SavantToolbar

class EntryVideoHistoryPresenter : PagingRecyclerPresenter<EntryClipAdapter.VideoClipHolder, EntryVideoHistoryFragment>() {

    override val emptyViewMessageStringRes: Int = R.string.empty_video_clips
    override val errorMessageStringRes: Int = R.string.error_video_clips

    private val INITIAL_LOAD_STATE_ID: Int = getNextID()
    private val LATEST_LOAD_STATE_ID: Int = getNextID()
    private val cloudStorageLoadId: Int = getNextID()
    /**
     * Being a set, adding a clip that is already selected, as select-all does on each new page,
     * never counts it twice.
     */
    override val selectedItems = mutableSetOf<VideoClip>()
    private var isEditable = false
    var storageState: CloudVideoStorage? = null
        private set
    var editMode = false
    private var selectAll = false
    /**
     * Created on first access through the adapter getter and reused after that.
     */
    private var entryClipAdapter: EntryClipAdapter? = null

    fun getAlias(): String {
        return entryActivityPresenter.alias
    }

    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)

        // The direct subscriptions are made only on a fresh create, while the restartable caches
        // below are registered and started on every create.
        if (!isRestoring) {
            entryActivityPresenter.observeAllVideoClips()?.let { videoClips ->
                videoClips.subscribe { pagedClips ->
                    this.executeOnView { view ->
                        view.submitListToAdapter(pagedClips)
                    }
                }.addToPresenter(this)
            }

            entryActivityPresenter.observeLoaderMode()
                ?.observeOn(schedulers.mainThread())
                ?.let { networkMode ->
                    networkMode.subscribe { loaderMode ->
                        when (loaderMode) {
                            PagingItemKeyedDataSource.LoaderMode.SHOW -> {
                                executeOnView { view ->
                                    view.showLoader()
                                }
                            }
                            PagingItemKeyedDataSource.LoaderMode.HIDE -> {
                                executeOnView { view ->
                                    view.hideLoader()
                                }
                                // A finished page load is the point where select-all can take in
                                // the new rows and the button states can be recomputed.
                                updateUIAndSelectedItems()
                            }
                        }
                    }.addToPresenter(this)
                }
        }

        // Error and Empty both show the empty view and differ only in their message; Success hides
        // it.
        restartableLatestCache(INITIAL_LOAD_STATE_ID,
            { entryActivityPresenter.observeInitialDataState() },
            { view, dataState ->
                when (dataState) {
                    is DataState.Error -> {
                        view.setEmptyViewMessage(context.getString(errorMessageStringRes))
                        view.setEmptyViewVisibility(true)
                    }
                    DataState.Empty -> {
                        view.setEmptyViewMessage(context.getString(emptyViewMessageStringRes))
                        view.setEmptyViewVisibility(true)
                    }
                    DataState.Success -> {
                        view.setEmptyViewVisibility(false)
                    }
                }
            })

        start(INITIAL_LOAD_STATE_ID)

        restartableLatestCache(LATEST_LOAD_STATE_ID,
            { entryActivityPresenter.observeLatestDataState()?.observeOn(schedulers.mainThread()) },
            { view, networkState -> view.updateAdapterNetworkState(networkState) }
        )

        start(LATEST_LOAD_STATE_ID)

        // Every storage status is stored first, so updateStorageWarning can reuse it later without
        // a new emission.
        restartableLatestCache(cloudStorageLoadId,
            { models.homeModel.observeCloudVideoStorageStatus() },
            { _, cloudStorage ->
                storageState = cloudStorage.storage
                updateStorageWarning()
            })
        start(cloudStorageLoadId)
    }

    /**
     * Stops the three restartables that onCreate started.
     */
    override fun onDestroy() {
        super.onDestroy()
        stop(INITIAL_LOAD_STATE_ID)
        stop(LATEST_LOAD_STATE_ID)
        stop(cloudStorageLoadId)
    }

    fun setEditable(shouldSetEditable: Boolean) {
        isEditable = shouldSetEditable
    }

    /**
     * In edit mode a tap also discards the whole selection and restores the normal UI before
     * opening the player.
     */
    override fun onItemClicked(holder: EntryClipAdapter.VideoClipHolder, position: Int) {
        if (editMode) {
            editMode = false
            selectAll = false
            selectedItems.clear()
            executeOnView { it.resetUIToNormalMode() }
        }
        holder.videoClip?.let { pushVideoFragment(it) }
    }

    /**
     * Only adds the clip; it is taken out again through onItemRemoved.
     */
    override fun onItemSelected(holder: EntryClipAdapter.VideoClipHolder) {
        holder.videoClip?.let { item ->
            if (!selectedItems.contains(item)) {
                selectedItems.add(item)
            }
        }
        updateButtons()
        updateRightToolbarText()
        executeOnView {
            adapter?.notifyItemChanged(holder.adapterPosition)
        }
    }

    private fun updateRightToolbarText() {
        if (!editMode) return
        // Example: with 10 loaded clips and 10 selected the text offers deselect, and with 9
        // selected it offers select all. An adapter with no list counts as size 0.
        val size = adapter.currentList?.size ?: 0
        if (selectedItems.size == size) {
            showRightText(R.string.deselect, true)
        } else {
            showRightText(R.string.select_all, true)
        }
    }

    override fun onItemRemoved(holder: EntryClipAdapter.VideoClipHolder) {
        holder.videoClip?.let { item ->
            if (selectedItems.contains(item)) {
                selectedItems.remove(item)
            }
        }
        // Clearing selectAll keeps later page loads from adding every new clip back into the
        // selection.
        selectAll = false
        updateButtons()
        updateRightToolbarText()
        executeOnView {
            adapter?.notifyItemChanged(holder.adapterPosition)
        }
    }

    private fun updateButtons() {
        if (selectedItems.size == 0) {
            executeOnView {
                it.enableButtons(false, false, false)
            }
        } else {
            // With one protected and one unprotected clip selected this gives enableButtons(true,
            // true, true); all unprotected gives (true, false, true); all protected gives (false,
            // true, false).
            val isAllUnprotected = selectedItems.any { it.protected.not() }
            val isAllProtected = selectedItems.any { it.protected }
            executeOnView {
                it.enableButtons(isAllUnprotected || isAllProtected.not(), isAllUnprotected.not() || isAllProtected, isAllUnprotected)
            }
        }
    }

    override fun onRecycleViewRefreshed(swipeToRefreshCallback: PagingRecyclerPresenter.SwipeToRefreshCallback) {
        entryActivityPresenter.swipeToRefresh()
        // Completion is reported right after the refresh is requested, without waiting for new
        // data.
        swipeToRefreshCallback.onRefreshCompleted()
    }

    override fun onDeleteButtonClick(holder: EntryClipAdapter.VideoClipHolder, position: Int, onCancelCallback: () -> Unit) {
        executeOnView { videoFragment ->
            holder.videoClip?.let { videoClip ->
                videoFragment.showDeleteDialog(videoClip.cameraId, videoClip.clipId, position, onCancelCallback)
            }
        }
    }

    /**
     * Protects only the selected clips that are not protected yet, and does nothing when there are
     * none.
     */
    override fun onLeftButtonClick() {
        super.onLeftButtonClick()
        val unProtectedClips = selectedItems.filter { it.protected.not() }
        if (unProtectedClips.isEmpty()) return
        val updateOperations = unProtectedClips.map {
            VideoModifyOperation(it.clipId, PROTECT).toMap()
        }
        updateVideoHistoryClips(updateOperations)
    }

    override fun onCenterButtonClick() {
        super.onCenterButtonClick()
        val protectedClips = selectedItems.filter { it.protected }
        if (protectedClips.isEmpty()) return
        val updateOperations = protectedClips.map { VideoModifyOperation(it.clipId, UNPROTECT).toMap() }
        updateVideoHistoryClips(updateOperations)
    }

    private fun updateUIAndSelectedItems() {
        if (editMode && selectAll) {
            adapter.currentList?.let { currentList ->
                selectedItems.addAll(currentList)
            }
        }
        updateRightToolbarText()
        updateButtons()
        adapter?.notifyDataSetChanged()
    }

    override fun onRightButtonClick() {
        super.onRightButtonClick()
        // Only unprotected clips are deleted; if every selected clip is protected, no dialog is
        // shown.
        val unProtectedClips = selectedItems.filter { it.protected.not() }
        if (unProtectedClips.isEmpty()) return
        // true when some of the selected clips are protected and will be kept
        val hasProtectedClips = unProtectedClips.size != selectedItems.size
        // Example: 3 selected with 1 protected yields 2 delete operations and hasProtectedClips
        // true.
        val deleteOperations = unProtectedClips.map { VideoModifyOperation(it.clipId, DELETE).toMap() }
        executeOnView { videoFragment ->
            videoFragment.deleteVideoHistoryClips(hasProtectedClips) {
                updateVideoHistoryClips(deleteOperations)
            }
        }
    }

    /**
     * Every caller returns early on an empty list, so first() in the failure branch always has an
     * element; the error names the first operation's OPERATION value and the number of clips.
     */
    private fun updateVideoHistoryClips(videoOperationData: List<Map<String, String>>) {
        entryActivityPresenter.updateVideoClipsInCloud(videoOperationData.toList(), {
            updateAfterSuccessfulOperation()
        }, {
            executeOnView { videoFragment ->
                videoFragment.showErrorMessage(videoOperationData.first()[OPERATION]!!, videoOperationData.size)
            }
        })
    }

    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)
        when (buttonType) {
            SavantToolbar.ButtonType.LEFT -> {
                handleLeftButtonClick()
            }
            SavantToolbar.ButtonType.RIGHT -> {
                handleRightTextClickEvent()
            }
            SavantToolbar.ButtonType.RIGHT_TEXT -> {
                // The right text button enters edit mode, while RIGHT works as select-all or
                // deselect-all in edit mode and opens the filter screen otherwise.
                editMode = true
                executeOnView { videoFragment -> videoFragment.setUIForEditMode() }
                updateRightToolbarText()
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * In edit mode the left button cancels the selection; otherwise it acts as back.
     */
    private fun handleLeftButtonClick() {
        if (editMode) {
            editMode = false
            selectAll = false
            selectedItems.clear()
            executeOnView { videoFragment -> videoFragment.resetUIToNormalMode() }
        } else {
            executeOnView { videoFragment ->
                videoFragment.activity?.onBackPressed()
            }
        }
    }

    private fun handleRightTextClickEvent() {
        if (editMode) {
            adapter.currentList?.let { currentList ->
                if (selectedItems.size < currentList.size) {
                    selectAll = true
                    selectedItems.clear()
                    selectedItems.addAll(currentList)
                } else {
                    selectedItems.clear()
                    selectAll = false
                }
                updateRightToolbarText()
                updateButtons()
                adapter?.notifyDataSetChanged()
            }
        } else {
            pushFilterFragment()
        }
    }

    /**
     * The warning is hidden while in edit mode even if the stored status asks for it. Nothing
     * happens before the first storage status arrives.
     */
    private fun updateStorageWarning() {
        storageState?.let { storage ->
            executeOnView { videoFragment ->
                if (storage.showWarning && !editMode) {
                    videoFragment.showStorageWarning(storage.quota, storage.used, storage.available)
                } else {
                    videoFragment.dismissStorageWarning()
                }
            }
        }
    }

    val entryActivityPresenter: EntryPresenter
        get() = activityPresenter as EntryPresenter

    /**
     * Each access copies the current isEditable into the cached adapter, so a later setEditable is
     * applied on the next read.
     */
    val adapter: EntryClipAdapter
        get() {
            entryClipAdapter?.let {
                it.editable = isEditable
                return it
            }

            return EntryClipAdapter(isEditable).also {
                entryClipAdapter = it
            }
        }

    private fun pushVideoFragment(videoClip: VideoClip) {
        val videoFragment = EntryVideoPlayerFragment()
        val fragmentBundle = Bundle()
        // The player reads the clip and the editable flag from these argument keys.
        fragmentBundle.putParcelable("CurrentVideoClip", videoClip)
        fragmentBundle.putBoolean("isEditable", isEditable)
        videoFragment.arguments = fragmentBundle
        val pushRequest = PushRequest.create().apply {
            addToBackStack()
            animateTransition(true, true)
            setFragment(videoFragment)
        }.build()
        executeOnView { entryVideoHistory ->
            videoFragment.setTargetFragment(entryVideoHistory, 1003)
            pushFragment(pushRequest)
        }
    }

    private fun pushFilterFragment() {
        val filterFragment = EntryVideoHistoryFilterFragment().apply {
            arguments = Bundle().apply {
                // The current filter is passed so the filter screen opens with it.
                putParcelable(FILTER, entryActivityPresenter.filter)
            }
        }
        val pushRequest = PushRequest.create().apply {
            addToBackStack()
            animateTransition(true, true)
            setFragment(filterFragment)
        }.build()
        executeOnView { entryVideoHistory ->
            filterFragment.setTargetFragment(entryVideoHistory, 1002)
            pushFragment(pushRequest)
        }
    }

    /**
     * Runs after a successful cloud update: the selection is emptied and the UI is refreshed, but
     * edit mode is left on.
     */
    private fun updateAfterSuccessfulOperation() {
        selectAll = false
        selectedItems.clear()
        updateRightToolbarText()
        updateButtons()
        adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * OPERATION is the map key that updateVideoHistoryClips reads back on failure; PROTECT,
         * UNPROTECT and DELETE are the operation values built by the three button handlers.
         */
        const val OPERATION = "operation"
        const val PROTECT = "protect"
        const val UNPROTECT = "unprotect"
        const val DELETE = "delete"
        const val CLIP_ID = "clipId"
        const val FILTER = "filter"
    }
}

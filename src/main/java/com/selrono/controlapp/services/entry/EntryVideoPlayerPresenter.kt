/*
 * Handles toolbar clicks and protection changes for the video player fragment, and reaches the
 * fragment only through executeOnView. toggleProtect sends one protect or unprotect operation to
 * the cloud, shows a progress dialog while it runs, and then updates the fragment on success or
 * failure.
 */
package com.selrono.controlapp.services.entry

import android.view.View
import com.selrono.core.data.entry.VideoClip
import com.selrono.uielements.SavantToolbar

class EntryVideoPlayerPresenter: EntryFragmentPresenter<EntryVideoPlayerFragment>() {

    var isEditable: Boolean = false

    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)

        when(buttonType) {
            SavantToolbar.ButtonType.LEFT -> {
                executeOnView { fragment -> (fragment.activity)?.onBackPressed() }
            }

            // isEditable chooses between the protect confirmation and the share dialog.
            SavantToolbar.ButtonType.RIGHT -> {
                executeOnView {
                    if (isEditable) {
                        it.showProtectConfirmation()
                    } else {
                        it.showShareVideoDialog()
                    }
                }
            }
            else -> {}
        }
    }

    fun toggleProtect(videoClip: VideoClip) {
        // The operation sent is the opposite of the clip's current protected flag.
        val protectOperation = if (videoClip.protected) "unprotect" else "protect"
        val protect = VideoModifyOperation(videoClip.clipId, protectOperation)

        executeOnView { it.showProgressDialog() }

        entryActivityPresenter.updateVideoClipsInCloud(listOf(protect.toMap()),
                {
                    executeOnView {
                        // The local clip's flag is flipped only after the cloud update succeeds.
                        it.updateCurrentClip(videoClip.copy(protected = !videoClip.protected))
                        it.updateProtectedStatus()
                        it.dismissProgressDialog()
                    }
                },
                {
                    executeOnView {
                        // On failure, the current clip is left unchanged before the status is
                        // refreshed and the error is shown.
                        it.updateProtectedStatus()
                        it.showProtectStatusUpdateError(videoClip)
                        it.dismissProgressDialog()
                    }
                })
    }
}

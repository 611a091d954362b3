package com.selrono.controlapp.dialogs

import android.app.Activity
import com.selrono.controlapp.R

/**
 * Confirmation dialog for deleting video clips.
 */
class VideoClipDeleteDialogFragment : MessageDialogFragment() {
    companion object {

        /**
         * Construct a dialog with the supplied arguments, add it to the fragment manager,
         * and return a reference to the dialog. This method is generally the only one that
         * should be called from the outside.
         */
        @JvmStatic
        fun newInstance(activity: Activity?, title: String, message: String): VideoClipDeleteDialogFragment {
            showDifferentPositiveText = false
            return newInstance(activity,
                    VideoClipDeleteDialogFragment::class.java,
                    title,
                    message) as VideoClipDeleteDialogFragment
        }

        @JvmStatic
        fun newInstance(activity: Activity?, title: String, message: String, hasLocked: Boolean): VideoClipDeleteDialogFragment {
            // Set before the fragment is built, so getButtonLabel sees it when the view is
            // created.
            showDifferentPositiveText = hasLocked
            return newInstance(activity,
                    VideoClipDeleteDialogFragment::class.java,
                    title,
                    message) as VideoClipDeleteDialogFragment
        }


        /**
         * Shared by all instances; each newInstance sets it for the dialog it builds.
         */
        var showDifferentPositiveText = false
    }

    override fun getButtonLabel(): String {
        // Reads the shared flag at label time, so a later newInstance call can change the label of
        // a dialog already built.
        return getString(if (showDifferentPositiveText) R.string.delete_unlock_videos else R.string.delete)
    }

    override fun getLinkLabel(): String? {
        return getString(R.string.cancel)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}

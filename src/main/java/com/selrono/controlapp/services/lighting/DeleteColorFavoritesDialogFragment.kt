/*
 * A confirmation dialog for deleting color favorites, with a Delete button and a Cancel link,
 * created through the shared MessageDialogFragment factory.
 */
package com.selrono.controlapp.services.lighting

import android.app.Activity
import com.selrono.controlapp.R
import com.selrono.controlapp.dialogs.MessageDialogFragment

/**
 * Fragment used to confirm deleting color favorites.
 *
 * @see MessageDialogFragment
 */
class DeleteColorFavoritesDialogFragment : MessageDialogFragment() {
    override fun getButtonLabel(): String {
        return getString(R.string.delete)
    }

    override fun getLinkLabel(): String {
        return getString(R.string.cancel)
    }

    override fun dismiss() {
        super.dismiss()
        // Running pending transactions right after dismissing makes the dialog's removal finish
        // before dismiss returns.
        fragmentManager?.executePendingTransactions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            activity: Activity?,
            title: String,
            message: String
        ): DeleteColorFavoritesDialogFragment {
            // The cast assumes the factory instantiates the class passed in; any other type would
            // throw here.
            return MessageDialogFragment.newInstance(
                activity,
                DeleteColorFavoritesDialogFragment::class.java,
                title,
                message
            ) as DeleteColorFavoritesDialogFragment
        }
    }
}

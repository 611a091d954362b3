package com.selrono.controlapp.services.lighting

import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.dialogs.MessageDialogFragment
import com.selrono.elements.presenters.lighting.DeleteTrueImageOptionsClickListener

/**
 * Fragment used to display delete dialog messages. Used on places things like true image need to be deleted.
 *
 * @see MessageDialogFragment
 */

class DeleteTrueImageMessageFragment : MessageDialogFragment() {
    override fun getButtonLabel(): String {
        return resources.getString(R.string.delete)
    }

    override fun getLinkLabel(): String {
        return resources.getString(R.string.cancel)
    }

    /**
     * -1 is the unset position, and the callback is skipped for it.
     */
    override fun onPositive(view: Button) {
        super.onPositive(view)
        if (itemPosition != -1) {
            deleteTrueImageOptionsClickListener?.onPositiveClicked(itemPosition)
        }
    }

    override fun onNegative(view: TextView) {
        super.onNegative(view)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = MessageDialogFragment::class.java.simpleName

        /**
         * These live in the companion, so all instances share them. They hold what the latest
         * newInstance call that showed a dialog set.
         */
        private var deleteTrueImageOptionsClickListener: DeleteTrueImageOptionsClickListener? = null
        private var itemPosition = -1

        fun newInstance(
            activity: Activity,
            clazz: Class<DeleteTrueImageMessageFragment>,
            title: String,
            message: String,
            itemPosition: Int,
            deleteTrueImageOptionsClickListener: DeleteTrueImageOptionsClickListener?
        ): DeleteTrueImageMessageFragment? {
            val fragmentManager = activity.fragmentManager
            var fragment: DeleteTrueImageMessageFragment? = null
            // If a dialog is already active, none is created and null is returned. The listener
            // and position stay those of the dialog that is showing.
            if (!isActive(fragmentManager)) {
                this.deleteTrueImageOptionsClickListener = deleteTrueImageOptionsClickListener
                this.itemPosition = itemPosition
                val args = Bundle()
                args.putString("extra_title", title)
                args.putString("extra_message", message)
                fragment =
                    DialogFragment.instantiate(activity, clazz.name, args) as DeleteTrueImageMessageFragment
                fragment.setStyle(0, R.style.Savant_Theme_DimmedDialog)
                fragment.show(fragmentManager, TAG)
                // Runs the show transaction now so the dialog is added before the method returns.
                fragmentManager.executePendingTransactions()
            }
            return fragment
        }
    }
}

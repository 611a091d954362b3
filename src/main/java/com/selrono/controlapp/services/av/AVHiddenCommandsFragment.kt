/*
 * Shows a bottom-sheet dialog that lists the hidden AV commands and reports changes to the parent
 * fragment. Both command lists come from the fragment arguments set by newInstance. The same
 * hiddenCommands list object is given to the sheet controller and to the add adapter. When a
 * command is picked, the adapter calls back here; the command moves from hidden to added, the
 * parent is told, and the dialog closes. Destroying the fragment reports the hidden list once
 * more.
 */
package com.selrono.controlapp.services.av

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.control.AVOverflowSheetViewController
import com.selrono.controlapp.services.requests.Request
import com.selrono.uielements.dialog.BottomSheet

class AVHiddenCommandsFragment : DialogFragment(), AVAddOverflowCommandsAdapter.CommandAddedCallback, AVOverflowSheetViewController.OverflowCancelListener {

    interface AVHiddenCommandsCallbackListener {
        /**
         * commandsAdded defaults to an empty list, so a caller that passes only the hidden list
         * reports that nothing was added.
         */
        fun finishWithResult(commandsHidden: List<Request>, commandsAdded: List<Request> = arrayListOf())
    }

    /**
     * The lazy value is built on first access without locking. When the argument is missing it
     * falls back to an empty list, so later code never sees null.
     */
    private val hiddenCommands: ArrayList<Request> by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelableArrayList("hidden_buttons") ?: arrayListOf<Request>()
    }

    private val addedCommands: ArrayList<Request> by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelableArrayList("commands_added") ?: arrayListOf<Request>()
    }

    /**
     * The controller and the adapter both receive the same hiddenCommands instance that
     * commandAddedFromAddRecycler later edits.
     */
    private val overflowController: AVOverflowSheetViewController by lazy(LazyThreadSafetyMode.NONE) {
        AVOverflowSheetViewController(hiddenCommands)
    }

    private val addOverflowCommandsAdapter: AVAddOverflowCommandsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AVAddOverflowCommandsAdapter(requireActivity(), hiddenCommands)
    }

    /**
     * This fragment must be shown as a child of a fragment that implements the callback. Otherwise
     * the cast throws, and so does a missing parent.
     */
    private fun getUpdateListener(): AVHiddenCommandsCallbackListener {
        return parentFragment as AVHiddenCommandsCallbackListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        addOverflowCommandsAdapter.setCommandCallbackAddedListener(this)
        overflowController.setCommandsAdapter(addOverflowCommandsAdapter)
        overflowController.setCancelListener(this)

        val titleView = View.inflate(requireContext(), R.layout.view_overflow_add_buttons_title, null)

        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels
        val barHeight = TypedValue()
        requireActivity().resources.getValue(R.dimen.bottom_sheet_av_height, barHeight, true)
        // The dialog height is the screen height divided by the float in bottom_sheet_av_height.
        // For example, 1920 px divided by 2.0 gives 960 px.
        val dialog = BottomSheet.Builder(requireActivity(), R.style.Savant_Theme_DarkDialog_AVBottomSheetDialog)
                .setSheetViewController(overflowController)
                .setPinnedTitle(titleView)
                .setStackFromBottom(false)
                .setDialogHeight((height / barHeight.float).toInt())
                .create()
        return dialog
    }

    /**
     * The order matters here. The lists are edited first, then the parent gets the new lists, then
     * the sheet is refreshed before the dialog closes.
     */
    override fun commandAddedFromAddRecycler(command: Request) {
        addedCommands.add(command)
        hiddenCommands.remove(command)
        getUpdateListener().finishWithResult(hiddenCommands, addedCommands)
        overflowController.updateLists(hiddenCommands)
        dismiss()
    }

    /**
     * The parent is called a second time with only the hidden list, so commandsAdded falls back to
     * its empty default. Clearing addedCommands empties the list that the earlier callback
     * received.
     */
    override fun onDestroy() {
        super.onDestroy()
        addedCommands.clear()
        getUpdateListener().finishWithResult(hiddenCommands)
    }

    override fun onClick(v: View?) {
        dismiss()
    }

    companion object {

        val TAG = AVHiddenCommandsFragment::class.java.simpleName

        fun newInstance(hiddenCommands: List<Request>, addedCommands: List<Request>): AVHiddenCommandsFragment {
            val fragment = AVHiddenCommandsFragment()
            val args = Bundle().apply {
                // The casts need ArrayList arguments; any other List implementation throws
                // ClassCastException.
                putParcelableArrayList("commands_added", addedCommands as ArrayList<Request>)
                putParcelableArrayList("hidden_buttons", hiddenCommands as ArrayList<Request>)
            }
            fragment.arguments = args
            return fragment
        }

        fun getActiveDialog(manager: FragmentManager): AVHiddenCommandsFragment? {
            return manager.findFragmentByTag(TAG) as? AVHiddenCommandsFragment
        }
    }
}

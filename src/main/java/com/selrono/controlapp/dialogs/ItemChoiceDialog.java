/*
 * Shows a list dialog built from a title string and a string-array resource, and reports the
 * tapped item's zero-based index to a listener. newInstance stores the arguments and shows the
 * dialog unless one is already present. onCreateDialog builds the AlertDialog from those
 * arguments. The listener comes from setListener or, failing that, from the host activity on
 * attach, and it is cleared on detach. With disallowDismiss set, the dialog cannot be cancelled,
 * and Back sends the whole task to the background.
 */
package com.selrono.controlapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ItemChoiceDialog extends DialogFragment {

    private static final String TAG = ItemChoiceDialog.class.getSimpleName();

    OnItemSelectedListener mListener;

    /**
     * Returns null when a dialog with this tag already exists, so callers must check the result
     * before calling setListener on it.
     */
    public static ItemChoiceDialog newInstance(FragmentManager fm, int title, int options, boolean disallowDismiss) {
        if (!isActive(fm)) {
            ItemChoiceDialog newFragment = new ItemChoiceDialog();

            Bundle args = new Bundle();
            args.putInt("title", title);
            // The options value is a string-array resource id, which
            // AlertDialog.Builder.setItems(int, ...) loads.
            args.putInt("options", options);
            args.putBoolean("disallowdismiss", disallowDismiss);
            newFragment.setArguments(args);

            newFragment.show(fm, TAG);
            return newFragment;
        }
        return null;
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public static boolean isActive(FragmentManager fm) {
        return fm.findFragmentByTag(TAG) != null;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * Override the Fragment.onAttach() method to instantiate the
     * OnItemSelectedListener
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnItemSelectedListener so we can send events to the host
            if (mListener == null) {
                // The activity is used only when no listener was set earlier. If the activity does
                // not implement the interface, the cast fails and is rethrown with a clearer
                // message.
                mListener = (OnItemSelectedListener) activity;
            }
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        int title = getArguments().getInt("title");
        int options = getArguments().getInt("options");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(title);

        // Tapping an item in a setItems list also dismisses the AlertDialog, so each dialog
        // reports at most one choice.
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                if (mListener != null) {
                    mListener.onItemSelected(which);
                }
            }
        });

        boolean dismiss = getArguments().getBoolean("disallowdismiss");
        // setCancelable(false) on the fragment blocks Back and outside touches. The key listener
        // acts on Back's ACTION_UP by moving the task to the background and returns true to
        // consume the key. ACTION_DOWN and every other key return false.
        if (dismiss) {
            setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            getActivity().moveTaskToBack(true);
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            builder.setCancelable(true);
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog keeps no reference to the activity after it detaches.
        mListener = null;
    }
}

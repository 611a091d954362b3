/*
 * Two-choice dialog that offers capturing a scene or building a new one. The InterstitialFragment
 * base supplies the layout and dismisses the dialog after either button. The listener comes from
 * newInstance, or, when the field is empty on attach, from the parent fragment, the host context
 * or a search of the fragment tree, in that order. Each button forwards to the listener only if
 * one was found.
 */
package com.selrono.controlapp.dialogs;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selrono.controlapp.R;

public class AddScenesDialogFragment extends InterstitialFragment {

    private static final String TAG = AddScenesDialogFragment.class.getSimpleName();

    private AddSceneDialogListener mListener;

    /**
     * Shows nothing when a fragment with this tag already exists in the manager, so repeated calls
     * do not stack dialogs.
     */
    public static void newInstance(FragmentManager fragmentManager, AddSceneDialogListener addSceneDialogListener) {
        if (!isActive(fragmentManager)) {
            AddScenesDialogFragment fragment = new AddScenesDialogFragment();
            fragment.setListener(addSceneDialogListener);
            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Savant_Theme_DimmedDialog);
            fragment.setCancelable(true);
            fragment.show(fragmentManager, TAG);
        }
    }

    private void setListener(AddSceneDialogListener addSceneDialogListener) {
        this.mListener = addSceneDialogListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener passed to newInstance takes precedence. A fragment recreated by the system is
        // built without arguments and starts with a null field, so the lookup runs.
        if (mListener == null) {
            if (getParentFragment() instanceof AddSceneDialogListener) {
                mListener = (AddSceneDialogListener) getParentFragment();
            } else if (context instanceof AddSceneDialogListener) {
                mListener = (AddSceneDialogListener) context;
            } else {
                // Shown from a nested fragment into the activity's manager: find that fragment.
                mListener = findListener(getParentFragmentManager());
            }
        }
    }

    /**
     * Depth-first search. Each fragment in the manager is used if it implements the interface;
     * otherwise, if it has a host, its child fragments are searched. The first match wins, and
     * null means nothing in the tree implements it.
     */
    private static AddSceneDialogListener findListener(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            AddSceneDialogListener listener = fragment instanceof AddSceneDialogListener ? (AddSceneDialogListener) fragment
                    : fragment.getHost() != null ? findListener(fragment.getChildFragmentManager()) : null;
            if (listener != null) {
                return listener;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener so the dialog no longer holds the fragment or activity it found.
        mListener = null;
    }

    public static boolean isActive(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(TAG) != null;
    }

    @Override
    protected String getTopTitle() {
        return getString(R.string.scenes_fast_capture);
    }

    @Override
    protected String getTopMessage() {
        return getString(R.string.scenes_fast_caption_message);
    }

    @Override
    protected String getTopButton() {
        return getString(R.string.scenes_capture);
    }

    @Override
    protected void onTopButtonClicked() {
        // When no listener was found, the click does nothing; the base class still dismisses the
        // dialog.
        if (mListener != null) {
            mListener.onSceneCapturePressed();
        }
    }

    @Override
    protected String getBottomTitle() {
        return getString(R.string.scenes_build_new);
    }

    @Override
    protected String getBottomMessage() {
        return getString(R.string.scenes_build_new_message);
    }

    @Override
    protected String getBottomButton() {
        return getString(R.string.scenes_build);
    }

    @Override
    protected void onBottomButtonClicked() {
        if (mListener != null) {
            mListener.onSceneCreatePressed();
        }
    }

    public interface AddSceneDialogListener {
        void onSceneCreatePressed();

        void onSceneCapturePressed();
    }
}

package com.selrono.elements.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.core.state.StateManager;

import java.util.Set;

/**
 * While started, this fragment registers its content states with Savant.states. It also sets
 * itself as the content fragment of a parent SavantTabHostFragment.
 */
public class SavantFragment extends Fragment implements StateManager.ContentStateProvider {
    private boolean restored;
    private int fragmentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True only when the fragment is recreated from saved state.
        restored = savedInstanceState != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isSavantObserver()) {
            Savant.states.addContentStates(this);
        }
        if (getParentFragment() instanceof SavantTabHostFragment) {
            ((SavantTabHostFragment) getParentFragment()).setContentFragment(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removal happens even when isSavantObserver() returned false and nothing was added.
        Savant.states.removeContentStates(this);
    }

    /**
     * Call when you want to update the states from {@link SavantFragment#getStates()}.
     */
    public void updateContentStates() {
        // Re-adds this provider to publish the current getStates(), whatever isSavantObserver()
        // returns.
        Savant.states.addContentStates(this);
    }

    public boolean isRestored() {
        return restored;
    }

    /**
     * @param fragmentId An fragment identifier.
     * @see SavantFragment#getFragmentId()
     */
    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    /**
     * @return Returns the fragment identifier.
     * This identifier was set by {@link SavantFragment#setFragmentId(int)}.
     */
    public int getFragmentId() {
        return fragmentId;
    }

    /**
     * @return Returns a {@link Set} of content states of this
     * fragment.
     */
    @Override
    public Set<String> getStates() {
        // The default is null. Subclasses override this to supply their states.
        return null;
    }

    public boolean isSavantObserver() {
        return true;
    }
}

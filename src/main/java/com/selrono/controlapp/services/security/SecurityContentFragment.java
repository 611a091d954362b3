/*
 * Base fragment for the security screens that shows a spinner of security services and forwards
 * the user's choice to the parent tab host. The host pushes new service lists in through
 * onSecurityServiceListUpdated, which refills the adapter and reselects a service; the spinner
 * listener then reports the selection back. The other update methods are empty hooks for
 * subclasses, and onStart registers the fragment with the host as its current content.
 */
package com.selrono.controlapp.services.security;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.fragments.SavantServiceFragment;

import java.util.List;
import java.util.Set;

public class SecurityContentFragment extends SavantServiceFragment {
    private Spinner mServiceSpinner;
    /**
     * Created only when the spinner exists in the layout, so a non-null adapter also implies a
     * non-null spinner.
     */
    private ArrayAdapter<Service> mAdopter;

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mServiceSpinner = view.findViewById(R.id.spinnerSecuritySystems);
        if (mServiceSpinner != null) {
            // The no-list constructor gives the adapter its own empty list, filled later by the
            // host's updates.
            mAdopter = new SecurityGothamSpinnerAdapter<>(getActivity());
            mServiceSpinner.setAdapter(mAdopter);

            mServiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        SecurityTabHostFragment tabHostFragment = (SecurityTabHostFragment) getParentFragment();
                        // Guards against a stale position after the list was cleared or shortened.
                        if (mAdopter.getCount() > position) {
                            tabHostFragment.setServiceSelection(mAdopter.getItem(position));
                        }
                    } catch (Exception ex) {
                        //Cast Fails or the Parent is null
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    public SecurityTabHostFragment getTabHostFragment() {
        Fragment matherFragment = getParentFragment();
        if (matherFragment instanceof SecurityTabHostFragment) {
            return (SecurityTabHostFragment) matherFragment;
        }
        return null;
    }

    @Override
    public boolean isSavantObserver() {
        return false;
    }

    public void onSensorsUpdated(Set<SecuritySensor> sensors){
    }

    public void onSecurityServiceUpdated(@NonNull Service service,
                                         @NonNull List<SavantEntities.SecurityEntity> areas,
                                         @NonNull List<SecuritySensor> sensors) {
    }

    /**
     * Receives the full list each time; the old entries are dropped rather than merged.
     */
    public void onSecurityServiceListUpdated(@NonNull List<Service> securityServices,
                                             Service shownService){
        if(mAdopter != null) {
            mAdopter.clear();
            if(securityServices.size() > 0) {
                mAdopter.addAll(securityServices);
            }
            // Needed because this adapter's add, addAll and clear change its list without
            // notifying the spinner themselves.
            mAdopter.notifyDataSetChanged();

            // Select the shown service, or the first one if it isn't in the list
            if (securityServices.size() > 0) {
                // Defaults to the first entry; for a list [A, B, C] with B shown the loop sets
                // index 1, while a shown service not in the list leaves 0.
                int index = 0;
                if (shownService != null) {
                    int position = 0;
                    for (Service item : securityServices) {
                        if (shownService.equals(item)) {
                            index = position;
                            break;
                        }
                        position++;
                    }
                }
                // A selection change here can fire onItemSelected, which sends the chosen service
                // back to the host.
                mServiceSpinner.setSelection(index);
            }
        }
    }

    public void onSummaryUpdate(int total, int bypass, int faulted,  int active) {
    }

    public void setFilterOptions(@NonNull Room room, int filterOption) {
    }

    public void dismissDialogs() {
    }

    /**
     * Does nothing unless the parent fragment is a SecurityTabHostFragment.
     */
    public void jumpToSensorsTab(Room room, int subFilter) {
        Fragment matherFragment = getParentFragment();
        if (matherFragment instanceof SecurityTabHostFragment) {
            SecurityTabHostFragment tabHostFragment = (SecurityTabHostFragment) matherFragment;
            tabHostFragment.jumpToSensorsTab(room, subFilter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        SecurityTabHostFragment tabHostFragment = getTabHostFragment();
        // getTabHostFragment already returns that type or null, so this test only rules out null.
        if (tabHostFragment instanceof SecurityTabHostFragment) {
            tabHostFragment.setCurrentContentFragment(this);
        }
   }
}

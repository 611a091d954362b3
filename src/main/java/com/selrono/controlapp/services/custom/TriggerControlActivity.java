/*
 * Opens the relay list directly and hands it the whole extras, so the services list must sit at
 * the top level of the extras.
 */
package com.selrono.controlapp.services.custom;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;

public class TriggerControlActivity extends FragmentWrapperActivity {

    @Override
    protected Fragment createFragment(Bundle extras) {
        Fragment fragment = new RelayFragment();
        fragment.setArguments(extras);
        return fragment;
    }

}

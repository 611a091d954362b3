/*
 * Hosts AVChannelEditFragment, building it from the launch bundle's channel, type, service id and
 * creating flag. Back returns RESULT_CANCELED with the channel and type exactly as they were
 * passed in, so the caller gets its unedited data back.
 */
package com.selrono.controlapp.services.av;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.application.BundleUtils;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;

public class AVFavoriteChannelEditorActivity extends FragmentWrapperActivity {
    @Override
    protected Fragment createFragment(Bundle fragmentArgs) {
        return AVChannelEditFragment.newInstance(RemoteBundleUtils.getChannel(fragmentArgs),
                RemoteBundleUtils.getGraceNoteType(fragmentArgs),
                BundleUtils.getServiceId(fragmentArgs),
                RemoteBundleUtils.getIsCreating(fragmentArgs));
    }

    @Override
    public void onBackPressed() {
        // The extras come from the launch intent, not from the fragment, so any edits made on
        // screen are left out.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(AVChannelEditFragment.CHANNEL, RemoteBundleUtils.getChannel(getIntent().getExtras()));
        returnIntent.putExtra(AVChannelEditFragment.GRACE_NOTE, RemoteBundleUtils.getGraceNoteType(getIntent().getExtras()));
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }
}

/*
 * Hosts a media library browser for choosing media while creating a scene. When there is no saved
 * state, it points the global Savant image and media helpers at the first service of the
 * activity's device, puts media into scenes context, and sets request policy 0 and the request
 * timeout. It then starts scene creation with the scene model's queue id and places a
 * MediaLibraryFragment, rooted at a "getRoot" query item, into media_anchor. When the view is
 * rebuilt from saved state, this setup and the fragment transaction are skipped, so they run only
 * for a fresh fragment. Back defers to the activity's onBackPressed.
 */
package com.selrono.controlapp.scenes.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.selrono.Savant;
import com.selrono.control.media.MediaItem;
import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.models.CreateSMSSceneModel;
import com.selrono.controlapp.services.av.media.MediaLibraryFragment;
import com.selrono.controlapp.setup.scenes.SceneMediaSetupActivity;
import com.selrono.core.data.service.Service;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.media.MediaLibraryPath;
import com.selrono.uielements.SavantToolbar;

public class SceneSMSFragment extends SavantFragment {

    /**
     * Passed to Savant.media.setRequestTimeout while scene media is being browsed.
     */
    private static final int REQUEST_TIMEOUT = 35000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_media_library, container, false);
        SavantToolbar toolbar = view.findViewById(R.id.tool_bar);
        // Tints the toolbar's right icon with a MULTIPLY colour filter.
        toolbar.getRightIcon().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color04shade01), PorterDuff.Mode.MULTIPLY);
        toolbar.withCenterText(getCurrentService().alias, getString(R.string.scene_add_scene), false);
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        toolbar.setListener((v, buttonType) -> {
            switch (buttonType) {
                case LEFT:
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
            }
        });
        // Guards the one-time setup, so recreation does not reset media state or stack a second
        // library fragment.
        if (savedInstanceState == null) {
            Savant.images.setCurrentLMQService(getCurrentService());
            Savant.media.setCurrentService(getCurrentService());
            Savant.media.setIsScenesContext(true);
            Savant.media.setRequestPolicy(0);
            Savant.media.setRequestTimeout(REQUEST_TIMEOUT);
            MediaItem rootItem = new MediaItem();
            rootItem.setQuery("getRoot");
            // Scene creation starts with the queue id before the library fragment is committed.
            Savant.media.startSceneCreate(((SceneMediaSetupActivity) getActivity()).getSceneModel().mQueueId);
            getFragmentManager().beginTransaction()
                    .replace(R.id.media_anchor, MediaLibraryFragment.newInstance(new MediaLibraryPath(rootItem), getCurrentService()), "content_fragment_tag")
                    .commit();
        }
        return view;
    }


    /**
     * Requires a SceneMediaSetupActivity host and always uses the first service of its device.
     */
    private Service getCurrentService() {
        return ((SceneMediaSetupActivity) getActivity()).getSavantDevice().getFirstService();
    }
}

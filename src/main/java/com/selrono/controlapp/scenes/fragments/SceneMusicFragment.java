/*
 * Shows the media library of the setup activity's first service so that music can be chosen for a
 * scene. On first creation it points the shared image and media managers at that service, marks
 * the media context as scenes, and sets the request policy and timeout. It then embeds a
 * MediaLibraryFragment opened at the getRoot query, and the embedded fragment does the browsing
 * from there.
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
import com.selrono.controlapp.services.av.media.MediaLibraryFragment;
import com.selrono.controlapp.setup.scenes.SceneMediaSetupActivity;
import com.selrono.core.data.service.Service;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.media.MediaLibraryPath;
import com.selrono.uielements.SavantToolbar;

public class SceneMusicFragment extends SavantFragment {

    /**
     * Evaluates to 35000, that is 30 * 1000 plus 5000.
     */
    private static final int REQUEST_TIMEOUT = (30 * 1000) + 5000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_media_library, container, false);

        SavantToolbar toolBar = view.findViewById(R.id.tool_bar);
        toolBar.getRightIcon().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color04shade01), PorterDuff.Mode.MULTIPLY);
        toolBar.withCenterText(getCurrentService().alias, getString(R.string.scene_add_scene),false);
        toolBar.withLeftIcon(R.drawable.ic_left_48, true);
        toolBar.setListener((view1, type) -> {
            switch (type) {
                case LEFT:
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        });

        // After recreation the fragment manager restores the embedded library fragment, so the
        // manager setup and the replace run only on first creation.
        if (savedInstanceState == null) {
            Savant.images.setCurrentLMQService(getCurrentService());
            Savant.media.setCurrentService(getCurrentService());
            Savant.media.setIsScenesContext(true);
            Savant.media.setRequestPolicy(1);
            Savant.media.setRequestTimeout(REQUEST_TIMEOUT);

            MediaItem mediaRoot = new MediaItem();
            mediaRoot.setQuery("getRoot");

            getFragmentManager().beginTransaction().replace(R.id.media_anchor, MediaLibraryFragment.newInstance(new MediaLibraryPath(mediaRoot), getCurrentService()), "content_fragment_tag").commit();
        }

        return view;
    }

    private Service getCurrentService() {
        // Requires the activity to be a SceneMediaSetupActivity, and the service is looked up
        // again on every call.
        return ((SceneMediaSetupActivity)getActivity()).getSavantDevice().getFirstService();
    }

}

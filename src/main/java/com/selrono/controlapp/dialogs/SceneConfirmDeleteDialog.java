/*
 * Asks the user to confirm removing a scene, with a Remove button and a Cancel link. On the
 * positive press it first runs the parent's handling, then passes the scene id, image key, global
 * flag and custom-image flag from its arguments to the scene store.
 */
package com.selrono.controlapp.dialogs;

import android.widget.Button;

import com.selrono.Savant;
import com.selrono.controlapp.R;

public class SceneConfirmDeleteDialog extends MessageDialogFragment {

    @Override
    protected String getButtonLabel() {
        return getString(R.string.remove);
    }

    @Override
    protected String getLinkLabel() {
        return getString(R.string.cancel);
    }

    @Override
    public void onPositive(Button button) {
        super.onPositive(button);
        String sceneId = getArguments().getString("scene_id");
        String image = getArguments().getString("image_key");
        boolean global = getArguments().getBoolean("scene_is_global");
        boolean hasCustom = getArguments().getBoolean("has_custom_image");

        Savant.scenes.removeScene(sceneId, image, global, hasCustom);
    }
}

/*
 * Two-choice dialog for one favorite channel: edit it or delete it. The channel travels as a
 * parcelable argument and is read back in onCreate. Editing first checks a storage permission.
 * When the check fails, mAwaitingPermission blocks the dismiss that the base class makes after the
 * click, so the dialog stays open until onRequestPermissionsResult arrives. That method clears the
 * flag, starts the edit if the permission was granted, and then dismisses the dialog.
 */
package com.selrono.controlapp.dialogs;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.setup.remote.RemoteBundleUtils;
import com.selrono.controlapp.setup.remote.RemoteSetupUtils;
import com.selrono.controlapp.utilities.PermissionUtils;
import com.selrono.core.data.SavantFavoriteChannel;

public class EditAVFavoriteDialogFragment extends InterstitialFragment {

    private static final String TAG = EditAVFavoriteDialogFragment.class.getSimpleName();

    private com.selrono.core.data.SavantFavoriteChannel.Channel mChannel;
    private boolean mAwaitingPermission;

    /**
     * Shows nothing when a dialog with this tag is already present. The channel is stored under
     * "channel" and read back through RemoteBundleUtils.
     */
    public static void newInstance(FragmentManager fragmentManager, com.selrono.core.data.SavantFavoriteChannel.Channel channel) {
        if (!isActive(fragmentManager)) {
            EditAVFavoriteDialogFragment fragment = new EditAVFavoriteDialogFragment();
            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Savant_Theme_DimmedDialog);
            fragment.setCancelable(true);
            Bundle arguments = new Bundle();
            arguments.putParcelable("channel", channel);
            fragment.setArguments(arguments);
            fragment.show(fragmentManager, TAG);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both button handlers read fields of mChannel, so the dialog relies on arguments having
        // been set by newInstance.
        if (getArguments() != null) {
            mChannel = RemoteBundleUtils.getChannel(getArguments());
        }
    }

    public static boolean isActive(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(TAG) != null;
    }

    @Override
    protected String getTopTitle() {
        return getString(R.string.av_fav_dialog_edit_favorite);
    }

    @Override
    protected String getTopMessage() {
        return getString(R.string.av_fav_dialog_edit_favorite_message);
    }

    @Override
    protected String getTopButton() {
        return getString(R.string.edit);
    }

    @Override
    protected void onTopButtonClicked() {
        if (PermissionUtils.checkPermission(this, PermissionUtils.EDIT_AV_FAVORITE_DIALOG_EXTERNAL_STORAGE_PERMISSION, true)) {
            // This is the same call that the permission result makes once the permission is
            // granted.
            RemoteSetupUtils.startAVFavoriteDetailEdit(this, mChannel, 2, mChannel.svcType);
        } else {
            // Keeps the following dismiss() from closing the dialog while the permission request
            // is pending.
            mAwaitingPermission = true;
        }
    }

    /**
     * While the permission request is open the dialog stays, so its result still reaches this
     * fragment; the result dismisses it.
     */
    @Override
    public void dismiss() {
        if (!mAwaitingPermission) {
            super.dismiss();
        }
    }

    @Override
    protected String getBottomTitle() {
        return getString(R.string.av_fav_dialog_delete_favorite);
    }

    @Override
    protected String getBottomMessage() {
        return getString(R.string.av_fav_dialog_delete_favorite_message);
    }

    @Override
    protected String getBottomButton() {
        return getString(R.string.delete);
    }

    @Override
    protected void onBottomButtonClicked() {
        // The channel's image is deleted on the host only when it has one. The remove message is
        // sent in either case.
        if (!TextUtils.isEmpty(mChannel.imageRef)) {
            Savant.images.deleteImageOnHost(mChannel.imageRef, false);
        }
        Savant.control.sendMessage(SavantFavoriteChannel.removeFavorite(mChannel));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared before the dismiss() below, so the dismiss is no longer suppressed.
        mAwaitingPermission = false;

        // Request codes other than the edit code start nothing, but the dialog is still dismissed.
        if (PermissionUtils.isGranted(permissions, grantResults)) {
            switch (requestCode) {
                case PermissionUtils.EDIT_AV_FAVORITE_DIALOG_EXTERNAL_STORAGE_PERMISSION: {
                    RemoteSetupUtils.startAVFavoriteDetailEdit(this, mChannel, 2, mChannel.svcType);
                    break;
                }
            }
        }
        dismiss();
    }
}

/*
 * Lists favorite channels for the scene's AV device, led by a "previous channel" entry. The chosen
 * channel number is stored in the scene model of the hosting SceneAVFavoriteSetupActivity, and the
 * guided setup moves to its next step. Favorites are looked up under the generic form of the
 * device's service id, and the model's current station is pre-checked. The fragment casts its
 * activity directly, so it only works inside that setup activity.
 */
package com.selrono.controlapp.scenes.fragments;

import android.text.TextUtils;
import android.view.View;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.models.CreateAVFavoritesServiceItem;
import com.selrono.controlapp.scenes.models.SceneModel;
import com.selrono.controlapp.setup.GuidedSetupActivity;
import com.selrono.controlapp.setup.scenes.SceneAVFavoriteSetupActivity;
import com.selrono.controlapp.view.selection.GenericListFragment;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.images.SavantImageManager;
import com.selrono.uielements.SavantToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SceneAVFavoriteFragment extends GenericListFragment<SavantFavoriteChannel.Channel> {



    @Override
    protected void loadData(String cancelledText) {
        List<SavantFavoriteChannel.Channel> values = new ArrayList<>();
        // The first entry keeps whatever channel was previously playing
        values.add(new SavantFavoriteChannel.Channel("previous", getString(R.string.scenes_favorites_previous_channel), null));
        // The cast requires that the host be a SceneAVFavoriteSetupActivity whose scene model
        // carries a device.
        String serviceId = ((SceneAVFavoriteSetupActivity) getActivity()).getSceneModel().mSavantDevice.serviceID;
        // Favorites are keyed by the generic service id. A null result leaves only the
        // previous-channel entry in the list.
        List<SavantFavoriteChannel.Channel> channels = Savant.states.getFavoriteChannelValues().getFavoriteChannels(SavantDevice.getGenericServiceIdForServiceId(serviceId));
        if (channels != null) {
            values.addAll(channels);
        }
        // Passes the built list to GenericListFragment for display.
        onResultUpdate(values);
    }

    @Override
    protected void onSelectedItem(SavantFavoriteChannel.Channel item) {
        // Stores the chosen channel's number in the scene model, then advances at once, so a
        // single tap completes this step.
        super.onSelectedItem(item);
        ((SceneAVFavoriteSetupActivity)getActivity()).getSceneModel().mCurrentStation = item.channelNum;
        ((SceneAVFavoriteSetupActivity)getActivity()).next(null);
    }

    @Override
    protected ArrayList<SavantFavoriteChannel.Channel> getPreCheckedItems(ArrayList<SavantFavoriteChannel.Channel> items) {
        // This stays null when the activity has no scene model.
        ArrayList<SavantFavoriteChannel.Channel> selectedItemList = null;
        SceneModel sceneModel = ((SceneAVFavoriteSetupActivity) getActivity()).getSceneModel();
        if (sceneModel != null) {
            // Only the station number comes from the model; the label is always the
            // previous-channel string.
            SavantFavoriteChannel.Channel mChannelSelected = new SavantFavoriteChannel.Channel(((SceneAVFavoriteSetupActivity)getActivity()).getSceneModel().mCurrentStation, getString(R.string.scenes_favorites_previous_channel), null);
            selectedItemList = new ArrayList<>();
            selectedItemList.add(mChannelSelected);
        }
        return selectedItemList;
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        super.onToolbarItemClicked(view, buttonType);
        // LEFT steps the guided setup back one screen; the cast requires the host to extend
        // GuidedSetupActivity.
        switch (buttonType) {
            case LEFT:
                if (getActivity() != null) {
                    ((GuidedSetupActivity) getActivity()).previous();
                }
                break;
        }
    }

    @Override
    protected File getListItemImageFile(SavantFavoriteChannel.Channel values) {
        File file = null;
        // An image is requested only for channels with an image reference, at medium size with a
        // transfer timeout of 3000. Otherwise null is returned.
        if (!TextUtils.isEmpty(values.imageRef)) {
            SavantImageManager.RequestBuilder imageBuilder = Savant.images.requestFile(values);
            imageBuilder.size(SavantImageManager.ImageSize.MEDIUM);
            imageBuilder.transferTimeOut(3000);
            file = imageBuilder.send();
        }
        return file;
    }

    @Override
    protected boolean displayLoader() {
        return false;
    }

    @Override
    protected int getListItemImagePlaceholder() {
        return R.drawable.ic_cable_default_favorite_64;
    }

    @Override
    protected int getListMode() {
        return 1;
    }

    @Override
    protected boolean needsAtLeastOneItemSelected() {
        return false;
    }
}

/*
 * Builds a fresh control model for a custom screen looked up by index in the home model's screen
 * data.
 */
package savant.savantmvp.model.customscreens;

import com.selrono.core.data.customscreens.CustomScreen;
import com.selrono.core.data.customscreens.ScreenIndex;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.HomeModel;

public class CustomScreenDataModel {
    final HomeModel homeModel;
    final AsyncSchedulers schedulers;

    public CustomScreenDataModel(final HomeModel homeModel,
                                 final AsyncSchedulers schedulers) {
        this.homeModel = homeModel;
        this.schedulers = schedulers;
    }


    /**
     * Each call creates a new control model, so grouped element models are not shared between
     * callers.
     */
    public CustomScreenControlModel getScreenControlModel (ScreenIndex index) {
        final CustomScreen screen = homeModel.getCustomScreenData().getCustomScreen(index);
        return new CustomScreenControlModel(homeModel, screen);
    }
}

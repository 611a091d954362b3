package savant.savantmvp.model.environmental.fan;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.HomeModel;

/**
 * Model for managing fan subset of Environmentals.  Does nothing at the moment.
 */
public class FanModel {
    /**
     * Package-private, so other classes in this package can read it directly.
     */
    final AsyncSchedulers schedulers;

    /**
     * The home model is taken as a parameter, but only the schedulers are stored.
     */
    public FanModel(HomeModel homeModel, AsyncSchedulers schedulers) {
        this.schedulers = schedulers;
    }
}

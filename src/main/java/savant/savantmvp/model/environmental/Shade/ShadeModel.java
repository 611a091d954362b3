/*
 * Keeps only the AsyncSchedulers passed to its constructor, in a package-visible field; the
 * HomeModel argument is not stored.
 */
package savant.savantmvp.model.environmental.Shade;

import savant.async.schedulers.AsyncSchedulers;
import savant.savantmvp.model.sdk.HomeModel;

public class ShadeModel {
    final AsyncSchedulers schedulers;

    public ShadeModel(HomeModel homeModel, AsyncSchedulers schedulers) {
        this.schedulers = schedulers;
    }
}

/*
 * Declares two inject overloads, one taking Models and one taking UtilsModel.
 */
package savant.savantmvp.injection;

import savant.savantmvp.model.injectables.Models;
import savant.savantmvp.model.injectables.UtilsModel;

public interface TestMVPComponent {
    void inject(Models models);
    void inject(UtilsModel utilsModel);
}

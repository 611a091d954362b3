/*
 * Adds no members, so implementers satisfy only StateManager.ContentStateProvider's requirements.
 */
package savant.savantmvp.model.common;

import com.selrono.core.state.StateManager;

public interface SavantModel extends StateManager.ContentStateProvider {

}

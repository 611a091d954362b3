/*
 * Declares no members of its own; it only inherits StateManager.ContentStateProvider.
 */
package com.selrono.elements;

import com.selrono.core.state.StateManager;

public interface SavantActivityInterface extends StateManager.ContentStateProvider {
}

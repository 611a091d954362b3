/*
 * Declares no members of its own; it only inherits the Startable contract.
 */
package com.selrono.platform.screen;

import com.selrono.platform.Startable;

public interface ScreenStateProvider extends Startable {

}

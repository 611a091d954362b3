/*
 * Declares callbacks for a view change (with next id, current id and arguments), a back step from
 * a view id, and exit.
 */
package com.selrono.controlapp.interfaces;

import android.os.Bundle;

public interface OnPanelViewChangedListener {
    void onViewChanged(int nextViewId, int currentViewId, Bundle args);
    void onBack(int currentViewId);
    void exit();
}

package com.selrono.controlapp.setup;

import android.os.Bundle;

/**
 * Contract to navigate SavantSetupFragments
 */

public interface Navigable {

    /**
     * Move to next state of flow if there is one
     */
    boolean next(Bundle stash);

    /**
     * Move to previous state of flow if there is one
     */
    boolean previous();

    /**
     * Move to specific state
     */
    void moveState(SetupState state);
}

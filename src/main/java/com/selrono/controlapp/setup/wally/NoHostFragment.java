/*
 * A progress screen with no content of its own; NoHostPresenter sets it up as a no-host error.
 */
package com.selrono.controlapp.setup.wally;

import com.selrono.controlapp.fragments.ProgressFragment;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(NoHostPresenter.class)
public class NoHostFragment extends ProgressFragment<NoHostPresenter> {

}

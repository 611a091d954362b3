/*
 * Dialog fragment base that, on creation, passes its arguments bundle to its presenter and then
 * calls the presenter's create.
 */
package com.selrono.controlapp.application;

import android.os.Bundle;

import savant.savantmvp.view.MVPDialogFragment;

public class ControlDialogFragment<P extends ControlDialogFragmentPresenter> extends MVPDialogFragment<P> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPresenter().injectArguments(getArguments());
        getPresenter().create();
    }
}

/*
 * Presenter base for ControlDialogFragment that exposes a public activity presenter field.
 */
package com.selrono.controlapp.application;

import com.selrono.elements.presenters.AppBasePresenter;
import com.selrono.elements.presenters.BaseFragmentActivityPresenter;

public class ControlDialogFragmentPresenter<V extends ControlDialogFragment> extends AppBasePresenter<V> {

    public BaseFragmentActivityPresenter activityPresenter;

}

/*
 * Presenter for ProgressFragment; both button hooks do nothing until a subclass overrides them.
 */
package com.selrono.controlapp.fragments;

import com.selrono.elements.presenters.ToolbarFragmentPresenter;

public class ProgressPresenter extends ToolbarFragmentPresenter<ProgressFragment> {
    protected void onPositiveButtonClick() { }
    protected void onNegativeButtonClick() { }
}

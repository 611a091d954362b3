/*
 * Turns the shared progress screen into a "no host found" error. Its try-again button just
 * navigates back, so the previous screen can run the host search again.
 */
package com.selrono.controlapp.setup.wally;

import android.os.Bundle;

import com.selrono.controlapp.R;
import com.selrono.controlapp.fragments.ProgressFragment;
import com.selrono.controlapp.fragments.ProgressPresenter;

public class NoHostPresenter extends ProgressPresenter {

    @Override
    protected void onCreate(Bundle savedBundle, boolean freshCreation) {
        super.onCreate(savedBundle, freshCreation);
        // The error state, toolbar title, message with an empty secondary line, and button label
        // are all applied once, when the presenter is created.
        executeOnView((ProgressFragment view) -> {
            view.error();
            if (view.getToolbar() != null) {
                view.getToolbar().withTitle(getContext().getString(R.string.host_selection));
            }
            view.setMessage(getContext().getString(R.string.no_host_found), "");
            view.setPositiveButtonText(getContext().getString(R.string.try_again));
        });
    }

    @Override
    protected void onPositiveButtonClick() {
        // Retrying is a plain back press on the hosting activity; no search is started here.
        executeOnView(view -> view.getActivity().onBackPressed());
    }

    /**
     * Should we set the home image in the background?
     *
     * @return True if we should set the background image, False otherwise
     */
    @Override
    public boolean isBackgroundHomeImage() {
        return true;
    }
}

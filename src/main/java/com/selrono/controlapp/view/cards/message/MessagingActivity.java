/*
 * Hosts a LocalMessagingFragment that it builds from the activity's argument bundle through
 * MessagingFragment.Builder. The nested fragment hands toolbar taps, positive-button taps and the
 * back-press check back to this activity. Toolbar and positive taps both end in onBackPressed,
 * which finishes with RESULT_OK.
 */
package com.selrono.controlapp.view.cards.message;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.uielements.SavantToolbar;

@SuppressWarnings("Registered")
public class MessagingActivity extends FragmentWrapperActivity {

    @Override
    protected Fragment createFragment(Bundle args) {
        // Each value is read as an int and passed to the resource-id overloads, so the bundle must
        // hold resource ids under these keys. The builder then turns the title, centered title and
        // centered nav label into strings through this activity.
        return new MessagingFragment.Builder(this, LocalMessagingFragment.class)
                .background(args.getInt(MessagingFragment.EXTRA_BACKGROUND_RESOURCE))
                .title(args.getInt(MessagingFragment.EXTRA_TITLE))
                .centeredTitle(args.getInt(MessagingFragment.EXTRA_CENTERED_TITLE))
                .navCentered(args.getInt(MessagingFragment.EXTRA_NAV_CENTERED)).build();
    }

    @Override
    public void onBackPressed() {
        // Back presses, toolbar taps and positive taps all report RESULT_OK here.
        setResult(RESULT_OK);
        finish();
    }

    protected void onPositiveActionTap() {
        onBackPressed();
    }

    protected boolean isBackPressSupported() {
        return true;
    }

    public static class LocalMessagingFragment extends MessagingFragment {

        @Override
        public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
            // Any toolbar button is treated as back, which finishes the activity.
            getActivity().onBackPressed();
        }

        @Override
        public boolean isBackPressSupported() {
            // The cast assumes the host activity is a MessagingActivity.
            return ((MessagingActivity) getActivity()).isBackPressSupported();
        }

        @Override
        public void onPositiveAction() {
            ((MessagingActivity) getActivity()).onPositiveActionTap();
        }
    }
}

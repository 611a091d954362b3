/*
 * Shows a password screen for one user on a local home connection and sends the typed password
 * through Savant.control.tryCredentials. The user comes from saved state or from the "user"
 * argument, and with no user the back stack is popped. The fragment is registered on the event bus
 * only between onResume and onPause, so home events reach it only while it is visible. A rejected
 * local login marks the password field, and a third or later connection failure disconnects and
 * pops two back stack entries. Download events set or hide the loader text.
 */
package com.selrono.controlapp.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrono.Savant;
import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent;
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent;
import com.selrono.control.events.systemstatus.HomeDownloadEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.view.cards.InputCardView;
import com.selrono.core.data.user.SavantUser;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.KeyboardUtils;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;

public class LocalLoginFragment extends SavantFragment implements OnCardViewItemPressedListener<InputCardView> {
    /**
     * Null when neither saved state nor arguments carry a "user"; onCreateView then pops the back
     * stack.
     */
    private SavantUser mSavantUser;

    private InputCardView mPasswordCardView;

    /**
     * Extras are read in onCreateView: a parcelable "user" and an optional boolean "wrongPass".
     */
    public static LocalLoginFragment newInstance(Bundle extras) {
        LocalLoginFragment fragment = new LocalLoginFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_login, container, false);

        mPasswordCardView = view.findViewById(R.id.passwordCard);
        mPasswordCardView
                .withPassword(R.dimen.row06, true)
                .withButton(R.string.done, R.dimen.row06)
                .setListener(this);

        // Saved state wins over arguments, so the "wrongPass" error is shown only on first
        // creation, not after the fragment is recreated.
        if (savedInstanceState != null) {
            mSavantUser = savedInstanceState.getParcelable("user");
        }
        else if (getArguments() != null) {
            mSavantUser = getArguments().getParcelable("user");
            if (getArguments().getBoolean("wrongPass", false)) {
                mPasswordCardView.setPasswordError(R.string.incorrect_password);
            }
        }

        SavantToolbar toolbar = view.findViewById(R.id.tool_bar);
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        
        if (mSavantUser != null) {
            toolbar.withTitle(mSavantUser.toString());
            
            // The toolbar's left icon acts as the system back button.
            toolbar.setListener((toolbar2, buttonType) -> getActivity().onBackPressed());
        }
        else {
            // With no user there is nothing to log in to, but the inflated view is still returned.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keeps the user across recreation, because the branch above reads saved state before
        // arguments.
        outState.putParcelable("user", mSavantUser);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so bus events sent while the screen is paused are not
        // received here.
        Savant.bus.register(this);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // Brings up the soft keyboard for the password field; onPause hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);

        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Subscribe
    public void onHomeAuthChallengeEvent(HomeAuthChallengeEvent event) {
        AppUtils.hideLoader(getActivity());

        // Only a local challenge from a host whose version is 2 or higher, with a positive error
        // code, marks the password as wrong. The null check keeps the boxed version from failing
        // when it is unboxed. Cloud challenges and older hosts only hide the loader.
        if (!event.isCloud && event.home.version != null && event.home.version >= 2 && event.errorCode > 0) {
            // Local login on a newer host was rejected
            mPasswordCardView.setPasswordError(R.string.incorrect_password);
        }
    }

    // InputCardView Listener

    @Override
    public void onCardViewItemPressed(InputCardView view, int index) {
        AppUtils.showLoader(getActivity(), getString(R.string.connecting));
        Savant.control.tryCredentials(mSavantUser.id, view.getPasswordText());
    }

    // Events

    @Subscribe
    public void onHomeConnectionFailureEvent(HomeConnectionFailureEvent event) {
        // The failure count must exceed 2: counts of 1 and 2 leave the loader up, and 3 gives up.
        if (event.failCount > 2) {
            // Hide loader
            AppUtils.hideLoader(getActivity());
            Toast.makeText(getActivity(), getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
            Savant.control.disconnect();
            // Two pops remove two back stack entries, leaving both this screen and the entry
            // beneath it.
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Subscribe
    public void onHomeDownloadEvent(HomeDownloadEvent event) {
        // Type 1 starts the loader, type 2 updates it, type 3 hides it, and any other type is
        // ignored.
        switch (event.type) {
            case 1:
                AppUtils.showLoader(getActivity(), getString(R.string.download_started));
                break;
            case 2:
                if (event.isInstalling) {
                    AppUtils.showLoader(getActivity(), getString(R.string.installing));
                }
                else {
                    // Progress is a fraction scaled to a whole percent by truncation, so 0.456
                    // shows 45.
                    AppUtils.showLoader(getActivity(), String.format(getString(R.string.downloading_progress), (int)(event.progress * 100)));
                }
                break;
            case 3:
                AppUtils.hideLoader(getActivity());
                break;
        }
    }
}

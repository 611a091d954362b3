/*
 * Asks for an email address on a single entry screen and returns it to the caller. The activity
 * hosts EmailEntryFragment, built through SimpleEntryFragment.newInstance with the add-user title,
 * prompt and label. When the user finishes, a valid address goes back as the "email_address" extra
 * with RESULT_OK and the activity closes. An invalid address shows a toast and keeps the screen
 * open.
 */
package com.selrono.controlapp.settings.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.launch.LoginUtils;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.controlapp.setup.remote.SimpleEntryFragment;

public class EmailPickerActivity extends FragmentWrapperActivity {

    private static final String TAG = EmailPickerActivity.class.getSimpleName();

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return SimpleEntryFragment.newInstance(this, EmailEntryFragment.class,
                getString(R.string.add_user),
                getString(R.string.add_user_email),
                null,
                getString(R.string.email_label), 0);
    }

    /**
     * Only reached with an address that passed LoginUtils.isValidEmail.
     */
    private void onEmailEntered(String email) {
        Intent intent = new Intent();
        intent.putExtra("email_address", email);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static class EmailEntryFragment extends SimpleEntryFragment {

        @Override
        protected String getButtonLabel() {
            return getString(R.string.send_invite);
        }

        @Override
        protected void onDone(String email) {
            // The cast requires this fragment to be hosted by EmailPickerActivity.
            if (LoginUtils.isValidEmail(email)) {
                ((EmailPickerActivity) getActivity()).onEmailEntered(email);

            } else {
                Toast.makeText(getActivity(), R.string.emailError, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected int getInputType() {
            // Plain text input with the email-address variation, which asks the keyboard for an
            // email layout.
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }
    }
}

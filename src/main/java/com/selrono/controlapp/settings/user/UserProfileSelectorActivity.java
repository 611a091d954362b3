/*
 * Lets the user pick a guest, household or admin profile card, then asks for an e-mail address
 * through UserUtils.pickEmail and invites that address to the current home. The chosen type is
 * kept in userTypeSelected between the card tap and the picker's result, and it is saved across
 * recreation because the picker round trip can destroy this activity. A successful invite returns
 * the new SavantUser to the caller under "add_user" with RESULT_OK. A failure keeps the screen
 * open with a toast. Back returns RESULT_CANCELED.
 */
package com.selrono.controlapp.settings.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;
import com.selrono.controlapp.user.UserType;
import com.selrono.controlapp.utilities.UserUtils;
import com.selrono.controlapp.view.cards.options.CardOptionViewPagerFragment;
import com.selrono.controlapp.view.cards.options.UserCardOption;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.data.user.SavantUser;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserProfileSelectorActivity extends FragmentWrapperActivity {
    /**
     * Forwards card taps to the host activity; the cast holds only while this fragment is attached
     * to a UserProfileSelectorActivity.
     */
    public static class UserProfileOptionFragment extends CardOptionViewPagerFragment {
        @Override
        public void onOptionSelected(View view, int position) {
            ((UserProfileSelectorActivity)getActivity()).onUserProfileSelection(position);
        }
    }

    private static final String TAG = UserProfileSelectorActivity.class.getSimpleName();

    /**
     * These indices serve both as insert positions in userProfileSelectionScreen and as switch
     * cases in onUserProfileSelection. They must stay consecutive from 0, because
     * ArrayList.add(index, item) throws when index exceeds the current size.
     */
    private static final int USER_PROFILE_OPTION_GUEST = 0;
    private static final int USER_PROFILE_OPTION_HOUSEHOLD = 1;
    private static final int USER_PROFILE_OPTION_ADMIN = 2;

    private static final String STATE_USER_TYPE_SELECTED = "user_type_selected";

    /**
     * Written in onUserProfileSelection before the picker opens, and read in inviteUserAndFinish
     * for the new user's type and default last name.
     */
    private UserType userTypeSelected;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_USER_TYPE_SELECTED, userTypeSelected);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the selection back after recreation so the picker's result can still be matched to
        // a profile type.
        userTypeSelected = (UserType) savedInstanceState.getSerializable(STATE_USER_TYPE_SELECTED);
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return userProfileSelectionScreen();
    }

    private Fragment userProfileSelectionScreen() {
        ArrayList options = new ArrayList<>();
        options.add(USER_PROFILE_OPTION_GUEST, new UserCardOption(getString(R.string.guest), getString(R.string.add_user_guest), R.drawable.ic_user_guest_96, getString(R.string.select)));
        options.add(USER_PROFILE_OPTION_HOUSEHOLD, new UserCardOption(getString(R.string.household), getString(R.string.add_user_household), R.drawable.ic_user_household_96, getString(R.string.select)));
        options.add(USER_PROFILE_OPTION_ADMIN, new UserCardOption(getString(R.string.admin), getString(R.string.add_user_admin), R.drawable.ic_user_admin_96, getString(R.string.select)));

        return CardOptionViewPagerFragment.newInstance(this, UserProfileOptionFragment.class, getString(R.string.add_user), 0, options);
    }

    /**
     * Any position outside 0 to 2 falls to default and leaves both the selection and the picker
     * untouched.
     */
    private void onUserProfileSelection(int optionSelected) {
        switch (optionSelected) {
            case USER_PROFILE_OPTION_GUEST:
                userTypeSelected = UserType.GUEST;
                UserUtils.pickEmail(this);
                break;
            case USER_PROFILE_OPTION_HOUSEHOLD:
                userTypeSelected = UserType.HOUSEHOLD;
                UserUtils.pickEmail(this);
                break;
            case USER_PROFILE_OPTION_ADMIN:
                userTypeSelected = UserType.ADMIN;
                UserUtils.pickEmail(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12 is the request code of the e-mail picker
        if (requestCode == UserUtils.REQUEST_EMAIL && resultCode == RESULT_OK) {
            // The address comes from the picker's "email_address" extra; a cancelled picker (any
            // result other than RESULT_OK) starts no invite.
            inviteUserAndFinish(data.getStringExtra("email_address"));
        }
    }

    @Override
    public void onBackPressed() {
        // Reports cancellation explicitly so the caller can tell backing out apart from a finished
        // invite.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void inviteUserAndFinish(String email) {

        final SavantUser currentUser = Savant.control.getCloud().getUser();

        // The new user starts with the generic new-user label as first name and the type's default
        // name as last name; only the e-mail address comes from the picker.
        final SavantUser addUser = UserUtils.createUser(userTypeSelected);
        addUser.email = email;
        addUser.firstName = getString(R.string.user_new_label);
        addUser.lastName = userTypeSelected.getDefaultName(this);

        String optionalMessage = null;
        // A message is added only when the signed-in user has a non-empty first name, which is
        // formatted into the invitation prefix string; otherwise null goes to the request.
        if (currentUser != null && !TextUtils.isEmpty(currentUser.firstName)) {
            optionalMessage = String.format(getString(R.string.invitation_message_prefix), currentUser.firstName);
        }

        // The loader is hidden on failure and in onDestroy; the success path relies on finish()
        // reaching onDestroy.
        AppUtils.showLoader(this);

        HomeRequest request = new HomeRequest();
        request.inviteUser(Savant.control.getCurrentHome().homeID, optionalMessage, addUser, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "inviteUser onSuccess");
                // Builds the invited user from the server's JSON reply rather than from addUser,
                // so the caller gets what the cloud stored.
                SavantUser newUser = new SavantUser(response);

                Intent intent = new Intent();
                intent.putExtra("add_user", newUser);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.v(TAG, "inviteUser onFailure");
                AppUtils.hideLoader(UserProfileSelectorActivity.this);

                // 209: the user already belongs to this home
                if (errorCode == 209) {
                    Toast.makeText(UserProfileSelectorActivity.this, R.string.already_home_user, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UserProfileSelectorActivity.this, R.string.cloud_api_request_failure, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Hides the loader on every exit path, including success and back, so it does not outlive
        // this activity.
        AppUtils.hideLoader(this);

        super.onDestroy();
    }
}

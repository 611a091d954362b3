/*
 * Runs a two-step cloud account sign-up inside a pager that cannot be swiped. The first card takes
 * an email, entered twice, and a password, and the second card takes a first and last name.
 * Pressing the first card's action checks the input and asks the cloud whether the email is free,
 * and only then does the pager move to the second card. Submitting the second card creates the
 * user, logs in with the same email and password, stores the returned user on a background task
 * and opens the home picker. A shared pending flag is set before each request and cleared where
 * each path ends, so repeated presses cannot start overlapping requests.
 */
package com.selrono.controlapp.launch;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.cards.CardFactory;
import com.selrono.controlapp.cards.CardItem;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.interfaces.OnBackPressedListener;
import com.selrono.controlapp.notifications.IntentNavigation;
import com.selrono.controlapp.view.cards.InputCardView;
import com.selrono.core.cloud.SavantCloud;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.user.AccountType;
import com.selrono.core.cloud.resource.user.UserRequest;
import com.selrono.core.data.user.SavantUser;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.pager.SavantViewPager;
import com.selrono.elements.utillities.KeyboardUtils;
import com.selrono.uielements.SavantToolbar;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Serves as the listener for its own cards, for back presses and for toolbar clicks. The adapter
 * registers it on each card when it builds that card.
 */
public class CloudSignupFragment extends SavantFragment implements OnCardViewItemPressedListener<InputCardView>,
        OnBackPressedListener, SavantToolbar.OnToolbarItemClickedListener {

    private static final String TAG = CloudSignupFragment.class.getSimpleName();

    /**
     * Both cards stay null until the adapter first builds their page, and after that the same
     * instances are reused.
     */
    private InputCardView mProfileCard;
    private InputCardView mCreateCard;
    private SavantViewPager mPager;
    private SavantToolbar mToolbar;

    /**
     * Request handles are kept only so that onDestroy can cancel them.
     */
    private Call emailCheckCall;

    private Call userCreateCall, loginCall;

    /**
     * Kept so that onDestroy can cancel the background user update.
     */
    private LoginAsyncTask updateUserTask;

    /**
     * Blocks duplicate submits while a cloud call or the following login is running. It is saved
     * under the "pending" key but starts clear after recreation, as onDestroy cancels the calls.
     */
    private boolean mPendingCloudCall;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Calls still running were cancelled in onDestroy, so none is pending after recreation.
            mPendingCloudCall = false;
        }
    }

    /**
     * The null checks cover requests and tasks this instance never started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (emailCheckCall != null) {
            emailCheckCall.cancel();
        }

        if (userCreateCall != null) {
            userCreateCall.cancel();
        }

        if (loginCall != null) {
            loginCall.cancel();
        }

        if (updateUserTask != null) {
            // Passing true interrupts the background thread if it is running, and a cancelled
            // AsyncTask skips onPostExecute, so it will not navigate.
            updateUserTask.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cloud_signup, container, false);

        mToolbar = view.findViewById(R.id.tool_bar);
        mToolbar.withTitle(R.string.create_account);
        mToolbar.setListener(this);

        mPager = view.findViewById(R.id.viewSwitcher);
        mPager.setAdapter(new SignUpCardsAdapter());
        // With swiping off, only code changes the page: the email check moves forward and
        // onBackPressed moves back.
        mPager.setPagingEnabled(false);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.row03));
        mPager.setPageMarginDrawable(android.R.color.transparent);

        // On phones the pager moves from the centre to just below the toolbar and stays centred
        // horizontally, while tablets keep the layout's centring. The cast requires a
        // RelativeLayout parent.
        if (!Control.isTablet()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.BELOW, mToolbar.getId());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mPager.setLayoutParams(params);
        }

        return view;
    }

    @Override
    public void onCardViewItemPressed(InputCardView cardView, int pos) {

        // Only position 0 acts, and the tag that the adapter set on each card tells which step
        // sent the press.
        if(pos == 0) {

            CardFactory.CardType type = (CardFactory.CardType) cardView.getTag();

            switch(type) {

                case INPUT_CREATE_ACCOUNT:

                    // The checks stop at the first failure, so an invalid email leaves the
                    // password unchecked and only one error shows at a time.
                    if(!validateEmail()) {
                        return;
                    } else if(!validatePassword()) {
                        return;
                    } else {
                        handleCheckEmail();
                    }

                    break;

                case INPUT_USER_INFO:

                    if(!validateFirstName()) {
                        return;
                    } else if(!validateLastName()) {
                        return;
                    }

                    // Email and password are not checked again here, because the pager only
                    // reached this card after they passed.
                    handleAccountSubmit();
                    break;

                default:

                    break;

            }

        }

    }

    @Override
    public boolean onBackPressed() {
        // On the second card, back returns to the first card, restores its title and consumes the
        // event. On the first card it returns false so the host handles it.
        if(mPager.getCurrentItem() == 1) {
            mPager.setCurrentItem(0);
            mToolbar.withTitle(R.string.create_account);
            return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("pending", mPendingCloudCall);

    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {

        // Any toolbar button hides the keyboard and hands off to the activity's back handling. It
        // does nothing while the fragment is detached.
        if(getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity());
            getActivity().onBackPressed();
        }

    }

    private void handleCheckEmail() {

        // Ignore presses while a cloud call is still pending.
        if (mPendingCloudCall) {
            return;
        }

        // The flag is set before the request starts, so a second press during the call returns
        // early.
        mPendingCloudCall = true;

        final String email = mCreateCard.getEmailText();
        final String password = mCreateCard.getPasswordText();

        AppUtils.showLoader(getActivity());

        emailCheckCall = new UserRequest().checkEmailAvailability(email, new ResourceRequest.RequestBooleanCallback() {
            @Override
            public void onSuccess(Boolean dataResponse) {

                Log.d(TAG, "checkEmailAvailability success");

                // When the fragment is detached, this returns before clearing the flag or hiding
                // the loader.
                if (getActivity() == null) {
                    return;
                }

                mPendingCloudCall = false;
                AppUtils.hideLoader(getActivity());

                // A null response counts the same as false, so both show the existing-account
                // dialog.
                if (dataResponse == null || !dataResponse) {
                    handleAccountAlreadyExists(email, password);
                    return;
                }

                mPager.setCurrentItem(1);
                mToolbar.withTitle(R.string.user_info);

            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {

                Log.e(TAG, "checkEmailAvailability failure responseCode=" + responseCode + ", responseCode=" + responseCode);

                if (getActivity() == null) {
                    return;
                }

                mPendingCloudCall = false;
                AppUtils.hideLoader(getActivity());

                showSignupError(errorMessage);
                return;

            }
        });

    }

    private void handleAccountSubmit() {

        if (mPendingCloudCall) {
            return;
        }

        mPendingCloudCall = true;

        final String firstName = mProfileCard.getFirstNameText();
        final String lastName = mProfileCard.getLastNameText();
        final String email = mCreateCard.getEmailText();
        final String password = mCreateCard.getPasswordText();

        AppUtils.showLoader(getActivity());

        // The first and last name come from the profile card, and the email and password come from
        // the first card.
        userCreateCall = new UserRequest().createUser(email, firstName, lastName, password, null, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject dataResponse) {

                Log.d(TAG, "createUser success");

                // On success the loader and pending flag stay as they are, and the login step
                // takes them over.
                handleLoginSubmit(email, password);

            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {

                Log.e(TAG, "createUser failure responseCode=" + responseCode + ", responseCode=" + responseCode);

                if (getActivity() == null) {
                    return;
                }

                mPendingCloudCall = false;

                AppUtils.hideLoader(getActivity());

                // Code 103 gets the same sign-in offer as an email that is already taken, and
                // every other code shows the error dialog.
                if(responseCode == 103) {
                    handleAccountAlreadyExists(email, password);
                } else {
                    showSignupError(errorMessage);
                }

            }
        });

    }

    /**
     * Shows the sign-up failure with the server's message, or the generic one when it is null.
     */
    private void showSignupError(String errorMessage) {
        String message = getResources().getString(R.string.signupErrorMessage);
        if(errorMessage != null) {
            message = errorMessage;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.signupErrorTitle);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.close, null);
        builder.show();
    }

    /**
     * Logs in as a regular user with the cloud's client ID. The pending flag is cleared only when
     * the login fails or the user update finishes.
     */
    private void handleLoginSubmit(final String email, final String password) {

        final SavantCloud cloud = Savant.control.getCloud();
        loginCall = new UserRequest().login(email, password, AccountType.REGULAR_USER.getType(), cloud.getClientID(), new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject dataResponse) {

                // The stored user is built from the response, then given the email and password
                // that were typed.
                SavantUser user = new SavantUser(dataResponse);
                user.email = email;
                user.password = password;

                updateUserTask = new LoginAsyncTask();
                updateUserTask.execute(user);

            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {

                Log.e(TAG, "Login failure responseCode=" + responseCode + ", responseCode=" + responseCode);

                if (getActivity() == null) {
                    return;
                }

                // Only code 110 shows a message, a toast. Other failures just hide the loader and
                // allow another submit.
                if(responseCode == 110) {
                    Toast.makeText(getActivity(), R.string.signup_account_exists_wron_password_message, Toast.LENGTH_LONG).show();
                }

                AppUtils.hideLoader(getActivity());

                mPendingCloudCall = false;
            }
        });

    }

    /**
     * Cancel only closes the dialog, while sign in leaves sign-up for the login screen with both
     * fields filled in.
     */
    private void handleAccountAlreadyExists(final String email, final String password) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.signup_account_exists_title);
        builder.setMessage(getString(R.string.signup_account_exists_message, email));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Popping with the inclusive flag and a null name clears every back stack entry
                // before the login fragment replaces the content.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.scale_in, R.anim.scale_out, R.anim.scale_in_pop, R.anim.scale_out_pop)
                        .replace(R.id.fragment_anchor, CloudLoginFragment.newInstance(email, password), "content_fragment_tag")
                        .addToBackStack(null).commit();

            }
        });
        builder.show();

    }

    /**
     * Only null or zero-length text fails, so a name of a single space passes. A failure marks the
     * field and returns false.
     */
    protected boolean validateFirstName() {
        if (TextUtils.isEmpty(mProfileCard.getFirstNameText())) {
            mProfileCard.setFirstNameError(R.string.firstNameError);
            return false;
        }

        return true;
    }


    protected boolean validateLastName() {

        if (TextUtils.isEmpty(mProfileCard.getLastNameText())) {
            mProfileCard.setLastNameError(R.string.lastNameError);
            return false;
        }

        return true;
    }

    private boolean validateEmail() {

        final String email = mCreateCard.getEmailText();
        final String verifyEmail = mCreateCard.getEmailVerifyText();

        if (!LoginUtils.isValidEmail(email)) {
            mCreateCard.setEmailError(R.string.emailError);
            return false;
        }

        if (!LoginUtils.isValidEmail(verifyEmail)) {
            mCreateCard.setEmailVerifyError(R.string.emailError);
            return false;
        }

        if (!TextUtils.equals(email, verifyEmail)) {
            mCreateCard.setEmailVerifyError(R.string.emailVerifyError);
            return false;
        }

        return true;

    }

    /**
     * An empty password marks the field, while a non-empty password that fails the format check
     * shows a dialog instead.
     */
    private boolean validatePassword() {

        String password = mCreateCard.getPasswordText();

        if(TextUtils.isEmpty(password)) {
            Log.d(TAG, "The password entered is empty.");
            mCreateCard.setPasswordError(R.string.passLengthError);
            return false;
        } else if(!LoginUtils.isValidPassword(password)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.signupErrorTitle);
            builder.setMessage(R.string.passformatError);
            builder.setPositiveButton(R.string.close, null);
            builder.show();
            return false;
        }

        return true;

    }

    /**
     * The user update runs off the main thread, and onPostExecute then clears the loader and flag
     * on the main thread and opens the home picker if still attached.
     */
    private class LoginAsyncTask extends AsyncTask<SavantUser, Void, Void> {

        @Override
        protected Void doInBackground(SavantUser... args) {

            Savant.context.updateCloudUser(args[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.hideLoader(getActivity());

            mPendingCloudCall = false;

            if(getActivity() != null) {
                IntentNavigation.navigateToHomePicker(getActivity(), null);
            }
        }

    }

    /**
     * Has two fixed pages: position 0 is the email and password card, and any other position is
     * the name card.
     */
    private class SignUpCardsAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final View card;

            if(position == 0) {

                // The card is built only once. Because destroyItem just detaches the view, the
                // same view, with its typed text, is added again later.
                if(mCreateCard == null) {
                    mCreateCard = (InputCardView) CardFactory.buildCard(getActivity(),
                            new CardItem(CardFactory.CardType.INPUT_CREATE_ACCOUNT));
                    mCreateCard.setListener(CloudSignupFragment.this);
                    mCreateCard.setTag(CardFactory.CardType.INPUT_CREATE_ACCOUNT);
                }

                card = mCreateCard;

            } else {

                if(mProfileCard == null) {
                    mProfileCard = (InputCardView) CardFactory.buildCard(getActivity(),
                            new CardItem(CardFactory.CardType.INPUT_USER_INFO));
                    mProfileCard.setListener(CloudSignupFragment.this);
                    mProfileCard.setTag(CardFactory.CardType.INPUT_USER_INFO);
                }

                card = mProfileCard;

            }

            container.addView(card);

            return card;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager without clearing the card or its fields.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count is fixed at two, so position 1 is the last page and no other pages are
            // created.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its card view, so the pager matches a page by comparing it
            // with the view.
            return view == object;
        }

    }

}

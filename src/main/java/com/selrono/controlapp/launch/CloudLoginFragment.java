/*
 * Runs a cloud sign-in screen. It lays out an input card, validates the typed email and password,
 * and sends a login request with the argument's account type and the cloud client ID. A successful
 * response becomes a user that a background task stores before the host activity presents home
 * selection, while failure codes map to dialogs. mPendingLogin blocks repeat submits from request
 * start until that task ends or a failure is handled, and onDestroy cancels the calls and the
 * task. Preset credentials submit automatically once the view exists; forgot-password opens a
 * browser page or sends a reset request.
 */
package com.selrono.controlapp.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.cards.CardFactory;
import com.selrono.controlapp.cards.CardItem;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.dialogs.VerifyEmailDialogFragment;
import com.selrono.controlapp.utilities.UserUtils;
import com.selrono.controlapp.view.cards.InputCardView;
import com.selrono.core.cloud.SavantCloud;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.user.AccountType;
import com.selrono.core.cloud.resource.user.UserRequest;
import com.selrono.core.data.user.SavantUser;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.elements.utillities.KeyboardUtils;
import com.selrono.uielements.SavantToolbar;

import org.json.JSONObject;

import retrofit2.Call;

public class CloudLoginFragment extends SavantFragment implements OnCardViewItemPressedListener<InputCardView>, SavantToolbar.OnToolbarItemClickedListener {

    private static final String TAG = CloudLoginFragment.class.getSimpleName();

    /**
     * Argument keys: the Context-based factory stores the account type, the credential factory the
     * email and password; a missing int reads as 0 from the Bundle.
     */
    private static final String SET_ACCOUNT_TYPE = "preset_account_type";
    private static final String SET_EMAIL = "preset_email_address";
    private static final String SET_PASSWORD = "preset_password";

    /**
     * Opened in the browser when an installer account asks to reset its password, in place of the
     * in-app reset request.
     */
    private static final String INSTALLER_RESET_PWD_LINK = "https://community.vendor.example/Customers/secur/forgotpassword.jsp";

    /**
     * Built in onCreateView; every handler below reads fields from it or marks errors on it, so
     * none may run before the view exists.
     */
    private InputCardView mCard;

    /**
     * Guards against a second login request while one is running. It is set before the request and
     * cleared after a failure or once the user update finishes. It starts cleared after
     * recreation, since onDestroy cancels any request that was running.
     */
    private boolean mPendingLogin;

    /**
     * Kept so onDestroy can cancel the user update.
     */
    private LoginAsyncTask updateUserTask;

    /**
     * Only the most recent reset and login calls are held, for cancellation in onDestroy; a newer
     * request replaces the older reference.
     */
    private Call resetCall;
    private Call loginCall;

    /**
     * Creates the named fragment class through Fragment.instantiate, which needs a public
     * no-argument constructor, with the account type as its only argument.
     */
    public static Fragment newInstance(Context context, Class cls, AccountType accountType) {
        return Fragment.instantiate(context, cls.getName(), createAccountBundle(accountType));
    }

    private static Bundle createAccountBundle(AccountType accountType) {
        Bundle args = new Bundle();
        args.putInt(SET_ACCOUNT_TYPE, accountType.getType());
        return args;
    }

    /**
     * Presets credentials so onViewCreated submits them at once; no account type is stored, so
     * every later getInt of that key reads 0.
     */
    public static CloudLoginFragment newInstance(String email, String password) {
        CloudLoginFragment fragment = new CloudLoginFragment();
        Bundle args = new Bundle();
        args.putString(SET_EMAIL, email);
        args.putString(SET_PASSWORD, password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The request ended with the previous instance in onDestroy, so no login is pending here.
            mPendingLogin = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // AsyncTask.cancel(true) below means onPostExecute is skipped, so home selection is not
        // presented from a destroyed fragment.
        if (resetCall != null) {
            resetCall.cancel();
        }

        if (loginCall != null) {
            loginCall.cancel();
        }

        if (updateUserTask != null) {
            updateUserTask.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_cloud_login, container, false);

        Bundle args = getArguments();
        int accountType = args.getInt(SET_ACCOUNT_TYPE);

        SavantToolbar toolbar = rootView.findViewById(R.id.tool_bar);
        // Installer account types get the installer sign-in title; any other value, including 0
        // when no type was passed, gets the plain one.
        toolbar.withTitle(UserUtils.isLiteInstallerAccountType(accountType) ? R.string.installer_sign_in : R.string.sign_in);
        // A generated id gives the BELOW rule on phones a unique anchor in this layout.
        toolbar.setId(View.generateViewId());
        toolbar.setListener(this);

        mCard = (InputCardView) CardFactory.buildCard(getActivity(), new CardItem(CardFactory.CardType.INPUT_SIGN_IN));
        mCard.setListener(this);

        int width = getResources().getDimensionPixelSize(R.dimen.card_width_large);
        int height = DimenUtils.rows(getActivity(), 49);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        // Phones stack the card under the toolbar, centred horizontally; tablets centre it in the
        // whole layout.
        if (!Control.isTablet()) {
            params.addRule(RelativeLayout.BELOW, toolbar.getId());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        rootView.addView(mCard, params);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String email = getArguments().getString(SET_EMAIL);
        String password = getArguments().getString(SET_PASSWORD);

        // Only both presets together trigger a submit; TextUtils.isEmpty treats null as empty, so
        // fragments built without credentials just show the empty card.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            mCard.setEmailText(email);
            mCard.setPasswordText(password);

            handleLoginSubmit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with onStop, so the keyboard follows the fragment's visibility.
        KeyboardUtils.showKeyboard(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pending", mPendingLogin);
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            activity.onBackPressed();
        }
    }

    // Callback for card view
    @Override
    public void onCardViewItemPressed(InputCardView view, int id) {
        // Id 0 submits and id 1 starts password reset; other ids are ignored.
        switch (id) {
            case 0:
                handleLoginSubmit();
                break;
            case 1:
                handleOnForgotPassword();
                break;
        }
    }

    /**
     * With no email typed, only a notice dialog appears. An invalid email is marked on the card
     * and nothing else happens. A valid one goes to the browser page for installer accounts, or to
     * a confirm dialog for others.
     */
    private void handleOnForgotPassword() {
        String email = mCard.getEmailText();
        if (TextUtils.isEmpty(email)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.resetPasswordNeedsEmailTitle);
            builder.setMessage(R.string.resetPasswordNeedsEmail);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (validateEmail()) {
            if (UserUtils.isLiteInstallerAccountType(getArguments().getInt(SET_ACCOUNT_TYPE))) {
                AppUtils.openBrowser(getActivity(), INSTALLER_RESET_PWD_LINK);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.resetPasswordTitle);
            builder.setMessage(R.string.resetPasswordMessage);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.resetPasswordPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The email is read from the card when the button is pressed, not captured
                    // when the dialog was built.
                    sendForgotPassword(mCard.getEmailText());
                }
            });
            builder.show();
        }
    }

    /**
     * Nothing happens while a login is pending or if a field fails validation. The && stops after
     * an invalid email, so the password error is then not marked.
     */
    private void handleLoginSubmit() {
        if (!mPendingLogin) {
            if (validateEmail() && validatePassword()) {
                // Set before the request so a second tap during the round trip is ignored.
                mPendingLogin = true;

                // Captured as finals so the callback stores exactly the credentials that were
                // sent, even if the card text changes meanwhile.
                final String email = mCard.getEmailText();
                final String pass = mCard.getPasswordText();

                final int accountType = getArguments().getInt(SET_ACCOUNT_TYPE);
                AppUtils.showLoader(getActivity());

                SavantCloud cloud = Savant.control.getCloud();
                loginCall = new UserRequest().login(email, pass, accountType, cloud.getClientID(), new ResourceRequest.RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Returns early when the fragment has no activity, since the steps below
                        // need one.
                        if (getActivity() == null) {
                            return;
                        }

                        // The user is built from the response body, with email and password filled
                        // in from what was sent.
                        SavantUser user = new SavantUser(response);
                        user.email = email;
                        user.password = pass;

                        onSuccessfulLoginRequest(user);
                    }

                    @Override
                    public void onFailure(int responseCode, String response) {
                        Log.e(TAG, "Login failure responseCode=" + responseCode + ", response=" + response);

                        if (getActivity() == null) {
                            return;
                        }

                        // Codes 102, 110 and 120 each show a fixed message, 115 opens the
                        // verification dialog for the sent address, and any other code shows the
                        // server's text, or the generic communication error when that text is
                        // empty.
                        switch (responseCode) {
                            case 102:
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.error);
                                builder.setMessage(R.string.email_error);
                                builder.setPositiveButton(R.string.close, null);
                                builder.show();
                                break;

                            case 110:
                                // incorrect user name or password
                                AlertDialog.Builder uBuilder = new AlertDialog.Builder(getActivity());
                                uBuilder.setTitle(R.string.error);
                                uBuilder.setMessage(R.string.credentialError);
                                uBuilder.setPositiveButton(R.string.close, null);
                                uBuilder.show();
                                break;

                            case 115:
                                VerifyEmailDialogFragment.newInstance(getActivity().getSupportFragmentManager(), email);
                                break;

                            case 120:
                                AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
                                builder3.setTitle(R.string.error);
                                builder3.setMessage(R.string.installer_cred_error);
                                builder3.setPositiveButton(R.string.close, null);
                                builder3.show();
                                break;

                            default:
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                                builder2.setTitle(R.string.error);
                                builder2.setMessage(TextUtils.isEmpty(response) ? getString(R.string.commError) : response);
                                builder2.setPositiveButton(R.string.close, null);
                                builder2.show();
                                break;
                        }

                        // Runs after every branch, so the loader is hidden and a new submit is
                        // allowed whichever dialog appeared.
                        AppUtils.hideLoader(getActivity());
                        mPendingLogin = false;
                    }
                });
            }
        }
    }

    private void sendForgotPassword(String email) {
        resetCall = new UserRequest().requestPasswordReset(email, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Success only logs; no confirmation is shown here.
                Log.v(TAG, "requestPasswordReset success");
            }

            @Override
            public void onFailure(int responseCode, String response) {
                Log.e(TAG, "requestPasswordReset failure responseCode=" + responseCode + ", response=" + response);

                if (getActivity() == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.resetPasswordError);
                builder.setPositiveButton(R.string.close, null);
                builder.show();
            }
        });
    }

    /**
     * Returns whether LoginUtils accepts the card's email, marking the email field with an error
     * when it does not.
     */
    private boolean validateEmail() {
        if (!LoginUtils.isValidEmail(mCard.getEmailText())) {
            mCard.setEmailError(R.string.emailError);
            return false;
        }

        return true;
    }

    private boolean validatePassword() {
        // Installer account types skip the password rule, so any password, even an empty one,
        // passes here.
        if (UserUtils.isLiteInstallerAccountType(getArguments().getInt(SET_ACCOUNT_TYPE))) {
            Log.d(TAG, "This is a lite installer login attempt.");
            return true;
        }

        if (!LoginUtils.isValidPassword(mCard.getPasswordText())) {
            mCard.setPasswordError(R.string.passLengthError);
            return false;
        }

        return true;
    }

    /**
     * Hides the loader as soon as the response arrives; mPendingLogin stays set until the
     * background task ends.
     */
    private void onSuccessfulLoginRequest(SavantUser user) {
        AppUtils.hideLoader(getActivity());
        onSuccessfulLogin(user);
    }

    /**
     * Public entry that runs the user update without a login request; each call starts a new task
     * and replaces the stored reference, so onDestroy cancels only the newest.
     */
    public void onSuccessfulLogin(SavantUser user) {
        updateUserTask = new LoginAsyncTask();
        updateUserTask.execute(user);
    }

    /**
     * AsyncTask for updating the cloud user after successful login
     */
    private class LoginAsyncTask extends AsyncTask<SavantUser, Void, Void> {

        @Override
        protected Void doInBackground(SavantUser... args) {
            // Only the first user is used; updateCloudUser runs on the background thread, off the
            // main thread.
            SavantUser user = args[0];
            Savant.context.updateCloudUser(user);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the update, clearing the guard set in
            // handleLoginSubmit.
            mPendingLogin = false;
            // The host must be a LaunchActivity or the cast throws ClassCastException; with no
            // activity only the flag is cleared.
            if (getActivity() != null) {
                ((LaunchActivity)getActivity()).presentHomesSelection(true);
            }
        }
    }
}

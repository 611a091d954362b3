/*
 * Shows a card asking the user to confirm their email for the current home, with a Resend button
 * that requests a new verification email. While resumed and a cloud user is logged in, a repeating
 * handler task checks the verification state every CHECK_INTERVAL. It dismisses the dialog once
 * the check reports true. Without a logged-in user no polling runs, so the dialog closes only
 * after a successful resend. The back key sends the whole task to the background instead of
 * closing the dialog, and show commits with state loss allowed.
 */
package com.selrono.controlapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.view.cards.BasicCardView;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.user.UserRequest;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

import org.json.JSONObject;

public class VerifyEmailDialogFragment extends DialogFragment {

    private static final String TAG = VerifyEmailDialogFragment.class.getSimpleName();

    private static final String EXTRA_EMAIL = "extra_email";
    /**
     * Milliseconds between verification checks, as used by postDelayed.
     */
    private static final int CHECK_INTERVAL = 5000;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it, and
     * the polling runnable runs there.
     */
    private Handler mHandler = new Handler();

    public static void newInstance(FragmentManager fragmentManager) {
        newInstance(fragmentManager, null);
    }

    /**
     * The email may be null; it is used for resending only when no user is logged in.
     */
    public static void newInstance(FragmentManager fragmentManager, String email) {
        if (!isActive(fragmentManager)) {
            // Launch a verify email screen.
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_EMAIL, email);

            VerifyEmailDialogFragment newDialogFragment = new VerifyEmailDialogFragment();
            newDialogFragment.setArguments(bundle);
            newDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Savant_Theme_DimmedDialog);
            // onCreateView later calls setCancelable(false), which replaces this value once the
            // view is built.
            newDialogFragment.setCancelable(true);
            newDialogFragment.show(fragmentManager, TAG);
        }
    }

    public static boolean isActive(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(TAG) != null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Context ctx = getActivity();
        SavantHome savantHome = Savant.control.getCurrentHome();

        // Setup the container for the card to support a transparent background and center card
        FrameLayout frameLayout = new FrameLayout(ctx);

        // Setup card view parameters
        final BasicCardView cardView = new BasicCardView(ctx);
        // The card shows the current home's name and image, with img_home_mid passed alongside the
        // home image file.
        cardView.withTitle(Savant.control.getHomeName())
                .bodyHeight(2, false)
                .withSubject(R.string.confirm_email, R.dimen.row06)
                .withMessage(R.string.confirm_alert, R.dimen.row11).withButton(R.string.resend, R.dimen.row24)
                .withImage(Savant.images.getHomeImageFile(savantHome), R.drawable.img_home_mid)
                .setPressListener(new OnCardViewItemPressedListener<BasicCardView>() {
                    @Override
                    public void onCardViewItemPressed(BasicCardView cardView, int id) {
                        // A logged-in user's cloud email takes priority over the email passed in
                        // the arguments.
                        String email = isUserLoggedIn() ?
                                Savant.control.getCloud().getUser().email :
                                getArguments().getString(EXTRA_EMAIL);

                        final String userEmail = email;
                        new UserRequest().postResendVerifyEmail(email, new ResourceRequest.RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Log.v(TAG, "Resend verification email successful");
                                // Without a logged-in user the polling loop never runs, so a
                                // successful resend is what closes the dialog; with a user the
                                // dialog stays until polling sees the email verified.
                                if (!isUserLoggedIn()) {
                                    dismissAllowingStateLoss();
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(getString(R.string.email_sent));
                                builder.setMessage(getString(R.string.email_sent_message, userEmail));
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }

                            @Override
                            public void onFailure(int responseCode, String response) {
                                // Failures are only logged; the user sees no message and the
                                // dialog stays as it was.
                                Log.e(TAG, "Resend verification email failed. ResponseCode:" + responseCode + ", response:" + response);
                            }
                        });
                    }
                });

        // The card is centered at card width and fills the height minus equal top and bottom
        // margins inside the FrameLayout the dialog window shows.
        int dialogWidth = ctx.getResources().getDimensionPixelSize(R.dimen.card_width_small);
        int topBottomMargin = ctx.getResources().getDimensionPixelSize(R.dimen.card_basic_relative_top_bottom);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(0, topBottomMargin, 0, topBottomMargin);
        // Before API 21, CardView adds inner padding to keep content clear of its rounded corners;
        // turning that off removes the extra padding.
        if (Build.VERSION.SDK_INT < 21) {
            cardView.setPreventCornerOverlap(false);
        }
        cardView.setLayoutParams(layoutParams);

        // Tapping outside or pressing back will not cancel the dialog; back is handled instead by
        // the key listener set in onCreateDialog.
        setCancelable(false);
        frameLayout.addView(cardView);

        return frameLayout;
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the card show over the dimmed theme.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of back is consumed: the task moves to the background and the
                // dialog stays.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    getActivity().moveTaskToBack(true);
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isUserLoggedIn()) {
            // post runs the first check at once, and the runnable then reschedules itself, so
            // checks happen at 0, 5000, 10000 ms and so on.
            mHandler.post(myRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending callback stops the loop while paused; onResume starts a new chain,
        // so only one chain runs at a time.
        mHandler.removeCallbacks(myRunnable);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Replaces DialogFragment.show with a commit that allows state loss, so showing after the
        // activity has saved its state does not throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // Repeat this the same runnable code block again and again
            checkVerifyEmail();
            // The next check is scheduled when the request is sent, not when its answer arrives.
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    /**
     * Reads the user id on each check; the loop starts only when isUserLoggedIn was true at
     * resume.
     */
    private void checkVerifyEmail() {
        SavantUser savantUser = Savant.control.getCloud().getUser();
        new UserRequest().getVerifyEmail(savantUser.id, new ResourceRequest.RequestBooleanCallback() {
            @Override
            public void onSuccess(Boolean response) {
                // A true result closes the dialog with state loss allowed, since the answer can
                // arrive after the activity has saved its state.
                if (response) {
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(int responseCode, String response) {
                Log.e(TAG, "checkVerifyEmail failed. ResponseCode:" + responseCode + ", response:" + response);
            }
        });
    }

    private boolean isUserLoggedIn() {
        SavantUser savantUser = Savant.control.getCloud().getUser();
        // A user with a null or empty id counts as logged out.
        return savantUser != null && !TextUtils.isEmpty(savantUser.id);
    }
}

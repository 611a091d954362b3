/*
 * Shows a single-card input dialog for a media request and reports the result to an EventListener.
 * The title, hint, button labels and password flag travel in the fragment arguments. newInstance
 * dismisses any dialog already shown under the class tag before showing a new one, so at most one
 * is found by tag. onCreateView builds the card, onStart sets its size, position and keyboard
 * behaviour, and presses arrive in onCardViewItemPressed. onDismiss sends onNegative when no
 * button press has already reported, so a close without a reported press still reaches the
 * listener.
 */
package com.selrono.controlapp.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selrono.control.media.MediaItem;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.view.cards.SearchCardView;

public class SMSInputDialogFragment extends DialogFragment implements OnCardViewItemPressedListener<SearchCardView> {

    /**
     * Receives the dialog result; both methods get the request read back from the arguments, and
     * onPositive also gets the card's input text after it has passed isInputValid.
     */
    public interface EventListener {
        void onNegative(MediaItem mediaItem);
        void onPositive(MediaItem mediaItem, String value);
    }

    private static final String TAG = SMSInputDialogFragment.class.getSimpleName();

    private static final String INPUT_REQUEST = "input_request";
    private static final String INPUT_TITLE = "input_title";
    private static final String INPUT_HINT = "input_hint";
    private static final String INPUT_CONTINUE = "input_continue_label";
    private static final String INPUT_CANCEL = "input_cancel_label";
    private static final String INPUT_IS_PASSWORD = "input_is_password";

    private EventListener mCallback;
    /**
     * Set once a button press has reported to the listener; onDismiss reads it so the same close
     * is not reported a second time as onNegative.
     */
    private boolean mCallbackTriggered;

    /**
     * Dismisses an existing dialog with state loss allowed, then shows a new one under TAG and
     * returns it; the caller attaches a listener on the returned instance through
     * setEventListener.
     */
    public static SMSInputDialogFragment newInstance(FragmentActivity activity, MediaItem request, String title, String hint, String triggerLabel, String cancelLabel, boolean isPassword) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Bundle bundle = new Bundle();
        DialogFragment oldDialog = getActiveDialog(fm);
        if (oldDialog != null) {
            oldDialog.dismissAllowingStateLoss();
        }
        bundle.putParcelable(INPUT_REQUEST, request);
        bundle.putString(INPUT_TITLE, title);
        bundle.putString(INPUT_HINT, hint);
        bundle.putString(INPUT_CONTINUE, triggerLabel);
        bundle.putString(INPUT_CANCEL, cancelLabel);
        bundle.putBoolean(INPUT_IS_PASSWORD, isPassword);
        SMSInputDialogFragment newDialog = new SMSInputDialogFragment();
        newDialog.setArguments(bundle);
        newDialog.setStyle(STYLE_NORMAL, R.style.Savant_Theme_DimmedDialog);
        newDialog.show(fm, TAG);
        return newDialog;
    }

    /**
     * A null manager gives false instead of reaching findFragmentByTag.
     */
    public static boolean isActive(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            DialogFragment fragment = getActiveDialog(fragmentManager);
            return fragment != null;
        }
        return false;
    }

    /**
     * Returns null when no fragment has TAG; the manager must be non-null here, which isActive
     * checks before calling.
     */
    public static SMSInputDialogFragment getActiveDialog(FragmentManager fragmentManager) {
        return (SMSInputDialogFragment) fragmentManager.findFragmentByTag(TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SearchCardView view = new SearchCardView(getContext());
        view.setId(R.id.sms_search_card);
        view.withSubject(getArguments().getString(INPUT_TITLE));
        // A text field is added only for text requests; password requests use the fixed password
        // hint and ignore INPUT_HINT.
        if (isTextInput()) {
            if (getArguments().getBoolean(INPUT_IS_PASSWORD)) {
                view.withEditText(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, getString(R.string.password), true);
            } else {
                view.withEditText(InputType.TYPE_CLASS_TEXT, getArguments().getString(INPUT_HINT), true);
            }
        }

        // An empty or missing label leaves out that button or link, so a dialog can end up with
        // one action or none.
        String positiveButton = getArguments().getString(INPUT_CONTINUE);
        if (!TextUtils.isEmpty(positiveButton)) {
            view.withButton(positiveButton);
        }
        String negativeButton = getArguments().getString(INPUT_CANCEL);
        if (!TextUtils.isEmpty(negativeButton)) {
            view.withLink(negativeButton);
        }
        view.setListener(this);
        return view;
    }

    @Override
    public void onStart () {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            int width = getResources().getDimensionPixelSize(R.dimen.card_width_small);
            int gravity = Gravity.CENTER;
            // Default for non-text requests: the keyboard is kept hidden, and pan mode shifts the
            // window rather than resizing it if the keyboard does appear.
            int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
            if (isTextInput()) {
                // In landscape or on smaller devices, place the card near the top of the screen.
                if (Control.isLandscape() || !Control.isLargeTablet()) {
                    gravity = Gravity.TOP;
                    WindowManager.LayoutParams params = window.getAttributes();
                    // verticalMargin is a fraction of the screen height, so 0.1f leaves about a
                    // tenth of the height above the top-aligned card.
                    params.verticalMargin = 0.1f;
                    window.setAttributes(params);
                }
                // Text requests force the keyboard open as soon as the window shows.
                mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            }
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(gravity);
            window.setSoftInputMode(mode);
        }
    }

    @Override
    public void onCardViewItemPressed(SearchCardView cardView, int which) {
        // Index 0 is handled as the positive action and 1 as the negative; any other index only
        // dismisses, and onDismiss then reports that close as onNegative.
        switch (which) {
            case 0:
                // Invalid input returns before dismiss(), so the dialog stays open with the error
                // shown.
                if (!isInputValid(cardView)) {
                    showErrorMessage(cardView, getString(R.string.required_value));
                    return;
                }
                if (mCallback != null) {
                    mCallback.onPositive(getRequest(), cardView.getInputText());
                    // The flag must be set before dismiss() below, because onDismiss checks it.
                    mCallbackTriggered = true;
                }
                break;
            case 1:
                if (mCallback != null) {
                    mCallback.onNegative(getRequest());
                    mCallbackTriggered = true;
                }
                break;
        }

        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Covers closes that did not go through a reported button press, for example when no
        // listener was set at the time of the press.
        if (!mCallbackTriggered && mCallback != null) {
            mCallback.onNegative(getRequest());
        }
    }

    public void setEventListener(EventListener listener) {
        mCallback = listener;
    }

    /**
     * Unparcels the request from the arguments on each call.
     */
    public MediaItem getRequest() {
        return getArguments().getParcelable(INPUT_REQUEST);
    }

    private void showErrorMessage(SearchCardView cardView, String error) {
        cardView.showErrorMessage(error);
    }

    private boolean isInputValid(SearchCardView cardView) {
        // Non-text requests are always valid; text needs at least one non-whitespace character, so
        // "  " trims to length 0 and fails.
        return !isTextInput() || cardView.getInputText() != null && cardView.getInputText().trim().length() > 0;
    }

    private boolean isTextInput() {
        // A request counts as text input when its input type is "input" or it accepts text; this
        // one test decides the field, the keyboard mode and validation.
        return "input".equals(getRequest().getInputType()) || getRequest().getAcceptsText();
    }

}

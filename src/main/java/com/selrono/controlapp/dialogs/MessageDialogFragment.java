/*
 * A framework dialog fragment that shows a title, message, sub-message, a button and an optional
 * link, taking texts from its arguments and from hooks subclasses override. The newInstance
 * overloads all end in the six-argument one. It builds the arguments, instantiates the requested
 * class by name, and shows it under one shared tag. If a dialog with that tag exists, it returns
 * null. onCreateView fills each text view through bindText and routes clicks to onClick, which
 * dispatches the button to onPositive and the link to onNegative. Each of those dismisses, then
 * calls the optional listener.
 */
package com.selrono.controlapp.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

public class MessageDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = MessageDialogFragment.class.getSimpleName();

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_MESSAGE = "extra_message";
    /**
     * Private, unlike the title and message keys, so callers set the sub-message only through
     * newInstance.
     */
    private static final String EXTRA_SUB_MESSAGE = "extra_sub_message";

    @BindView(R.id.dialog_sub_message)
    public TextView mSubMessageTextView;

    /**
     * An empty sub-message makes bindText leave that view untouched.
     */
    public static MessageDialogFragment newInstance(Activity activity, String title, String message) {
        return newInstance(activity, MessageDialogFragment.class, title, message, "");
    }

    public static MessageDialogFragment newInstance(Activity activity, Class fragmentClass, String title, String message) {
        return newInstance(activity, fragmentClass, title, message, "");
    }

    public static MessageDialogFragment newInstance(Activity activity, Class fragmentClass, String title, String message, String subMessage) {
        return newInstance(activity, fragmentClass, title, message, subMessage, null);
    }

    /**
     * Extra arguments are merged into the dialog's arguments for subclasses to read.
     */
    public static MessageDialogFragment newInstance(Activity activity, Class fragmentClass, String title, String message, Bundle bundle) {
        return newInstance(activity, fragmentClass, title, message, "", bundle);
    }

    public static MessageDialogFragment newInstance(Activity activity, Class fragmentClass, String title, String message, String subMessage, Bundle bundle) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (!isActive(fragmentManager)) {
            Bundle args = new Bundle();
            args.putString(EXTRA_TITLE, title);
            args.putString(EXTRA_MESSAGE, message);
            args.putString(EXTRA_SUB_MESSAGE, subMessage);
            if (bundle != null) {
                // putAll runs after the three texts, so extra keys with the same names replace
                // them.
                args.putAll(bundle);
            }
            // fragmentClass must be a MessageDialogFragment subclass with a public no-argument
            // constructor, or instantiation or the later cast fails.
            DialogFragment dialogFragment = (DialogFragment) DialogFragment.instantiate(activity, fragmentClass.getName(), args);
            dialogFragment.setStyle(STYLE_NORMAL, R.style.Savant_Theme_DimmedDialog);
            // Every subclass shares this class's tag, so isActive sees any message dialog,
            // whatever its subclass.
            dialogFragment.show(fragmentManager, TAG);
            // Runs the add right away so an immediate second call sees isActive as true and does
            // not open a second dialog.
            fragmentManager.executePendingTransactions();
            return (MessageDialogFragment) dialogFragment;
        }
        return null;
    }

    /**
     * Creates the dialog without showing it and with an empty argument bundle, so the
     * argument-based title and messages are null and left unset.
     */
    public static DialogFragment newInstanceWithoutStart(Activity activity, Class fragmentClass) {
        Bundle args = new Bundle();
        DialogFragment dialogFragment = (DialogFragment) DialogFragment.instantiate(activity, fragmentClass.getName(), args);
        dialogFragment.setStyle(STYLE_NORMAL, R.style.Savant_Theme_DimmedDialog);
        return dialogFragment;
    }

    /**
     * Returns true if a {@link MessageDialogFragment} has been added to the given FragmentManager.
     * @param fragmentManager a FragmentManager for the activity.
     * @return true if a {@link MessageDialogFragment} instance is found by its tag.
     */
    public static boolean isActive(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(TAG) != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_message_dialog, container, false);
        ButterKnife.bind(this, view);
        view.setOnClickListener(this);
        view.findViewById(R.id.dialog_button).setOnClickListener(this);
        // Sub-message clicks reach onClick but match no case, so they do nothing.
        view.findViewById(R.id.dialog_sub_message).setOnClickListener(this);
        SavantFontTextView link = view.findViewById(R.id.dialog_link);
        // OR keeps the existing paint flags while adding the underline.
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setOnClickListener(this);

        bindText(view, R.id.dialog_title, getTitle());
        bindText(view, R.id.dialog_message, getMessage());
        bindText(view, R.id.dialog_sub_message, getSubMessage());
        bindText(view, R.id.dialog_button, getButtonLabel());
        bindText(view, R.id.dialog_link, getLinkLabel());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog window is a fixed card width, wraps its height and is centered.
        params.width = getResources().getDimensionPixelSize(R.dimen.card_width_small);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }

    private void bindText(View parent, int id, String text) {
        TextView textView = parent.findViewById(id);
        // An absent view or null or empty text leaves the view as the layout defined it; only
        // non-empty text makes it visible.
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    protected String getTitle() {
        return getArguments().getString(EXTRA_TITLE);
    }

    protected String getMessage() {
        return getArguments().getString(EXTRA_MESSAGE);
    }

    protected String getSubMessage() {
        return getArguments().getString(EXTRA_SUB_MESSAGE);
    }

    /**
     * Subclasses override this to relabel the positive button.
     */
    protected String getButtonLabel() {
        return getString(R.string.ok);
    }

    /**
     * Override to provide custom link label, otherwise, the link is hidden.
     * @return the label of the link
     */
    protected String getLinkLabel() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button:
                onPositive((Button) v);
                break;
            case R.id.dialog_link:
                onNegative((TextView) v);
                break;
        }
    }

    public void onPositive(Button button) {
        // Dismisses before notifying, so the listener runs after the dialog is closing.
        dismiss();
        if (messageDialogFragmentClickListener != null) {
            messageDialogFragmentClickListener.positiveClick();
        }
    }

    public void onNegative(TextView link) {
        dismiss();
        if (messageDialogFragmentClickListener != null) {
            messageDialogFragmentClickListener.negativeClick();
        }
    }

    /**
     * A plain field, not stored in the arguments, so a recreated fragment has no listener until
     * one is set again.
     */
    protected MessageDialogFragmentClickListener messageDialogFragmentClickListener;

    public void setMessageDialogListener(MessageDialogFragmentClickListener messageDialogFragmentClickListener) {
        this.messageDialogFragmentClickListener = messageDialogFragmentClickListener;
    }

    public interface MessageDialogFragmentClickListener {
        void positiveClick();

        void negativeClick();
    }
}

package com.selrono.uielements.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrono.savantelements.R;

import org.msgpack.annotation.NotNullable;

/**
 * A Builder class for the modern dialog styled used by UX.
 */

public class QustomDialogBuilder extends AlertDialog.Builder {
    /**
     * The dialog title. The top panel is hidden if the title is empty or null.
     */
    protected TextView mTitle;

    /**
     * The part of the alert dialog that holds the text description.
     * The dialog content is hidden if the alert text is either empty or null.
     */
    protected TextView mMessage;

    /**
     * The positive, negative and neutral buttons at the bottom of the dialog.
     */
    protected Button mPositiveButton;
    protected Button mNegativeButton;
    protected Button mNeutralButton;

    /**
     * The root dialog view
     */
    protected View mDialogView;

    protected View mTopBar;
    protected View mDivider;
    protected LinearLayout mContentPanel;
    protected ImageView mIcon;
    protected View mButtonTopLayout;
    protected LinearLayout mButtonLayout;


    /**
     * Create a new instance of the QustomDialogBuilder
     *
     * @param context The dialog parent context
     */
    public QustomDialogBuilder(@NotNullable Context context) {
        // Uses the default alert theme of the context.
        super(context);

        // Inflate and set the layout for the dialog
        mDialogView = View.inflate(context, R.layout.qustom_dialog_layout, null);

        // add the dialog to the view
        setView(mDialogView);

        // find the dialog elements
        mTitle = mDialogView.findViewById(R.id.alertTitle);
        mContentPanel = mDialogView.findViewById(R.id.contentPanel);
        mMessage = mDialogView.findViewById(R.id.message);
        mIcon = mDialogView.findViewById(R.id.icon);
        mDivider = mDialogView.findViewById(R.id.titleDivider);
        mPositiveButton = mDialogView.findViewById(R.id.positiveButton);
        mNegativeButton = mDialogView.findViewById(R.id.negativeButton);
        mNeutralButton = mDialogView.findViewById(R.id.neutralButton);
        mTopBar = mDialogView.findViewById(R.id.topPanel);
        mButtonLayout = mDialogView.findViewById(R.id.bottomButtons);
        mButtonTopLayout = mDialogView.findViewById(R.id.horizontal_button_divider);
    }

    /* Dialog title customization methods */

    /**
     * Set the custom title
     *
     * @param string The dialog title
     */
    @Override
    public QustomDialogBuilder setTitle(CharSequence string) {
        // Visibility of the top panel is decided only in show and create, from whether this text
        // is empty.
        mTitle.setText(string);
        return this;
    }

    /**
     * Set the custom drawable
     *
     * @param resId Drawable resource id
     */
    @Override
    public QustomDialogBuilder setIcon(int resId) {
        mIcon.setImageResource(resId);
        return this;
    }

    /**
     * Set a custom drawable
     *
     * @param dr A drawable resource
     */
    @Override
    public QustomDialogBuilder setIcon(Drawable dr) {
        mIcon.setImageDrawable(dr);
        return this;
    }

    /**
     * Set the custom title typeface
     *
     * @param typeface The typeface which you want to apply
     */
    public QustomDialogBuilder setTitleTypeface(Typeface typeface) {
        mTitle.setTypeface(typeface);
        return this;
    }

    /**
     * Set the custom title text color
     *
     * @param resId Color value
     */
    public QustomDialogBuilder setTitleColor(int resId) {
        // Takes a colour int such as 0xFF000000, not a resource id. A resource id would be used as
        // a colour value.
        mTitle.setTextColor(resId);
        return this;
    }

    /**
     * Set the color of the divider between the title and the message
     *
     * @param resId Color value
     */
    public QustomDialogBuilder setDividerColor(int resId) {
        // Takes a colour int, not a resource id.
        mDivider.setBackgroundColor(resId);
        return this;
    }

    /* Dialog message customization methods */

    /**
     * Set the dialog message
     *
     * @param resId A string resource id
     */
    @Override
    public QustomDialogBuilder setMessage(int resId) {
        // The resource is resolved by the TextView. An empty result hides the content panel
        // immediately, and a later non-empty message shows it again.
        mMessage.setText(resId);

        // if the message length is greater than 0 show the  message label else don't
        if (mMessage.getText().length() > 0) {
            mContentPanel.setVisibility(View.VISIBLE);
            mMessage.setVisibility(View.VISIBLE);
        } else {
            mContentPanel.setVisibility(View.GONE);
            mMessage.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Set the dialog message
     *
     * @param string The dialog message
     */
    @Override
    public QustomDialogBuilder setMessage(CharSequence string) {
        // Keep in step with the resource overload above. Both derive visibility from the resulting
        // text length, so null and "" hide the panel.
        mMessage.setText(string);
        // if the message length is greater than 0 show the  message label else don't
        if (mMessage.getText().length() > 0) {
            mContentPanel.setVisibility(View.VISIBLE);
            mMessage.setVisibility(View.VISIBLE);
        } else {
            mContentPanel.setVisibility(View.GONE);
            mMessage.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Set the custom message typeface
     *
     * @param typeface The typeface which you want to apply
     */
    public QustomDialogBuilder setMessageTypeface(Typeface typeface) {
        mMessage.setTypeface(typeface);
        return this;
    }

    /**
     * Sets the divider drawable between the buttons and the color of the line above them.
     *
     * @param resId      A drawable resource id
     * @param colorResId A color resource id
     */
    public QustomDialogBuilder setButtonDivider(int resId, int colorResId) {
        // set the horizontal button list divider drawable
        mButtonLayout.setDividerDrawable(getContext().getResources().getDrawable(resId));
        // get the line divider
        mButtonTopLayout.setBackgroundColor(getContext().getResources().getColor(colorResId));
        return this;
    }

    public QustomDialogBuilder setDividerColor(String color) {
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a colour name. For example "#FF0000"
        // is red, and an unknown string throws IllegalArgumentException.
        mDivider.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public QustomDialogBuilder setTopBarResource(int resId) {
        mTopBar.setBackgroundResource(resId);
        return this;
    }

    public QustomDialogBuilder setTitleColor(String color) {
        mTitle.setTextColor(Color.parseColor(color));
        return this;
    }

    /* Dialog background customization methods */

    /**
     * Set a custom Drawable as the background for the dialog
     *
     * @param d The Drawable to use for the background of the dialog
     */
    public QustomDialogBuilder setBackground(Drawable d) {
        mDialogView.setBackground(d);
        return this;
    }

    /**
     * Set a background resource for the dialog
     *
     * @param resId Background resource id
     */
    public QustomDialogBuilder setBackground(int resId) {
        mDialogView.setBackgroundResource(resId);
        return this;
    }

    /**
     * Set the custom text color of the message section of the dialog
     *
     * @param resId Color value
     */
    public QustomDialogBuilder setMessageTextColor(int resId) {
        mMessage.setTextColor(resId);
        return this;
    }

    /* Dialog buttons customization method */

    /**
     * Returns the specified dialog button
     *
     * @param type The button type
     */
    public Button getButton(ButtonType type) {
        // A null type throws NullPointerException from the switch.
        switch (type) {
            case NEGATIVE:
                return mNegativeButton;

            case NEUTRAL:
                return mNeutralButton;

            case POSITIVE:
                return mPositiveButton;
        }

        // Not reached for the three current enum values. It is needed because the switch has no
        // default.
        return null;
    }

    /**
     * Set a custom dialog view. Adds the custom view to the dialog view.
     *
     * @param resId   The layout id of the custom view
     * @param context The dialog parent context
     */
    public QustomDialogBuilder setCustomView(int resId, Context context) {
        // Inflating with a null parent drops the layout_ attributes of the custom layout's root.
        // Each call adds another child, stacked in the FrameLayout.
        View v = View.inflate(context, resId, null);
        FrameLayout panel = mDialogView.findViewById(R.id.customPanel);
        panel.addView(v);
        return this;
    }

    /**
     * Set a custom dialog view. Adds the custom view to the dialog view.
     *
     * @param v The custom view
     */
    public QustomDialogBuilder setCustomView(View v) {
        FrameLayout panel = mDialogView.findViewById(R.id.customPanel);
        panel.addView(v);
        // Only this overload requests a new layout.
        mDialogView.requestLayout();
        return this;
    }

    public View getCustomView(int viewResourceId) {
        // The search is limited to the custom panel, so a matching id elsewhere in the dialog is
        // not returned.
        View panel = mDialogView.findViewById(R.id.customPanel);
        return panel.findViewById(viewResourceId);
    }

    @Override
    public AlertDialog show() {
        // check if title is empty and hide it if it is
        if (TextUtils.isEmpty(mTitle.getText())) {
            // Nothing here makes the top panel visible again, so a title set after the first show
            // or create stays hidden.
            mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }
        // check if message is empty and hide it if it is
        if (TextUtils.isEmpty(mMessage.getText())) {
            mContentPanel.setVisibility(View.GONE);
        }
        // AlertDialog.Builder.show calls create, so these checks run a second time there without
        // changing the result.
        return super.show();
    }

    @Override
    public AlertDialog create() {
        // check if title is empty and hide it if it is
        if (TextUtils.isEmpty(mTitle.getText())) {
            mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }
        // check if message is empty and hide it if it is
        if (TextUtils.isEmpty(mMessage.getText())) {
            mContentPanel.setVisibility(View.GONE);
        }
        return super.create();
    }

    /**
     * Defines the dialog button type
     */
    public enum ButtonType {
        /**
         * Selects which of the layout's own buttons getButton returns.
         */
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }
}

/*
 * A configurable form card: initialize inflates a layout and caches its title, avatar area, text
 * fields, message, button and link, and the fluent with... methods each make one element visible
 * and set its margin, returning this so calls can be chained. User actions leave through one
 * listener. A button click or the keyboard's Done action in any field reports ITEM_BUTTON, and a
 * link click reports ITEM_LINK. Callers read entered values through the getters and mark bad input
 * with the set...Error methods, which focus the field and show a string resource as its error. The
 * button and link report clicks only after withButton or withLink has registered this card as
 * their click listener.
 */
package com.selrono.controlapp.view.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.view.SavantCardView;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.views.PasswordEditText;

/**
 * Every with..., set... and get... method uses the view fields without a null check, so initialize
 * must have assigned them first.
 */
public class InputCardView extends SavantCardView implements View.OnClickListener, TextView.OnEditorActionListener {

    // Item identifiers
    public static final int ITEM_BUTTON = 0;
    public static final int ITEM_LINK = 1;

    /**
     * May stay null; each dispatch checks it, so presses made before setListener is called are
     * dropped.
     */
    private OnCardViewItemPressedListener<InputCardView> mListener;

    private RelativeLayout mInfoContainer;
    private ImageView mAvatar;
    private SavantFontTextView mTitle;
    private EditText mPlainEditText;
    private EditText mEmail;
    private EditText mEmailVerify;
    private EditText mFirstName;
    private EditText mLastName;
    private PasswordEditText mPassword;
    private EditText mZipCode;
    private SavantFontTextView mAddLabel;
    private SavantFontTextView mMessage;
    private SavantFontButton mButton;
    private SavantFontButton mLink;

    public InputCardView(Context context) {
        super(context);
    }

    public InputCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context, AttributeSet attributeSet, int defStyleAttrs) {

        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.input_card_view, this, true);

        // Initialize views
        mInfoContainer = findViewById(R.id.info_container);
        mAvatar = findViewById(R.id.avatar);
        // The title and button ids come from a different generated R class than the other views,
        // and the switch in onClick must use those same ids.
        mTitle = findViewById(com.selrono.controlapp.pro.R.id.title_text);

        mPlainEditText = findViewById(R.id.inputText);
        // Each editable field gets the regular font and this card as its editor-action listener,
        // so Done in any field reaches onEditorAction.
        mPlainEditText.setTypeface(SavantFont.regular);
        mPlainEditText.setOnEditorActionListener(this);

        mEmail = findViewById(R.id.email);
        mEmail.setTypeface(SavantFont.regular);
        mEmail.setOnEditorActionListener(this);

        mEmailVerify = findViewById(R.id.emailVerify);
        mEmailVerify.setTypeface(SavantFont.regular);
        mEmailVerify.setOnEditorActionListener(this);

        mFirstName = findViewById(R.id.firstName);
        mFirstName.setTypeface(SavantFont.regular);
        mFirstName.setOnEditorActionListener(this);

        mLastName = findViewById(R.id.lastName);
        mLastName.setTypeface(SavantFont.regular);
        mLastName.setOnEditorActionListener(this);

        mPassword = findViewById(R.id.password);
        mPassword.setTypeface(SavantFont.regular);
        // The password hint is set here from a string resource rather than by a with... method.
        mPassword.setHint(getResources().getString(R.string.password));
        mPassword.setOnEditorActionListener(this);
        mPassword.setShowPasswordButtonImage(R.drawable.ic_oobe_eye_40);

        mZipCode = findViewById(R.id.zip_code);
        mZipCode.setTypeface(SavantFont.regular);
        mZipCode.setOnEditorActionListener(this);

        mAddLabel = findViewById(R.id.add_label);

        mMessage = findViewById(R.id.message);

        mButton = findViewById(com.selrono.controlapp.pro.R.id.button);

        mLink = findViewById(R.id.link1);
        // OR-ing in the flag keeps the link's existing paint flags and adds only the underline.
        mLink.setPaintFlags(mLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is reported; other actions such as Next fall through. Returning
        // false leaves the action unconsumed, so the framework's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE && mListener != null) {
            mListener.onCardViewItemPressed(this, ITEM_BUTTON);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Dispatch is keyed on the view id; the cases match the ids looked up in initialize, and
        // any other id is ignored.
        switch (view.getId()) {
            case com.selrono.controlapp.pro.R.id.button: {
                if (mListener != null) {
                    mListener.onCardViewItemPressed(this, ITEM_BUTTON);
                }
                break;
            }
            case R.id.link1: {
                if (mListener != null) {
                    mListener.onCardViewItemPressed(this, ITEM_LINK);
                }
                break;
            }
            default: break;
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all reports.
     */
    public InputCardView setListener(OnCardViewItemPressedListener<InputCardView> listener) {
        mListener = listener;
        return this;
    }

    /**
     * topMargin is a dimension resource id, not pixels: getDimensionPixelSize converts it, so a
     * 16dp resource on a density-2.0 screen gives 32 px.
     */
    public InputCardView withTitle(String str, int topMargin) {
        ((RelativeLayout.LayoutParams)mTitle.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(topMargin);
        mTitle.setText(str);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Same as the String overload, except that title is a string resource id passed straight to
     * setText.
     */
    public InputCardView withTitle(int title, int topMargin) {
        ((RelativeLayout.LayoutParams)mTitle.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(topMargin);
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Shows the zip code field without moving focus to it.
     */
    public InputCardView withZipCode(int topMargin) {
        withZipCode(topMargin, false);
        return this;
    }

    public InputCardView withZipCode(int topMargin, boolean withFocus) {
        mZipCode.setVisibility(View.VISIBLE);
        // The cast requires the field to be a direct child of a RelativeLayout; any other kind of
        // layout params would throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mZipCode.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(topMargin);
        // Setting the params back requests a new layout, so the new margin takes effect.
        mZipCode.setLayoutParams(layoutParams);
        if (withFocus) { mZipCode.requestFocus(); }

        return this;
    }

    public InputCardView withZipCodeText(String zipCode) {
        mZipCode.setText(zipCode);
        return this;
    }

    /**
     * A null bitmap falls back to the default user icon and shows the add label, while a real
     * bitmap hides the label. This does not show the container; withAvatar does that.
     */
    public void setAvatar(Bitmap avatar) {
        if (avatar != null) {
            mAvatar.setImageBitmap(avatar);
            mAddLabel.setVisibility(GONE);
        } else {
            mAvatar.setImageResource(R.drawable.ic_default_user_icon_96);
            mAddLabel.setVisibility(VISIBLE);
        }
    }

    /**
     * Only makes the avatar container visible; the image inside comes from setAvatar or from the
     * layout.
     */
    public InputCardView withAvatar() {
        mInfoContainer.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * inputType takes InputType flag values and hint is plain text, while topMargin is a dimension
     * resource id as in the other with... methods.
     */
    public InputCardView withEditText(int topMargin, int inputType, String hint, boolean requestFocus) {
        mPlainEditText.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mPlainEditText.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(topMargin);
        mPlainEditText.setLayoutParams(layoutParams);

        mPlainEditText.setInputType(inputType);
        mPlainEditText.setHint(hint);

        if (requestFocus) { mPlainEditText.requestFocus(); }
        return this;
    }

    public InputCardView withEmail(int topMargin) {
        withEmail(topMargin, false);
        return this;
    }

    public InputCardView withEmail(int topMargin, boolean withFocus) {
        mEmail.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mEmail.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(topMargin);
        mEmail.setLayoutParams(layoutParams);

        if (withFocus) { mEmail.requestFocus(); }
        return this;
    }

    /**
     * Fills the field whether or not withEmail has made it visible.
     */
    public InputCardView setEmailText(String email) {
        mEmail.setText(email);
        return this;
    }

    /**
     * Unlike the other fields, the verify field has no overload that requests focus.
     */
    public InputCardView withVerifyEmail(int topMargin) {
        mEmailVerify.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mEmailVerify.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(topMargin);
        mEmailVerify.setLayoutParams(layoutParams);

        return this;
    }

    public InputCardView withFirstName(int topMargin) {
        withFirstName(topMargin, false);
        return this;
    }

    public InputCardView withFirstName(int topMargin, boolean withFocus) {
        mFirstName.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mFirstName.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(topMargin);
        mFirstName.setLayoutParams(layoutParams);

        if (withFocus) { mFirstName.requestFocus(); }
        return this;
    }

    public InputCardView withLastName(int topMargin) {
        withLastName(topMargin, false);
        return this;
    }

    public InputCardView withLastName(int topMargin, boolean withFocus) {
        mLastName.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mLastName.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(topMargin);
        mLastName.setLayoutParams(layoutParams);

        if (withFocus) { mLastName.requestFocus(); }
        return this;
    }

    public InputCardView withPassword(int topMargin) {
        withPassword(topMargin, false);
        return this;
    }

    public InputCardView withPassword(int topMargin, boolean withFocus) {
        mPassword.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mPassword.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(topMargin);
        mPassword.setLayoutParams(layoutParams);

        if (withFocus) { mPassword.requestFocus(); }
        return this;
    }

    public InputCardView setPasswordText(String password) {
        mPassword.setText(password);
        return this;
    }

    /**
     * Text-bearing elements below the fields take a bottom margin, whereas the input fields take a
     * top margin.
     */
    public InputCardView withMessage(CharSequence message, int bottomMargin) {
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setText(message);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mMessage.getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(bottomMargin);
        mMessage.setLayoutParams(layoutParams);

        return this;
    }

    /**
     * message is a string resource id, resolved before display.
     */
    public InputCardView withMessage(int message, int bottomMargin) {
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setText(getResources().getString(message));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mMessage.getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(bottomMargin);
        mMessage.setLayoutParams(layoutParams);

        return this;
    }

    /**
     * Resolves the resource and delegates, so both overloads show, space and wire the button the
     * same way.
     */
    public InputCardView withButton(int buttonTitle, int bottomMargin) {
        return withButton(getResources().getString(buttonTitle), bottomMargin);
    }

    public InputCardView withButton(String buttonTitle, int bottomMargin) {
        mButton.setVisibility(View.VISIBLE);
        mButton.setText(buttonTitle);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mButton.getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(bottomMargin);
        mButton.setLayoutParams(layoutParams);
        // The click listener is attached only here, so the button reports nothing until withButton
        // has run.
        mButton.setOnClickListener(this);

        return this;
    }

    public InputCardView withLink(int linkTitle, int bottomMargin) {
        return withLink(getResources().getString(linkTitle), bottomMargin);
    }

    public InputCardView withLink(String linkTitle, int bottomMargin) {
        mLink.setVisibility(View.VISIBLE);
        mLink.setText(linkTitle);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mLink.getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(bottomMargin);
        mLink.setLayoutParams(layoutParams);
        // As with the button, the link reports clicks only after this call.
        mLink.setOnClickListener(this);

        return this;
    }

    /**
     * LinkMovementMethod makes link spans in the message text respond to taps; without it they
     * show but do nothing.
     */
    public InputCardView messageContainsLinks() {
        mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    // Data access
    public String getEditTextString() {
        // Each getter reads the field's current text at call time, whether or not the field was
        // made visible.
        return mPlainEditText.getText().toString();
    }

    public String getEmailText() {
        return mEmail.getText().toString();
    }

    /**
     * error is a string resource id. Focus moves to the field before setError, so the error
     * message appears beside it.
     */
    public void setEmailError(int error) {
        mEmail.requestFocus();
        mEmail.setError(getResources().getString(error));
    }

    public String getEmailVerifyText() { return mEmailVerify.getText().toString(); }

    public void setEmailVerifyError(int error) {
        mEmailVerify.requestFocus();
        mEmailVerify.setError(getResources().getString(error));
    }

    public String getFirstNameText() {
        return mFirstName.getText().toString();
    }

    public void setFirstNameError(int error) {
        mFirstName.requestFocus();
        mFirstName.setError(getResources().getString(error));
    }

    public String getLastNameText() {
        return mLastName.getText().toString();
    }

    public void setLastNameError(int error) {
        mLastName.requestFocus();
        mLastName.setError(getResources().getString(error));
    }

    public String getPasswordText() {
        return mPassword.getText().toString();
    }

    /**
     * All the text is also selected, so typing replaces the rejected password.
     */
    public void setPasswordError(int error) {
        mPassword.requestFocus();
        mPassword.selectAll();
        mPassword.setError(getResources().getString(error));
    }

    public String getZipCode() {
        return mZipCode.getText().toString();
    }

    /**
     * As with the password, the whole zip code is selected so the next keystroke replaces it.
     */
    public void setZipCodeError(int error) {
        mZipCode.requestFocus();
        mZipCode.selectAll();
        mZipCode.setError(getResources().getString(error));
    }
}

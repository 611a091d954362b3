/*
 * A single-field search card: initialize inflates a layout and caches the subject, error label,
 * input field, button and link, and the fluent with... methods configure them. A button click and
 * the keyboard's Done action report ITEM_BUTTON to the listener, and a link click reports
 * ITEM_LINK. An error shown with showErrorMessage is hidden again as soon as the input text
 * changes, through a TextWatcher that is registered only while the view is attached to a window.
 * The error label's visibility is carried across save and restore in a SavedState parcel.
 */
package com.selrono.controlapp.view.cards;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.view.SavantCardView;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

public class SearchCardView extends SavantCardView implements View.OnClickListener, TextView.OnEditorActionListener {

    // Item identifiers
    public static final int ITEM_BUTTON = 0;
    /**
     * Codes passed as the second argument of onCardViewItemPressed.
     */
    public static final int ITEM_LINK = 1;

    private OnCardViewItemPressedListener<SearchCardView> mListener;

    private SavantFontTextView mSubject;
    private SavantFontTextView mErrorMessage;
    private EditText mInputText;
    private SavantFontButton mButton;
    private SavantFontButton mLink;

    /**
     * A single watcher instance is kept, so onDetachedFromWindow removes exactly the one that
     * onAttachedToWindow added.
     */
    private TextWatcher mWatcher = new InputTextWatcher();

    public SearchCardView(Context context) {
        super(context);
    }

    public SearchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context, AttributeSet attributeSet, int defStyleAttrs) {

        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.search_card_view, this, true);

        // Initialize views
        mSubject = findViewById(R.id.subject);
        mErrorMessage = findViewById(R.id.errorMessage);

        mInputText = findViewById(R.id.inputText);
        mInputText.setTypeface(SavantFont.regular);
        mInputText.setOnEditorActionListener(this);

        mButton = findViewById(com.selrono.controlapp.pro.R.id.button);
        mLink = findViewById(R.id.link1);
        // OR-ing in the flag keeps the existing paint flags and adds only the underline.
        mLink.setPaintFlags(mLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View view) {
        // The cases match the ids looked up in initialize; any other id is ignored.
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

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only Done is reported; returning false leaves the action unconsumed, so default handling
        // still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE && mListener != null) {
            mListener.onCardViewItemPressed(this, ITEM_BUTTON);
        }
        return false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent's state is wrapped, so the framework's own view state is still saved along
        // with errorVisibility.
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);

        savedState.errorVisibility = mErrorMessage.getVisibility();

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above; the super state is
        // unwrapped first, then the saved visibility int, such as VISIBLE or INVISIBLE, is
        // reapplied.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        mErrorMessage.setVisibility(savedState.errorVisibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding the watcher here and removing it on detach keeps one registration across repeated
        // attach and detach cycles.
        mInputText.addTextChangedListener(mWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mInputText.removeTextChangedListener(mWatcher);
    }

    public SearchCardView setListener(OnCardViewItemPressedListener<SearchCardView> listener) {
        mListener = listener;
        return this;
    }

    public SearchCardView withSubject(String subjectText) {
        mSubject.setText(subjectText);
        return this;
    }

    public SearchCardView withButton(String text) {
        // The click listener is attached only here, so the button reports nothing until withButton
        // runs.
        mButton.setVisibility(View.VISIBLE);
        mButton.setText(text);
        mButton.setOnClickListener(this);

        return this;
    }

    public SearchCardView withLink(String text) {
        mLink.setVisibility(View.VISIBLE);
        mLink.setText(text);
        mLink.setOnClickListener(this);

        return this;
    }

    /**
     * type takes InputType flag values; unlike the input card, there is no margin argument.
     */
    public SearchCardView withEditText(int type, String hint, boolean requestFocus) {
        mInputText.setVisibility(View.VISIBLE);
        mInputText.setInputType(type);
        mInputText.setHint(hint);

        if (requestFocus) {
            mInputText.requestFocus();
        }

        return this;
    }

    public String getInputText() {
        return mInputText.getText().toString();
    }

    public void showErrorMessage(String errorMessage) {
        mErrorMessage.setText(errorMessage);
        mErrorMessage.setVisibility(View.VISIBLE);
    }

    public void hideErrorMessage() {
        mErrorMessage.setText(null);
        // INVISIBLE rather than GONE keeps the label's space, so the card does not shift as errors
        // come and go.
        mErrorMessage.setVisibility(View.INVISIBLE);
    }

    private class InputTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Hide the message when the input changes if it's visible
            if (mErrorMessage.getVisibility() == VISIBLE) {
                // Calling hideErrorMessage only when the label is visible means that typing with
                // no error shown leaves the label untouched.
                hideErrorMessage();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    }


    /**
     * Holds only the error label's visibility. The Parcel constructor must read fields in the same
     * order that writeToParcel writes them, after the superclass data.
     */
    private static class SavedState extends BaseSavedState {
        int errorVisibility;

        SavedState(Parcelable state) {
            super(state);
        }

        private SavedState(Parcel in) {
            super(in);
            errorVisibility = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(errorVisibility);
        }

        /**
         * The framework uses CREATOR to rebuild SavedState instances from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

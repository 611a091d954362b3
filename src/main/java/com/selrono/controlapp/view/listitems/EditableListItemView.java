/*
 * Shows a title beside an edit field whose focus drives the soft keyboard: gaining focus shows it
 * and losing focus hides it. Clicking the row requests focus when editing is allowed, and the Done
 * action or the Back key clears focus, which in turn hides the keyboard. Every text change,
 * including one made by setValue, is reported to the listener with the field's full current text.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.elements.utillities.KeyboardUtils;
import com.selrono.style.text.SavantFontTextView;

public class EditableListItemView extends ListViewItem implements View.OnFocusChangeListener, TextView.OnEditorActionListener, View.OnClickListener {
    public interface OnEditableTextChangeListener {
        void onTextChange(EditableListItemView item, String name);
    }

    private EditText editText;
    private boolean isTitleEditable;
    private OnEditableTextChangeListener listener;

    public EditableListItemView(Context context) {
        super(context);
    }

    public EditableListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        RelativeLayout.inflate(context, R.layout.listview_item_editable_text, this);

        SavantFontTextView title = findViewById(R.id.title);
        editText = findViewById(com.selrono.controlapp.pro.R.id.editText);
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.setOnFocusChangeListener(this);
        editText.setOnEditorActionListener(this);

        //add observer
        editText.addTextChangedListener(new TextWatcher() {
            // Reads the whole field rather than the Editable argument. It also fires for
            // programmatic setText calls, so a listener set after setValue misses that first
            // value.
            @Override public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextChange(EditableListItemView.this, editText.getText().toString());
                }
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });


        // Editing starts out allowed, and the row itself is the click target that enters edit
        // mode.
        isTitleEditable = true;
        setOnClickListener(this);
        title.setText(getItemTitle());
        title.setTextAppearance(context, getTextAppearance());
    }

    /**
     * Turning editing off also drops focus, which hides the keyboard through onFocusChange.
     * Turning it on only restores focusability and does not focus the field.
     */
    public void setTitleEditable(boolean editable) {
        if(!editable) {
            editText.setFocusable( false );
            editText.setFocusableInTouchMode(false);
            isTitleEditable = false;
            exitEditMode();
        }
        else {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            isTitleEditable = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (isTitleEditable) {
            enterEditMode();
        }
    }

    public void enterEditMode() {
        editText.requestFocus();
    }

    /**
     * Returns true only when the field held focus and it was cleared, and false when nothing
     * changed.
     */
    public boolean exitEditMode() {
        if (editText.hasFocus()) {
            editText.clearFocus();
            return true;
        }
        return false;
    }

    public void setValue(String name) {
        editText.setText(name);
    }

    public EditText getEditView() {
        return editText;
    }

    public String getValue() {
        return editText.getText().toString();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back is seen here before the input method gets it, and only key-up drops focus.
        // Returning false lets the event continue to the input method.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            exitEditMode();
            return false;
        }

        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done hides the keyboard at once and also clears focus. Returning false leaves the
        // default editor-action handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(v);
            exitEditMode();
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {
            // Posting runs the keyboard call on a later pass of the UI message queue, after the
            // focus change has finished.
            editText.post(() -> KeyboardUtils.showKeyboard(editText));
        } else {
            editText.post(() -> KeyboardUtils.hideKeyboard(editText));
        }
    }

    public void setListener(OnEditableTextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any filters already on the field with this single one.
     */
    public void setInputFilter(InputFilter inputFilter) {
        editText.setFilters(new InputFilter[]{inputFilter});
    }

}

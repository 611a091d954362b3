/*
 * Shows a row title that can switch into an inline editor. A ViewSwitcher holds a read-only text
 * view as its current child and an EditText as its next child. When editing is enabled, a click on
 * the row calls showEditableView. That flips to the editor, selects all the text and attaches a
 * watcher. The watcher mirrors each edit into the text view and reports it to the listener. The
 * Back key release and the IME Done action both call showTextView, which flips back. Focus changes
 * show or hide the soft keyboard. drawLine paints an underline below the editor's baseline in the
 * editor's text colour.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.EditTextUtils;
import com.selrono.elements.utillities.KeyboardUtils;
import com.selrono.style.text.SavantFontTextView;

public class SmallEditableListItemView extends ListViewItem implements TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnClickListener {

    private SavantFontTextView textView;
    private EditText editText;
    private ImageView iconView;

    private ViewSwitcher textSwitcher;

    private boolean isTitleEditable;

    private OnEditableTextChangeListener listener;
    private TextWatcher textWatcher;
    private Paint mPaint;

    public SmallEditableListItemView(Context context) {
        super(context);
    }

    public SmallEditableListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallEditableListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.listview_item_small_editable_text, this);
        iconView = findViewById(R.id.imageview);
        textSwitcher = findViewById(R.id.text_switcher);
        // The switcher's first child must be a SavantFontTextView and its second an EditText, or
        // these casts fail.
        textView = (SavantFontTextView) textSwitcher.getCurrentView();
        textView.setText(getItemTitle());
        textView.setTextAppearance(context, getTextAppearance());
        editText = (EditText) textSwitcher.getNextView();
        editText.setText(getItemTitle());
        editText.setTextAppearance(context, getTextAppearance());
        editText.setTypeface(textView.getTypeface());
        editText.setCursorVisible(true);
        // Rows start read-only: the icon is hidden, the field is not focusable and the text view
        // is shown.
        setTitleEditable(false);
        // Row clicks go to onClick, which enters edit mode only while the title is editable.
        setOnClickListener(this);
        editText.setFocusableInTouchMode(true);
        editText.setOnFocusChangeListener(this);
        editText.setOnEditorActionListener(this);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setAntiAlias(true);
        // The underline takes the editor's text colour as it is at this point; later colour
        // changes do not reach mPaint.
        mPaint.setColor(editText.getCurrentTextColor());

        iconView.setPadding(0, 0 , 0, 0);
        setPadding(0, 0, 0, 0);
    }

    public void setTitleEditable(boolean editable) {
        // Turning editing off also switches back to the text view. Turning it on does not open the
        // editor, which waits for a click.
        if (!editable) {
            iconView.setVisibility(View.GONE);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            isTitleEditable = false;
            showTextView();
        } else {
            iconView.setVisibility(View.VISIBLE);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            isTitleEditable = true;
        }
    }

    public boolean isTitleEditable() {
        return isTitleEditable;
    }

    @Override
    public void onClick(View v) {
        if (isTitleEditable) {
            showEditableView();
        }
    }

    @Override
    protected void drawLine(Canvas canvas) {
        // The underline starts at the editor's left padding edge and ends at this row's right
        // padding edge. It sits one row01 dimension below the editor's baseline at both ends, so
        // it is horizontal.
        canvas.drawLine(editText.getX() + editText.getPaddingLeft(), editText.getBaseline() + getResources().getDimension(R.dimen.row01), getWidth() - getPaddingRight(), editText.getBaseline() + getResources().getDimension(R.dimen.row01), mPaint);
    }

    public void showEditableView() {
        // Flips only when the text view is showing, so repeated calls do not step past the editor.
        if(textSwitcher.getCurrentView().getId() == textView.getId()) {
            textSwitcher.showNext();
        }
        // The previous watcher is removed before setText. Otherwise the reload below would fire
        // it, and each entry into edit mode would stack another watcher.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(textView.getText().toString());
        editText.setSelectAllOnFocus(true);
        editText.selectAll();
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the text view in step with every edit, so it already holds the new text
                // when the switcher flips back.
                textView.setText(editText.getText().toString());

                if (listener != null) {
                    listener.onTextChange(SmallEditableListItemView.this, editText.getText().toString());
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        // Taking focus triggers onFocusChange, which posts the keyboard show.
        editText.requestFocus();
    }

    public boolean showTextView() {
        // Returns false when the text view is already shown, and true when it actually switched
        // back.
        if(textSwitcher.getCurrentView().getId() == textView.getId()) {
            return false;
        }
        textSwitcher.showPrevious();
        // Copies the final edited text into the text view when leaving edit mode.
        textView.setText(editText.getText().toString());

        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            // The keyboard calls are posted so they run after the focus change has been handled,
            // not inside the callback.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(editText);
                }
            });
        } else {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(textView);
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the release of Back leaves edit mode. Returning false without calling super lets
        // the key continue on, for example to close the keyboard.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                showTextView();
                return false;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done hides the keyboard and leaves edit mode. Returning false leaves the action
            // unconsumed, so default handling still runs.
            KeyboardUtils.hideKeyboard(v);
            showTextView();
        }
        return false;
    }

    public void setText(String text) {
        // Once edit mode has added a watcher, setting the editor text fires it, so the listener is
        // also notified.
        textView.setText(text);
        editText.setText(text);
    }

    public void setError(String text) {
        // Focus is requested first so the error shows on the editor. That focus also brings up the
        // keyboard through onFocusChange.
        editText.requestFocus();
        editText.setError(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void matchContainerWidth() {
        editText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT ));
    }

    public void setListener(OnEditableTextChangeListener listener) { this.listener = listener; }

    public void setMaxCharacters(int maxChars) {
        // For example, maxChars 20 makes the editor reject input past 20 characters; the filter is
        // added through EditTextUtils.
        EditTextUtils.addInputFilter(editText, new InputFilter.LengthFilter(maxChars));
    }

    public void addInputFilter(InputFilter inputFilter) {
        EditTextUtils.addInputFilter(editText, inputFilter);
    }

    public void enableMultiline() {
        // Only the read-only text view becomes multi-line; the editor keeps its own line settings.
        textView.setSingleLine(false);
    }

    public interface OnEditableTextChangeListener {
        void onTextChange(SmallEditableListItemView container, String newText);
    }
}

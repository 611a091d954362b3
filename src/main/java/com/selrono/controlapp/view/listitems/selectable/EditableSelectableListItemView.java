/*
 * Builds a selectable list row whose title can switch between a read-only text view and an inline
 * EditText, with a radio button, toggle or checkbox chosen from the choiceMode attribute. init
 * inflates the layout and binds every child view, and the setters then change only those bound
 * views, so none of them can be called before init has run. setTitleEditable sets the
 * isTitleEditable flag that setChecked reads. While that flag is on, checking the row focuses the
 * EditText and opens the keyboard, and unchecking it closes both. Taps on the button go to this
 * class's own OnStateChangedListener, and taps on the EditText are passed on as a click on the
 * whole row.
 */
package com.selrono.controlapp.view.listitems.selectable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selrono.controlapp.R;
import com.selrono.elements.utillities.KeyboardUtils;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontTextView;

public class EditableSelectableListItemView extends SelectableTextListItemView implements View.OnClickListener {

    private CompoundButton mButton;
    private SavantFontTextView mTitle;
    private SavantFontTextView mSubTitle;
    private EditText mEditableTitle;
    private ImageView mRightIcon;
    private LinearLayout mTextContainer;

    /**
     * Holds a listener of this class's own OnStateChangedListener type, which receives only the
     * button. It is separate from the protected callback field and the interface of the same names
     * in SelectableListItemView.
     */
    private OnStateChangedListener callback;
    /**
     * Set only by setTitleEditable and false until then, so by default setChecked leaves focus and
     * keyboard alone.
     */
    private boolean isTitleEditable;

    public interface OnStateChangedListener {
        void onButtonStateChanged(CompoundButton button);
    }

    public EditableSelectableListItemView(Context context) {
        super(context);
    }

    public EditableSelectableListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableSelectableListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        RelativeLayout.inflate(context, getLayoutId(), this);

        //switch between radio button, checkbox or toggle depending on the choice mode to be re-usable
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.choiceMode});
        // When the attribute is absent the default CHOICE_MODE_MULTIPLE applies, and an unlisted
        // mode such as CHOICE_MODE_NONE also falls to the checkbox case. For example, choiceMode
        // set to singleChoice picks the radio button.
        int choiceMode = a.getInt(0, ListView.CHOICE_MODE_MULTIPLE);
        a.recycle();

        switch (choiceMode) {
            case ListView.CHOICE_MODE_SINGLE:
                mButton = findViewById(com.selrono.controlapp.pro.R.id.radioButton);
                break;
            case ListView.CHOICE_MODE_MULTIPLE_MODAL:
                mButton = findViewById(com.selrono.controlapp.pro.R.id.toggleButton);
                SavantFont.setTypeFaceFromType(mButton, 6);
                break;
            case ListView.CHOICE_MODE_MULTIPLE:
            default:
                mButton = findViewById(R.id.checkButton);
                break;
        }

        // Only the chosen button is made visible and given the click listener; the other two
        // variants keep whatever the layout declares for them.
        mButton.setVisibility(VISIBLE);
        mButton.setOnClickListener(this);
        mRightIcon = findViewById(com.selrono.controlapp.pro.R.id.iconRight);
        mTextContainer = findViewById(R.id.textContainer);
        mTitle = findViewById(com.selrono.controlapp.pro.R.id.title_text);
        mEditableTitle = findViewById(R.id.edit_text);
        // Shows any title stored through setItemTitle before init ran.
        mTitle.setText(getItemTitle());
        mTitle.setTextAppearance(context, getTextAppearance());
        mSubTitle = findViewById(R.id.subtitle_text);
        mSubTitle.setTextAppearance(context, getTextAppearanceSmall());

        mEditableTitle.setTextAppearance(context, getTextAppearance());
        mEditableTitle.setTypeface(SavantFont.regular);
        mEditableTitle.setOnClickListener(this);
        mEditableTitle.setPadding(0,0,0,0);
        mEditableTitle.setSingleLine();
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.listview_item_editable_text_selectable;
    }

    @Override
    public void setTitle(CharSequence title) {
        setItemTitle(title);
        mTitle.setText(title);
    }
    /**
     * Stores the title with setItemTitle but shows it only in the EditText; the read-only title
     * view keeps its old text. Because of select-all-on-focus, the focus given by setChecked(true)
     * selects the whole text, so typing replaces it.
     */
    public void setEditableTitle(String title){
        setItemTitle(title);
        mEditableTitle.setText(title);
        mEditableTitle.setSelectAllOnFocus(true);
    }

    public EditText getEditableTitle() {
        return mEditableTitle;
    }

    public void setEditableHint(String hint){
        mEditableTitle.setHint(hint);
    }

    @Override
    public void setSubTitle(CharSequence subTitle) {
        // A null or empty subtitle hides the view so it takes no space.
        mSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
        mSubTitle.setText(subTitle);
    }

    @Override
    public void setRightIconVisible(boolean visible){

        // addRule replaces any earlier LEFT_OF anchor, so repeated calls move the text container
        // between the icon and the button instead of stacking rules. setLayoutParams makes the
        // layout apply the changed rule.
        if(visible){
            mRightIcon.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextContainer.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, mRightIcon.getId());
            mTextContainer.setLayoutParams(params);
        }else{
            mRightIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextContainer.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, mButton.getId());
            mTextContainer.setLayoutParams(params);
        }
    }
    @Override
    public void setRightIcon(int resource){
        mRightIcon.setImageResource(resource);
    }

    @Override
    public void setIconColorRes(int color){
        // color is a color resource id, not a color value, and MULTIPLY tints the icon's pixels by
        // it.
        mRightIcon.setColorFilter(getResources().getColor(color), PorterDuff.Mode.MULTIPLY);
    }
    @Override
    public void setIconSize (int size){
        // size is a dimension resource id used for both width and height, and the existing layout
        // params are changed in place.
        mRightIcon.getLayoutParams().width = getResources().getDimensionPixelSize(size);
        mRightIcon.getLayoutParams().height = getResources().getDimensionPixelSize(size);
    }
    @Override
    public boolean isChecked() {
        return mButton.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // The button state always updates, but focus and keyboard change only while the title is
        // editable.
        mButton.setChecked(checked);

        if (isTitleEditable) {
            if (checked) {
                mEditableTitle.setFocusable(true);
                mEditableTitle.setFocusableInTouchMode(true);
                mEditableTitle.setCursorVisible(true);
                // The focusable flags are set first because requestFocus has no effect on a view
                // that is not focusable.
                mEditableTitle.requestFocus();
                KeyboardUtils.showKeyboard(mEditableTitle);
            } else {
                mEditableTitle.setFocusable(false);
                mEditableTitle.setFocusableInTouchMode(false);
                mEditableTitle.setCursorVisible(false);
                mEditableTitle.clearFocus();
                KeyboardUtils.hideKeyboard(mEditableTitle);
            }
        }
    }

    /**
     * Swaps which title view is shown. Turning editing off shows the subtitle view even when its
     * text is empty, and turning it on hides the subtitle. The cursor goes after the last
     * character, for example at index 5 for a five-letter title.
     */
    public void setTitleEditable(boolean editable){
        if(!editable){
            mEditableTitle.setVisibility(GONE);
            mEditableTitle.setFocusableInTouchMode(false);
            mEditableTitle.setCursorVisible(false);
            mTitle.setVisibility(VISIBLE);
            mSubTitle.setVisibility(VISIBLE);
            isTitleEditable = false;
        }else{
            mEditableTitle.setVisibility(VISIBLE);
            mEditableTitle.setFocusableInTouchMode(true);
            mEditableTitle.setCursorVisible(true);
            mEditableTitle.setSelection(mEditableTitle.getText().length());
            mTitle.setVisibility(GONE);
            mSubTitle.setVisibility(GONE);
            isTitleEditable = true;
        }
    }

    public CompoundButton getButton() {
        return mButton;
    }

    public void setOnButtonChangedListener(OnStateChangedListener callback){
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // The button is matched by identity and mapped to android.R.id.button1, so it takes the
        // first case whatever its own id is; any other view falls back to its id.
        switch(view == mButton ? android.R.id.button1 : view.getId()){
            case android.R.id.button1:
                if(callback != null){
                    callback.onButtonStateChanged((CompoundButton)view);
                }
                break;
            case R.id.edit_text:
                // Passes the EditText tap on to the row, so list click handling still runs when
                // the tap lands on the text field.
                performClick();
        }


    }

    @Override
    public void setSwitchClickable(boolean clickable){
        // Changes only the button's clickability; the row's own clicks are unaffected.
        mButton.setClickable(clickable);
    }

}

/*
 * A selectable row for scene lighting that inflates its own layout and picks its compound button
 * (radio, toggle or check) from the android:choiceMode attribute. The chosen button backs every
 * check-state method, while the right icon (colorControl) and its position next to the text are
 * handled by setRightIconVisible, setRightIcon, setIconColorRes and setIconSize. It has no
 * subtitle or image, and it exposes mTrueImageController through getSlidingLayerHolderIcon so the
 * lighting slider row can show or hide it.
 */
package com.selrono.controlapp.view.listitems.scenes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontTextView;

import java.io.File;

public class ScenesTrueImageSelectableTextListItemView extends SelectableTextListItemView {


    private ImageView mRightIcon,mTrueImageController;
    private CompoundButton mButton;
    private SavantFontTextView mTitle;
    private LinearLayout mTextContainer;


    public ScenesTrueImageSelectableTextListItemView(Context context) {
        super(context);
    }

    public ScenesTrueImageSelectableTextListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScenesTrueImageSelectableTextListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        RelativeLayout.inflate(context, getLayoutId(), this);

        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.choiceMode });
        // With no choiceMode in attrs, or with null attrs, index 0 yields the default 2 and the
        // check button is used; the array is recycled at once because only this value is needed.
        int choiceMode = ta.getInt(0, 2);
        ta.recycle();

        // 1: radio button, 3: toggle button, anything else: check button
        switch(choiceMode) {
            case 1:
                mButton = findViewById(com.selrono.controlapp.pro.R.id.radioButton);
                break;

            case 3:
                mButton = findViewById(com.selrono.controlapp.pro.R.id.toggleButton);
                SavantFont.setTypeFaceFromType(mButton, 6);
                break;

            case 2:
            default:
                mButton = findViewById(R.id.checkButton);
                break;
        }

        // Whichever button was chosen is made visible, and its clicks go to this view.
        mButton.setVisibility(VISIBLE);
        mButton.setOnClickListener(this);

        mTrueImageController=findViewById(R.id.iconTrueImageController);
        mRightIcon = findViewById(R.id.colorControl);
        mTextContainer = findViewById(R.id.textContainer);
        mTitle = findViewById(com.selrono.controlapp.pro.R.id.title_text);
        // The initial title comes from the title stored in the base class; setTitle later updates
        // both.
        mTitle.setText(getItemTitle());
        mTitle.setTextAppearance(context, getTextAppearance());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listview_item_true_image_text_selectable;
    }

    @Override
    public void setTitle(CharSequence text) {
        // Stores the title in the base class as well, so getItemTitle stays in step with the text
        // shown.
        setItemTitle(text);
        mTitle.setText(text);
    }

    @Override
    public void setSubTitle(CharSequence text) {
        // This item has no subtitle.
    }


    @Override
    public void setRightIconVisible(boolean visible) {
        // Layouts without textContainer fall back to positioning the title directly.
        View textContainer = mTextContainer != null ? mTextContainer : mTitle;
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        if (visible) {
            mRightIcon.setVisibility(VISIBLE);
            // Example: visible true anchors the end of the text to the icon, and false hides the
            // icon and anchors the text to buttonContainer instead. addRule replaces the previous
            // START_OF anchor, and setLayoutParams makes the change take effect.
            params.addRule(RelativeLayout.START_OF, mRightIcon.getId());
        } else {
            mRightIcon.setVisibility(GONE);
            params.addRule(RelativeLayout.START_OF, R.id.buttonContainer);
        }
        textContainer.setLayoutParams(params);
    }

    @Override
    public void setRightIcon(int resId) {
        mRightIcon.setImageResource(resId);
    }

    @Override
    public void setIconColorRes(int resId) {
        // MULTIPLY tints the icon image by the resolved color rather than replacing its pixels.
        mRightIcon.setColorFilter(getContext().getResources().getColor(resId), PorterDuff.Mode.MULTIPLY);
    }

    @Override public void setIconSize(int resId) {
        // The same dimension sets both width and height, so the icon is square.
        mRightIcon.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        mRightIcon.getLayoutParams().height = getResources().getDimensionPixelSize(resId);
    }

    @Override
    public void setCompoundButtonEnabled(boolean enabled) {
        // Only clickability changes; the button's enabled state and look stay as they are.
        mButton.setClickable(enabled);
    }

    @Override
    public boolean isChecked() {
        return mButton.isChecked();
    }

    @Override
    public void toggle() {
        mButton.setChecked(!mButton.isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        mButton.setChecked(checked);
    }

    @Override
    public void setCompoundButtonVisible(boolean enabled) {
        mButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public CompoundButton getCompoundButton() {
        return mButton;
    }

    @Override
    public void setSwitchClickable(boolean clickable) {
        mButton.setClickable(clickable);

        // Making the button unclickable also blocks focus for descendants; making it clickable
        // again does not restore focusability.
        if (! clickable) {
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }
    }

    @Override
    public ImageView getRightIcon() {
        return mRightIcon;
    }

    @Override
    public void setRightIconClickable(boolean clickable) {
        mRightIcon.setClickable(clickable);
    }

    @Override
    public SavantFontTextView getTitleTextView() {
        return mTitle;
    }

    // This item does not display an image.

    @Override
    public void setImage(File file, int imageId) {

    }

    @Override
    public void setImage(String path, int imageId) {

    }

    public ImageView getSlidingLayerHolderIcon(){
        return mTrueImageController;
    }
}

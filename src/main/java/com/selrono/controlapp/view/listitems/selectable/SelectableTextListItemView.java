/*
 * Builds the standard selectable text row. It inflates a layout, picks a radio button, toggle or
 * checkbox from choiceMode, and binds a left image, a title, a subtitle and a right icon. Checked
 * state lives in the chosen compound button, which the Checkable methods read and write. Images
 * load through Picasso into the left image and fall back to a placeholder. Subclasses can replace
 * only the layout by overriding getLayoutId, as long as the new layout keeps the ids that init
 * looks up.
 */
package com.selrono.controlapp.view.listitems.selectable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class SelectableTextListItemView extends SelectableListItemView {

    private CompoundButton mButton;
    private ImageView mLeftImage;
    private SavantFontTextView mTitle;
    private SavantFontTextView mSubTitle;
    private ImageView mRightIcon;
    private LinearLayout mTextContainer;

    public SelectableTextListItemView(Context context) {
        super(context);
    }

    public SelectableTextListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableTextListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        RelativeLayout.inflate(context, getLayoutId(), this);

        //switch between radio button, checkbox or toggle depending on the choice mode to be re-usable
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.choiceMode});
        // A missing attribute yields CHOICE_MODE_MULTIPLE, and CHOICE_MODE_NONE also reaches the
        // checkbox through the default case.
        int choiceMode = a.getInt(0, ListView.CHOICE_MODE_MULTIPLE);
        a.recycle();

        switch (choiceMode){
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
        // Taps on the button go to the base class's onClick, which reports them to the listener.
        mButton.setVisibility(VISIBLE);
        mButton.setOnClickListener(this);
        mLeftImage = findViewById(R.id.imageLeft);
        mRightIcon = findViewById(com.selrono.controlapp.pro.R.id.iconRight);
        mTextContainer = findViewById(R.id.textContainer);
        mTitle = findViewById(com.selrono.controlapp.pro.R.id.title_text);
        // Applies any title stored before inflation.
        mTitle.setText(getItemTitle());
        mTitle.setTextAppearance(context, getTextAppearance());
        mSubTitle = findViewById(R.id.subtitle_text);
        mSubTitle.setTextAppearance(context, getTextAppearanceSmall());

    }

    protected int getLayoutId() {
        return  R.layout.listview_item_text_selectable;
    }

    @Override
    public void setTitle(CharSequence title) {
        setItemTitle(title);
        mTitle.setText(title);
    }

    @Override
    public void setSubTitle(CharSequence subTitle) {
        mSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
        mSubTitle.setText(subTitle);
    }

    /**
     * isMultiLine is unboxed, so it cannot be null. false keeps the subtitle on one line, and true
     * lets it wrap.
     */
    public void setSubTitle(CharSequence subTitle, Boolean isMultiLine) {
        mSubTitle.setSingleLine(!isMultiLine);
        mSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
        mSubTitle.setText(subTitle);
    }

    public void setSubTitleMargin(int left, int top, int right, int bottom) {
        // The cast needs the subtitle's parent to be a LinearLayout, otherwise it throws
        // ClassCastException. The margins are in pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSubTitle.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mSubTitle.setLayoutParams(params);
    }

    @Override
    public void setImage(File image, int placeholder){
        // The left image is shown in every case. A null or nonexistent file loads the placeholder
        // instead, and a placeholder of 0 or less, such as 0, means the no_image drawable.
        mLeftImage.setVisibility(View.VISIBLE);
        if(image != null && image.exists()){
            Picasso.get()
                    .load(image)
                    .into(mLeftImage);
        }else{
            Picasso.get()
                    .load(placeholder > 0 ? placeholder : R.drawable.no_image)
                    .into(mLeftImage);
        }
    }

    @Override
    public void setImage(String url, int placeholder){
        mLeftImage.setVisibility(View.VISIBLE);
        RequestCreator creator = null;
        // A null or empty url loads the placeholder directly. Otherwise the placeholder shows
        // while the url loads.
        if(TextUtils.isEmpty(url)){
            creator = Picasso.get().load(placeholder > 0 ? placeholder : R.drawable.no_image);
        }else{
            creator = Picasso.get().load(url)
                    .placeholder(placeholder > 0 ? placeholder : R.drawable.no_image);
        }
        creator.into(mLeftImage);
    }
    public void setRightIconVisible(boolean visible){
        // Layouts without a textContainer anchor the title instead, so this still works when the
        // container is absent.
        View startOfId = mTextContainer;
        if (startOfId == null) {
            startOfId = mTitle;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startOfId.getLayoutParams();
        // addRule replaces any earlier START_OF anchor, so the view moves between the icon and
        // buttonContainer instead of gaining both rules.
        if(visible){

            mRightIcon.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.START_OF, mRightIcon.getId());
        }else{
            mRightIcon.setVisibility(View.GONE);
            params.addRule(RelativeLayout.START_OF, R.id.buttonContainer);
        }
        startOfId.setLayoutParams(params);
    }

    public void setRightIcon(int resource){
        mRightIcon.setImageResource(resource);
    }

    public void setIconColorRes(int color){
        // color is a color resource id, and MULTIPLY tints the icon by it.
        mRightIcon.setColorFilter(getContext().getResources().getColor(color), PorterDuff.Mode.MULTIPLY);
    }
    public void setIconSize (int size){
        // size is a dimension resource id applied to both width and height, changing the existing
        // layout params in place.
        mRightIcon.getLayoutParams().width = getResources().getDimensionPixelSize(size);
        mRightIcon.getLayoutParams().height = getResources().getDimensionPixelSize(size);
    }

    public void setCompoundButtonEnabled(boolean enabled) {
        // Changes only clickability; the button stays visible and keeps its state.
        mButton.setClickable(enabled);
    }

    public boolean isChecked() {
        return mButton.isChecked();
    }

    public void toggle() {
        mButton.setChecked(!mButton.isChecked());
    }

    public void setChecked(boolean checked) {
        mButton.setChecked(checked);
    }

    public void setCompoundButtonVisible(boolean visible){
        // GONE removes the button from the layout rather than just hiding it.
        mButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public CompoundButton getCompoundButton(){
        return mButton;
    }

    @Override
    public void setSwitchClickable(boolean isClickable){
        // Passing false also blocks focus for every child, and passing true later does not lift
        // that block.
        mButton.setClickable(isClickable);
        if(!isClickable){
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    public ImageView getRightIcon(){
        return mRightIcon;
    }
    public void setRightIconClickable(boolean isClickable) {
        mRightIcon.setClickable(isClickable);
    }

    public SavantFontTextView getTitleTextView(){
        return mTitle;
    }
}

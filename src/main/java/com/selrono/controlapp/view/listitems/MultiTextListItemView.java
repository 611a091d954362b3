/*
 * Builds a row with a vertical column of title and optional subtitle pinned to the start edge,
 * plus a single-line right-hand text that fills the remaining width after that column and aligns
 * its text to the end. The base constructor calls init, which creates every child. The right text
 * and the subtitle start GONE, and setRightText and setSubTitle reveal them. Either
 * setRightDrawable overload can attach an end compound drawable to the right text.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.style.text.SavantFontTextView;

public class MultiTextListItemView extends ListViewItem {

    private SavantFontTextView mTitle;

    private SavantFontTextView mRightText;

    private SavantFontTextView mSubTitle;

    public MultiTextListItemView(Context context) {
        super(context);
    }

    public MultiTextListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiTextListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {

        LinearLayout textWidget = new LinearLayout(context);

        RelativeLayout.LayoutParams mainLeftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLeftParams.addRule(ALIGN_PARENT_START);
        mainLeftParams.addRule(CENTER_VERTICAL);

        textWidget.setGravity(Gravity.CENTER_VERTICAL);
        textWidget.setOrientation(LinearLayout.VERTICAL);
        // A generated id is needed so the right text's END_OF rule can refer to this column.
        textWidget.setId(generateViewId());
        // End padding from DimenUtils.columns keeps a gap between the column and the right text.
        textWidget.setPaddingRelative(0, 0, DimenUtils.columns(context,2), 0);
        addView(textWidget, mainLeftParams);

        mRightText = new SavantFontTextView(context, 6);
        mRightText.setTextAppearance(context, getTextAppearance());
        mRightText.setSingleLine();
        // Ellipsizing at the start of a single line keeps the end of a long value visible.
        mRightText.setEllipsize(TextUtils.TruncateAt.START);

        // MATCH_PARENT with END_OF makes the right text span from the column's end to the parent's
        // end, and the END gravity below then pushes its text to the right edge.
        RelativeLayout.LayoutParams mainRightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mainRightParams.addRule(RelativeLayout.END_OF, textWidget.getId());

        mRightText.setLayoutParams(mainRightParams);
        mRightText.setId(android.R.id.text2);
        mRightText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        // This starting padding is replaced whenever a setRightDrawable overload runs.
        mRightText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding6));
        mRightText.setVisibility(GONE);
        addView(mRightText);

        mTitle = new SavantFontTextView(context, 6);
        mTitle.setId(android.R.id.text1);

        mTitle.setText(getItemTitle());
        mTitle.setTextAppearance(context, getTextAppearance());

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textWidget.addView(mTitle, titleParams);

        mSubTitle = new SavantFontTextView(context, 3);
        mSubTitle.setId(android.R.id.text2);
        mSubTitle.setText(null);
        mSubTitle.setTextAppearance(context, getTextAppearanceSmall());
        mSubTitle.setVisibility(GONE);
        textWidget.addView(mSubTitle);
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public TextView getRightTextView() {
        return mRightText;
    }

    /**
     * Null or empty text hides the subtitle but leaves its previous text in place.
     */
    public void setSubTitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            mSubTitle.setText(subTitle);
            mSubTitle.setVisibility(VISIBLE);
        }
        else {
            mSubTitle.setVisibility(GONE);
        }
    }

    public void setTitle(String pTitle) {
            mTitle.setText(pTitle);
    }

    public void setTitleGravity(int pGravity) {
        mTitle.setGravity(pGravity);
    }

    /**
     * Always makes the right text visible, even for null or empty text; nothing in this class
     * hides it again.
     */
    public void setRightText(String pRightText) {
        mRightText.setVisibility(VISIBLE);
        mRightText.setText(pRightText);
    }

    public void setRightTextSingleLine(boolean enabled) {
        mRightText.setSingleLine(enabled);
    }

    public void setRightDrawable(int pRightDrawable) {
        // A resource id of 0 removes the end drawable. In that case the padding is not reset, so
        // the padding set earlier stays.
        mRightText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, pRightDrawable, 0);
        if (pRightDrawable != 0) {
            mRightText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.row01));
        }
    }

    public void setRightDrawable(Drawable pRightDrawable) {
        // This overload always zeroes the drawable padding, and a null drawable removes the end
        // drawable.
        mRightText.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null, pRightDrawable, null);
        mRightText.setCompoundDrawablePadding(0);
    }
}

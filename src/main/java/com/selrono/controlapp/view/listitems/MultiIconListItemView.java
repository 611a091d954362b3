/*
 * Builds a list row in code: a left icon and a right icon, each vertically centred and pinned to
 * the parent's start or end edge, with a vertical text column of title and subtitle placed between
 * them. The base constructor calls init, which creates every child, so outside edit mode all
 * fields are set once construction returns. Both icons and the subtitle start GONE. The size
 * setters and setSubLabel make them visible, and the margin setters read that visibility, so
 * margins only take effect when the size setters have run first.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrono.style.text.SavantFontTextView;

public class MultiIconListItemView extends ListViewItem {

    private SavantFontTextView mTitle;

    private SavantFontTextView mSubTitle;

    private LinearLayout mTextContainer;

    private ImageView mRightImage;

    private ImageView mLeftImage;

    public MultiIconListItemView(Context context) {
        super(context);
    }

    public MultiIconListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiIconListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs inside the superclass constructor, before this class's own field initializers would
     * run, so these fields must stay without initializers or they would overwrite the views
     * created here; the title text and text appearances come from the base class's styled
     * attributes, which are already read by then.
     */
    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {

        mLeftImage = new ImageView(context);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        mLeftImage.setLayoutParams(imageParams);
        mLeftImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The fixed ids let the text container's END_OF and START_OF rules below refer to the
        // icons; without an id the rules would have no anchor.
        mLeftImage.setId(android.R.id.icon1);
        mLeftImage.setVisibility(GONE);
        addView(mLeftImage);

        mRightImage = new ImageView(context);
        RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        secondParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        secondParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mRightImage.setLayoutParams(secondParams);
        mRightImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mRightImage.setId(android.R.id.icon2);
        mRightImage.setVisibility(GONE);
        addView(mRightImage);

        mTextContainer = new LinearLayout(context);
        mTextContainer.setOrientation(LinearLayout.VERTICAL);
        // Width is MATCH_PARENT, but the END_OF and START_OF rules squeeze the column into the
        // space left between the two icons.
        RelativeLayout.LayoutParams textContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textContainerParams.addRule(RelativeLayout.END_OF, mLeftImage.getId());
        textContainerParams.addRule(RelativeLayout.START_OF, mRightImage.getId());
        mTextContainer.setLayoutParams(textContainerParams);
        addView(mTextContainer);

        mTitle = new SavantFontTextView(context, 6);
        // Takes the title from the styled attribute once, at construction; setLabel later replaces
        // the displayed text.
        mTitle.setText(getItemTitle());
        mTitle.setTextAppearance(context, getTextAppearance());
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setId(android.R.id.text1);
        mTextContainer.addView(mTitle);

        mSubTitle = new SavantFontTextView(context, 6);
        mSubTitle.setTextAppearance(context, getTextAppearanceSmall());
        mSubTitle.setSingleLine();
        mSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        mSubTitle.setId(android.R.id.text2);
        // Stays hidden until setSubLabel receives non-empty text.
        mSubTitle.setVisibility(GONE);
        mTextContainer.addView(mSubTitle);
    }

    public ImageView getLeftImage() {
        return mLeftImage;
    }

    public SavantFontTextView getTitleView() {
        return mTitle;
    }

    public SavantFontTextView getsubTitleView() {
        return mSubTitle;
    }

    public ImageView getRightImage() {
        return mRightImage;
    }

    /**
     * Only toggles visibility, so isRightImageEnabled also reports true after
     * setRightImageSizeRes, which forces the icon visible.
     */
    public void setRightImageEnabled(boolean enabled) {
        if (enabled) {
            mRightImage.setVisibility(VISIBLE);
        }
        else {
            mRightImage.setVisibility(GONE);
        }
    }

    public boolean isRightImageEnabled() {
        return mRightImage.getVisibility() == VISIBLE;
    }


    /**
     * Setting the image does not show it; the left icon stays GONE until setLeftImageSizeRes runs.
     */
    public void setLeftImageResource(int resId) {
        mLeftImage.setImageResource(resId);
    }

    public void setLeftImageBitmap(Bitmap bitmap) {
        mLeftImage.setImageBitmap(bitmap);
    }

    public void setRightImageResource(int resId) {
        mRightImage.setImageResource(resId);
    }

    public void setLabel(String label) {
        mTitle.setText(label);
    }

    public void setLabelSingleLine(boolean singleLine) {
        mTitle.setSingleLine(singleLine);
    }

    /**
     * Null or empty text hides the subtitle but keeps the earlier text in the view, so
     * getsubTitleView().getText() can still return the old value.
     */
    public void setSubLabel(String subTitle) {

        if (TextUtils.isEmpty(subTitle)) {
            mSubTitle.setVisibility(GONE);
        }
        else {
            mSubTitle.setText(subTitle);
            mSubTitle.setVisibility(VISIBLE);
        }
    }

    /**
     * The dimension resource is converted to whole pixels and used as the row's minimum height.
     */
    public void setItemHeightRes(int resId) {
        setMinimumHeight(getResources().getDimensionPixelSize(resId));
    }

    public void setTextSizeRes(int resId) {
        // The unit is COMPLEX_UNIT_PX because getDimensionPixelSize already yields pixels; the
        // default sp unit would scale the value a second time.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(resId));
    }

    public void setSubTextSizeRes(int resId) {
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(resId));
    }

    public void setMarginSidesRes(int resId) {
        int size = getResources().getDimensionPixelSize(resId);
        // Sets equal left and right padding and overwrites any top and bottom padding with 0; the
        // base class also insets its divider by this padding when divider padding is enabled.
        setPadding(size, 0, size, 0);

        if (mLeftImage.getVisibility() == View.VISIBLE) {
            // The cast holds because init gave the container RelativeLayout.LayoutParams.
            LayoutParams layoutParams = (LayoutParams)mTextContainer.getLayoutParams();
            layoutParams.setMarginStart(size);
            layoutParams.setMarginEnd(size);
            mTextContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Applies the margin only on sides whose icon is currently visible. For example, with only the
     * right icon visible and a 16 px dimension, the end margin becomes 16 and the start margin
     * keeps its previous value.
     */
    public void setTextMarginsRes(int resId) {
        int size = getResources().getDimensionPixelSize(resId);
        LayoutParams layoutParams = (LayoutParams)mTextContainer.getLayoutParams();

        if (mLeftImage.getVisibility() == View.VISIBLE) {
            layoutParams.setMarginStart(size);
        }

        if (mRightImage.getVisibility() == View.VISIBLE) {
            layoutParams.setMarginEnd(size);
        }

        mTextContainer.setLayoutParams(layoutParams);
    }

    /**
     * Forces the icon visible and makes it a square, with width and height both equal to the
     * dimension in pixels.
     */
    public void setLeftImageSizeRes(int resId) {
        mLeftImage.setVisibility(VISIBLE);
        int size = getResources().getDimensionPixelSize(resId);
        LayoutParams layoutParams = (LayoutParams)mLeftImage.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        mLeftImage.setLayoutParams(layoutParams);
    }

    public void setRightImageSizeRes(int resId) {
        mRightImage.setVisibility(VISIBLE);
        int size = getResources().getDimensionPixelSize(resId);
        LayoutParams layoutParams = (LayoutParams)mRightImage.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        mRightImage.setLayoutParams(layoutParams);
    }

    public void setRightImageMargin(int margin) {
        // The argument is read as a dimension resource id, not a pixel value, and the result is
        // applied as equal start and end margins around the right icon.
        int size = getResources().getDimensionPixelSize(margin);
        LayoutParams layoutParams = (LayoutParams)mRightImage.getLayoutParams();
        layoutParams.setMarginStart(size);
        layoutParams.setMarginEnd(size);
        mRightImage.setLayoutParams(layoutParams);
    }

}

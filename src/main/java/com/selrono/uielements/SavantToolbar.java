package com.selrono.uielements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.selrono.savantelements.R;
import com.selrono.style.text.SavantFontTextView;

import java.util.ArrayList;

public class SavantToolbar extends FrameLayout {

    /**
     * RIGHT_TEXT is only reported for the right text while showBothRights is true. Otherwise both
     * right items report RIGHT.
     */
    public enum ButtonType {
        LEFT,
        RIGHT,
        RIGHT_TEXT,
        CENTER,
        HOME,
        HISTORY
    }

    private SavantFontTextView mLeftText;
    private SavantFontTextView mRightText;
    private SavantFontTextView mTitleText;
    private SavantFontTextView mSurTitle;
    private ViewGroup mCenterTextLayout;
    private ImageView mLeftIcon;
    private ImageView mRightIcon;
    private ImageView mCenterIcon;
    private ImageView mTitleIcon;
    private OnToolbarItemClickedListener mListener;
    private OnToolbarItemLongClickedListener mLongListener;
    private ViewGroup mRightContainer;
    private ViewGroup mTitleContainer;

    private int mMarginSides;
    /**
     * When true, the right icon and right text may be visible together, and the right container
     * keeps its own margins.
     */
    private Boolean showBothRights = false;
    private ArrayList<OnToolbarItemClickedListener> multiClickListeners = new ArrayList<>();
    private ArrayList<OnToolbarItemLongClickedListener> multiLongClickListeners = new ArrayList<>();

    public SavantToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.SavantToolbarStyle);
    }

    public SavantToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor the method returns before inflating, so every child field stays
        // null. No other method here may be called in that mode.
        if (isInEditMode()) {
            return;
        }

        FrameLayout.inflate(context, R.layout.layout_toolbar, this);
        mLeftText = findViewById(R.id.leftText);
        mRightText = findViewById(R.id.rightText);
        mLeftIcon = findViewById(R.id.leftButton);
        mRightIcon = findViewById(R.id.rightButton);
        mTitleText = findViewById(R.id.title);
        mSurTitle = findViewById(R.id.subtitle);
        mCenterTextLayout = findViewById(R.id.centerTitleLayout);
        mCenterIcon = findViewById(R.id.titleImage);
        mTitleIcon = findViewById(R.id.title_right_icon);

        // keep the centerTitleLayout from shrinking so they are always centered
        mCenterTextLayout.setMinimumHeight(getMinimumHeight());
        mTitleContainer = findViewById(R.id.title_container);
        mRightContainer = findViewById(R.id.right_items_container);

        // Load values from theme
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SavantToolbar, defStyleAttr, R.style.SavantToolBarCustom);
        // Read before any icon or text attribute is applied, because withLeftIcon, withRightIcon,
        // withLeftText and withRightText use mMarginSides for margins and padding.
        mMarginSides = a.getDimensionPixelSize(R.styleable.SavantToolbar_st_margin_sides, 0);

        Drawable leftIconRes = a.getDrawable(R.styleable.SavantToolbar_st_left_icon);
        if (leftIconRes != null) {
            // Passing true makes a theme-supplied left icon clickable.
            withLeftIcon(leftIconRes, true);
        }

        // If both a right icon and right text are given in XML, the text is applied later and
        // hides the icon. This holds unless showBothRights is set, which is always false at this
        // point.
        Drawable rightIconRes = a.getDrawable(R.styleable.SavantToolbar_st_right_icon);
        if (rightIconRes != null) {
            withRightIcon(rightIconRes, true);
        }

        // The title and surtitle are applied after the centre icon, and each of them hides it. So
        // when both are given in XML, the text wins.
        Drawable centerIconRes = a.getDrawable(R.styleable.SavantToolbar_st_center_icon);
        if (centerIconRes != null) {
            withCenterIcon(centerIconRes, true);
        }

        // -1 means the attribute is absent. getDimensionPixelSize already returns pixels, hence
        // COMPLEX_UNIT_PX below.
        int leftTextSize = a.getDimensionPixelSize(R.styleable.SavantToolbar_st_left_text_size, -1);
        if (leftTextSize != -1)
            mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);

        ColorStateList leftTextColor = a.getColorStateList(R.styleable.SavantToolbar_st_left_text_color);
        if (leftTextColor != null)
            mLeftText.setTextColor(leftTextColor);

        // Applied after the left icon, so XML text hides a left icon given in XML.
        String leftText = a.getString(R.styleable.SavantToolbar_st_left_text);
        if (leftText != null)
            withLeftText(leftText, true);

        Boolean leftAllCaps = a.getBoolean(R.styleable.SavantToolbar_st_left_text_all_caps, true);
        if (leftAllCaps  != null) {
            mLeftText.setAllCaps(leftAllCaps);
        }

        int rightTextSize = a.getDimensionPixelSize(R.styleable.SavantToolbar_st_right_text_size, -1);
        if (rightTextSize != -1)
            mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);

        ColorStateList rightTextColor = a.getColorStateList(R.styleable.SavantToolbar_st_right_text_color);
        if (rightTextColor != null)
            mRightText.setTextColor(rightTextColor);

        String rightText = a.getString(R.styleable.SavantToolbar_st_right_text);
        if (rightText != null)
            withRightText(rightText, true);

        Boolean rightAllCaps = a.getBoolean(R.styleable.SavantToolbar_st_right_text_all_caps, true);
        if (rightAllCaps  != null) {
            mRightText.setAllCaps(rightAllCaps);
        }

        int titleTextSize = a.getDimensionPixelSize(R.styleable.SavantToolbar_st_title_text_size, -1);
        if (titleTextSize != -1)
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        ColorStateList titleTextColor = a.getColorStateList(R.styleable.SavantToolbar_st_title_text_color);
        if (titleTextColor != null)
            mTitleText.setTextColor(titleTextColor);

        String titleText = a.getString(R.styleable.SavantToolbar_st_title_text);
        if (titleText != null)
            withTitle(titleText);

        int surTitleTextSize = a.getDimensionPixelSize(R.styleable.SavantToolbar_st_surtitle_text_size, -1);
        if (surTitleTextSize != -1)
            mSurTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, surTitleTextSize);

        ColorStateList surTitleTextColor = a.getColorStateList(R.styleable.SavantToolbar_st_surtitle_text_color);
        if (surTitleTextColor != null)
            mSurTitle.setTextColor(surTitleTextColor);

        String surTitle = a.getString(R.styleable.SavantToolbar_st_surtitle_text);
        if (surTitle != null)
            withSurTitle(surTitle);

        // The TypedArray must be recycled, and only after the last attribute read above.
        a.recycle();
    }

    public SavantFontTextView getLeftText() {
        return mLeftText;
    }

    public SavantFontTextView getRightText() {
        return mRightText;
    }

    public ImageView getLeftIcon() {
        return mLeftIcon;
    }

    public ImageView getRightIcon() {
        return mRightIcon;
    }

    public ViewGroup getRightContainer() {
        return mRightContainer;
    }

    public SavantFontTextView getTitleText() {
        return mTitleText;
    }

    public ImageView getTitleIcon() {
        return mTitleIcon;
    }

    public SavantFontTextView getSurTitle() {
        return mSurTitle;
    }

    public ImageView getCenterIcon() {
        return mCenterIcon;
    }

    public Boolean getShowBothRights() {
        return showBothRights;
    }

    /**
     * Gives the ability to set the horizontal margin of the left, right items and left, right and
     * center text items.
     *
     * @param marginSides margin in pixels
     */
    public void setMarginSides(int marginSides) {
        // Only later with* calls and onMeasure read this value. Items already placed keep their
        // current margins and padding.
        mMarginSides = marginSides;
    }

    /**
     * Adds an icon to the Left of the toolbar
     *
     * @param iconRes     icon id
     * @param clickable   clickable or not (true/false)
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withLeftIcon(@DrawableRes int iconRes, boolean clickable) {
        mLeftIcon.setImageResource(iconRes);
        mLeftIcon.setVisibility(View.VISIBLE);
        // The left slot shows either an icon or text, never both. The icon replaces the text here.
        mLeftText.setVisibility(View.GONE);
        mLeftIcon.setClickable(clickable);
        setMargins(mLeftIcon, mMarginSides);
        mLeftIcon.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.LEFT));
        mLeftIcon.setOnLongClickListener(v -> {
            onToolbarItemLongClicked(v, ButtonType.LEFT);
            return true;
        });
        return this;
    }

    /**
     * Adds an icon to the Left of the toolbar
     *
     * @param drawable     drawable
     * @param clickable   clickable or not (true/false)
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withLeftIcon(Drawable drawable, boolean clickable) {
        mLeftIcon.setImageDrawable(drawable);
        mLeftIcon.setVisibility(View.VISIBLE);
        mLeftText.setVisibility(View.GONE);
        mLeftIcon.setClickable(clickable);
        setMargins(mLeftIcon, mMarginSides);
        mLeftIcon.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.LEFT));
        mLeftIcon.setOnLongClickListener(v -> {
            onToolbarItemLongClicked(v, ButtonType.LEFT);
            return true;
        });
        return this;
    }

    /**
     * Adds an icon to the Right of the toolbar
     *
     * @param iconRes     icon id
     * @param clickable   clickable or not (true/false)
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withRightIcon(@DrawableRes int iconRes, boolean clickable) {
        mRightIcon.setImageResource(iconRes);
        mRightIcon.setVisibility(View.VISIBLE);
        // With showBothRights the right text stays visible next to the icon.
        if (!showBothRights) {
            mRightText.setVisibility(View.GONE);
        }
        mRightIcon.setClickable(clickable);
        // The margin goes on the right container rather than the icon. A later call therefore
        // restores mMarginSides on the container even after withBothRightItems cleared it.
        setMargins(mRightContainer, mMarginSides);
        mRightIcon.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.RIGHT));
        mRightIcon.setOnLongClickListener(v -> {
            onToolbarItemLongClicked(v, ButtonType.RIGHT);
            return true;
        });
        return this;
    }

    /**
     * Adds an icon to the Right of the toolbar
     *
     * @param drawable     drawable
     * @param clickable   clickable or not (true/false)
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withRightIcon(Drawable drawable, boolean clickable) {
        mRightIcon.setImageDrawable(drawable);
        mRightIcon.setVisibility(View.VISIBLE);
        if (!showBothRights) {
            mRightText.setVisibility(View.GONE);
        }
        mRightIcon.setClickable(clickable);
        setMargins(mRightContainer, mMarginSides);
        mRightIcon.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.RIGHT));
        mRightIcon.setOnLongClickListener(v -> {
            onToolbarItemLongClicked(v, ButtonType.RIGHT);
            return true;
        });
        return this;
    }

    /**
     * Hides the right icon
     *
     * @return return and object of SavantToolbar
     */
    public SavantToolbar clearRightIcon() {
        // The drawable is kept and the right text is not shown again, unlike clearLeftIcon, which
        // also clears the image.
        mRightIcon.setVisibility(View.GONE);
        return this;
    }

    /**
     * Removes the drawable of the left icon and hides it
     *
     * @return return and object of SavantToolbar
     */
    public SavantToolbar clearLeftIcon() {
        mLeftIcon.setImageDrawable(null);
        mLeftIcon.setVisibility(View.GONE);
        return this;
    }

    /**
     * Sets the id of a text string from the resource file to the Left of the toolbar
     *
     * @param textRes     identifying string id
     * @param clickable   clickable or not (true/false)
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withLeftText(@StringRes int textRes, boolean clickable) {
        mLeftText.setText(getContext().getString(textRes));
        mLeftText.setVisibility(View.VISIBLE);
        // The text replaces the left icon, since the left slot shows only one of them.
        mLeftIcon.setVisibility(View.GONE);
        mLeftText.setClickable(clickable);
        mLeftText.setPadding(mMarginSides, 0, mMarginSides, 0);
        mLeftText.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.LEFT));
        mLeftText.setOnLongClickListener(v -> {
            onToolbarItemLongClicked(v, ButtonType.LEFT);
            return true;
        });
        return this;
    }

    /**
     * Sets a string to the left of the toolbar
     *
     * @param text        text
     * @param clickable   clickable or not (true/false)
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withLeftText(String text, boolean clickable) {
        mLeftText.setText(text);
        mLeftText.setVisibility(View.VISIBLE);
        mLeftIcon.setVisibility(View.GONE);
        mLeftText.setClickable(clickable);
        mLeftText.setPadding(mMarginSides, 0, mMarginSides, 0);
        mLeftText.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.LEFT));
        mLeftText.setOnLongClickListener(v -> {
            onToolbarItemLongClicked(v, ButtonType.LEFT);
            return true;
        });
        return this;
    }

    /**
     * Sets the id of a text string from the resource file to the Right of the toolbar
     *
     * @param textRes     identifying string id
     * @param clickable   clickable or not (true/false)
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withRightText(@StringRes int textRes, boolean clickable) {
        mRightText.setText(getContext().getString(textRes));
        mRightText.setVisibility(View.VISIBLE);
        if (!showBothRights) {
            mRightIcon.setVisibility(View.GONE);
            // Side padding is applied only in single-item mode. In combined mode the container's
            // margins govern spacing.
            mRightText.setPadding(mMarginSides, 0, mMarginSides, 0);
        }
        mRightText.setClickable(clickable);
        // The lambda reads showBothRights when the click happens, so the reported type follows the
        // current mode rather than the mode at the time this was called.
        mRightText.setOnClickListener(v -> onToolbarItemClicked(v, (showBothRights ? ButtonType.RIGHT_TEXT : ButtonType.RIGHT)));
        mRightText.setOnLongClickListener(v -> {
            onToolbarItemLongClicked(v, (showBothRights ? ButtonType.RIGHT_TEXT : ButtonType.RIGHT));
            return true;
        });
        return this;
    }

    /**
     * Sets a string to the Right of the toolbar
     *
     * @param text        text
     * @param clickable   clickable or not (true/false)
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withRightText(String text, boolean clickable) {
        mRightText.setText(text);
        mRightText.setVisibility(View.VISIBLE);
        if (!showBothRights) {
            mRightIcon.setVisibility(View.GONE);
            mRightText.setPadding(mMarginSides, 0, mMarginSides, 0);
        }
        mRightText.setClickable(clickable);
        mRightText.setOnClickListener(v -> onToolbarItemClicked(v, (showBothRights ? ButtonType.RIGHT_TEXT : ButtonType.RIGHT)));
        mRightText.setOnLongClickListener(v -> {
            onToolbarItemLongClicked(v, (showBothRights ? ButtonType.RIGHT_TEXT : ButtonType.RIGHT));
            return true;
        });
        return this;
    }

    /**
     * Control visibility of the Right text and icon
     *
     * @param showBothRights whether the right icon and right text are shown together. Defaults to false
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withBothRightItems(Boolean showBothRights) {
        // Zero out margins and padding as the container now controls it.
        setMargins(mRightContainer, 0);
        // Call this before adding right items. withRightText only skips re-applying padding while
        // the flag is already true.
        mRightText.setPadding(0, 0, 0, 0);
        this.showBothRights = showBothRights;
        return this;
    }

    /**
     * Sets a title and subTitle (SurTitle) of the center of the toolbar. Can take a null or empty SurTitle
     *
     * @param title       title text
     * @param surTitle    surTitle text
     * @param clickable   clickable or not (true/false)
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withCenterText(String title, String surTitle, boolean clickable) {

        // A null or empty title or surtitle leaves the previous text and visibility untouched.
        if (!TextUtils.isEmpty(title)) {
            withTitle(title);
        }

        if (!TextUtils.isEmpty(surTitle)) {
            withSurTitle(surTitle);
        }

        // false does not remove a click listener set earlier, and no long-click listener is
        // attached here.
        if (clickable) {
            mCenterTextLayout.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.CENTER));
        }
        return this;
    }

    /**
     * Sets a title and subTitle (SurTitle) in the center of the toolbar that scroll as a marquee
     *
     * @param title title
     * @param titleMaxWidthRes max width for title
     * @param surTitle center sur title
     * @param surTitleMaxWidthRes max width for sur title
     * @param clickable is clickable
     * @return return and instance of SavantToolbar
     */
    public SavantToolbar withMarqueeText(String title, @DimenRes int titleMaxWidthRes, String surTitle, @DimenRes int surTitleMaxWidthRes, boolean clickable) {

        if (!TextUtils.isEmpty(title)) {
            // The resource id must name a dimension. It is only resolved when the title is
            // non-empty.
            int maxTitleWidth = getResources().getDimensionPixelSize(titleMaxWidthRes);
            mTitleText.setMaxWidth(maxTitleWidth);
            mTitleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee forever. The view must be selected for the marquee to scroll.
            mTitleText.setMarqueeRepeatLimit(-1);
            mTitleText.setSelected(true);

            withTitle(title);
        }

        if (!TextUtils.isEmpty(surTitle)) {
            int maxSurTitleWidth = getResources().getDimensionPixelSize(surTitleMaxWidthRes);
            mSurTitle.setMaxWidth(maxSurTitleWidth);
            mSurTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mSurTitle.setMarqueeRepeatLimit(-1);
            mSurTitle.setSelected(true);

            withSurTitle(surTitle);
        }

        if (clickable) {
            mCenterTextLayout.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.CENTER));
        }
        return this;
    }

    /**
     * Sets the id of a text string from the resource file to the Center of the toolbar
     *
     * @param textRes     identifying string id
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withTitle(@StringRes int textRes) {
        withTitle(getResources().getString(textRes));
        return this;
    }

    /**
     * Set CenterText id with the the flag to make it clickable
     *
     * @param textRes is the text string that is set
     * @param iconRes is the icon that is next to the text
     * @param clickable is the boolean that determines if it is clickable
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withTitleClickable(@StringRes int textRes, @DrawableRes int iconRes, boolean clickable) {
        // The listener is attached before the title is set. withTitle does not touch listeners, so
        // the order does not matter.
        if (clickable) {
            mCenterTextLayout.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.CENTER));
        }

        withTitle(textRes, iconRes);
        return this;
    }

    /**
     * Set string in center of toolbar with flag to make it clickable
     *
     * @param title     title string to be set
     * @param iconRes   is the icon that is next to the text
     * @param clickable boolean used to determine if it will be clickable
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withTitleClickable(String title, @DrawableRes int iconRes, boolean clickable) {
        if (clickable) {
            mCenterTextLayout.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.CENTER));
        }

        withTitle(title, iconRes);
        return this;
    }

    /**
     * Sets a string to the Center of the toolbar
     *
     * @param title       title
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withTitle(String title) {
        mTitleText.setText(title);
        mTitleText.setVisibility(VISIBLE);
        mCenterTextLayout.setVisibility(VISIBLE);
        // Showing a title hides the centre icon and resets the title icon to GONE. Any icon must
        // therefore be set after this call.
        mCenterIcon.setVisibility(GONE);
        mTitleContainer.setVisibility(VISIBLE);
        mTitleIcon.setVisibility(GONE);
        return this;
    }

    /**
     * Sets a string to the Center of the toolbar which includes a resource ID for an
     * icon that will be placed next to the text in the center of the toolbar
     *
     * @param textRes  string resource id
     * @param iconRes drawable resource id, 0 hides the icon
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withTitle(@StringRes int textRes, @DrawableRes int iconRes) {
        // Must run first, because withTitle hides mTitleIcon, which would undo the visibility set
        // below.
        withTitle(textRes);
        if (iconRes != 0) {
            mTitleIcon.setImageResource(iconRes);
            mTitleIcon.setVisibility(View.VISIBLE);
        } else {
            mTitleIcon.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Sets a string to the Center of the toolbar which includes an icon
     * that will be placed next to the text in the center of the toolbar
     *
     * @param title  title text
     * @param iconRes drawable resource id, 0 hides the icon
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withTitle(String title, @DrawableRes int iconRes) {
        withTitle(title);
        if (iconRes != 0) {
            mTitleIcon.setImageResource(iconRes);
            mTitleIcon.setVisibility(View.VISIBLE);
        } else {
            mTitleIcon.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Sets the id of a text string from the resource file to the SurTitle of the toolbar
     *
     * @param textRes     identifying string id
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withSurTitle(@StringRes int textRes) {
        withSurTitle(getResources().getString(textRes));
        return this;
    }

    /**
     * Sets a string to the SurTitle of the toolbar and truncate text with ellipsis
     *
     * @param text        subTitle
     * @param maxWidthRes  max width dimen for reference
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withSurTitleTruncateEnd(String text, @DimenRes int maxWidthRes) {
        // The max width is set before the text, so the END ellipsis applies on the first layout.
        int maxSurTitleWidth =  getResources().getDimensionPixelSize(maxWidthRes);
        mSurTitle.setMaxWidth(maxSurTitleWidth);
        mSurTitle.setEllipsize(TextUtils.TruncateAt.END);
        withSurTitle(text);
        return this;
    }

    /**
     * Sets a string to the SurTitle of the toolbar
     *
     * @param text        subTitle
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withSurTitle(String text) {
        mSurTitle.setText(text);
        mSurTitle.setVisibility(View.VISIBLE);
        // The surtitle shows the centre layout and hides the centre icon, but leaves the title
        // container's visibility as it was.
        mCenterTextLayout.setVisibility(View.VISIBLE);
        mCenterIcon.setVisibility(View.GONE);
        return this;
    }

    /**
     * Optionally make the center text clickable. Can be done alternatively by using withTitle method that takes clickable
     *
     * @param clickable       true = allows click and long click, false = sets listener to null
     * @return return and object of SavantToolbar
     */
    public SavantToolbar withCenterTextClickable(boolean clickable) {
        if (clickable) {
            mCenterTextLayout.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.CENTER));
            mCenterTextLayout.setOnLongClickListener(v -> {
                onToolbarItemLongClicked(v, ButtonType.CENTER);
                return true;
            });
        } else {
            // false removes both the click and long-click listeners from the centre text layout.
            mCenterTextLayout.setOnClickListener(null);
            mCenterTextLayout.setOnLongClickListener(null);
        }

        return this;
    }

    /**
     * Sets an icon by drawable id in the center of the toolbar with an onClickListener flag object
     *
     * @param iconRes    drawable resource id
     * @param clickable   clickable or not (true/false)
     * @return return and object of SavantToolbar and the flag to determine if the icon will be clickable
     */
    public SavantToolbar withCenterIcon(@DrawableRes int iconRes, boolean clickable) {
        mCenterIcon.setImageResource(iconRes);
        mCenterIcon.setVisibility(View.VISIBLE);
        // The centre shows either this icon or the text layout, never both.
        mCenterTextLayout.setVisibility(View.GONE);
        mCenterIcon.setClickable(clickable);
        mCenterIcon.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.CENTER));
        mCenterIcon.setOnLongClickListener(v -> {
            onToolbarItemLongClicked(v, ButtonType.CENTER);
            return true;
        });
        return this;
    }

    /**
     * Sets an icon by drawable in the center of the toolbar with an onClickListener flag object
     *
     * @param drawable    drawable
     * @param clickable   clickable or not (true/false)
     * @return return and object of SavantToolbar and the flag to determine if the icon will be clickable
     */
    public SavantToolbar withCenterIcon(Drawable drawable, boolean clickable) {
        mCenterIcon.setImageDrawable(drawable);
        mCenterIcon.setVisibility(View.VISIBLE);
        mCenterTextLayout.setVisibility(View.GONE);
        mCenterIcon.setClickable(clickable);
        mCenterIcon.setOnClickListener(v -> onToolbarItemClicked(v, ButtonType.CENTER));
        mCenterIcon.setOnLongClickListener(v -> {
            onToolbarItemLongClicked(v, ButtonType.CENTER);
            return true;
        });
        return this;
    }

    /**
     *
     * Set the onClickListener used by the primary listener
     *
     */
    public SavantToolbar setListener(OnToolbarItemClickedListener listener) {
        // Replaces the single primary listener. Passing null silences it but leaves the added
        // listeners active.
        mListener = listener;
        return this;
    }

    /**
     *
     * Set the onLongClickListener used by the primary long listener
     *
     */
    public SavantToolbar setLongClickListener(OnToolbarItemLongClickedListener longListener) {
        mLongListener = longListener;
        return this;
    }

    /**
     *
     * Add a click listener notified in addition to the primary listener
     *
     */
    public void addClickListener(OnToolbarItemClickedListener listener) {
        // Listeners are kept in insertion order and cannot be removed. Adding the same one twice
        // notifies it twice.
        multiClickListeners.add(listener);
    }

    /**
     *
     * Add a long click listener notified in addition to the primary long listener
     *
     */
    public void addLongClickListener(OnToolbarItemLongClickedListener listener) {
        multiLongClickListeners.add(listener);
    }

    /**
     * Function to make a layout use margin between parents
     *
     * @param v Containing FrameLayout view
     * @param margin left and right margin value
     */
    public void setMargins(View v, int margin) {
        // The params are cast to FrameLayout.LayoutParams, so v must be a direct child of a
        // FrameLayout. Any other params type throws ClassCastException.
        ViewGroup.MarginLayoutParams p = (LayoutParams) v.getLayoutParams();
        p.leftMargin = margin;
        p.rightMargin = margin;
        // The params are set back so that the changed margins request a new layout. Editing the
        // object in place alone does not.
        v.setLayoutParams(p);
    }

    // Compute the total width a view is taking up (width + horizontal margin)
    private static int getTotalWidth(View v) {
        // A GONE view takes no space, so it adds nothing to the side width. An INVISIBLE view
        // still counts.
        if (v.getVisibility() == View.GONE) {
            return 0;
        }

        int width = v.getMeasuredWidth();
        // Margins are added only when the params carry them. Otherwise the result is the measured
        // width, which already includes horizontal padding.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins =
                    (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            width += margins.leftMargin + margins.rightMargin;
        }

        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isInEditMode()) {
            return;
        }

        // Ensure that the horizontal space in the center is at least as much as it is on the sides
        // By default this is done vertically so we don't need to handle the height
        int minSideSectionWidth = Math.max(getTotalWidth(mRightContainer),
                                           Math.max(getTotalWidth(mLeftText),
                                                    getTotalWidth(mLeftIcon)));

        // The width left for the centre is the full width minus the wider side section on each
        // side, plus mMarginSides added back on each side. For example, a 1080 px spec, a widest
        // side section of 200 px and mMarginSides of 16 give 1080 - 400 + 32 = 712 px. The widest
        // of the right container, left text and left icon is used for both sides, so the centre
        // stays horizontally centred even when only one side is populated.
        int sideSpaceWidth = MeasureSpec.getSize(widthMeasureSpec) - 2 * minSideSectionWidth + 2 * mMarginSides;
        // The centre layout is only narrowed, never widened. If it already fits, its first
        // measurement from super.onMeasure stands.
        if (mCenterTextLayout.getMeasuredWidth() > sideSpaceWidth) {
            // re-measure only the center layout with the reduced width
            int measuredWidth = MeasureSpec.makeMeasureSpec(sideSpaceWidth, MeasureSpec.EXACTLY);
            // Only the centre layout is measured a second time, with an exact width. The height
            // spec is passed through unchanged, so its height follows the parent's constraint as
            // before.
            mCenterTextLayout.measure(measuredWidth, heightMeasureSpec);
        }
    }

    private void onToolbarItemClicked(View view, ButtonType buttonType) {
        // The primary listener is notified first, then each added listener in the order it was
        // added.
        if (mListener != null) {
            mListener.onToolbarItemClicked(view, buttonType);
        }

        for (OnToolbarItemClickedListener multiClickListener : multiClickListeners) {
            multiClickListener.onToolbarItemClicked(view, buttonType);
        }
    }

    private void onToolbarItemLongClicked(View view, ButtonType buttonType) {
        if (mLongListener != null) {
            mLongListener.onToolbarItemLongClicked(view, buttonType);
        }

        // Every long-click handler above returns true, so a long click never also fires the click
        // listener.
        for (OnToolbarItemLongClickedListener multiLongClickListener : multiLongClickListeners) {
            multiLongClickListener.onToolbarItemLongClicked(view, buttonType);
        }
    }

    public interface OnToolbarItemClickedListener {
        void onToolbarItemClicked(View view, ButtonType buttonType);
    }

    public interface OnToolbarItemLongClickedListener {
        void onToolbarItemLongClicked(View view, ButtonType buttonType);
    }
}

package com.selrono.controlapp.view.cards;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.OnCardViewItemLongPressedListener;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.view.listitems.SmallEditableListItemView;
import com.selrono.controlapp.view.listitems.SmallEditableListItemView.OnEditableTextChangeListener;
import com.selrono.controlapp.view.selection.FrameButtonRounded;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * The card is itself the click and long-click listener for its children, so onClick and
 * onLongClick must tell the sources apart by view id.
 */
public class DeviceCardView extends AspectRatioCardView implements View.OnClickListener, View.OnLongClickListener {

    /**
     * May stay null, in which case presses are silently ignored.
     */
    private OnCardViewItemPressedListener<DeviceCardView> mPressListener;
    private OnCardViewItemLongPressedListener<DeviceCardView> mLongPressListener;

    private ImageView mCloseButton;
    private ImageView mCardImage;
    private SmallEditableListItemView mTitle;
    private SavantFontTextView mSubTitle, mStatusText, mAlertText;
    private RelativeLayout mBodyContainer;
    private FrameButtonRounded mButton1, mButton2;
    private SavantFontButton mLink;
    private ImageView mSuccessCheck;
    private SavantFontTextView mBottomMessage;
    private ImageView mIcon;
    /**
     * Set by withStatus and cleared only by mStatusRunnable, so a status shown with a duration of
     * zero or less stays flagged visible.
     */
    private boolean mIsStatusVisible;

    private OnEditableTextChangeListener mTitleTextListener;
    /**
     * Hides the status line; withStatus posts it with postDelayed on this view.
     */
    private Runnable mStatusRunnable = new Runnable() {
        @Override
        public void run() {
            mStatusText.setVisibility(GONE);
            mIsStatusVisible = false;
        }
    };

    /**
     * Passed to the press and long-press listeners to say which child was pressed; highlightButton
     * also takes them as ids.
     */
    public static final int ITEM_BUTTON_1 = 0;
    public static final int ITEM_BUTTON_2 = 1;
    public static final int ITEM_LINK = 2;
    public static final int ITEM_CLOSE = 3;

    /**
     * -1 means no button is highlighted; otherwise it holds ITEM_BUTTON_1 or ITEM_BUTTON_2.
     */
    private int mHighlightedButton = -1;
    /**
     * Puts the highlighted button back to the dark style and clears the marker; it runs delayed
     * and is also called directly by highlightButton.
     */
    private Runnable mButtonHighlightRunnable = new Runnable() {
        @Override
        public void run() {
            switch (mHighlightedButton) {
                case ITEM_BUTTON_1:
                    mButton1.setBackgroundResource(R.drawable.selector_rounded_button_dark);
                    mButton1.setTextColor(R.color.text_selector_button_dark);
                    break;
                case ITEM_BUTTON_2:
                    mButton2.setBackgroundResource(R.drawable.selector_rounded_button_dark);
                    mButton2.setTextColor(R.color.text_selector_button_dark);
                    break;
            }
            mHighlightedButton = -1;
        }
    };

    public DeviceCardView(Context context) {
        super(context);
    }

    public DeviceCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initialize(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's views children of this card, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.card_ble_device_view, this, true);
        setCardBackgroundColor(getResources().getColor(R.color.color02shade01));

        mCloseButton = findViewById(R.id.exitButton);
        mCardImage = findViewById(R.id.card_image);
        mTitle = findViewById(com.selrono.controlapp.pro.R.id.title_text);
        mSubTitle = findViewById(R.id.subTitle);
        mStatusText = findViewById(R.id.statusText);
        mAlertText = findViewById(R.id.alertText);
        mBodyContainer = findViewById(R.id.body_container);
        mButton1 = findViewById(R.id.button1);
        mButton2 = findViewById(R.id.button2);
        mLink = findViewById(R.id.link1);
        // OR-ing the flag adds underline while keeping the paint flags already set on the link.
        mLink.setPaintFlags(mLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mSuccessCheck = findViewById(R.id.small_check);
        mBottomMessage = findViewById(R.id.if_bottom_message);
        mIcon = findViewById(R.id.icon);

        // The wrapper reads mTitleTextListener at each edit, so setTitleTextListener can be called
        // after initialize or replace an earlier listener.
        mTitle.setListener(new OnEditableTextChangeListener() {
            @Override
            public void onTextChange(SmallEditableListItemView dms, String newText) {
                if (mTitleTextListener != null) {
                    mTitleTextListener.onTextChange(dms, newText);
                }
            }
        });
    }

    /**
     * Returns false when the raw touch point lies inside the card and at least one direct child is
     * a FrameButtonRounded, and true otherwise; the loop stops at the first such child and does
     * not compare the touch point with the button's bounds.
     */
    public boolean isConsumableEvent(MotionEvent ev) {
        if (ScreenUtils.isPointInsideView(ev.getRawX(), ev.getRawY(), this)) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof FrameButtonRounded) {
                    return false;
                }
            }
        }
        return true;
    }

    public SavantFontButton getLink() {
        return mLink;
    }

    public SmallEditableListItemView getTitle() {
        return mTitle;
    }

    @Override
    public void onClick(View v) {
        // Ids with no case here are ignored.
        switch (v.getId()) {
            case R.id.button1:
                if (mPressListener != null)
                    mPressListener.onCardViewItemPressed(this, ITEM_BUTTON_1);
                break;

            case R.id.button2:
                if (mPressListener != null)
                    mPressListener.onCardViewItemPressed(this, ITEM_BUTTON_2);
                break;

            case R.id.link1:
                if (mPressListener != null)
                    mPressListener.onCardViewItemPressed(this, ITEM_LINK);
                break;

            case R.id.exitButton:
                if (mPressListener != null)
                    mPressListener.onCardViewItemPressed(this, ITEM_CLOSE);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the link takes long presses; it returns true even without a listener, so the press
        // counts as handled, while every other view returns false.
        switch (v.getId()) {

            case R.id.link1:
                if (mLongPressListener != null)
                    mLongPressListener.onCardViewLongPressed(this, ITEM_LINK);
                return true;
        }
        return false;
    }

    public void setTitleTextListener(OnEditableTextChangeListener listener){
        mTitleTextListener = listener;
    }

    public DeviceCardView setPressListener(OnCardViewItemPressedListener<DeviceCardView> listener) {
        mPressListener = listener;
        return this;
    }

    public DeviceCardView setLongPressListener(OnCardViewItemLongPressedListener<DeviceCardView> listener) {
        mLongPressListener = listener;
        return this;
    }

    /**
     * The close button is shown and wired only after this call, and its press reaches the listener
     * as ITEM_CLOSE.
     */
    public DeviceCardView enableClose() {
        mCloseButton.setVisibility(VISIBLE);
        mCloseButton.setOnClickListener(this);
        return this;
    }

    public DeviceCardView withTitle(String title) {
        return withTitle(title, false);
    }

    public DeviceCardView withTitle(int title) {
        String str = getResources().getString(title);
        return withTitle(str, false);
    }

    /**
     * Every other withTitle overload ends here, with editable false unless it is given.
     */
    public DeviceCardView withTitle(String title, boolean editable) {
        mTitle.setVisibility(VISIBLE);
        mTitle.setText(title);
        mTitle.setTitleEditable(editable);
        return this;
    }

    public DeviceCardView withTitle(int title, boolean editable) {
        String str = getResources().getString(title);
        return withTitle(str, editable);
    }

    /**
     * From API 21 (Lollipop) on, the view's own background is also set to the same color as the
     * card.
     */
    public DeviceCardView withTransparentBackground() {
        setCardBackgroundColor(getResources().getColor(R.color.color01shade04));
        setCardElevation(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundColor(getResources().getColor(R.color.color01shade04));
        }
        return this;
    }

    /**
     * Example: withStatus("Saved", 2000) shows the text and posts the hide for 2000 ms; calling it
     * again 1500 ms later with 2000 cancels that hide, so the text goes at 3500 ms. With a
     * duration of zero or less, any pending hide is cancelled and the text stays.
     */
    public DeviceCardView withStatus(String description, int duration) {
        mStatusText.setVisibility(VISIBLE);
        mStatusText.setText(description);
        removeCallbacks(mStatusRunnable);
        if (duration > 0) {
            if (mIsStatusVisible) {
                removeCallbacks(mStatusRunnable);
            }
            postDelayed(mStatusRunnable, duration);
        }
        mIsStatusVisible = true;
        return this;
    }

    public DeviceCardView withStatus(int description, int duration) {
        String status = getResources().getString(description);
        return withStatus(status, duration);
    }

    /**
     * Example: highlightButton(ITEM_BUTTON_1, 1000) and then highlightButton(ITEM_BUTTON_2, 0):
     * the second call sees a different id, runs the restore runnable at once so button 1 goes back
     * to dark, turns button 2 green and cancels the timer, so button 2 stays green. An id other
     * than the two button constants is stored but restyles nothing.
     */
    public DeviceCardView highlightButton(int id, int duration) {
        if (mHighlightedButton != id) {
            mButtonHighlightRunnable.run();
        }
        mHighlightedButton = id;
        switch (id) {
            case ITEM_BUTTON_1:
                mButton1.setBackgroundResource(R.drawable.rounded_corner_green);
                mButton1.setTextColor(R.color.color01shade01);
                break;
            case ITEM_BUTTON_2:
                mButton2.setBackgroundResource(R.drawable.rounded_corner_green);
                mButton2.setTextColor(R.color.color01shade01);
                break;
        }
        // Cancelling first means only the latest call's duration decides when the highlight ends.
        removeCallbacks(mButtonHighlightRunnable);
        if (duration > 0) {
            postDelayed(mButtonHighlightRunnable, duration);
        }
        return this;
    }

    /**
     * Alert and warning share one view, so whichever is called last decides its text and its
     * orange or yellow background.
     */
    public DeviceCardView withAlert(String alert) {
        mAlertText.setVisibility(VISIBLE);
        mAlertText.setText(alert);
        mAlertText.setBackgroundResource(R.drawable.rounded_corner_orange);
        return this;
    }

    /**
     * Same view as withAlert, with the yellow background.
     */
    public DeviceCardView withWarning(String warning) {
        mAlertText.setVisibility(VISIBLE);
        mAlertText.setText(warning);
        mAlertText.setBackgroundResource(R.drawable.rounded_corner_yellow);
        return this;
    }

    public DeviceCardView withSubTitle(String description) {
        mSubTitle.setVisibility(VISIBLE);
        mSubTitle.setText(description);
        return this;
    }

    public DeviceCardView withSubTitle(int description) {
        String sub = getResources().getString(description);
        return withSubTitle(sub);
    }

    /**
     * Defaults to showing the right drawable and not linkifying.
     */
    public DeviceCardView withButton1(int label, int dimsId) {
        return withButton1(label, dimsId, true);
    }

    public DeviceCardView withButton1(int label, int dimsId, boolean rightDrawable) {
        String l = getResources().getString(label);
        return withButton1(l, dimsId, rightDrawable, false);
    }

    /**
     * dimsId is a dimension resource used as the button's top margin; the cast needs the button's
     * parent to be a RelativeLayout. With linkify the background is made transparent before
     * linkify() is called.
     */
    public DeviceCardView withButton1(String label, int dimsId, boolean rightDrawable, boolean linkify) {
        mButton1.setVisibility(VISIBLE);
        mButton1.setText(label);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButton1.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(dimsId);
        mButton1.setLayoutParams(params);
        mButton1.setOnClickListener(this);
        mButton1.rightDrawableEnabled(rightDrawable);
        if(linkify) {
        	mButton1.setBackgroundResource(android.R.color.transparent);
        	mButton1.linkify();
        }
        return this;
    }

    public DeviceCardView withButton2(int label, int dimsId) {
        String l = getResources().getString(label);
        return withButton2(l, dimsId);
    }

    /**
     * Defaults to showing the right drawable and not linkifying, the same as withButton1.
     */
    public DeviceCardView withButton2(String label, int dimsId) {
        return withButton2(label, dimsId, true, false);
    }
    
    public DeviceCardView withButton2(int label, int dimsId, boolean rightDrawable) {
        String l = getResources().getString(label);
        return withButton2(l, dimsId, rightDrawable, false);
    }

    public DeviceCardView withButton2(String label, int dimsId, boolean rightDrawable, boolean linkify) {
        mButton2.setVisibility(VISIBLE);
        mButton2.setText(label);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButton2.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(dimsId);
        mButton2.setLayoutParams(params);
        mButton2.setOnClickListener(this);
        mButton2.rightDrawableEnabled(rightDrawable);
        if(linkify) {
        	mButton2.setBackgroundResource(android.R.color.transparent);
        	mButton2.linkify();
        }
        return this;
    }
    
    /**
     * Acts on both buttons at once; a disabled button drops to 30% alpha and is not clickable, so
     * its clicks do not reach onClick.
     */
    public DeviceCardView buttonEnabled(boolean enabled) {
        mButton1.setClickable(enabled);
        mButton1.setAlpha(enabled ? 1.0f : 0.3f);
        mButton2.setClickable(enabled);
        mButton2.setAlpha(enabled ? 1.0f : 0.3f);
        return this;
    }

    /**
     * The height is changed on the existing params object without setLayoutParams, so
     * requestLayout is needed for it to apply.
     */
    public DeviceCardView bodyHeight(int dimenId) {
        mBodyContainer.getLayoutParams().height = getResources().getDimensionPixelSize(dimenId);
        requestLayout();
        return this;
    }

    /**
     * The link is wired for both clicks and long clicks, which reach the listeners as ITEM_LINK.
     */
    public DeviceCardView withLink(int label, int dimsId) {
        mLink.setVisibility(VISIBLE);
        mLink.setText(getResources().getString(label));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLink.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(dimsId);
        mLink.setLayoutParams(params);
        mLink.setOnClickListener(this);
        mLink.setOnLongClickListener(this);
        return this;
    }

    public DeviceCardView withBottomMessage(int msgId) {
        mBottomMessage.setText(msgId);
        mBottomMessage.setVisibility(VISIBLE);
        return this;
    }

    public DeviceCardView withBottomMessage(String msg) {
        mBottomMessage.setText(msg);
        mBottomMessage.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Moves the message from centered in the parent to horizontally centered, with dimsId as its
     * top margin; RelativeLayout.removeRule needs API 17 or higher.
     */
    public DeviceCardView withBottomMessage(String label, int dimsId) {
        withBottomMessage(label);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomMessage.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(dimsId);
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBottomMessage.setLayoutParams(params);
        return this;
    }

    /**
     * A resId of zero or less is ignored. Vector drawables are set directly, and any other
     * drawable goes through Picasso with fit and centerInside, which scale it to the icon view's
     * size.
     */
    public DeviceCardView withIcon(int resId) {
        if(resId > 0) {
            // check to see what format is of drawable is.
            // we have moved some of the icons to vector format, so we don't need to resize those
            String typeOfDrawable = getTypeOfDrawable(resId, getContext());

            if (typeOfDrawable.toLowerCase().equals("vectordrawable")) {
                mIcon.setImageResource(resId);
            } else {
                RequestCreator icon = Picasso.get().load(resId);
                icon.fit();
                icon.centerInside();
                icon.into(mIcon);
            }
        }
        return this;
    }

    /**
     * A resId of zero or less leaves the image unchanged; centerCrop fills the image view and
     * trims any overflow.
     */
    public DeviceCardView withImage(int resId) {
        if(resId > 0) {
            RequestCreator image = Picasso.get().load(resId);
            image.fit();
            image.centerCrop();
            image.into(mCardImage);
        }
        return this;
    }

    /**
     * Uses the placeholder resource when the file is null or does not exist on disk.
     */
    public DeviceCardView withImage(File file, int placeholder) {
        RequestCreator creator = (file != null && file.exists()) ? Picasso.get().load(file) : Picasso.get().load(placeholder);
        creator.fit();
        creator.centerCrop();
        creator.into(mCardImage);
        return this;
    }

    /**
     * An empty or null url, or the literal text "null" in any letter case, loads the placeholder
     * instead.
     */
    public DeviceCardView withImage(String url, int placeholder) {
        RequestCreator image;
        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
            image = Picasso.get().load(placeholder);
        } else {
            image = Picasso.get().load(url);
        }
        image.fit();
        image.centerCrop();
        image.into(mCardImage);
        return this;
    }

    /**
     * Both branches make the icon visible: true shows the check icon and false shows the
     * low-battery icon.
     */
    public DeviceCardView showStatusIcon(boolean show) {
        if (show) {
            mSuccessCheck.setImageResource(R.drawable.ic_select_check_48);
            mSuccessCheck.setVisibility(VISIBLE);
        } else {
            mSuccessCheck.setImageResource(R.drawable.ic_device_drawer_lowbattery_48);
            mSuccessCheck.setVisibility(VISIBLE);
        }
        return this;
    }

    /**
     * INVISIBLE is used rather than GONE, so the hidden check still takes its layout space.
     */
    public DeviceCardView showSuccessCheck(boolean show) {
        if (show) {
            mSuccessCheck.setVisibility(VISIBLE);
        } else {
            mSuccessCheck.setVisibility(INVISIBLE);
        }
        return this;
    }

    /**
     * Hands the filter to the title's editor, which applies it to the typed name.
     */
    public DeviceCardView withNameFilter(InputFilter filter) {
        mTitle.addInputFilter(filter);
        return this;
    }

    /**
     * Reflects mIsStatusVisible, not the status view's actual visibility.
     */
    public boolean isStatusVisible() {
        return mIsStatusVisible;
    }

    /**
     * Example: a vector resource's class prints as "class
     * android.graphics.drawable.VectorDrawable", and stripping the prefix leaves "VectorDrawable",
     * which withIcon compares case-insensitively. A class outside that package keeps its full text
     * and never matches.
     */
    private String getTypeOfDrawable(int resId, Context context) {
        Drawable drawable = context.getResources().getDrawable(resId);

        String type = drawable.getClass().toString();

        type = type.replace("class android.graphics.drawable.", "");

        return type;
    }
}

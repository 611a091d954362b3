/*
 * A flat card showing a message, an icon, up to two top icon buttons and a bottom button, filled
 * in by chained setters. initialize inflates the layout, caches the children and tints the top
 * buttons and the icon with one colour. Clicks come back through onClick, which maps each view id
 * to an ITEM_ code for the single press listener. A button reports clicks only once its setter has
 * attached this card as its click listener.
 */
package com.selrono.controlapp.view.cards;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.view.selection.FrameButtonRounded;
import com.selrono.style.text.SavantFontTextView;

public class ConditionsCardView extends AspectRatioCardView implements View.OnClickListener {
    private ImageButton mTopLeftButton;
    private ImageButton mTopRightButton;

    private SavantFontTextView mMessage;
    private ImageView mIcon;

    private FrameButtonRounded mBottomButton;
    private RelativeLayout mBottomLayout;

    private OnCardViewItemPressedListener<ConditionsCardView> mPressListener;

    /**
     * Codes passed to the press listener to tell which of the three buttons was pressed.
     */
    public static final int ITEM_BOTTOM_BUTTON = 0;
    public static final int ITEM_TOP_LEFT_BUTTON = 1;
    public static final int ITEM_TOP_RIGHT_BUTTON = 2;

    public ConditionsCardView(Context context) {
        super(context);
    }

    public ConditionsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initialize(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.card_conditions_view, this, true);
        // The card and, from API 21 on, the view behind it use the same shade, and with zero
        // elevation the card casts no shadow.
        setCardBackgroundColor(context.getResources().getColor(R.color.color01shade04));
        setCardElevation(0.0f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundColor(getResources().getColor(R.color.color01shade04));
        }

        mTopLeftButton = findViewById(R.id.top_left_button);
        mTopRightButton = findViewById(R.id.top_right_button);
        mMessage = findViewById(R.id.message);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mBottomButton = findViewById(R.id.bottom_button);
        mIcon = findViewById(R.id.icon);

        // One tint is applied to the two top buttons and the icon, so icons set on them later are
        // drawn in that colour.
        mTopLeftButton.setColorFilter(context.getResources().getColor(R.color.color03shade02));
        mTopRightButton.setColorFilter(context.getResources().getColor(R.color.color03shade02));
        mIcon.setColorFilter(context.getResources().getColor(R.color.color03shade02));

        mBottomButton.rightDrawableEnabled(false);
    }

    public ConditionsCardView withMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    /**
     * buttonText is a string resource id; selected sets the button's selected state.
     */
    public ConditionsCardView withBottomButton(int buttonText, boolean selected) {
        mBottomButton.setText(buttonText);
        mBottomButton.setOnClickListener(this);
        mBottomButton.setSelected(selected);
        return this;
    }

    /**
     * Makes the button visible and routes its clicks to onClick; until then it keeps whatever
     * visibility the layout gives it.
     */
    public ConditionsCardView withTopLeftButton(int iconRes) {
        mTopLeftButton.setImageResource(iconRes);
        mTopLeftButton.setVisibility(VISIBLE);
        mTopLeftButton.setOnClickListener(this);
        return this;
    }

    public ConditionsCardView withTopRightButton(int iconRes) {
        mTopRightButton.setImageResource(iconRes);
        mTopRightButton.setVisibility(VISIBLE);
        mTopRightButton.setOnClickListener(this);
        return this;
    }

    public ConditionsCardView withIcon(int iconRes) {
        mIcon.setImageResource(iconRes);
        return this;
    }

    /**
     * GONE removes the whole bottom area, button included, from layout so it takes no space.
     */
    public ConditionsCardView withBottomGone() {
        mBottomLayout.setVisibility(GONE);
        return this;
    }

    /**
     * Views without this listener, such as the icon, never reach here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_button:
                if (mPressListener != null) {
                    mPressListener.onCardViewItemPressed(this, ITEM_BOTTOM_BUTTON);
                }
                break;

            case R.id.top_left_button:
                if (mPressListener != null) {
                    mPressListener.onCardViewItemPressed(this, ITEM_TOP_LEFT_BUTTON);
                }
                break;

            case R.id.top_right_button:
                if (mPressListener != null) {
                    mPressListener.onCardViewItemPressed(this, ITEM_TOP_RIGHT_BUTTON);
                }
                break;
        }
    }

    /**
     * Unlike the with setters this returns nothing, so it cannot be chained; passing null stops
     * all press callbacks.
     */
    public void setPressListener(OnCardViewItemPressedListener<ConditionsCardView> listener) {
        mPressListener = listener;
    }
}

/*
 * A card that shows a title, a message, a button and an underlined link. initialize inflates the
 * card_text_button_link layout and looks up the four views, and chained with* calls fill them in
 * afterwards. Each with* setter sets the text and makes its view VISIBLE, so parts that are never
 * set keep the visibility the layout gives them. Clicks on the button and on the link both land in
 * onClick. onClick reports them to the single listener as ITEM_BUTTON or ITEM_LINK and passes this
 * card, so one listener can serve several cards.
 */
package com.selrono.controlapp.view.cards.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.StringRes;

import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.view.SavantCardView;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

public class TitleMessageButtonLinkCardView extends SavantCardView implements View.OnClickListener {

    /**
     * Item codes passed to onCardViewItemPressed: 0 for the button and 1 for the link.
     */
    public static final int ITEM_BUTTON = 0;
    public static final int ITEM_LINK = 1;

    private SavantFontTextView mTitle;
    private SavantFontTextView mMessage;
    private SavantFontButton mButton;
    private SavantFontButton mLink;
    /**
     * Only one listener is held. A later withListener call replaces it, and null makes clicks do
     * nothing.
     */
    private OnCardViewItemPressedListener<TitleMessageButtonLinkCardView> mPressListener;

    public TitleMessageButtonLinkCardView(Context context) {
        super(context);
    }

    public TitleMessageButtonLinkCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleMessageButtonLinkCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the view fields that every with* setter and onClick rely on, so those methods work
     * only after this has run.
     */
    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        setCardBackgroundColor(getResources().getColor(R.color.color01shade01));

        LayoutInflater.from(context).inflate(R.layout.card_text_button_link, this, true);

        mLink = findViewById(R.id.linkButton);
        // OR-ing in the underline flag keeps the paint's existing flags and only adds the
        // underline.
        mLink.setPaintFlags(mLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mButton = findViewById(R.id.card_button1);
        mMessage = findViewById(R.id.message);
        mTitle = findViewById(R.id.title);

        // Both views share this listener, and onClick tells them apart by view id.
        mButton.setOnClickListener(this);
        mLink.setOnClickListener(this);
    }

    /**
     * Each with* method returns this so calls can be chained, for example
     * withTitle(a).withButton(b).withListener(l).
     */
    public TitleMessageButtonLinkCardView withTitle(@StringRes int title) {
        mTitle.setText(title);
        mTitle.setVisibility(VISIBLE);
        return this;
    }

    public TitleMessageButtonLinkCardView withMessage(@StringRes int message) {
        mMessage.setText(message);
        mMessage.setVisibility(VISIBLE);
        return this;
    }

    public TitleMessageButtonLinkCardView withMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(VISIBLE);
        return this;
    }

    public TitleMessageButtonLinkCardView withButton(@StringRes int button) {
        mButton.setText(button);
        mButton.setVisibility(VISIBLE);
        return this;
    }

    public TitleMessageButtonLinkCardView withLink(@StringRes int link) {
        mLink.setText(link);
        mLink.setVisibility(VISIBLE);
        return this;
    }

    public TitleMessageButtonLinkCardView withListener(OnCardViewItemPressedListener<TitleMessageButtonLinkCardView> cardViewItemPressedListener) {
        mPressListener = cardViewItemPressedListener;
        return this;
    }


    @Override
    public void onClick(View v) {
        // Clicks from any other id fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.linkButton:
                // A click before withListener has been called is dropped.
                if (mPressListener != null) {
                    mPressListener.onCardViewItemPressed(TitleMessageButtonLinkCardView.this, ITEM_LINK);
                }
                break;
            case R.id.card_button1:
                if (mPressListener != null) {
                    mPressListener.onCardViewItemPressed(TitleMessageButtonLinkCardView.this, ITEM_BUTTON);
                }
                break;
        }
    }
}

/*
 * A card with a title, a message and an image. It is inflated from card_help_view after the
 * superclass set-up and filled through chained with* setters that each return this. Unlike the
 * other cards shown, these setters never change visibility; they only set text or image content.
 * MessagingFragment fills one of these with an image, a title sized in pixels and a message.
 */
package com.selrono.controlapp.view.cards.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.cards.AspectRatioCardView;
import com.selrono.style.text.SavantFontTextView;

public class HelpCardView extends AspectRatioCardView {

    private SavantFontTextView mTitle;
    private SavantFontTextView mMessage;
    private ImageView mHelpImage;

    public HelpCardView(Context context) {
        super(context);
    }

    public HelpCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        super.initialize(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.card_help_view, this, true);

        mTitle = findViewById(R.id.title);
        mMessage = findViewById(R.id.message);
        mHelpImage = findViewById(R.id.help_image);
    }

    public HelpCardView withTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    /**
     * Sets the title with a text size given in pixels.
     */
    public HelpCardView withTitle(String title, int textSize) {
        mTitle.setText(title);
        // COMPLEX_UNIT_PX takes textSize as raw pixels, so a value from getDimensionPixelSize is
        // used as it is, with no further scaling.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return this;
    }

    public HelpCardView withTitle(@StringRes int title) {
        mTitle.setText(title);
        return this;
    }

    public HelpCardView withMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    public HelpCardView withMessage(@StringRes int message) {
        mMessage.setText(message);
        return this;
    }

    public HelpCardView withImage(Drawable image) {
        mHelpImage.setImageDrawable(image);
        return this;
    }

    /**
     * Resolves the drawable from its resource id. The Drawable overload above takes an object that
     * is already loaded.
     */
    public HelpCardView withImage(@DrawableRes int image) {
        mHelpImage.setImageResource(image);
        return this;
    }
}

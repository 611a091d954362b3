/*
 * Card view for one add-device option: a logo, a center image, a message, a single button and a
 * footer that shows either an image or a count. initialize inflates the card layout into the view
 * itself and binds the six child views. The fluent with setters then fill them and return this for
 * chaining, and bindClick attaches the tap handler to the button.
 */
package com.selrono.controlapp.view.cards.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.cards.AspectRatioCardView;
import com.selrono.style.text.SavantFontTextView;

public class AddDeviceOptionCardViewNew extends AspectRatioCardView {

    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.card_image)
    ImageView centerImage;
    @BindView(R.id.small_check)
    ImageView footerImage;
    @BindView(R.id.footer_count)
    SavantFontTextView footerText;
    @BindView(R.id.card_title)
    SavantFontTextView message;
    @BindView(R.id.card_button1)
    SavantFontTextView button;

    public AddDeviceOptionCardViewNew(Context context) {
        super(context);
    }

    public AddDeviceOptionCardViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddDeviceOptionCardViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        // Super setup runs first; the layout is then inflated attached to this view, and binding
        // must follow inflation because ButterKnife looks the children up by id inside this view.
        super.initialize(context, attrs, defStyleAttr);

        // Layouts to be added
        LayoutInflater.from(context).inflate(R.layout.card_obbe_add_device_card, this, true);

        // ButterKnife binding
        ButterKnife.bind(this, this);

        // Sets the starting background and elevation; callers may change them afterwards.
        withTransparentBackground();
    }

    public AddDeviceOptionCardViewNew withLogo(@DrawableRes int resId) {
        // A resource id of 0, the default in AddDeviceCardItem, hides the logo with GONE so it
        // takes no space; any positive id shows it.
        if (resId > 0) {
            logo.setVisibility(VISIBLE);
            logo.setImageResource(resId);
        }
        else
            logo.setVisibility(GONE);

        return this;
    }

    public AddDeviceOptionCardViewNew withCenterImage(@DrawableRes int resId) {
        centerImage.setImageResource(resId);
        return this;
    }

    /**
     * Footer text and footer image are exclusive; whichever of withFooterText or withFooterImage
     * ran last decides what is shown.
     */
    public AddDeviceOptionCardViewNew withFooterText(int number) {
        footerImage.setVisibility(GONE);
        footerText.setVisibility(VISIBLE);

        // Counts above 9 show the footer_9_plus string, so 12 displays that string while 7
        // displays 7; zero and negatives are shown as their digits.
        if (number > 9) {
            footerText.setText(R.string.footer_9_plus);
        }
        else
            footerText.setText(String.valueOf(number));

        return this;
    }

    public AddDeviceOptionCardViewNew withFooterImage(@DrawableRes int resId) {
        footerImage.setVisibility(VISIBLE);
        footerText.setVisibility(GONE);

        footerImage.setImageResource(resId);
        return this;
    }

    public AddDeviceOptionCardViewNew withMessage(String messageText) {
        message.setText(messageText);
        return this;
    }

    public AddDeviceOptionCardViewNew withButtonLabel(String buttonLabel) {
        button.setText(buttonLabel);
        return this;
    }

    public AddDeviceOptionCardViewNew withTransparentBackground() {
        // Applies the color01shade04 color resource as the card background and removes the shadow
        // by setting elevation to 0.
        setCardBackgroundColor(getResources().getColor(R.color.color01shade04));
        setCardElevation(0);
        return this;
    }

    /**
     * Only the button receives the listener, so taps elsewhere on the card are not reported; a
     * second call replaces the earlier listener.
     */
    public void bindClick(View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }
}

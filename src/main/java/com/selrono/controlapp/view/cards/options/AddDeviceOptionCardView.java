/*
 * A card view built on OptionCardView that uses the add_device_option_view layout, sets its
 * background through withTransparentBackground, and has a small success check whose visibility
 * callers toggle.
 */
package com.selrono.controlapp.view.cards.options;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrono.controlapp.R;

public class AddDeviceOptionCardView extends OptionCardView {

    @BindView(R.id.small_check)
    ImageView successCheck;

    public AddDeviceOptionCardView(Context context) {
        super(context);
    }

    public AddDeviceOptionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddDeviceOptionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.add_device_option_view;
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initialize(context, attrs, defStyleAttr);
        // successCheck stays null until this bind runs after the superclass setup.
        ButterKnife.bind(this, this);
        withTransparentBackground();
    }

    public AddDeviceOptionCardView withSuccessCheck(boolean showCheck) {
        // INVISIBLE rather than GONE keeps the check's space in the layout, so hiding it does not
        // shift neighboring views.
        if (showCheck)
            successCheck.setVisibility(VISIBLE);
        else
            successCheck.setVisibility(INVISIBLE);

        return this;
    }
}

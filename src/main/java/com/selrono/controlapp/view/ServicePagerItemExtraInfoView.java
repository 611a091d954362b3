/*
 * A service tile variant that also shows the entry's title and keeps the last entry it was given.
 * setServiceEntry sets the icon and title, styles the status dot by status, then lets the
 * inherited showClimateStatus decide between showing the icon or the status text with degree mark.
 * Unlike the page item view, an inactive dot gives up its space, and empty climate text is left as
 * it is.
 */
package com.selrono.controlapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.selrono.controlapp.R;
import com.selrono.controlapp.services.ServiceEntry;
import com.selrono.controlapp.services.ServiceItemView;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.style.text.SavantFontTextView;

@SuppressLint("ViewConstructor")
public class ServicePagerItemExtraInfoView extends ServiceItemView {

    public ImageView mServiceIcon;
    public SavantFontTextView mStatusText;
    public ImageView mStatusDot;
    /**
     * Holds the last entry passed to setServiceEntry.
     */
    public ServiceEntry mServiceEntry;
    public SavantFontTextView mTitleText;
    public SavantFontTextView mDegreeText;

    public ServicePagerItemExtraInfoView(Context context) {
        super(context);

        inflate(context, R.layout.service_pager_item_extra_view, this);

        mServiceIcon = findViewById(R.id.service_icon);
        mStatusText = findViewById(R.id.status_text);
        mStatusDot = findViewById(R.id.active_service_dot);
        // The title id is taken from the com.selrono.controlapp.pro.R class rather than this
        // module's R.
        mTitleText = findViewById(com.selrono.controlapp.pro.R.id.title_text);
        mDegreeText = findViewById(R.id.degrees_icon);
    }

    @Override
    public void setServiceEntry(ServiceEntry serviceEntry) {

        mServiceEntry = serviceEntry;
        mServiceIcon.setImageResource(mServiceEntry.iconResId);
        mTitleText.setText(mServiceEntry.title);

        switch (mServiceEntry.status) {
            case INACTIVE:
                // GONE removes the dot from layout, unlike INVISIBLE, so surrounding views can
                // take its space.
                mStatusDot.setVisibility(GONE);
                break;

            case PARTIALLY_ACTIVE:
                mStatusDot.setVisibility(VISIBLE);
                mStatusDot.setImageResource(R.drawable.light_halo_indicator);
                break;

            case ACTIVE:
                mStatusDot.setVisibility(VISIBLE);
                mStatusDot.setImageResource(R.drawable.light_circle_indicator);

                @ColorInt final int color;

                // Entry services use their own active color resource for the dot. All other
                // services use a shared shade.
                if (ServiceTypes.isEntry(serviceEntry.getSavantDevice())) {
                    color = ContextCompat.getColor(getContext(), serviceEntry.activeIconColorResId);
                } else {
                    color = ContextCompat.getColor(getContext(), R.color.color01shade02);
                }

                mStatusDot.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_OVER);
                break;
        }

        setStatusForClimateService(mServiceEntry);
    }

    private void setStatusForClimateService(@NonNull ServiceEntry serviceEntry) {
        // When showClimateStatus returns true, the icon is hidden and the status text and degree
        // mark are shown. Otherwise the icon is shown and the text is cleared.
        final boolean shouldHide = showClimateStatus(serviceEntry);
        mServiceIcon.setVisibility(shouldHide ? View.INVISIBLE : View.VISIBLE);
        mStatusText.setVisibility(shouldHide ? View.VISIBLE : View.INVISIBLE);
        mStatusText.setText(shouldHide ? serviceEntry.statusText : null);
        mDegreeText.setVisibility(shouldHide ? View.VISIBLE : View.INVISIBLE);
    }
}

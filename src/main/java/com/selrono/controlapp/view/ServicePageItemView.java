/*
 * A service tile view that inflates its layout and, on setServiceEntry, shows the service icon and
 * a status dot whose look depends on the entry's status. For climate services it also fills in a
 * status text and degree mark. Climate services always hide the icon. The inherited
 * showClimateStatus result then decides whether the text and degree mark are shown.
 */
package com.selrono.controlapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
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
public class ServicePageItemView extends ServiceItemView {

    public ImageView mServiceIcon;
    public SavantFontTextView mStatusText;
    public ImageView mStatusDot;
    public SavantFontTextView mDegreeText;

    public ServicePageItemView(Context context) {
        super(context);

        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.service_page_item_view, this);

        mServiceIcon = findViewById(R.id.service_icon);
        mStatusText = findViewById(R.id.status_text);
        mStatusDot = findViewById(R.id.active_service_dot);
        mDegreeText = findViewById(R.id.degrees_icon);
    }

    @Override
    public void setServiceEntry(ServiceEntry serviceEntry) {

        mServiceIcon.setImageResource(serviceEntry.iconResId);

        switch (serviceEntry.status) {
            case INACTIVE:
                // INVISIBLE keeps the dot's layout space, so the tile does not shift when the
                // status changes.
                mStatusDot.setVisibility(INVISIBLE);
                break;

            case PARTIALLY_ACTIVE:
                mStatusDot.setVisibility(VISIBLE);
                mStatusDot.setImageResource(R.drawable.light_halo_indicator);
                break;

            case ACTIVE:
                mStatusDot.setVisibility(VISIBLE);
                mStatusDot.setImageResource(R.drawable.light_circle_indicator);

                @ColorInt final int color;

                // Entry services tint the dot with their own active color resource. All other
                // services use a shared shade.
                if (ServiceTypes.isEntry(serviceEntry.getSavantDevice())) {
                    color = ContextCompat.getColor(getContext(), serviceEntry.activeIconColorResId);
                } else {
                    color = ContextCompat.getColor(getContext(), R.color.color01shade02);
                }

                // Tints the dot drawable with an SRC_OVER color filter.
                mStatusDot.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_OVER);
                break;
        }

        // Runs after the dot is set up, so the climate rules decide the final visibility of the
        // icon and text.
        setStatusForClimateService(serviceEntry);
    }

    private void setStatusForClimateService(@NonNull ServiceEntry serviceEntry) {
        final boolean isClimate = ServiceTypes.isClimate(serviceEntry.getSavantDevice());

        // Writes "--" into the entry itself when a climate entry has no status text, so the
        // caller's object is changed.
        if (isClimate && TextUtils.isEmpty(serviceEntry.statusText)) {
            serviceEntry.statusText = "--";
        }

        final boolean shouldHide = showClimateStatus(serviceEntry);
        // The icon is hidden for any climate service, whatever showClimateStatus returns. When it
        // returns false, the text is cleared and hidden.
        mServiceIcon.setVisibility(isClimate ? INVISIBLE : View.VISIBLE);
        mStatusText.setVisibility(shouldHide ? View.VISIBLE : View.INVISIBLE);
        mStatusText.setText(shouldHide ? serviceEntry.statusText : null);
        mDegreeText.setVisibility(shouldHide ? View.VISIBLE : View.INVISIBLE);
    }
}

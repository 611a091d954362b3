/*
 * A list row that shows one SecuritySensor: a status icon, the entity's text as a title, the
 * details text, and a bypass button. setSensor stores the sensor and redraws the row through
 * refreshViews, which can also be called again later to show the sensor's current fields. A press
 * on the bypass button hands the sensor to a weakly held BypassListener, which in the fragment's
 * adapter sends the actual bypass request.
 */
package com.selrono.controlapp.services.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.core.data.SavantEntities;
import com.selrono.style.text.SavantFont;

import java.lang.ref.WeakReference;

/**
 * The view we use in the main security fragment.
 */
public class SecuritySensorRowView extends FrameLayout {
    /**
     * Implemented by the sensor list adapter, which registers itself on every row it creates.
     */
    interface BypassListener {
        void onBypassClick(SecuritySensor sensor);
    }

    private ImageView mStatusImage;
    private TextView mTitle;
    private TextView mDetails;
    private Button mBypassButton;

    private SecuritySensor mSensor;
    /**
     * Held weakly so a row does not keep its listener alive; clicks are ignored once the listener
     * is gone or has been cleared.
     */
    private WeakReference<BypassListener> mBypassListenerRef;

    public SecuritySensorRowView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SecuritySensorRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SecuritySensorRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.security_sensor_row_view, this, true);

        mStatusImage = findViewById(R.id.statusImage);

        mTitle = findViewById(R.id.title);
        mDetails = findViewById(R.id.details);

        mBypassButton = findViewById(R.id.bypassButton);

        // A long title is cut in the middle, so both its start and its end stay visible on one
        // line.
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        mBypassButton.setTypeface(SavantFont.light);
        mBypassButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BypassListener bypassListener = null;
                if (mBypassListenerRef != null) {
                    bypassListener = mBypassListenerRef.get();
                }

                if (bypassListener != null) {
                    // Passes whatever sensor is bound at click time, which may be null if no
                    // sensor has been set.
                    bypassListener.onBypassClick(mSensor);
                }
            }
        });
    }

    public SecuritySensor getSensor() {
        return mSensor;
    }

    public void setSensor(SecuritySensor sensor) {
        mSensor = sensor;
        refreshViews();
    }

    /**
     * Reads the sensor's fields again each time it is called: status 0, 1 and 2 get the ready,
     * trouble and critical icons, and any other value, including the 1000 a new SecuritySensor
     * starts with, gets the unknown icon.
     */
    public void refreshViews() {
        if (mSensor != null) {
            switch (mSensor.status) {
                case 0:
                    mStatusImage.setImageResource(R.drawable.security_ready);
                    break;
                case 1:
                    mStatusImage.setImageResource(R.drawable.security_trouble);
                    break;
                case 2:
                    mStatusImage.setImageResource(R.drawable.security_critical);
                    break;
                default:
                    mStatusImage.setImageResource(R.drawable.security_unknown);
                    break;
            }

            SavantEntities.Entity titleEntity = mSensor.entity;
            if (titleEntity != null) {
                mTitle.setText(titleEntity.toString());
            }
            else {
                mTitle.setText(null);
            }

            if (mDetails != null) {
                mDetails.setText(mSensor.details);
            }

            // The button appears only for entities that support bypass, and its background shows
            // whether bypass is currently on.
            if (mSensor.entity != null && mSensor.entity.hasBypass) {
                mBypassButton.setVisibility(VISIBLE);

                if (mSensor.bypassOn) {
                    mBypassButton.setBackgroundResource(R.drawable.security_button_toggled_selector);
                }
                else {
                    mBypassButton.setBackgroundResource(R.drawable.common_button_security_selector);
                }
            }
            else {
                mBypassButton.setVisibility(GONE);
            }

        }
        else {
            // With no sensor bound, the row is blanked and the bypass button is hidden, so a
            // recycled row shows nothing stale.
            mStatusImage.setImageResource(0);
            mTitle.setText(null);

            if (mDetails != null) {
                mDetails.setText(null);
            }

            mBypassButton.setVisibility(GONE);
        }
    }

    public void setBypassListener(BypassListener listener) {
        if (listener != null) {
            mBypassListenerRef = new WeakReference<BypassListener>(listener);
        }
        else {
            mBypassListenerRef = null;
        }
    }
}

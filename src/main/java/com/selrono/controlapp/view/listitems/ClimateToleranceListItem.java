package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.FloatRange;
import androidx.appcompat.widget.AppCompatImageButton;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

/**
 * Row with down and up arrows around a tolerance label. Arrow taps go to the EventListener, and
 * the disabled state dims the container to 40% alpha.
 */
public class ClimateToleranceListItem extends ListViewItem implements View.OnClickListener {
    @FloatRange(from = 0.0, to = 1.0)
    private static final float DISABLED_ALPHA = 0.4f;
    private static final int FADE_DURATION = 300;

    private SavantFontTextView toleranceText;
    private ViewGroup toleranceContainer;
    private EventListener listener;

    public interface EventListener {
        /**
         * Callback for tolerance button events.
         * @param isUp Whether the "Up" arrow button was pressed.
         */
        void onToleranceButtonPressed(boolean isUp);
    }

    public ClimateToleranceListItem(Context context) {
        super(context);
    }

    public ClimateToleranceListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClimateToleranceListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        RelativeLayout.inflate(context, R.layout.listview_item_climate_tolerance, this);

        ImageButton downArrow = (AppCompatImageButton) findViewById(R.id.down_arrow);
        ImageButton upArrow = (AppCompatImageButton) findViewById(R.id.up_arrow);
        downArrow.setOnClickListener(this);
        upArrow.setOnClickListener(this);

        toleranceText = findViewById(R.id.tolerance_text);
        toleranceContainer = findViewById(R.id.tolerance_container);
    }

    /**
     * Set the ListItem enabled with or without animation.
     * @param isEnabled Whether the view should be enabled.
     * @param animate Whether the change should be animated
     */
    public void setEnabled(boolean isEnabled, boolean animate) {
        // The enabled flag changes at once. Only the container's alpha fades, over 300 ms, toward
        // 1.0 or 0.4.
        if (animate) {
            super.setEnabled(isEnabled);
            toleranceContainer.animate()
                    .setInterpolator(new AccelerateInterpolator())
                    .alpha(getAlphaSetpoint(isEnabled))
                    .setDuration(FADE_DURATION);
        } else {
            // Goes through the one-argument override so the alpha is set without animation.
            setEnabled(isEnabled);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        // Only the container is dimmed; the row itself keeps its own alpha.
        toleranceContainer.setAlpha(getAlphaSetpoint(isEnabled));
    }

    /**
     * Set the tolerance text to be displayed in the view.
     * @param text The tolerance text.
     */
    public void setToleranceText(String text) {
        toleranceText.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are dropped. Other view ids are ignored.
        if (listener != null) {
            if (v.getId() == R.id.down_arrow) {
                listener.onToleranceButtonPressed(false);
            } else if (v.getId() == R.id.up_arrow) {
                listener.onToleranceButtonPressed(true);
            }
        }
    }

    /**
     * Set the EventListener for this view.
     * @param listener The EventListener to be set.
     */
    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Return the alpha setpoint when enabled state changes.
     * @param isEnabled Whether the view is enabled or disabled.
     * @return The alpha value corresponding to the enabled state.
     */
    private float getAlphaSetpoint(boolean isEnabled) {
        return isEnabled ? 1.0f : DISABLED_ALPHA;
    }
}
